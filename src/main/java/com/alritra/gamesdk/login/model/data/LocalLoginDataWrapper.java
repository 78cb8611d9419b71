package com.alritra.gamesdk.login.model.data;

import com.alritra.gamesdk.login.model.LocalLoginData;

import java.io.Serializable;

/**
 * Serializable copy of one LocalLoginData, passed between screens in Bundles; it holds no Realm
 * reference.
 */
public class LocalLoginDataWrapper implements Serializable {
    private String id;
    private String pwd;
    private String token;
    private String phone;
    private String name;
    private String coins;
    private String juan;
    private String picUrl;
    private boolean oldData;

    /**
     * Copies every field at once, so later changes to data are not seen here; data must not be
     * null.
     */
    public void read(LocalLoginData data) {
        id = data.getId();
        pwd = data.getPwd();
        token = data.getToken();
        phone = data.getPhone();
        name = data.getName();
        coins = data.getCoins();
        juan = data.getJuan();
        picUrl = data.getPicUrl();
        oldData = data.isOldData();
    }

    public String getId() {
        return id;
    }

    public String getPwd() {
        return pwd;
    }

    public String getToken() {
        return token;
    }

    public String getPhone() {
        return phone;
    }

    /**
     * The only setter: the phone can change on this copy without touching the stored
     * LocalLoginData.
     */
    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getName() {
        return name;
    }

    public String getCoins() {
        return coins;
    }

    public String getJuan() {
        return juan;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public boolean isOldData() {
        return oldData;
    }
}
