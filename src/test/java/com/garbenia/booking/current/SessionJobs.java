package com.garbenia.booking.current;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.garbenia.booking.R;
import com.garbenia.booking.activity.LauncherActivity;
import com.garbenia.booking.activity.LoginActivity;
import com.garbenia.booking.activity.MainActivity;
import com.garbenia.booking.activity.WelcomeActivity;
import com.garbenia.booking.global.GarbeniaApplication;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The later run's start (consent given, WelcomeActivity's touch) and the login a user makes. */
abstract class SessionJobs extends CurrentTest {

    /** A start from LauncherActivity: opens a session through WelcomeActivity's touch; answers the main screen it opens. */
    ActivityController<MainActivity> start() {
        GarbeniaApplication.session.sessionKey = null;
        agreed();
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Intent main = started(Robolectric.buildActivity(WelcomeActivity.class, next(launcher, WelcomeActivity.class)).setup().get());
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, main).setup();
    }

    /** Me tab, [ll_to_login], password login; the Me tab is shown again (resumed). */
    void logIn(ActivityController<MainActivity> main, String account, String password) {
        main.get().findViewById(R.id.rb_me).performClick();
        // the Me tab asks for the member info as it is made: its logged-out answer comes first
        waitFor("the Me tab's first answer", () -> ((TextView) main.get().findViewById(R.id.tv_grade)).length() > 0);
        main.get().findViewById(R.id.ll_to_login).performClick();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next(main.get(), LoginActivity.class)).setup().get();
        ((EditText) login.findViewById(R.id.login_account)).setText(account);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_submit).performClick();
        waitFor("the login", login::isFinishing);
        main.pause().resume();
    }

    /** The screen the activity started, checked to be of the class. */
    static Intent next(Activity from, Class<?> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The address LinkUtils.toH5 gives an H5 path. */
    static String h5(String path) {
        return System.getProperty("booking.server") + "/native/#" + path;
    }
}
