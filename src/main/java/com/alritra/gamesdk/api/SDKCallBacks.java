/*
 * Holds, as a process-wide singleton, the listeners the game registers for pay, login, user
 * actions and the service page, and routes SDK results to them. getIns creates the instance once,
 * and its init subscribes to two EventBus topics: the first stores the callback carried by a
 * service-view event, the second fires that stored callback with success. Login results enter
 * through the wrapper returned by getLoginListener, which hands most codes to LoginManager. Only
 * failure and logout codes go on to loginCallback, where every registered listener and then the
 * single SDK listener receive the code after LoginManager.getLoginCallbackCode maps it.
 */
package com.alritra.gamesdk.api;

import com.alritra.gamesdk.event.EventBus;
import com.alritra.gamesdk.event.EventHandler;
import com.alritra.gamesdk.gameutil.GameUtilCallBack;
import com.alritra.gamesdk.gameutil.model.GameUtilModel;
import com.alritra.gamesdk.login.LoginManager;
import com.alritra.gamesdk.util.SDKLog;

import java.util.HashSet;
import java.util.Set;

public class SDKCallBacks {

    private static SDKCallBacks _ins;

    private SDKCallBack.Pay payCallback = null;

    /**
     * Created lazily and then reused, so every call to getLoginListener returns the same object;
     * addLoginListener relies on this to refuse registering the wrapper itself.
     */
    private SDKCallBack.Login wrapperListener = null;

    public SDKCallBack.UserInfo serviceOpenCallback = null;

    private SDKCallBack.UserAction userAction = null;

    private SDKCallBack.Weixin weixin = null;

    /**
     * Stays null until the first addLoginListener call; being a HashSet, each listener is notified
     * at most once per result and in no fixed order.
     */
    private Set<SDKCallBack.Login> loginListeners = null;
    /**
     * A single listener kept apart from the set; loginCallback notifies it after all set members.
     */
    private SDKCallBack.Login sdkLoginListener = null;

    public SDKCallBack.Login getLoginListener() {
        // Built on the first call only; the anonymous instance keeps a reference to this
        // SDKCallBacks for loginCallback.
        if (wrapperListener == null)
            wrapperListener = new SDKCallBack.Login() {

                @Override
                public void callback(int code, String msg) {
                    // Success, single-player mode and codes 5 and 6 go to LoginManager.loginFailed
                    // with the code unchanged, cancel and connection failure as 5 and 6; only
                    // failure and logout codes reach the registered listeners.
                    switch (code) {
                    case LOGIN_CODE_SUCCESS:
                        LoginManager.getInstance(). //
                                loginFailed(LOGIN_CODE_SUCCESS);
                        break;
                    case SDKCallBack.Login.LOGIN_CODE_SINGLE:
                        LoginManager.getInstance(). //
                                loginFailed(LOGIN_CODE_SINGLE);
                        break;
                    case 5:
                    case 6:
                        LoginManager.getInstance(). //
                                loginFailed(code);
                        break;
                    case LOGIN_CODE_LOGOUT_FAILED:
                    case LOGIN_CODE_FAILED:
                    case LOGIN_CODE_LOGOUT:
                        loginCallback(code, msg);
                        break;
                    case LOGIN_CODE_CANCEL:
                    case LOGIN_CODE_CONNECT_FAILED:
                        LoginManager.getInstance(). //
                                loginFailed(code == LOGIN_CODE_CANCEL ? 5 : 6);
                        break;
                    // Codes with no case are dropped silently.
                    default:
                        break;
                    }
                }
            };
        return wrapperListener;
    }

    public void loginCallback(int code, String msg) {
        // The set is null before any addLoginListener call, so both the null case and the empty
        // case only log.
        if (loginListeners != null && loginListeners.size() > 0) {
            for (SDKCallBack.Login loginListener : loginListeners) {
                loginListener.callback(
                        LoginManager.getInstance().getLoginCallbackCode(code),
                        msg);
            }
        } else
            SDKLog.i("loginListeners.size() == 0");

        // Runs even when the set was empty, so a game with only an SDK listener still gets the
        // result; the code is mapped again for this listener.
        if (sdkLoginListener != null) {
            sdkLoginListener.callback(
                    LoginManager.getInstance().getLoginCallbackCode(code), msg);
        } else
            SDKLog.i("sdkLoginListeners.size() == 0");
    }

    /**
     * Lazy singleton: init runs right after construction, so the EventBus subscriptions are
     * registered only on the first getIns call.
     */
    public static SDKCallBacks getIns() {
        if (_ins == null) {
            _ins = new SDKCallBacks();
            _ins.init();
        }
        return _ins;
    }

    private void init() {
        EventBus.subscribe("VIEW_SHOW_SERVICE", new EventHandler() {

            @Override
            public void call(Object data) {
                // The event data must be a GameUtilModel.SERVICE, or the cast throws
                // ClassCastException; a later event replaces the stored callback rather than
                // adding a second one.
                serviceOpenCallback = ((GameUtilModel.SERVICE) data).callback;
            }
        });
        EventBus.subscribe("VIEW_SHOW_SERVICE_BACK",
                new EventHandler() {

                    @Override
                    public void call(Object data) {
                        // Fires only after a service-view event has stored a callback; it is never
                        // cleared here, so each back event calls the same callback again.
                        if (serviceOpenCallback != null)
                            serviceOpenCallback.callback(
                                    SDKCallBack.CODE_SUCCESS, "");
                    }
                });
        // Creates the GameUtilCallBack singleton as part of this setup, so it exists once
        // callbacks are ready.
        GameUtilCallBack.getIns();
    }

    public void setPayCallback(SDKCallBack.Pay pay) {
        // Null is rejected, so once any pay callback is set getPayCallBack cannot return null;
        // before the first set it still returns null.
        if (pay == null)
            throw new NullPointerException("pay call back null");
        payCallback = pay;
    }

    public SDKCallBack.Pay getPayCallBack() {
        return payCallback;
    }

    public SDKCallBack.UserAction getUserAction() {
        return userAction;
    }

    public void setUserAction(SDKCallBack.UserAction userAction) {
        // Unlike setPayCallback, null is accepted here and simply clears the listener.
        this.userAction = userAction;
    }

    public void setWeixin(SDKCallBack.Weixin weixin) {
        this.weixin = weixin;
    }

    public void onWeixinCallback(int weixinBackData) {
        // Results arriving while no handler is set are dropped without logging.
        if (weixin != null)
            weixin.callback(weixinBackData);
    }

    public void addLoginListener(SDKCallBack.Login loginListener) {
        if (loginListeners == null)
            loginListeners = new HashSet<SDKCallBack.Login>();
        // Skips null, duplicates and the internal wrapper; registering the wrapper would let its
        // failure and logout branch call loginCallback, which would call the wrapper again.
        if (loginListener != null && !loginListeners.contains(loginListener)
                && !loginListener.equals(getLoginListener())) {
            loginListeners.add(loginListener);
        }
    }

    public void setSDKLoginListener(SDKCallBack.Login loginListener) {
        // Replaces any previous SDK listener; null turns this path off and loginCallback then only
        // logs.
        sdkLoginListener = loginListener;
    }
}
