package com.mirerio.moco.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table ENTITY_MESSAGE_KEYWORD: 消息关键字表
*/
public class EntityMessageKeywordDao extends AbstractDao<EntityMessageKeyword, Long> {

    public static final String TABLENAME = "ENTITY_MESSAGE_KEYWORD";

    /**
     * Properties of entity EntityMessageKeyword.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property InnerID = new Property(1, String.class, "InnerID", false, "INNER_ID");
        public final static Property MessageID = new Property(2, String.class, "MessageID", false, "MESSAGE_ID");
        public final static Property OrderIndex = new Property(3, String.class, "OrderIndex", false, "ORDER_INDEX");
        public final static Property Keyword = new Property(4, String.class, "Keyword", false, "KEYWORD");
        public final static Property UserData = new Property(5, String.class, "UserData", false, "USER_DATA");
        public final static Property BatchID = new Property(6, String.class, "BatchID", false, "BATCH_ID");
    };


    public EntityMessageKeywordDao(DaoConfig config) {
        super(config);
    }
    
    public EntityMessageKeywordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"ENTITY_MESSAGE_KEYWORD\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"INNER_ID\" TEXT," + // 1: InnerID
                "\"MESSAGE_ID\" TEXT," + // 2: MessageID
                "\"ORDER_INDEX\" TEXT," + // 3: OrderIndex
                "\"KEYWORD\" TEXT," + // 4: Keyword
                "\"USER_DATA\" TEXT," + // 5: UserData
                "\"BATCH_ID\" TEXT);"); // 6: BatchID
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ENTITY_MESSAGE_KEYWORD\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, EntityMessageKeyword entity) {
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
        String messageID = entity.getMessageID();
        if (messageID != null) {
            stmt.bindString(3, messageID);
        }
        String orderIndex = entity.getOrderIndex();
        if (orderIndex != null) {
            stmt.bindString(4, orderIndex);
        }
        String keyword = entity.getKeyword();
        if (keyword != null) {
            stmt.bindString(5, keyword);
        }
        String userData = entity.getUserData();
        if (userData != null) {
            stmt.bindString(6, userData);
        }
        String batchID = entity.getBatchID();
        if (batchID != null) {
            stmt.bindString(7, batchID);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public EntityMessageKeyword readEntity(Cursor cursor, int offset) {
        EntityMessageKeyword entity = new EntityMessageKeyword( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // InnerID
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // MessageID
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // OrderIndex
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // Keyword
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // UserData
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // BatchID
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, EntityMessageKeyword entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setInnerID(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMessageID(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setOrderIndex(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setKeyword(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setUserData(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setBatchID(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(EntityMessageKeyword entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(EntityMessageKeyword entity) {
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
