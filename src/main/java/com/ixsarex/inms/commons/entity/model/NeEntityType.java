/*
 * Holds one row of the entity type table: a type code, a description and a level. Only the type
 * code can be read back through this class; the description and level have setters only.
 */
package com.ixsarex.inms.commons.entity.model;

/**
 * NE entity type, from INMS_ENTITY_TYPE_DD
 */
public class NeEntityType {

	private String entityType;

	private String entityTypeDesc;

	private int entityTypeLevel;

	public String getEntityType() {
		return entityType;
	}

	public void setEntityType(String entityType) {
		this.entityType = entityType;
	}

	public void setEntityTypeDesc(String entityTypeDesc) {
		this.entityTypeDesc = entityTypeDesc;
	}

	public void setEntityTypeLevel(int entityTypeLevel) {
		this.entityTypeLevel = entityTypeLevel;
	}
}
