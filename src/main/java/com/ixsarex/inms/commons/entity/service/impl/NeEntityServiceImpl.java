/*
 * Implements the entity service by writing each change to the DAO and then mirroring it in
 * NeEntityCaches, while every query is answered from those caches alone. The constructor loads all
 * supported types at once. Adding an MCBTS or SXC also adds a fixed set of sub-entities, each
 * passed through the same add-or-update step, which takes ids from the SequenceService for new
 * entities and writes only when something changed.
 */
package com.ixsarex.inms.commons.entity.service.impl;

import com.ixsarex.inms.commons.entity.NeEntityConstants;
import com.ixsarex.inms.commons.entity.dao.NeEntityDAO;
import com.ixsarex.inms.commons.entity.model.NeEntity;
import com.ixsarex.inms.commons.entity.model.TreeNeEntity;
import com.ixsarex.inms.commons.entity.service.NeEntityService;
import com.ixsarex.inms.commons.utils.service.SequenceService;

import java.util.List;

public class NeEntityServiceImpl implements NeEntityService {

    private NeEntityDAO neEntityDAO;

    private NeEntityCaches caches;

    private SequenceService sequenceService;

    public NeEntityServiceImpl(NeEntityDAO neEntityDAO, SequenceService sequenceService) {
        this.neEntityDAO = neEntityDAO;
        this.sequenceService = sequenceService;
        this.caches = new NeEntityCaches(neEntityDAO);
        // Loads at once, so the DAO must already be usable when this object is constructed.
        loadData2Cache();
    }

    @Override
    public void loadData2Cache() {
        if (caches != null) {
            caches.loadData2Cache();
        }
    }

    @Override
    public void loadData2Cache(String neType) {
        if (caches != null) {
            caches.loadData2Cache(neType);
        }
    }

    @Override
    public void addOrUpdateNeEntity(NeEntity neEntity) throws Exception {
        // The parent is added first and each time slot before its SCGs, because the cache attaches
        // a child only when its parent's key is already indexed. One MCBTS yields 1 + 8 + 8 × 5 =
        // 49 add-or-update steps.
        if (neEntity.getEntityType().equals(NeEntityConstants.MCBTS)) {
            internalAddOrUpdateNeEntity(neEntity);
            for (int i = 1; i <= 8; i++) {
                NeEntity tsEntity = NeEntityHelper.createTsEntityBy(neEntity, i);
                internalAddOrUpdateNeEntity(tsEntity);
                for (int j = 1; j <= 5; j++) {
                    NeEntity scgEntity = NeEntityHelper.createScgEntityBy(neEntity, i, j);
                    internalAddOrUpdateNeEntity(scgEntity);
                }
            }
        } else if (neEntity.getEntityType().equals(NeEntityConstants.SXC)) {
            // One TSP, one NSP, two AMP and two EPI boards: 7 add-or-update steps counting the SXC
            // itself.
            internalAddOrUpdateNeEntity(neEntity);
            // TSP
            NeEntity sxcBoardEntity =
                    NeEntityHelper.createSxcBoardEntityBy(neEntity, NeEntityConstants.SXC_TSP, 1);
            internalAddOrUpdateNeEntity(sxcBoardEntity);
            // NSP
            sxcBoardEntity =
                    NeEntityHelper.createSxcBoardEntityBy(neEntity, NeEntityConstants.SXC_NSP, 1);
            internalAddOrUpdateNeEntity(sxcBoardEntity);
            // AMP
            for (int i = 1; i <= 2; i++) {
                sxcBoardEntity =
                        NeEntityHelper.createSxcBoardEntityBy(neEntity, NeEntityConstants.SXC_AMP, i);
                internalAddOrUpdateNeEntity(sxcBoardEntity);
            }
            // EPI
            for (int i = 1; i <= 2; i++) {
                sxcBoardEntity =
                        NeEntityHelper.createSxcBoardEntityBy(neEntity, NeEntityConstants.SXC_EPI, i);
                internalAddOrUpdateNeEntity(sxcBoardEntity);
            }
        } else {
            internalAddOrUpdateNeEntity(neEntity);
        }
    }

    @Override
    public void deleteNeEntityCascadeByTypeAndOid(String entityType, String entityOid)
            throws Exception {
        // When the entity is not cached nothing is deleted, neither from the cache nor through the
        // DAO.
        NeEntity entity = caches.queryNeEntityByTypeAndOid(entityType, entityOid.toUpperCase());
        if (entity != null) {
            deleteNeEntityCascadeByEntityId(entity.getEntityId());
        }
    }

    @Override
    public void deleteNeEntityCascadeByEntityId(Long entityId) throws Exception {
        // The database goes first: if the DAO throws, the cache still holds the entity.
        neEntityDAO.deleteNeEntityCascadeByEntityId(entityId);
        caches.deleteNeEntityCascade(entityId);
    }

    @Override
    public NeEntity queryNeEntityByTypeAndOid(String entityType, String entityOid) {
        return caches.queryNeEntityByTypeAndOid(entityType, entityOid.toUpperCase());
    }

    @Override
    public NeEntity queryNeEntityByEntityId(Long entityId) {
        return caches.queryNeEntityByEntityId(entityId);
    }

    @Override
    public List<NeEntity> queryAllEntitysByNeType(String neType) {
        // A null from NeEntityCaches, meaning the type has no cache, is passed straight through.
        return caches.queryAllEntitysByNeType(neType);
    }

    @Override
    public List<NeEntity> queryAllEntitysByEntityType(String entityType) {
        return caches.queryAllEntitysByEntityType(entityType);
    }

    @Override
    public List<NeEntity> queryAllNesByNeType(String neType) {
        return caches.queryNeListBy(neType);
    }

    @Override
    public TreeNeEntity queryTreeNeEntityBy(Long neId, String entityType) {
        return caches.queryTreeNeEntityBy(neId, entityType);
    }

    @Override
    public List<NeEntity> queryChildrenByEntityId(Long entityId) {
        return caches.queryChildrenByEntityId(entityId);
    }

    /**
     * Sets the id on the caller's entity. A new type and OID gets the next sequence id; an
     * existing one keeps its cached id and is written only when its name differs, so re-adding an
     * unchanged entity makes no DAO call.
     */
    private void internalAddOrUpdateNeEntity(NeEntity entity) throws Exception {
        boolean shouldUpdate = false;
        NeEntity cachedEntity =
                caches.queryNeEntityByTypeAndOid(entity.getEntityType(), entity.getEntityOid());
        if (cachedEntity == null) {
            long entityId = sequenceService.getNext();
            entity.setEntityId(entityId);
            shouldUpdate = true;
        } else {
            entity.setEntityId(cachedEntity.getEntityId());
            if (!entity.getEntityName().equals(cachedEntity.getEntityName())) {
                shouldUpdate = true;
            }
        }
        if (shouldUpdate) {
            // Persisted before caching, so an exception from the DAO propagates and leaves the
            // cache unchanged.
            neEntityDAO.addOrUpdateNeEntity(entity);
            caches.addOrUpdateOneNeEntity(entity);
        }
    }

}
