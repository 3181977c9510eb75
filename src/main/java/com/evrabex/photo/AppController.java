package com.evrabex.photo;

import android.app.Application;

import com.evrabex.photo.d.AppSession;

/**
 * The Application. AppSettings and the helpers reach resources and assets through it, so it is
 * set up before any of them loads.
 */
public class AppController extends Application {
    private static AppController instance;

    public static AppController getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppSession.init(this);
    }
}
