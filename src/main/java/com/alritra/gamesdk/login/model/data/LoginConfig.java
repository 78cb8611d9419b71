package com.alritra.gamesdk.login.model.data;

import java.util.ArrayList;

/**
 * The login ways offered to the player, from the server (LoginConfigResult) or from the local
 * settings (LoginManager.getLocalConfig).
 */
public class LoginConfig {
    /**
     * Whether the local accounts are shown.
     */
    public boolean local;
    /**
     * Like local, account and single, this is false unless the source sets it; only lotteries
     * starts out true.
     */
    public boolean snsIdVisible;
    /**
     * Whether phone and password login is offered.
     */
    public boolean account;
    public String tips;
    /**
     * Stays null when no login type is configured.
     */
    public ArrayList<SdkInfo> sdks;
    /**
     * The login type used without asking the player.
     */
    public String forceLogin;
    /**
     * Whether the account list shows lottery tickets; the server config does not set it.
     */
    public boolean lotteries = true;
    /**
     * Whether the single-player entry is offered.
     */
    public boolean single;

    /**
     * One entry of sdks; force is false unless the source sets it.
     */
    public static class SdkInfo {
        public String name;
        public String label;
        public boolean force;
    }
}
