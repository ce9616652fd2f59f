package com.zalnofen.db.dao;

import android.content.Context;

/** Opens the app's chat database; the application keeps the session it hands out. */
public class DbManager {

    private static final String DB_NAME = "zalnofen.db";

    public static DaoSession getDaoSession(Context context) {
        DaoMaster.OpenHelper helper = new DaoMaster.OpenHelper(context.getApplicationContext(), DB_NAME);
        return new DaoMaster(helper.getWritableDb()).newSession();
    }
}
