package com.alritra.gamecenter.android.thirdSDK;

import android.app.Activity;

import com.alritra.gamesdk.event.data.LoginEventData;

/**
 * exit() releases the SDK quietly; exit(exitInfo) runs the SDK's own exit and answers through
 * exitInfo.exit (-1 dialog shown, 0 exit every other SDK too, other codes exit at once).
 */
public interface SDKDestroy {
    /**
     * Called for each destroyed host activity; the exit methods are separate calls.
     */
    void onActivityDestroy(Activity activity);

    void exit();

    /**
     * Nothing is returned; the outcome is written to exitInfo.exit with the codes listed above.
     */
    void exit(LoginEventData.Login exitInfo);
}
