/*
 * Static helpers for the dotted naming scheme, in which an entity's type and OID each gain one dot
 * segment per tree level, plus the type-and-OID cache key and builders for the fixed sub-entities
 * created under some network elements.
 */
package com.ixsarex.inms.commons.entity.service.impl;

import com.ixsarex.inms.commons.entity.NeEntityConstants;
import com.ixsarex.inms.commons.entity.model.NeEntity;

public class NeEntityHelper {

    public static final String DOT = ".";

    /**
     * Only the OID is upper-cased: type "T" with OID "ab.1" gives "T*AB.1", so keys ignore OID
     * case but not type case.
     */
    public static String createKeyByTypeAndOid(String entityType, String entityOid) {
        StringBuilder builder = new StringBuilder();
        builder.append(entityType).append("*").append(entityOid.toUpperCase());
        return builder.toString();
    }

    /**
     * Returns a new entity with type, OID and name set but no entity id; base OID "5" and tsNum 3
     * give OID "5.3" and name "Time Slot 3".
     */
    public static NeEntity createTsEntityBy(NeEntity btsEntity, int tsNum) {
        NeEntity entity = new NeEntity();
        entity.setEntityType(NeEntityConstants.MCBTS_TS);
        String entityOid = btsEntity.getEntityOid() + DOT + tsNum;
        entity.setEntityOid(entityOid);
        String entityName = "Time Slot" + " " + tsNum;
        entity.setEntityName(entityName);
        return entity;
    }

    /**
     * The OID gains two segments: base "5", tsNum 3 and scgNum 2 give "5.3.2", whose parent OID
     * "5.3" is the matching time slot.
     */
    public static NeEntity createScgEntityBy(NeEntity btsEntity, int tsNum, int scgNum) {
        NeEntity entity = new NeEntity();
        entity.setEntityType(NeEntityConstants.MCBTS_TS_SCG);
        String entityOid = btsEntity.getEntityOid() + DOT + tsNum + DOT + scgNum;
        entity.setEntityOid(entityOid);
        String entityName = "SCG" + scgNum;
        entity.setEntityName(entityName);
        return entity;
    }

    /**
     * The name uses the last dot segment of boardType: type "P.Q" with boardNo 2 gives name "Q 2",
     * and the OID is the base OID plus ".2".
     */
    public static NeEntity createSxcBoardEntityBy(NeEntity sxcEntity, String boardType, int boardNo) {
        NeEntity entity = new NeEntity();
        entity.setEntityType(boardType);
        String entityOid = sxcEntity.getEntityOid() + DOT + boardNo;
        entity.setEntityOid(entityOid);

        String simpleBoardType = boardType;
        int index = boardType.lastIndexOf(DOT);
        if (index >= 0) {
            simpleBoardType = boardType.substring(index + 1);
        }
        String entityName = simpleBoardType + " " + boardNo;
        entity.setEntityName(entityName);
        return entity;
    }

    /**
     * Serves types and OIDs alike: any string without a dot counts as top level.
     */
    public static boolean isFirstLevelNeEntity(String entityTypeOrOid) {
        return !entityTypeOrOid.contains(DOT);
    }

    public static String getFirstLevelEntityType(String entityType) {
        if (!entityType.contains(DOT)) {
            return entityType;
        }
        // Text before the first dot: "A.B.C" gives "A".
        int firstDotIndex = entityType.indexOf(DOT);
        return entityType.substring(0, firstDotIndex);
    }

    public static String getParentEntityTypeOf(String entityType) {
        if (isFirstLevelNeEntity(entityType)) {
            return null;
        }
        // Text before the last dot: "A.B.C" gives "A.B"; a top-level value returns null.
        int lastDotIndex = entityType.lastIndexOf(DOT);
        return entityType.substring(0, lastDotIndex);
    }

    public static String getParentEntityOidOf(String entityOid) {
        if (isFirstLevelNeEntity(entityOid)) {
            return null;
        }
        int lastDotIndex = entityOid.lastIndexOf(DOT);
        return entityOid.substring(0, lastDotIndex);
    }

}
