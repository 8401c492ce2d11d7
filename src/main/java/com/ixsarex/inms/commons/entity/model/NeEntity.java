/*
 * A plain holder for one NE or one entity beneath it, keeping its numeric id, type code, OID and
 * display name behind getters and setters. clone() returns a field-by-field copy, so a caller can
 * change the copy's fields without touching the original object.
 */
package com.ixsarex.inms.commons.entity.model;

/**
 * NE entity: an NE or an entity under it (time slot, SCG, board)
 */
public class NeEntity implements Cloneable {

	private long entityId;

	private String entityType;

	private String entityOid;

	private String entityName;

	public long getEntityId() {
		return entityId;
	}

	public void setEntityId(long entityId) {
		this.entityId = entityId;
	}

	public String getEntityType() {
		return entityType;
	}

	public void setEntityType(String entityType) {
		this.entityType = entityType;
	}

	public String getEntityOid() {
		return entityOid;
	}

	public void setEntityOid(String entityOid) {
		this.entityOid = entityOid;
	}

	public String getEntityName() {
		return entityName;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	@Override
	public NeEntity clone() {
		try {
			// Cannot fail, since the class implements Cloneable, so the checked exception is
			// turned into an unchecked one rather than declared.
			return (NeEntity) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
