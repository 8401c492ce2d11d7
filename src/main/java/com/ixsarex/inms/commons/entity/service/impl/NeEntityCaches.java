/*
 * Keeps one NeEntityCache per top-level network-element type in a concurrent map and routes calls
 * to them. Calls that carry an entity type pick the cache by the type's first dot segment; calls
 * by id, or by type and OID, scan every cache and stop at the first that answers. The set of types
 * that loadData2Cache() loads is read from the DAO once, at construction.
 */
package com.ixsarex.inms.commons.entity.service.impl;

import com.ixsarex.inms.commons.entity.dao.NeEntityDAO;
import com.ixsarex.inms.commons.entity.model.NeEntity;
import com.ixsarex.inms.commons.entity.model.NeEntityType;
import com.ixsarex.inms.commons.entity.model.TreeNeEntity;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NeEntityCaches {

    private NeEntityDAO neEntityDAO;

    private Map<String, NeEntityCache> caches; //key: neType

    private List<NeEntityType> supportedNeTypes;

    protected NeEntityCaches(NeEntityDAO neEntityDAO) {
        this.caches = new ConcurrentHashMap<String, NeEntityCache>();
        this.supportedNeTypes = new LinkedList<NeEntityType>();
        this.neEntityDAO = neEntityDAO;

        // Read only here, so a type the DAO gains later is loaded only through
        // loadData2Cache(String).
        supportedNeTypes = neEntityDAO.querySupportedNeTypes();
    }

    public void loadData2Cache() {
        for (NeEntityType neEntityType : supportedNeTypes) {
            String neType = neEntityType.getEntityType();
            loadData2Cache(neType);
        }
    }

    public void loadData2Cache(String neType) {
        // The old cache is emptied and removed before the new one is built, so until the put
        // below, calls for this type find no cache.
        NeEntityCache oldCache = caches.get(neType);
        if (oldCache != null) {
            oldCache.clear();
            caches.remove(neType);
        }
        List<NeEntity> entitys = neEntityDAO.queryAllEntitysBy(neType);
        NeEntityCache cache = new NeEntityCache(neType, entitys);
        caches.put(neType, cache);
    }

    /**
     * Empties each cache but keeps it registered, so later adds for those types are still cached.
     */
    public void clearAll() {
        for (NeEntityCache cache : caches.values()) {
            cache.clear();
        }
    }

    public void clear(String neType) {
        NeEntityCache cache = caches.get(neType);
        if (cache != null) {
            cache.clear();
        }
    }

    public void addOrUpdateOneNeEntity(NeEntity entity) {
        // Routed by the first dot segment: type "A.B" goes to cache "A"; when no cache exists for
        // "A" the entity is not cached and no error is raised.
        String neType = NeEntityHelper.getFirstLevelEntityType(entity.getEntityType());
        NeEntityCache cache = caches.get(neType);
        if (cache != null) {
            cache.addOrUpdateOneNeEntity(entity);
        }
    }

    public void deleteNeEntityCascade(Long entityId) {
        // Stops at the first cache that reports a deletion; an id held by no cache leaves
        // everything unchanged.
        for (NeEntityCache cache : caches.values()) {
            if (cache.deleteNeEntityCascade(entityId)) { // delete success
                return;
            }
        }
    }

    public NeEntity queryNeEntityByTypeAndOid(String entityType, String entityOid) {
        for (NeEntityCache cache : caches.values()) {
            NeEntity entity = cache.queryNeEntityByTypeAndOid(entityType, entityOid);
            if (entity != null) {
                return entity;
            }
        }
        return null;
    }

    public NeEntity queryNeEntityByEntityId(Long entityId) {
        for (NeEntityCache cache : caches.values()) {
            NeEntity entity = cache.queryNeEntityByEntityId(entityId);
            if (entity != null) {
                return entity;
            }
        }
        return null;
    }

    /**
     * Returns null, not an empty list, when the type has no cache.
     */
    public List<NeEntity> queryAllEntitysByNeType(String neType) {
        NeEntityCache cache = caches.get(neType);
        if (cache != null) {
            return cache.queryAllEntitys();
        }
        return null;
    }

    public List<NeEntity> queryAllEntitysByEntityType(String entityType) {
        String neType = NeEntityHelper.getFirstLevelEntityType(entityType);
        NeEntityCache cache = caches.get(neType);
        if (cache != null) {
            return cache.queryAllEntitysByEntityType(entityType);
        }
        return null;
    }

    public List<NeEntity> queryNeListBy(String neType) {
        NeEntityCache cache = caches.get(neType);
        if (cache != null) {
            return cache.queryNeList();
        }
        return null;
    }

    public TreeNeEntity queryTreeNeEntityBy(Long neId, String entityType) {
        String neType = NeEntityHelper.getFirstLevelEntityType(entityType);
        NeEntityCache cache = caches.get(neType);
        if (cache != null) {
            return cache.queryTreeNeEntityBy(neId, entityType);
        }
        return null;
    }

    public List<NeEntity> queryChildrenByEntityId(Long entityId) {
        for (NeEntityCache cache : caches.values()) {
            List<NeEntity> children = cache.queryChildrenByEntityId(entityId);
            // An empty list can mean either an unknown id or a leaf, so the scan continues; when
            // every cache gives nothing, a new empty list is returned.
            if (children != null && !children.isEmpty()) {
                return children;
            }
        }
        return new LinkedList<NeEntity>();
    }

}
