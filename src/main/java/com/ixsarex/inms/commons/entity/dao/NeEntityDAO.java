/*
 * Declares the storage contract for entities and their types: reads of the supported types and of
 * the entities of a type, plus an insert-or-update write and cascading deletes.
 */
package com.ixsarex.inms.commons.entity.dao;

import com.ixsarex.inms.commons.entity.model.NeEntity;
import com.ixsarex.inms.commons.entity.model.NeEntityType;

import java.util.List;

/**
 * NE Entity DAO
 */
public interface NeEntityDAO {
	
	List<NeEntityType> querySupportedNeTypes();
	

	void addOrUpdateNeEntity(NeEntity neEntity) throws Exception;


	void deleteNeEntityCascadeByEntityId(Long entityId) throws Exception;


	void deleteNeEntityCascadeByTypeAndOid(String entityType, String entityOid) throws Exception;


	List<NeEntity> queryAllEntitysBy(String neType);

		
}
