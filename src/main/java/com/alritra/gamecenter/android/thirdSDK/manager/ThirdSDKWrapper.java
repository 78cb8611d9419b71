/*
 * Bridges platform events on the EventBus to registries of third-party SDKs. init subscribes one
 * handler per event name, and each handler forwards its payload to a call* method. That method
 * either fans out to every SDK in a registry (lifecycle, destroy, final exit, unnamed extend
 * commands) or looks one SDK up by name (login, switch login, pay type, named extend, named exit).
 * Exit events end in forceExit, which reads the "forceExit" string setting to decide whether to
 * call the game's exit callback, relaunch, go home, or kill the process. Events posted before init
 * runs reach no SDK here.
 */
package com.alritra.gamecenter.android.thirdSDK.manager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.alritra.gamecenter.android.thirdSDK.SDKDestroy;
import com.alritra.gamecenter.android.thirdSDK.SDKExtend;
import com.alritra.gamecenter.android.thirdSDK.SDKFinalExit;
import com.alritra.gamecenter.android.thirdSDK.SDKLife;
import com.alritra.gamecenter.android.thirdSDK.SDKLifeMore;
import com.alritra.gamecenter.android.thirdSDK.SDKLogin;
import com.alritra.gamecenter.android.thirdSDK.SDKPayImpl;
import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.api.SDKCallBacks;
import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.dialog.DialogFactory;
import com.alritra.gamesdk.dialog.SDKDialog;
import com.alritra.gamesdk.event.EventBus;
import com.alritra.gamesdk.event.EventHandler;
import com.alritra.gamesdk.event.data.GameEventData;
import com.alritra.gamesdk.event.data.LoginEventData;
import com.alritra.gamesdk.event.data.PayEventData;
import com.alritra.gamesdk.util.SDKLog;
import com.alritra.gamesdk.util.SDKToast;

import java.util.List;

public class ThirdSDKWrapper {

    /**
     * Set by the first init() so that later calls return before subscribing anything again.
     */
    private boolean isInit = false;

    private static ThirdSDKWrapper instance;

    /**
     * Lazily creates the single shared instance on first use.
     */
    public static ThirdSDKWrapper get() {
        if (instance == null) {
            instance = new ThirdSDKWrapper();
        }

        return instance;
    }

    private ThirdSDKWrapper() {
    }

    public void init() {
        if (isInit) {
            return;
        }

        isInit = true;
        // Wires the PUSH_START subscription as part of the same one-time setup.
        PushSDKWrapper.get().init();

        // 监听destroy事件,执行第三方SDK 销毁/回收 工作
        EventBus.subscribe("ACTIVITY_DESTROY", new EventHandler<Activity>() {
            @Override
            public void call(Activity info) {
                callOnActivityDestory(info);
            }
        });

        // 监听第三方SDK 切换登录事件,将事件转发给具体SDK执行切换登录
        EventBus.subscribe("THIRD_SWITCH_ACCOUNT", new EventHandler<LoginEventData.Login>() {
            @Override
            public void call(LoginEventData.Login info) {
                callSwitchLogin(info);
            }
        });

        // 监听第三方SDK 登录事件,将事件转发给具体SDK执行登录
        EventBus.subscribe("THIRD_LOGIN", new EventHandler<LoginEventData.Login>() {
            @Override
            public void call(LoginEventData.Login info) {
                callLogin(info);
            }
        });

        // Pause and resume go to the SDKLife registry with the Activity; restart, stop and start
        // go to SDKLifeMore and drop the Activity payload.
        EventBus.subscribe("ACTIVITY_PAUSE", new EventHandler<Activity>() {
            @Override
            public void call(Activity msg) {
                callOnPause(msg);
            }
        });

        EventBus.subscribe("ACTIVITY_RESTART", new EventHandler<Activity>() {
            @Override
            public void call(Activity msg) {
                callOnRestart();
            }
        });

        EventBus.subscribe("ACTIVITY_STOP", new EventHandler<Activity>() {
            @Override
            public void call(Activity msg) {
                callOnStop();
            }
        });

        EventBus.subscribe("ACTIVITY_START", new EventHandler<Activity>() {
            @Override
            public void call(Activity msg) {
                callOnStart();
            }
        });

        // This event carries the new Intent rather than an Activity.
        EventBus.subscribe("ACTIVITY_NEW_INTENT", new EventHandler<Intent>() {
            @Override
            public void call(Intent msg) {
                callOnNewIntent(msg);
            }
        });

        EventBus.subscribe("ACTIVITY_RESUME", new EventHandler<Activity>() {
            @Override
            public void call(Activity msg) {
                callOnResume(msg);
            }
        });

        EventBus.subscribe("ACTIVITY_RESULT", new EventHandler<GameEventData.ActivityResult>() {
            @Override
            public void call(GameEventData.ActivityResult msg) {
                callOnActivityResult(msg);
            }
        });

        // 监听第三方SDK 执行扩展功能,若为指定SDK执行,则寻找对应的SDK进行执行,反之则将事件传递给所有的SDK
        EventBus.subscribe("THIRD_EXTEND_INTERFACE", new EventHandler<LoginEventData.Login>() {
            @Override
            public void call(LoginEventData.Login msg) {
                callCommand(msg);
            }
        });

        // 监听第三方SDK 预下单命令,将命令转发给对应的SDK执行预下单工作
        EventBus.subscribe("THIRD_SDK_ORDER", new EventHandler<PayEventData.PayData>() {
            @Override
            public void call(PayEventData.PayData msg) {
                callOrder(msg);
            }
        });

        // 监听第三方SDK退出命令(携带sdk名称,非空),则找到指定的SDK退出,否则传递给所有SDK执行退出
        EventBus.subscribe("THIRD_SDK_EXIT", new EventHandler<LoginEventData.Login>() {
            @Override
            public void call(LoginEventData.Login msg) {
                callExit(msg);
            }
        });

        // 监听第三方SDK的最终退出命令
        EventBus.subscribe("THIRD_SDK_EXIT_FINALLY", new EventHandler<LoginEventData.Login>() {
            @Override
            public void call(LoginEventData.Login msg) {
                callFinalExit(msg);
            }
        });
    }

    /**
     * Each lifecycle fan-out below returns early when the registry yields null or an empty list,
     * and otherwise calls every SDK in list order.
     */
    private void callOnNewIntent(Intent intent) {
        List<SDKLifeMore> sdks = LifeMoreSDKs.get().getAll();
        if (sdks == null || sdks.size() <= 0) {

            return;
        }

        for (SDKLifeMore sdk : sdks) {
            sdk.onNewIntent(intent);
        }
    }

    private void callOnStart() {
        List<SDKLifeMore> sdks = LifeMoreSDKs.get().getAll();
        if (sdks == null || sdks.size() <= 0) {

            return;
        }

        for (SDKLifeMore sdk : sdks) {
            sdk.onStart();
        }
    }

    private void callOnStop() {
        List<SDKLifeMore> sdks = LifeMoreSDKs.get().getAll();
        if (sdks == null || sdks.size() <= 0) {

            return;
        }

        for (SDKLifeMore sdk : sdks) {
            sdk.onStop();
        }
    }

    private void callOnRestart() {
        List<SDKLifeMore> sdks = LifeMoreSDKs.get().getAll();
        if (sdks == null || sdks.size() <= 0) {

            return;
        }

        for (SDKLifeMore sdk : sdks) {
            sdk.onRestart();
        }
    }

    /**
     * @param payData
     * @Desc 进行充值
     */
    protected void callOrder(PayEventData.PayData payData) {
        // The pay SDK is chosen by the order's pay type; when no SDK matches, the order is only
        // logged and nothing further happens.
        SDKPayImpl sdk = PaySDKs.get().getSDK(payData.payType.paytype);
        // Logs an empty name when no SDK was found, so the null lookup does not throw here.
        SDKLog.i("call order for pay type : " + payData.payType.paytype+"   sdk : " + (sdk==null?"":sdk.getClass().getSimpleName()));
        if (sdk != null) {
            sdk.order(payData);
        }
    }

    /**
     * Reads a string setting from SDKWrapper; forceExit uses it for the "forceExit" key.
     */
    protected String getString(String key) {
        return SDKWrapper.getInstance().getStringData(key);
    }

    /**
     * @param activity
     * @Desc 调用所有销毁动作
     */
    protected void callOnActivityDestory(Activity activity) {
        // Null entries in the list are skipped, so one missing SDK does not stop the others from
        // being destroyed.
        List<SDKDestroy> sdks = DestroySDKs.get().getAll();

        if (sdks == null || sdks.size() < 0) {
            return;
        }

        for (SDKDestroy sdk : sdks) {
            if (sdk != null) {
                sdk.onActivityDestroy(activity);
            }
        }
    }

    protected void callOnActivityResult(GameEventData.ActivityResult ar) {
        List<SDKLife> sdks = LifeSDKs.get().getAll();

        if (sdks == null || sdks.size() < 0) {
            return;
        }

        for (SDKLife sdk : sdks) {
            if (sdk != null) {
                sdk.onActivityResult(ar);
            }
        }
    }

    protected void callLogin(LoginEventData.Login login) {
        // Looks the login SDK up by sdkName. When none is registered, a two-button dialog is shown
        // on the SDKWrapper context and the miss is logged.
        SDKLogin sdk = LoginSDKs.get().getSDK(login.sdkName);
        if (sdk != null) {
            sdk.login(login);
        } else {
            DialogFactory.createTwoButtonsDialog(SDKWrapper.getInstance().getContext(), "大哥", "你打了" + login.sdkName + "这个SDK么?", "打了", "没打", new SDKDialog.Two() {

                @Override
                public void onClose() {
                }

                @Override
                public void onButtonClick(Dialog dialog, int which) {
                    // A which of 0 or 1 each shows a different toast; any other value shows none.
                    // The dialog is dismissed in every case.
                    switch (which) {
                        case 0:
                            SDKToast.Toast("卧槽,那我没有注册对应方式啊,赶紧来SDK找我");
                            break;
                        case 1:
                            SDKToast.Toast("乖乖去打");
                            break;
                        default:
                            break;
                    }

                    dialog.dismiss();
                }
            });
            SDKLog.i("third sdk for login:[" + login.sdkName + "] is null");
        }
    }

    protected void callOnResume(Activity activity) {
        List<SDKLife> sdks = LifeSDKs.get().getAll();

        if (sdks == null || sdks.size() < 0) {
            return;
        }

        for (SDKLife sdk : sdks) {
            if (sdk != null) {
                sdk.onResume(activity);
            }
        }
    }

    protected void callOnPause(Activity activity) {
        List<SDKLife> sdks = LifeSDKs.get().getAll();

        if (sdks == null || sdks.size() < 0) {
            return;
        }

        for (SDKLife sdk : sdks) {
            if (sdk != null) {
                sdk.onPause(activity);
            }
        }
    }

    /**
     * A non-empty sdkName targets only that SDK; a null or empty name broadcasts the command to
     * every extend SDK.
     */
    protected void callCommand(LoginEventData.Login cmd) {
        SDKLog.i("thirdExtend info ==>" + cmd.thirdExtendInfo);
        if (cmd.sdkName != null && cmd.sdkName.length() > 0) {
            SDKExtend sdk = ExtendSDKs.get().getSDK(cmd.sdkName);
            if (sdk != null) {
                sdk.command(cmd);
            } else {
                SDKLog.i("third sdk for extend:[" + cmd.sdkName + "] is null");
            }
            // Returning here keeps a named command from also reaching every SDK, even when the
            // named SDK was not found.
            return;
        }
        // 没有指定，则向所有的SDK发送消息
        List<SDKExtend> sdks = ExtendSDKs.get().getAll();

        // Only null is checked; an empty list simply loops zero times.
        if (sdks == null) {
            return;
        }

        for (SDKExtend sdk : sdks) {
            if (sdk != null)
                sdk.command(cmd);
        }

    }

    /**
     * 发送最终销毁逻辑给所有SDK
     *
     * @param info
     */
    protected void callFinalExit(LoginEventData.Login info) {
        // Passes the same info object to every final-exit SDK in registration order.
        SDKLog.w("ThirdSDKWrapper.callFinalExit");
        List<SDKFinalExit> sdks = FinalExitSDKs.get().getAll();

        if (sdks == null || sdks.size() <= 0) {
            return;
        }

        for (SDKFinalExit sdk : sdks) {
            sdk.finalExit(info);
        }
    }

    protected void callExit(LoginEventData.Login exitInfo) {
        SDKLog.w("ThirdSDKWrapper.callExit sdk:" + exitInfo.sdkName);
        // An empty sdkName or "alritra" means the platform's own exit: every destroy SDK runs exit()
        // and then forceExit, with isExit 1 for "alritra" and 0 for empty.
        if (TextUtils.isEmpty(exitInfo.sdkName) || "alritra".equals(exitInfo.sdkName)) {
            // Selects the isExit code handed to forceExit: 1 for "alritra", 0 for an empty name.
            boolean isAlritraExit = "alritra".equals(exitInfo.sdkName);

            final List<SDKDestroy> sdks = DestroySDKs.get().getAll();

            if (exitInfo == null || exitInfo.exit == null) {
                return;
            }

            if (sdks == null || sdks.isEmpty()){
                forceExit(exitInfo.exit, isAlritraExit?1:0);
                return;
            }

            for (SDKDestroy sdk : sdks) {
                if (sdk != null) {
                    sdk.exit();
                }
            }

            forceExit(exitInfo.exit, isAlritraExit?1:0);
        } else {
            // A named SDK runs its own exit with exitInfo and reports back through the wrapper
            // callback installed below.
            final SDKDestroy third = DestroySDKs.get().getSDK(exitInfo.sdkName);
            // Keeps the game's callback before exitInfo.exit is replaced, because the replacement
            // must forward to it.
            final SDKCallBack.Exit exit4Game = exitInfo.exit;//游戏的退出回调

            // The wrapper interprets the named SDK's result. For -1 (the SDK showed its own
            // dialog), nothing happens yet. For 0, every other destroy SDK runs exit() and then
            // forceExit is called. Any other value goes straight to forceExit; for example, a
            // report of 1 becomes forceExit(exit4Game, 1).
            exitInfo.exit = new SDKCallBack.Exit() {
                @Override
                public void callback(int isExit) {
                    switch (isExit) {
                        case -1: //对话框弹出去了
                            break;
                        case 0://游戏退出用不到的SDK在这里统一销毁
                            List<SDKDestroy> allSDK = DestroySDKs.get().getAll();
                            if (allSDK != null && !allSDK.isEmpty()) {
                                for (SDKDestroy sdk : allSDK) {
                                    // The equality check skips the named SDK, which has already
                                    // run its exit with exitInfo.
                                    if (sdk != null && !sdk.equals(third)) {
                                        sdk.exit();
                                    }
                                }
                                ThirdSDKWrapper.this.forceExit(exit4Game, isExit);
                            }
                            break;
                        default://游戏退出用到的sdk销毁时都用到了exitInfo这个交易信息,所以在上面自己就销毁了,这里直接执行外面的exit回调就可以了

                            ThirdSDKWrapper.this.forceExit(exit4Game, isExit);
                            break;
                    }
                }
            };


            // If no SDK is registered under the name, the game gets the platform's exit result 0.
            if (third != null) {
                // The SDK receives exitInfo whose exit field is now the wrapper, not the game's
                // callback.
                third.exit(exitInfo);
            } else {
                SDKLog.i("third sdk for exit:[" + exitInfo.sdkName + "] is null");
                forceExit(exit4Game, 0);
            }
        }
    }

    /**
     * @param exit4Game
     * @param isExit    游戏外调用退出SDK
     */
    private void forceExit(SDKCallBack.Exit exit4Game, int isExit) {
        // Before any exit mode, the game's user-action callback is told to close music, if such a
        // callback is registered.
        if (SDKCallBacks.getIns().getUserAction() != null) {
            SDKCallBacks.getIns().getUserAction().callback(SDKCallBack.UserAction.USER_ACTION_CODE_CLOSE_MUSIC);
        }

        // The "forceExit" string value picks the mode: "true" or "1" relaunches the app's launch
        // activity with an ExitGame extra and kills the process; "2" calls the game callback then
        // kills; "3" relaunches com.alritra.main.GameActivity and kills; "4" sends the user to the
        // home screen and exits; anything else, including null, only calls the game callback.
        String forceExitTag = ThirdSDKWrapper.this.getString("forceExit");

        // In modes "true"/"1", "3" and "4", the process ends without calling exit4Game, so the
        // game never sees isExit. Only mode "2" and the fallback invoke it.
        if (forceExitTag != null && (forceExitTag.equals("true") || forceExitTag.equals("1"))) {
            Log.d("exitGame", "forceExit...");
            SDKLog.i("exitGame", "start GameActivity with CHINATELECOM");
            // Relaunches the app's own launch activity with CLEAR_TOP, so it replaces the existing
            // stack, and passes the ExitGame extra to it.
            Intent mintent = SDKWrapper.getInstance().getContext().getPackageManager().
                    getLaunchIntentForPackage(SDKWrapper.getInstance().getContext().getPackageName());
            mintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mintent.putExtra("ExitGame", true);
            SDKWrapper.getInstance().getContext().startActivity(mintent);
            SDKWrapper.getInstance().getAct().finish();
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        } else if (forceExitTag != null && forceExitTag.equals("2")) {
            // In mode 2 the game hears the result first, and then the process is killed.
            if (exit4Game != null) {
                exit4Game.callback(isExit);
            }

            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        } else if (forceExitTag != null && forceExitTag.equals("3")) {
            SDKLog.i("exitGame",
                    "start GameActivity with FLAG_ACTIVITY_CLEAR_TOP");

            // The activity class is looked up by name at runtime; on ClassNotFoundException the
            // stack trace is printed and the class stays null.
            Class GameActivityClass = null;
            try {
                GameActivityClass = Class
                        .forName("com.alritra.main.GameActivity");
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }

            Intent GameActivityIntent = new Intent(SDKWrapper.getInstance()
                    .getContext(), GameActivityClass);
            GameActivityIntent.putExtra("ExitGame", true);
            SDKWrapper.getInstance().getContext().startActivity(
                    GameActivityIntent);
            SDKWrapper.getInstance().getAct().finish();
            android.os.Process.killProcess(android.os.Process.myPid());

            System.exit(0);
        } else if (forceExitTag != null && forceExitTag.equals("4")) {
            // 退出到手机桌面
            Intent home = new Intent(Intent.ACTION_MAIN);

            home.addCategory(Intent.CATEGORY_HOME);

            // NEW_TASK lets startActivity work from a non-Activity Context, which the SDKWrapper
            // context may be.
            home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            SDKWrapper.getInstance().getContext().startActivity(home);

            // Mode 4 ends with System.exit alone, without finishing the activity or calling
            // killProcess.
            System.exit(0);
        } else if (exit4Game != null) {
            exit4Game.callback(isExit);
        }
    }

    protected void callSwitchLogin(LoginEventData.Login login) {
        // Same lookup as callLogin, but a missing SDK is only logged and no dialog is shown.
        SDKLogin sdk = LoginSDKs.get().getSDK(login.sdkName);
        if (sdk != null) {
            sdk.switchLogin(login);
        } else {
            SDKLog.i("third sdk for switch login:[" + login.sdkName + "] is null");
        }
    }
}
