package com.alritra.gamesdk.login.model.data;

import java.io.Serializable;

/**
 * The logged-in user, read through Gson from the "result" object of a login reply.
 */
public class LoginInfo implements Serializable {
    /**
     * Any field missing from the "result" object stays null; being Serializable, the whole object
     * can be put in a Bundle.
     */
    public String userId;
    public String userName;
    public String appId;
    public String authorCode;
    public String token;
    public String mobile;
    public String snsId;
    public String snsName;
    public String snsPic;
    public String snsSex;
    public String userPwd;
}
