package com.alritra.gamesdk.data;

import android.content.Context;

import com.alritra.gamesdk.api.SDKWrapper;

import java.io.File;

import io.realm.Realm;
import io.realm.RealmConfiguration;

/**
 * Sets up the SDK's storage: the default Realm, in the account database file of this game
 * (SDKWrapper.getDBFolderPath), kept open until release.
 */
public class DataManager {

    private static DataManager instance;

    private Realm realm;

    public static synchronized DataManager getInstance() {
        if (instance == null) {
            instance = new DataManager();
        }
        return instance;
    }

    public void init(Context context) {
        File dbFile = new File(SDKWrapper.getInstance().getDBFolderPath(context));
        // The folder is the database file's parent and the name is its file name; /a/b/acc.realm
        // gives folder /a/b and name acc.realm.
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder(dbFile.getParentFile())
                .name(dbFile.getName())
                .build());
        // Any earlier instance is closed before the new configuration is opened, so calling init
        // again switches files.
        release();
        // The reference is held, so the default Realm stays open until release().
        realm = Realm.getDefaultInstance();
    }

    public void release() {
        if (realm != null && !realm.isClosed()) {
            realm.close();
        }
        // Reset even when the Realm was already closed, so release can be called twice.
        realm = null;
    }
}
