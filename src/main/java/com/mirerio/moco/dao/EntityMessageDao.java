package com.mirerio.moco.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table ENTITY_MESSAGE: 消息表
*/
public class EntityMessageDao extends AbstractDao<EntityMessage, Long> {

    public static final String TABLENAME = "ENTITY_MESSAGE";

    /**
     * Properties of entity EntityMessage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property InnerID = new Property(1, String.class, "InnerID", false, "INNER_ID");
        public final static Property BatchID = new Property(2, String.class, "BatchID", false, "BATCH_ID");
        public final static Property OrgID = new Property(3, String.class, "OrgID", false, "ORG_ID");
        public final static Property OrgName = new Property(4, String.class, "OrgName", false, "ORG_NAME");
        public final static Property LogoName = new Property(5, String.class, "LogoName", false, "LOGO_NAME");
        public final static Property SourceUserID = new Property(6, String.class, "SourceUserID", false, "SOURCE_USER_ID");
        public final static Property SourceUserName = new Property(7, String.class, "SourceUserName", false, "SOURCE_USER_NAME");
        public final static Property SourceNavigationUrl = new Property(8, String.class, "SourceNavigationUrl", false, "SOURCE_NAVIGATION_URL");
        public final static Property TargetUserName = new Property(9, String.class, "TargetUserName", false, "TARGET_USER_NAME");
        public final static Property TargetNavigationUrl = new Property(10, String.class, "TargetNavigationUrl", false, "TARGET_NAVIGATION_URL");
        public final static Property Content = new Property(11, String.class, "Content", false, "CONTENT");
        public final static Property OccurTime = new Property(12, String.class, "OccurTime", false, "OCCUR_TIME");
        public final static Property DataType = new Property(13, String.class, "DataType", false, "DATA_TYPE");
        public final static Property DownloadFlag = new Property(14, String.class, "DownloadFlag", false, "DOWNLOAD_FLAG");
        public final static Property DownloadTime = new Property(15, String.class, "DownloadTime", false, "DOWNLOAD_TIME");
        public final static Property ResTime = new Property(16, String.class, "ResTime", false, "RES_TIME");
        public final static Property ResFlag = new Property(17, String.class, "ResFlag", false, "RES_FLAG");
    };


    public EntityMessageDao(DaoConfig config) {
        super(config);
    }
    
    public EntityMessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"ENTITY_MESSAGE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"INNER_ID\" TEXT," + // 1: InnerID
                "\"BATCH_ID\" TEXT," + // 2: BatchID
                "\"ORG_ID\" TEXT," + // 3: OrgID
                "\"ORG_NAME\" TEXT," + // 4: OrgName
                "\"LOGO_NAME\" TEXT," + // 5: LogoName
                "\"SOURCE_USER_ID\" TEXT," + // 6: SourceUserID
                "\"SOURCE_USER_NAME\" TEXT," + // 7: SourceUserName
                "\"SOURCE_NAVIGATION_URL\" TEXT," + // 8: SourceNavigationUrl
                "\"TARGET_USER_NAME\" TEXT," + // 9: TargetUserName
                "\"TARGET_NAVIGATION_URL\" TEXT," + // 10: TargetNavigationUrl
                "\"CONTENT\" TEXT," + // 11: Content
                "\"OCCUR_TIME\" TEXT," + // 12: OccurTime
                "\"DATA_TYPE\" TEXT," + // 13: DataType
                "\"DOWNLOAD_FLAG\" TEXT," + // 14: DownloadFlag
                "\"DOWNLOAD_TIME\" TEXT," + // 15: DownloadTime
                "\"RES_TIME\" TEXT," + // 16: ResTime
                "\"RES_FLAG\" TEXT);"); // 17: ResFlag
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ENTITY_MESSAGE\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, EntityMessage entity) {
        // 先清空上一次的绑定, 否则id为空时会沿用上一条的id
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String innerID = entity.getInnerID();
        if (innerID != null) {
            stmt.bindString(2, innerID);
        }
        String batchID = entity.getBatchID();
        if (batchID != null) {
            stmt.bindString(3, batchID);
        }
        String orgID = entity.getOrgID();
        if (orgID != null) {
            stmt.bindString(4, orgID);
        }
        String orgName = entity.getOrgName();
        if (orgName != null) {
            stmt.bindString(5, orgName);
        }
        String logoName = entity.getLogoName();
        if (logoName != null) {
            stmt.bindString(6, logoName);
        }
        String sourceUserID = entity.getSourceUserID();
        if (sourceUserID != null) {
            stmt.bindString(7, sourceUserID);
        }
        String sourceUserName = entity.getSourceUserName();
        if (sourceUserName != null) {
            stmt.bindString(8, sourceUserName);
        }
        String sourceNavigationUrl = entity.getSourceNavigationUrl();
        if (sourceNavigationUrl != null) {
            stmt.bindString(9, sourceNavigationUrl);
        }
        String targetUserName = entity.getTargetUserName();
        if (targetUserName != null) {
            stmt.bindString(10, targetUserName);
        }
        String targetNavigationUrl = entity.getTargetNavigationUrl();
        if (targetNavigationUrl != null) {
            stmt.bindString(11, targetNavigationUrl);
        }
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(12, content);
        }
        String occurTime = entity.getOccurTime();
        if (occurTime != null) {
            stmt.bindString(13, occurTime);
        }
        String dataType = entity.getDataType();
        if (dataType != null) {
            stmt.bindString(14, dataType);
        }
        String downloadFlag = entity.getDownloadFlag();
        if (downloadFlag != null) {
            stmt.bindString(15, downloadFlag);
        }
        String downloadTime = entity.getDownloadTime();
        if (downloadTime != null) {
            stmt.bindString(16, downloadTime);
        }
        String resTime = entity.getResTime();
        if (resTime != null) {
            stmt.bindString(17, resTime);
        }
        String resFlag = entity.getResFlag();
        if (resFlag != null) {
            stmt.bindString(18, resFlag);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public EntityMessage readEntity(Cursor cursor, int offset) {
        EntityMessage entity = new EntityMessage( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // InnerID
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // BatchID
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // OrgID
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // OrgName
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // LogoName
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // SourceUserID
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // SourceUserName
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // SourceNavigationUrl
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // TargetUserName
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // TargetNavigationUrl
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // Content
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // OccurTime
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // DataType
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // DownloadFlag
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // DownloadTime
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // ResTime
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17) // ResFlag
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, EntityMessage entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setInnerID(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setBatchID(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setOrgID(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setOrgName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setLogoName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSourceUserID(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSourceUserName(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setSourceNavigationUrl(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setTargetUserName(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setTargetNavigationUrl(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setContent(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setOccurTime(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setDataType(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setDownloadFlag(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setDownloadTime(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setResTime(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setResFlag(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(EntityMessage entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(EntityMessage entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
