/*
 * Holds one network-element type's entities in memory as a forest of TreeNeEntity nodes, indexed
 * both by a type-and-OID key and by entity id, with the roots kept in a list sorted by OID. An add
 * attaches the node under the parent found by dropping the last dot segment of its type and OID,
 * so a parent must be added before its children for them to appear in the tree. A delete removes a
 * whole subtree from both indexes and unlinks it. Every public method is synchronized on the
 * instance, and queries hand back clones of the cached entities rather than the cached ones.
 */
package com.ixsarex.inms.commons.entity.service.impl;

import com.ixsarex.inms.commons.entity.model.NeEntity;
import com.ixsarex.inms.commons.entity.model.TreeNeEntity;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class NeEntityCache {

    private Map<String, TreeNeEntity> cacheByTypeAndOid; // key: type*OID (Uppercase)

    private Map<Long, TreeNeEntity> cacheByEntityId; // key: neEntityId

    /**
     * Root nodes only, meaning entities whose type has no dot; re-sorted by OID after every root
     * insert.
     */
    private List<TreeNeEntity> treeNeEntitys;

    private String neType;

    private ReadWriteLock readWriteLock;

    /**
     * Adds the given entities one at a time in list order; a child that comes before its parent in
     * the list is indexed but never attached to the tree.
     */
    protected NeEntityCache(String neType, List<NeEntity> entitys) {
        this.cacheByTypeAndOid = new HashMap<String, TreeNeEntity>();
        this.cacheByEntityId = new HashMap<Long, TreeNeEntity>();
        this.treeNeEntitys = new LinkedList<TreeNeEntity>();
        this.neType = neType;
        this.readWriteLock = new ReentrantReadWriteLock();
        for (NeEntity entity : entitys) {
            addOrUpdateOneNeEntity(entity);
        }
    }

    public synchronized void addOrUpdateOneNeEntity(NeEntity entity) {
        String entityType = entity.getEntityType();
        String entityOid = entity.getEntityOid();
        String typeAndOidKey = NeEntityHelper.createKeyByTypeAndOid(entityType, entityOid);
        // An existing key means the same type and OID, so only the name is copied onto the cached
        // node; the cached entity id and the node's place in the tree stay as first added.
        TreeNeEntity cacheTreeNeEntity = cacheByTypeAndOid.get(typeAndOidKey);
        if (cacheTreeNeEntity == null) {
            addOneNeEntity(entity);
        } else {
            cacheTreeNeEntity.getNode().setEntityName(entity.getEntityName());
        }
    }

    public synchronized boolean deleteNeEntityCascade(Long entityId) {
        boolean deleted = false;
        // An unknown id changes nothing and returns false, which lets NeEntityCaches move on to
        // the next cache.
        TreeNeEntity entityToBeDeleted = cacheByEntityId.get(entityId);
        if (entityToBeDeleted != null) {
            // 从cacheByTypeAndOid、cacheByEntityId中，删除所有相关的实体
            Iterator<TreeNeEntity> itr = entityToBeDeleted.createLevelOrderIterator();
            while (itr.hasNext()) {
                TreeNeEntity treeNeEntity = itr.next();
                NeEntity entity = treeNeEntity.getNode();
                String entityType = entity.getEntityType();
                String entityOid = entity.getEntityOid();
                String typeAndOidKey = NeEntityHelper.createKeyByTypeAndOid(entityType, entityOid);
                // Every node the iterator yields is purged from both indexes, not only the target,
                // otherwise lookups would still return descendants that are no longer reachable in
                // the tree.
                cacheByTypeAndOid.remove(typeAndOidKey);
                cacheByEntityId.remove(entity.getEntityId());
            }

            // 从treeNeEntitys中删除实体对象
            if (entityToBeDeleted.isRoot()) {
                treeNeEntitys.remove(entityToBeDeleted);
            } else {
                TreeNeEntity parent = entityToBeDeleted.getParent();
                parent.removeChild(entityToBeDeleted);
            }
            deleted = true;
        }
        return deleted;
    }

    /**
     * Also finds entities that were indexed without being attached to the tree, since the maps
     * hold them even when no parent was found.
     */
    public synchronized NeEntity queryNeEntityByTypeAndOid(String entityType, String entityOid) {
        String typeAndOidKey = NeEntityHelper.createKeyByTypeAndOid(entityType, entityOid);
        TreeNeEntity treeNeEntity = cacheByTypeAndOid.get(typeAndOidKey);
        if (treeNeEntity != null) {
            return treeNeEntity.getNode().clone();
        }
        return null;
    }

    public synchronized NeEntity queryNeEntityByEntityId(Long entityId) {
        TreeNeEntity treeNeEntity = cacheByEntityId.get(entityId);
        if (treeNeEntity != null) {
            return treeNeEntity.getNode().clone();
        }
        return null;
    }

    /**
     * Flattens every tree, taking roots in their OID order and each tree level by level; entities
     * indexed without a parent in the tree are not reached.
     */
    public synchronized List<NeEntity> queryAllEntitys() {
        List<NeEntity> entitys = new LinkedList<NeEntity>();

        for (TreeNeEntity root : treeNeEntitys) {
            Iterator<TreeNeEntity> itr = root.createLevelOrderIterator();
            while (itr.hasNext()) {
                TreeNeEntity treeNeEntity = itr.next();
                entitys.add(treeNeEntity.getNode().clone());
            }
        }
        return entitys;
    }

    public synchronized List<NeEntity> queryAllEntitysByEntityType(String entityType) {
        List<NeEntity> entitys = new LinkedList<NeEntity>();

        for (TreeNeEntity root : treeNeEntitys) {
            Iterator<TreeNeEntity> itr = root.createLevelOrderIterator();
            while (itr.hasNext()) {
                TreeNeEntity treeNeEntity = itr.next();
                NeEntity neEntity = treeNeEntity.getNode();
                // Exact, case-sensitive match on the full type.
                if (neEntity.getEntityType().equals(entityType)) {
                    entitys.add(neEntity.clone());
                }
            }
        }
        return entitys;
    }

    /**
     * Root entities only, in OID order.
     */
    public synchronized List<NeEntity> queryNeList() {
        List<NeEntity> entitys = new LinkedList<NeEntity>();
        for (TreeNeEntity treeNeEntity : treeNeEntitys) {
            entitys.add(treeNeEntity.getNode().clone());
        }
        return entitys;
    }

    /**
     * Copies the subtree under neId, keeping only nodes whose type is a prefix of entityType. For
     * entityType "A.B.C", nodes of type "A.B" and "A.B.C" qualify and a node of type "A.D" does
     * not. Each kept node is grafted under the copy of its parent, looked up by id in the result;
     * because level order visits parents first, a node whose parent was filtered out finds no copy
     * and is dropped along with everything below it. Returns null when neId is not cached.
     */
    public synchronized TreeNeEntity queryTreeNeEntityBy(Long neId, String entityType) {
        TreeNeEntity result = null;
        TreeNeEntity root = cacheByEntityId.get(neId);
        if (root != null) {
            result = new TreeNeEntity(root.getNode().clone());
            Iterator<TreeNeEntity> itr = root.createLevelOrderIterator();
            while (itr.hasNext()) {
                TreeNeEntity treeNeEntityInCache = itr.next();
                if (treeNeEntityInCache.isRoot()) {
                    continue;
                }
                if (entityType.startsWith(treeNeEntityInCache.getNode().getEntityType())) {
                    TreeNeEntity parentInCache = treeNeEntityInCache.getParent();
                    TreeNeEntity parentInResult =
                            result.findByEntityId(parentInCache.getNode().getEntityId());
                    if (parentInResult != null) {
                        TreeNeEntity newTreeNeEntity =
                                new TreeNeEntity(treeNeEntityInCache.getNode().clone());
                        parentInResult.addChild(newTreeNeEntity);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Direct children only, not deeper descendants; an unknown id gives an empty list, never null.
     */
    public synchronized List<NeEntity> queryChildrenByEntityId(Long entityId) {
        List<NeEntity> result = new LinkedList<NeEntity>();

        TreeNeEntity treeNeEntity = cacheByEntityId.get(entityId);
        if (treeNeEntity != null) {
            List<TreeNeEntity> children = treeNeEntity.getChildren();
            for (TreeNeEntity child : children) {
                NeEntity neEntity = child.getNode().clone();
                result.add(neEntity);
            }
        }

        return result;
    }

    /**
     * The instance stays usable afterwards; later adds start again from empty indexes.
     */
    public synchronized void clear() {
        cacheByTypeAndOid.clear();
        cacheByEntityId.clear();
        treeNeEntitys.clear();
    }

    private synchronized void addOneNeEntity(NeEntity entity) {
        TreeNeEntity treeNeEntity = new TreeNeEntity(entity);

        String entityType = entity.getEntityType();
        String entityOid = entity.getEntityOid();
        // 如果是“超级节点”（第1层节点），直接加入到根节点列表中。
        String typeAndOidKey = NeEntityHelper.createKeyByTypeAndOid(entityType, entityOid);
        if (NeEntityHelper.isFirstLevelNeEntity(entityType)) {
            treeNeEntitys.add(treeNeEntity);
            orderNeCache();
        } else { // 查找父节点，如果父节点存在，则挂接到父节点下。
            // The parent key drops the last dot segment of both type and OID: type "A.B" with OID
            // "7.2" looks up the key "A*7".
            String parentEntityType = NeEntityHelper.getParentEntityTypeOf(entityType);
            String parentEntityOid = NeEntityHelper.getParentEntityOidOf(entityOid);
            String parentTypeAndOidKey =
                    NeEntityHelper.createKeyByTypeAndOid(parentEntityType, parentEntityOid);
            TreeNeEntity parentTreeNeEntity = cacheByTypeAndOid.get(parentTypeAndOidKey);
            // When the parent is absent the node stays unlinked, yet the puts below still index
            // it.
            if (parentTreeNeEntity != null) {
                parentTreeNeEntity.addChild(treeNeEntity);
            }
        }

        // 如果父节点是超级节点或者其父节点已在树中，则一定要将实体加入到缓存中。
        cacheByTypeAndOid.put(typeAndOidKey, treeNeEntity);
        cacheByEntityId.put(entity.getEntityId(), treeNeEntity);

    }

    /**
     * Uses plain String.compareTo on the OID, which is lexicographic and case-sensitive, so OID
     * "10" sorts before "9".
     */
    private void orderNeCache() {
        Collections.sort(treeNeEntitys, new Comparator<TreeNeEntity>() {
            @Override
            public int compare(TreeNeEntity obj1, TreeNeEntity obj2) {
                return obj1.getNode().getEntityOid().compareTo(obj2.getNode().getEntityOid());
            }
        });
    }

}
