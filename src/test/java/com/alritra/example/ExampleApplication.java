package com.alritra.example;

import android.app.Application;
import android.content.Context;

import com.alritra.gamesdk.api.AlriTra;

/**
 * The example game's Application: it hands the SDK the Application lifecycle, as a game does.
 */
public class ExampleApplication extends Application {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Called after super.attachBaseContext, so the Application already holds its base context
        // when the SDK gets it.
        AlriTra.onAttachBaseContext(base, this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Application create is handed over before plugin create.
        AlriTra.onApplicationCreate("example", this);
        AlriTra.onPluginCreate(this);
    }
}
