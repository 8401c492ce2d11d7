/*
 * Declares the network-element entity service: reloading entities into memory for every type or
 * one type, adding or renaming an entity, deleting an entity together with its descendants by id
 * or by type and OID, and reading single entities, flat lists, direct children or a filtered tree.
 */
package com.ixsarex.inms.commons.entity.service;

import com.ixsarex.inms.commons.entity.model.NeEntity;
import com.ixsarex.inms.commons.entity.model.TreeNeEntity;

import java.util.List;

public interface NeEntityService {

    public void loadData2Cache();

    public void loadData2Cache(String neType);

    public void addOrUpdateNeEntity(NeEntity neEntity) throws Exception;

    public void deleteNeEntityCascadeByEntityId(Long entityId) throws Exception;

    public void deleteNeEntityCascadeByTypeAndOid(String entityType, String entityOid)
            throws Exception;

    public NeEntity queryNeEntityByTypeAndOid(String entityType, String entityOid);

    public NeEntity queryNeEntityByEntityId(Long entityId);

    public List<NeEntity> queryAllEntitysByNeType(String neType);

    public List<NeEntity> queryAllEntitysByEntityType(String entityType);

    public List<NeEntity> queryAllNesByNeType(String neType);

    public TreeNeEntity queryTreeNeEntityBy(Long neId, String entityType);

    public List<NeEntity> queryChildrenByEntityId(Long entityId);

}
