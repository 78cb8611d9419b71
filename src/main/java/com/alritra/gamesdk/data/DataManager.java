package com.alritra.gamesdk.data;

import android.app.Application;

import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.util.SDKLog;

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

    public void init(Application app) {
        File dbFile = new File(SDKWrapper.getInstance().getDBFolderPath(app));
        File folder = dbFile.getParentFile();
        if (!folder.exists() && !folder.mkdirs()) {
            SDKLog.e("can not create " + folder);
        }
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder(folder)
                .name(dbFile.getName())
                .build());
        realm = Realm.getDefaultInstance();
    }

    public void release() {
        if (realm != null && !realm.isClosed()) {
            realm.close();
        }
        realm = null;
    }
}
