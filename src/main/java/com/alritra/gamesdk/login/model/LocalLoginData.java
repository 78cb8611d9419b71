package com.alritra.gamesdk.login.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * One local account as stored in Realm; LocalLoginDataWrapper is its Serializable copy.
 */
public class LocalLoginData extends RealmObject {
    /**
     * The id is the primary key: Realm keeps at most one stored object per id.
     */
    @PrimaryKey
    private String id;
    /**
     * Realm reads and writes these fields through the accessors below, which its generated
     * subclass overrides.
     */
    private String pwd;
    private String token;
    private String phone;
    private String name;
    private String coins;
    private String juan;
    private String picUrl;
    /**
     * True for an account that came from the old (V3) account data.
     */
    private boolean oldData;
    /**
     * This is stored as set, with no conversion here.
     */
    private long loginTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCoins() {
        return coins;
    }

    public void setCoins(String coins) {
        this.coins = coins;
    }

    public String getJuan() {
        return juan;
    }

    public void setJuan(String juan) {
        this.juan = juan;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public boolean isOldData() {
        return oldData;
    }

    public void setOldData(boolean oldData) {
        this.oldData = oldData;
    }

    public long getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(long loginTime) {
        this.loginTime = loginTime;
    }
}
