/*
 * Ties both chat DAOs to one database: it registers them, creates or drops both tables together
 * and builds sessions from their configurations. OpenHelper creates the tables on a fresh
 * database. On any schema upgrade it drops them and creates them again, so every cached message is
 * lost.
 */
package com.zalnofen.db.dao;

import android.content.Context;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/** Creates the chat tables and opens sessions on them (schema version 2). */
public class DaoMaster extends AbstractDaoMaster {

    /**
     * Raising this number makes existing databases run onUpgrade, which erases both tables.
     */
    public static final int SCHEMA_VERSION = 2;

    /**
     * Any new DAO needs a createTable call here, and a matching dropTable call in dropAllTables.
     */
    public static void createAllTables(Database db, boolean ifNotExists) {
        ChatdanDao.createTable(db, ifNotExists);
        ChatqunDao.createTable(db, ifNotExists);
    }

    public static void dropAllTables(Database db, boolean ifExists) {
        ChatdanDao.dropTable(db, ifExists);
        ChatqunDao.dropTable(db, ifExists);
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Registration fills daoConfigMap, which newSession hands to each DaoSession.
        registerDaoClass(ChatdanDao.class);
        registerDaoClass(ChatqunDao.class);
    }

    @Override
    public DaoSession newSession() {
        // With Session identity scope, a row loaded twice in one session returns the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /** Creates the tables on first use; a newer schema drops and recreates them. */
    public static class OpenHelper extends DatabaseOpenHelper {

        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            createAllTables(db, false);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            // Dropping with ifExists true tolerates tables that are already gone. onCreate then
            // uses false, which is valid because the drop has just removed the tables.
            dropAllTables(db, true);
            onCreate(db);
        }
    }
}
