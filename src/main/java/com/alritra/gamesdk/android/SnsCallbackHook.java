package com.alritra.gamesdk.android;

import android.os.Bundle;

import com.alritra.gamesdk.api.SDKCallBack;

/**
 * Takes over an SNS identity once a third-party authorisation has given it.
 */
public interface SnsCallbackHook {
    /**
     * The result is delivered through sns, not as a return value.
     */
    void snsLogin(String indentity, String secretWord, Bundle data, SDKCallBack.Sns sns);
}
