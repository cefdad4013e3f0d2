/*
 * Runs once per process: onCreate publishes the instance, a main-thread Handler and that thread's
 * id through static getters, and opens the DAO session through DaoManager. The static session,
 * data-session and login-info objects hold app-wide state that screens read and write directly,
 * such as the session key each login request sends.
 */
package com.garbenia.booking.global;

import android.content.Context;
import android.os.Handler;
import android.os.Process;

import com.garbenia.booking.config.JApplication;
import com.garbenia.booking.greendao.DaoManager;
import com.garbenia.booking.greendao.DaoSession;
import com.garbenia.booking.http.models.entity.UserBean;

/**
 * The manifest's application. It extends the older JApplication, so that start-up runs too
 * (JApplication.keyValues for the older screens).
 */
public class GarbeniaApplication extends JApplication {
    public static GarbeniaApplication application;
    private static Handler handler;
    private static long mainThreadId;

    //touch返回的会话
    public static Session session = new Session();
    public static DataSession dataSession = new DataSession();
    //登录状态
    public static LoginInfo sLoginInfo = new LoginInfo();
    public static UserBean sLoginUser;
    public static String version;
    public static boolean balanceStatus;

    public DaoSession daoSession;

    @Override
    public void onCreate() {
        // Runs JApplication's start-up first, before the statics below are set.
        super.onCreate();
        application = this;
        handler = new Handler();
        // onCreate runs on the main thread, so this is that thread's id, and the Handler above is
        // bound to its looper.
        mainThreadId = Process.myTid();
        DaoManager.getInstance().init(this);
        daoSession = DaoManager.getInstance().getDaoSession();
    }

    public static Context getContext() {
        return application;
    }

    public static Handler getHandler() {
        return handler;
    }

    public static long getMainThreadId() {
        return mainThreadId;
    }

    public static class Session {
        public String sessionKey;
        public String safeKey;
        public String name;
    }

    public static class DataSession {
        //最近一次网关响应
        public String json;
        public String auth;
    }

    public static class LoginInfo {
        private boolean login;

        public boolean isLogin() {
            return login;
        }

        public void setLogin(boolean login) {
            this.login = login;
        }
    }
}
