package com.garbenia.booking.greendao;

import android.content.Context;

/**
 * Opens the app's greenDAO database once and hands out its DaoSession.
 */
public class DaoManager {
    private static final String DB_NAME = "garbenia.db";
    private static final DaoManager manager = new DaoManager();

    private Context context;
    private DaoSession daoSession;

    public static DaoManager getInstance() {
        return manager;
    }

    /**
     * A different application context (a new process start) opens the database again.
     */
    public synchronized void init(Context context) {
        Context appContext = context.getApplicationContext();
        if (this.context != appContext) {
            this.context = appContext;
            daoSession = null;
        }
    }

    public synchronized DaoSession getDaoSession() {
        if (daoSession == null) {
            DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, DB_NAME);
            daoSession = new DaoMaster(helper.getWritableDb()).newSession();
        }
        return daoSession;
    }
}
