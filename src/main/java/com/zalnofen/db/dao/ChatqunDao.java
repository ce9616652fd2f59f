/*
 * Maps Chatqun objects to rows of CHATQUN and back for greenDAO, with twelve columns including
 * FINISH_TIME. Column order differs from CHATDAN: AMOUNT comes before CONTENT here. Each index in
 * bindValues and each offset in readEntity is therefore specific to this table and must follow its
 * own Properties ordinals. An insert with a null id lets SQLite pick _id, and updateKeyAfterInsert
 * copies that id back into the entity.
 */
package com.zalnofen.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zalnofen.db.entity.Chatqun;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** greenDAO access to the table CHATQUN, one column for each field of Chatqun. */
public class ChatqunDao extends AbstractDao<Chatqun, Long> {

    /**
     * This name matches the quoted table name used by createTable and dropTable.
     */
    public static final String TABLENAME = "CHATQUN";

    /**
     * Ordinals 0 to 11 are the column positions read by readEntity. Only Id is the primary key,
     * stored in _id.
     */
    public static class Properties {
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property MsgId = new Property(1, String.class, "msgId", false, "MSG_ID");
        public static final Property UserId = new Property(2, String.class, "userId", false, "USER_ID");
        public static final Property ZjId = new Property(3, String.class, "zjId", false, "ZJ_ID");
        public static final Property GroupId = new Property(4, String.class, "groupId", false, "GROUP_ID");
        public static final Property Avatar = new Property(5, String.class, "avatar", false, "AVATAR");
        public static final Property Type = new Property(6, String.class, "type", false, "TYPE");
        /**
         * Amount is ordinal 7 and Content is 8, the reverse of ChatdanDao, so copying a line
         * between the two DAOs shifts data between columns.
         */
        public static final Property Amount = new Property(7, String.class, "amount", false, "AMOUNT");
        public static final Property Content = new Property(8, String.class, "content", false, "CONTENT");
        public static final Property BonusStatus = new Property(9, String.class, "bonusStatus", false, "BONUS_STATUS");
        public static final Property FinishTime = new Property(10, String.class, "finishTime", false, "FINISH_TIME");
        public static final Property CreateTime = new Property(11, String.class, "createTime", false, "CREATE_TIME");
    }

    /**
     * This constructor creates a DAO from its configuration alone, without a session.
     */
    public ChatqunDao(DaoConfig config) {
        super(config);
    }

    /**
     * This form attaches the DAO to the session that creates it.
     */
    public ChatqunDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Passing false fails if CHATQUN already exists, while true skips creation. Times are TEXT, so
     * an ORDER BY on CREATE_TIME orders them as strings. That matches numeric order only while all
     * values have the same number of digits.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"CHATQUN\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"MSG_ID\" TEXT," +
                "\"USER_ID\" TEXT," +
                "\"ZJ_ID\" TEXT," +
                "\"GROUP_ID\" TEXT," +
                "\"AVATAR\" TEXT," +
                "\"TYPE\" TEXT," +
                "\"AMOUNT\" TEXT," +
                "\"CONTENT\" TEXT," +
                "\"BONUS_STATUS\" TEXT," +
                "\"FINISH_TIME\" TEXT," +
                "\"CREATE_TIME\" TEXT);");
    }

    /**
     * With ifExists true, a missing table is not an error.
     */
    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CHATQUN\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Chatqun entity) {
        // The statement may still hold values from the last entity bound. Clearing it makes each
        // null field below insert as NULL instead of a leftover value.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id leaves parameter 1 unbound, so SQLite assigns the next _id.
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
        String zjId = entity.getZjId();
        if (zjId != null) {
            stmt.bindString(4, zjId);
        }
        String groupId = entity.getGroupId();
        if (groupId != null) {
            stmt.bindString(5, groupId);
        }
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(6, avatar);
        }
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(7, type);
        }
        // Parameter 8 is amount and 9 is content, following this table's column order.
        String amount = entity.getAmount();
        if (amount != null) {
            stmt.bindString(8, amount);
        }
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(9, content);
        }
        String bonusStatus = entity.getBonusStatus();
        if (bonusStatus != null) {
            stmt.bindString(10, bonusStatus);
        }
        // FINISH_TIME exists only in this table. As with every other String field, a null value is
        // stored as NULL.
        String finishTime = entity.getFinishTime();
        if (finishTime != null) {
            stmt.bindString(11, finishTime);
        }
        String createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindString(12, createTime);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Chatqun entity) {
        // The Android statement is wrapped so both overloads bind through the single method above.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key from the first column of this entity's block in the cursor.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public Chatqun readEntity(Cursor cursor, int offset) {
        // Twelve positional reads from offset to offset + 11 feed the constructor in column order.
        // The constructor's parameter list must therefore match the CREATE TABLE order exactly.
        return new Chatqun(
                cursor.isNull(offset) ? null : cursor.getLong(offset),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4),
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5),
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6),
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7),
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8),
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9),
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10),
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
    }

    @Override
    public void readEntity(Cursor cursor, Chatqun entity, int offset) {
        // Refills an existing entity in the same column order as the constructor form.
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setMsgId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUserId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setZjId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setGroupId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAvatar(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setType(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setAmount(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setContent(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setBonusStatus(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setFinishTime(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setCreateTime(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
    }

    @Override
    protected final Long updateKeyAfterInsert(Chatqun entity, long rowId) {
        // rowId becomes _id, since _id is SQLite's rowid alias, so the entity can be updated or
        // deleted afterwards.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Chatqun entity) {
        // A null entity gives a null key here.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(Chatqun entity) {
        // A null id means the entity has not been inserted yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true allows updating rows and refreshing entities in place.
        return true;
    }
}
