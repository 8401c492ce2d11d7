/*
 * Keeps sequences in the INMS_PUB_SEQUENCE table through Spring's JdbcTemplate, using the data
 * source given to the constructor. Reads map each row to a Sequence through load, which also
 * derives the in-memory cache limit. Updates change only current_value: they add cache_num to it
 * for one row or for every row, or they reset one row to min_value + cache_num - 1.
 */
package com.ixsarex.inms.commons.utils.dao.impl;

import com.ixsarex.inms.commons.utils.dao.SequenceDAO;
import com.ixsarex.inms.commons.utils.model.Sequence;

import java.sql.ResultSet;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.support.JdbcDaoSupport;

public class SequenceDAOSpringImpl extends JdbcDaoSupport implements SequenceDAO {

  private static String TABLE_NAME = "INMS_PUB_SEQUENCE";

  public SequenceDAOSpringImpl(DataSource dataSource) {
    super.setDataSource(dataSource);
  }

  @Override
  public void cycleSequence(String sequenceName) {
    String sql = "update " + TABLE_NAME
        + " set current_value = min_value + cache_num - 1 where sequence_name=?";
    String[] args = new String[]{sequenceName};
    this.getJdbcTemplate().update(sql, args);
  }

  @SuppressWarnings("unchecked")
  public java.util.List<Sequence> getAllSequences() {
    String sql = "select * from " + TABLE_NAME;
    java.util.List<Sequence> sequences = this.getJdbcTemplate().query(sql,
        new RowMapper() {
          @Override
          public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
            return load(rs);
          }
        });
    return sequences;
  }

  public void updateAllSequences() {
    String sql = "update " + TABLE_NAME
        + " set current_value = current_value + cache_num ";
    this.getJdbcTemplate().update(sql);
  }

  @SuppressWarnings("unchecked")
  public Sequence getSequenceBy(String sequenceName) {
    String sql = "select * from " + TABLE_NAME
        + " where sequence_name=?";
    String[] args = new String[]{sequenceName};
    java.util.List<Sequence> sequences = this.getJdbcTemplate().query(sql, args,
        new RowMapper() {
          @Override
          public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
            return load(rs);
          }
        });
    // If several rows share the name, the first is returned; no match gives null.
    if (sequences != null && !sequences.isEmpty())
      return sequences.get(0);
    else
      return null;
  }

  @Override
  public void updateSequence(String sequenceName) {
    String sql = "update " + TABLE_NAME
        + " set current_value = current_value + cache_num "
        + " where sequence_name = ?";
    String[] args = new String[]{sequenceName};
    this.getJdbcTemplate().update(sql, args);
  }

  protected Sequence load(ResultSet rs) throws SQLException {
    Sequence sequence = new Sequence();
    // Columns are read by label, so the select must return these names.
    String sequenceName = rs.getString("sequence_name");
    long currentValue = rs.getLong("current_value");
    long cacheNum = rs.getLong("cache_num");
    long minValue = rs.getLong("min_value");
    long maxValue = rs.getLong("max_value");
    // For example, current_value 500 and cache_num 100 give 600, the value the row holds once
    // updateSequence or updateAllSequences adds cache_num.
    long maxCacheValue = currentValue + cacheNum;
    sequence.setName(sequenceName);
    sequence.setCurrentValue(currentValue);
    sequence.setCacheNum(cacheNum);
    sequence.setMaxCacheValue(maxCacheValue);
    sequence.setMinValue(minValue);
    sequence.setMaxValue(maxValue);
    return sequence;
  }
}
