package com.alritra.gamesdk.login;

import android.text.TextUtils;

import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.data.DataManager;
import com.alritra.gamesdk.login.model.LocalLoginData;
import com.alritra.gamesdk.login.model.LoginResult;
import com.alritra.gamesdk.login.model.data.LocalLoginDataWrapper;
import com.alritra.gamesdk.login.model.data.LoginInfo;
import com.alritra.gamesdk.login.model.data.ServerUserInfo;
import com.alritra.gamesdk.util.SDKLog;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The accounts that logged in on this device, kept in the default Realm (LoginManager reads the
 * same objects). Lists come most recent login first.
 */
public class LocalDataManager {
    private static LocalDataManager ins;
    private Realm realm = null;

    public static LocalDataManager getIns() {
        if (ins == null) {
            ins = new LocalDataManager();
        }
        return ins;
    }

    /**
     * Points the default Realm at this app's account file (DataManager keeps it open).
     */
    public void init() {
        DataManager.getInstance().init(SDKWrapper.getInstance().getContext());
    }

    public void release() {
        // Closes the cached Realm; getRealm opens a new one on next use.
        if (realm != null && !realm.isClosed()) {
            realm.close();
        }
        realm = null;
    }

    private Realm getRealm() {
        // Reopened after release or close; a Realm instance belongs to the thread that opened it.
        if (realm == null || realm.isClosed()) {
            realm = Realm.getDefaultInstance();
        }
        return realm;
    }

    private List<LocalLoginData> getAll() {
        // Copied into a list so it can be sorted.
        List<LocalLoginData> all = new ArrayList<>(getRealm().allObjects(LocalLoginData.class));
        Collections.sort(all, new Comparator<LocalLoginData>() {
            @Override
            public int compare(LocalLoginData lhs, LocalLoginData rhs) {
                // rhs before lhs sorts by loginTime descending, e.g. times 200 and 100 give 200
                // first.
                return Long.compare(rhs.getLoginTime(), lhs.getLoginTime());
            }
        });
        return all;
    }

    /**
     * A null or empty uid matches nothing.
     */
    private LocalLoginData findById(String uid) {
        if (!TextUtils.isEmpty(uid)) {
            for (LocalLoginData data : getAll()) {
                if (uid.equals(data.getId())) {
                    return data;
                }
            }
        }
        return null;
    }

    private void save(List<LocalLoginData> datas) {
        Realm realm = getRealm();
        // One transaction covers the whole list. copyToRealmOrUpdate replaces a stored object that
        // has the same primary key.
        realm.beginTransaction();
        for (LocalLoginData data : datas) {
            realm.copyToRealmOrUpdate(data);
        }
        realm.commitTransaction();
    }

    private static LocalLoginDataWrapper wrap(LocalLoginData data) {
        if (data == null) {
            return null;
        }
        LocalLoginDataWrapper wrapper = new LocalLoginDataWrapper();
        wrapper.read(data);
        return wrapper;
    }

    /**
     * Stores the logged-in account (a new one or an update of the one with the same id) as the
     * most recent, and returns the stored, detached object.
     */
    public LocalLoginData saveLoginInfo(LoginResult result) {
        LoginInfo info = result.loginInfo;
        LocalLoginData data = findById(info.userId);
        if (data == null) {
            data = new LocalLoginData();
            data.setId(info.userId);
        }
        // Read once, for the old-data mark and for UserSourceHelper.
        String loginType = LoginManager.getInstance().getLastLoginType();
        data.setToken(info.token);
        data.setPhone(info.mobile);
        data.setName(info.userName);
        // An empty password or picture keeps the stored one instead of clearing it.
        if (!TextUtils.isEmpty(info.userPwd)) {
            data.setPwd(info.userPwd);
        }
        if (!TextUtils.isEmpty(info.snsPic)) {
            data.setPicUrl(info.snsPic);
        }
        // An account first logged in from the old (V3) account data keeps that mark, so a stale
        // token can be retried with its old id and password.
        data.setOldData(data.isOldData() || "tyOld".equals(loginType));
        // The new time makes this account the first of getAll.
        data.setLoginTime(System.currentTimeMillis());
        save(Collections.singletonList(data));
        UserSourceHelper.put(info.userId, loginType);
        return data;
    }

    /**
     * Forgets the token of the logged-in account, so it is not logged in again without asking.
     */
    public void logout(SDKCallBack.Base callback) {
        LocalLoginData data = findById(SDKWrapper.getInstance().getUid());
        if (data != null) {
            // Only the token is cleared; the account stays in the list.
            data.setToken(null);
            save(Collections.singletonList(data));
        }
        // Answers 0 even when no local account matches the current uid.
        callback.callback(0);
    }

    public ArrayList<LocalLoginDataWrapper> getLocalList() {
        ArrayList<LocalLoginDataWrapper> list = new ArrayList<>();
        for (LocalLoginData data : getAll()) {
            list.add(wrap(data));
        }
        return list;
    }

    public LocalLoginDataWrapper getLastLoginInfo() {
        List<LocalLoginData> all = getAll();
        // Null when no account is stored.
        return all.isEmpty() ? null : wrap(all.get(0));
    }

    public LocalLoginDataWrapper getUserInfoWrapperByToken(String token) {
        if (!TextUtils.isEmpty(token)) {
            for (LocalLoginData data : getAll()) {
                if (token.equals(data.getToken())) {
                    return wrap(data);
                }
            }
        }
        return null;
    }

    public LocalLoginDataWrapper getUserInfoWrapperById(String uid) {
        return wrap(findById(uid));
    }

    /**
     * After the phone's bindings changed: the listed users are the accounts now bound to mobile;
     * a local account no longer listed loses that phone.
     */
    public void updateUserList(String mobile, ArrayList<ServerUserInfo> users) {
        // Without a phone number nothing can be matched, so nothing changes.
        if (TextUtils.isEmpty(mobile)) {
            return;
        }
        HashMap<String, ServerUserInfo> listed = new HashMap<>();
        if (users != null) {
            for (ServerUserInfo user : users) {
                // Users without a userId are skipped; for a repeated userId the last entry wins.
                if (!TextUtils.isEmpty(user.userId)) {
                    listed.put(user.userId, user);
                }
            }
        }
        List<LocalLoginData> changed = new ArrayList<>();
        for (LocalLoginData data : getAll()) {
            // remove, so the map is left holding only the listed users not yet stored locally.
            ServerUserInfo user = listed.remove(data.getId());
            if (user != null) {
                data.setPhone(mobile);
                if (!TextUtils.isEmpty(user.userName)) {
                    data.setName(user.userName);
                }
                changed.add(data);
            } else if (mobile.equals(data.getPhone())) {
                data.setPhone(null);
                changed.add(data);
            }
        }
        for (ServerUserInfo user : listed.values()) {
            // Stored with only id, name and phone.
            LocalLoginData data = new LocalLoginData();
            data.setId(user.userId);
            data.setName(user.userName);
            data.setPhone(mobile);
            changed.add(data);
        }
        // Nothing is written when no account changed.
        if (!changed.isEmpty()) {
            save(changed);
        }
    }

    /**
     * The local accounts as a JSON array for a game with its own login screens; passwords are
     * left out.
     */
    public String getLocalLoginData() {
        JSONArray array = new JSONArray();
        try {
            for (LocalLoginData data : getAll()) {
                JSONObject account = new JSONObject();
                // A null value is left out, since JSONObject.put with null removes the key.
                account.put("id", data.getId());
                account.put("name", data.getName());
                account.put("phone", data.getPhone());
                account.put("token", data.getToken());
                account.put("picUrl", data.getPicUrl());
                account.put("coins", data.getCoins());
                account.put("juan", data.getJuan());
                array.put(account);
            }
        } catch (JSONException e) {
            SDKLog.e(e.toString(), e);
        }
        return array.toString();
    }
}
