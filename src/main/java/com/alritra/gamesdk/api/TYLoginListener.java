package com.alritra.gamesdk.api;

/**
 * Login result of the AlriTra facade: 0 success, 1 failure, -1 back, 2 and 3 extended results.
 */
public interface TYLoginListener {
    void onSuccess(int code, String info);

    void onFailure(int code, String info);

    /**
     * The back result (-1) carries no code or info.
     */
    void onBack();

    void onExtend(int code, String info);
}
