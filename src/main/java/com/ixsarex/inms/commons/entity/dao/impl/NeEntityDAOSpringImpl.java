/*
 * Implements entity storage with Spring's JdbcTemplate and parameterized SQL over one table of
 * entities and one table of entity types. Types are matched by prefix, so reading or deleting a
 * type also reaches its dotted sub-types. Deletes match OIDs along the same dotted hierarchy. A
 * write first looks the entity up by id to choose insert or update, and a delete by id first reads
 * the row's type and OID, then runs the cascade.
 */
package com.ixsarex.inms.commons.entity.dao.impl;

import com.ixsarex.inms.commons.entity.dao.NeEntityDAO;
import com.ixsarex.inms.commons.entity.model.NeEntity;
import com.ixsarex.inms.commons.entity.model.NeEntityType;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import javax.sql.DataSource;

import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.support.JdbcDaoSupport;

/**
 * NE entity detail DAO Spring Impl
 */
public class NeEntityDAOSpringImpl extends JdbcDaoSupport implements
	NeEntityDAO {
	
	private static String ENTITY_TABLE = "INMS_ENTITY";
	private static String ENTITY_TYPE_TABLE = "INMS_ENTITY_TYPE_DD";
	
	public NeEntityDAOSpringImpl(DataSource dataSource) {
		super();
		this.setDataSource(dataSource);
	}

	@Override
	public List<NeEntityType> querySupportedNeTypes() {
		// Only rows whose ENTITY_TYPE_LEVEL is 1 count as supported types.
		String sql = "select * from " + ENTITY_TYPE_TABLE + " where ENTITY_TYPE_LEVEL = ?";
		String[] args = {"1"};
		List<NeEntityType> neEntityTypes = this.getJdbcTemplate().query(sql, args, new RowMapper() {
			 public Object mapRow(ResultSet rs, int rowNum) throws SQLException {

				return loadEntityTypeResultSet(rs);

			}
		});
		return neEntityTypes;
	}
	


	@Override
	public void addOrUpdateNeEntity(NeEntity neEntity) throws Exception {
		// The id alone decides the branch: no row with this id means insert, otherwise only the
		// name is updated.
		NeEntity entityInDB = queryOneEntityBy(neEntity.getEntityId());
		if (entityInDB == null) {
			addNeEntity(neEntity);
		} else {
			updateNeEntity(neEntity);
		}
	}



	@Override
	public void deleteNeEntityCascadeByEntityId(Long entityId)
			throws Exception {
		 // An id with no stored row deletes nothing and raises no error.
		 NeEntity entityInDB = queryOneEntityBy(entityId);
		 if (entityInDB != null) {
			 deleteNeEntityCascadeByTypeAndOid(entityInDB.getEntityType(),
					 entityInDB.getEntityOid());
		 }
		
	}
	
	
	@Override
	public void deleteNeEntityCascadeByTypeAndOid(String entityType,
			String entityOid) throws Exception {
		StringBuilder builder = new StringBuilder();
		builder.append("delete from ").append(ENTITY_TABLE)
				.append(" where ENTITY_TYPE like ?")
				.append(" and (ENTITY_OID = ? or ENTITY_OID like ?)");
		// For type "SXC" and OID "5" the arguments are "SXC%", "5" and "5.%". That removes rows
		// whose type starts with SXC and whose OID is 5 or starts with 5., while OID 51 stays.
		Object[] args = { entityType + "%", entityOid, entityOid + ".%" };
		this.getJdbcTemplate().update(builder.toString(), args);
	}



	@Override
	public List<NeEntity> queryAllEntitysBy(String neType) {
		StringBuilder builder = new StringBuilder();
		builder.append("select * from ").append(ENTITY_TABLE)
				.append(" where ENTITY_TYPE like ?")
				.append(" order by ENTITY_TYPE, ENTITY_OID");
		// The trailing % also returns rows of every sub-type. The ORDER BY clause sorts them by
		// type, then by OID.
		Object[] args = { neType + "%" };
		List<NeEntity> neEntitys = this.getJdbcTemplate().query(
				builder.toString(), args, new RowMapper() {
						public Object mapRow(ResultSet rs, int rowNum)
								throws SQLException {
		
							return loadEntityResultSet(rs);
		
						}
					});
		return neEntitys;
	}

	/**
	 * Returns the first mapped row, or null when no row has this id.
	 */
	public NeEntity queryOneEntityBy(Long entityId) {
		StringBuilder builder = new StringBuilder();
		builder.append("select * from ").append(ENTITY_TABLE)
				.append(" where ENTITY_ID = ?");
		Object[] args = { entityId };
		List<NeEntity> neEntitys = this.getJdbcTemplate().query(
				builder.toString(), args, new RowMapper() {
					public Object mapRow(ResultSet rs, int rowNum)
							throws SQLException {
	
						return loadEntityResultSet(rs);
	
					}
				});
		if (neEntitys != null && !neEntitys.isEmpty()) {
			return neEntitys.get(0);
		}
		return null;
	}

	protected NeEntityType loadEntityTypeResultSet(ResultSet rs)
			throws SQLException {
		NeEntityType neEntityType = new NeEntityType();

		String entityType = rs.getString("ENTITY_TYPE");
		String entityTypeDesc = rs.getString("ENTITY_TYPE_DESC");
		int entityTypeLevel = rs.getInt("ENTITY_TYPE_LEVEL");
		
		neEntityType.setEntityType(entityType);
		neEntityType.setEntityTypeDesc(entityTypeDesc);
		neEntityType.setEntityTypeLevel(entityTypeLevel);
		
		return neEntityType;
	}
	
	
	protected NeEntity loadEntityResultSet(ResultSet rs)
			throws SQLException {
		NeEntity neEntity = new NeEntity();

		// getLong gives 0 when ENTITY_ID is SQL NULL.
		Long entityId = rs.getLong("ENTITY_ID");
		String entityType = rs.getString("ENTITY_TYPE");
		String entityOid = rs.getString("ENTITY_OID");
		String entityName = rs.getString("ENTITY_NAME");
		
		
		neEntity.setEntityId(entityId);
		neEntity.setEntityType(entityType);
		neEntity.setEntityOid(entityOid);
		neEntity.setEntityName(entityName);
		
		return neEntity;
	}
	
	private void addNeEntity(NeEntity neEntity) throws Exception {
		String sql = new StringBuilder().append("insert into ")
				.append(ENTITY_TABLE)
				.append("(ENTITY_ID, ENTITY_TYPE, ENTITY_OID, ENTITY_NAME) ")
				.append(" values (?,?,?,?)").toString();
		Object[] args = { neEntity.getEntityId(), neEntity.getEntityType(),
				neEntity.getEntityOid(), neEntity.getEntityName() };

		this.getJdbcTemplate().update(sql, args);
	}

	private void updateNeEntity(NeEntity neEntity) throws Exception {
			// Only ENTITY_NAME changes; the stored type and OID keep their values.
			String sql = "update " + ENTITY_TABLE
					+ " set " + "ENTITY_NAME = ? "
					+ "where ENTITY_ID = ?";

			Object[] args = { neEntity.getEntityName(),
					neEntity.getEntityId() };

			this.getJdbcTemplate().update(sql, args);
	}
}
