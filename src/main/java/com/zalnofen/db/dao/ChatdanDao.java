/*
 * Maps Chatdan objects to rows of CHATDAN and back for greenDAO. Four things must stay aligned:
 * the Properties ordinals, the CREATE TABLE column order, the 1-based indexes in bindValues and
 * the offset + n reads in readEntity. Adding a field means changing all four, plus the schema
 * version in DaoMaster. _id is an autoincrement key, and after an insert updateKeyAfterInsert
 * writes the new row id back into the entity.
 */
package com.zalnofen.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zalnofen.db.entity.Chatdan;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** greenDAO access to the table CHATDAN, one column for each field of Chatdan. */
public class ChatdanDao extends AbstractDao<Chatdan, Long> {

    /**
     * This name matches the quoted table name used by createTable and dropTable.
     */
    public static final String TABLENAME = "CHATDAN";

    /**
     * Each Property holds an ordinal, a Java type, a field name, a primary-key flag and a column
     * name. The ordinal equals the column's position that readEntity reads at offset + ordinal.
     * Query builders use these constants, for example Properties.MsgId.eq(value).
     */
    public static class Properties {
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property MsgId = new Property(1, String.class, "msgId", false, "MSG_ID");
        public static final Property UserId = new Property(2, String.class, "userId", false, "USER_ID");
        public static final Property AuserId = new Property(3, String.class, "auserId", false, "AUSER_ID");
        public static final Property Avatar = new Property(4, String.class, "avatar", false, "AVATAR");
        public static final Property Type = new Property(5, String.class, "type", false, "TYPE");
        public static final Property Content = new Property(6, String.class, "content", false, "CONTENT");
        public static final Property Amount = new Property(7, String.class, "amount", false, "AMOUNT");
        public static final Property BonusStatus = new Property(8, String.class, "bonusStatus", false, "BONUS_STATUS");
        public static final Property CreateTime = new Property(9, String.class, "createTime", false, "CREATE_TIME");
    }

    /**
     * This constructor creates a DAO from its configuration alone, without a session.
     */
    public ChatdanDao(DaoConfig config) {
        super(config);
    }

    /**
     * This form attaches the DAO to the session that creates it.
     */
    public ChatdanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * With ifNotExists true the call does nothing when the table already exists; with false,
     * execSQL fails on an existing table. Every column except _id is TEXT, so amounts and times
     * compare as text. For example, ORDER BY AMOUNT puts "9" after "10".
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"CHATDAN\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"MSG_ID\" TEXT," +
                "\"USER_ID\" TEXT," +
                "\"AUSER_ID\" TEXT," +
                "\"AVATAR\" TEXT," +
                "\"TYPE\" TEXT," +
                "\"CONTENT\" TEXT," +
                "\"AMOUNT\" TEXT," +
                "\"BONUS_STATUS\" TEXT," +
                "\"CREATE_TIME\" TEXT);");
    }

    /**
     * With ifExists false, dropping a missing table makes execSQL fail.
     */
    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CHATDAN\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Chatdan entity) {
        // Prepared statements are reused across entities, and a null field below leaves its
        // parameter unbound. Without this clear, the previous entity's value would be written into
        // that column instead of NULL.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id leaves _id unbound, so on insert SQLite assigns the next autoincrement value.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String msgId = entity.getMsgId();
        if (msgId != null) {
            stmt.bindString(2, msgId);
        }
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(3, userId);
        }
        String auserId = entity.getAuserId();
        if (auserId != null) {
            stmt.bindString(4, auserId);
        }
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(5, avatar);
        }
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(6, type);
        }
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(7, content);
        }
        String amount = entity.getAmount();
        if (amount != null) {
            stmt.bindString(8, amount);
        }
        String bonusStatus = entity.getBonusStatus();
        if (bonusStatus != null) {
            stmt.bindString(9, bonusStatus);
        }
        String createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindString(10, createTime);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Chatdan entity) {
        // The Android statement is wrapped so both overloads share the single binding path above.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is column offset + 0, and a NULL column gives a null key.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public Chatdan readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor. Column offset + n fills the
        // n-th constructor argument, in Property ordinal order, and a NULL column becomes a null
        // field.
        return new Chatdan(
                cursor.isNull(offset) ? null : cursor.getLong(offset),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4),
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5),
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6),
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7),
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8),
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
    }

    @Override
    public void readEntity(Cursor cursor, Chatdan entity, int offset) {
        // Refills an existing object in the same column order as the constructor form, so an
        // entity already held can be brought up to date in place.
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setMsgId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUserId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAuserId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAvatar(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setType(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setContent(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setAmount(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setBonusStatus(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setCreateTime(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
    }

    @Override
    protected final Long updateKeyAfterInsert(Chatdan entity, long rowId) {
        // rowId is SQLite's new rowid, which equals _id because an INTEGER PRIMARY KEY column is
        // the rowid. Storing it lets later updates and deletes find the row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Chatdan entity) {
        // A null entity gives a null key here instead of an exception.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(Chatdan entity) {
        // A null id means the entity has not been inserted yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO update existing rows and refresh entities in place.
        return true;
    }
}
