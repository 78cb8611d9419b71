package com.alritra.gamesdk.login.model.data;

import java.io.Serializable;

/**
 * One account of a reply's "userList": the accounts bound to the same phone.
 */
public class ServerUserInfo implements Serializable {
    /**
     * Either field stays null when the list entry leaves it out.
     */
    public String userId;
    public String userName;
}
