/*
 * Reacts to clicks on and dismissals of push notifications, and keeps one pending message in
 * shared preferences. onReceive reports a feedback code for the message. On a click it uses
 * getAppState to decide whether to hand the message to the running app through TYPushManager or to
 * launch the app with the message as intent extras. The static persist, read and remove methods
 * all share the "push" preferences file.
 */
package com.alritra.gamesdk.notify;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.alritra.gamesdk.notify.model.PushMessage;
import com.alritra.gamesdk.push.TYPushManager;
import com.alritra.gamesdk.util.SDKLog;

import java.util.List;

public class TyNotifyReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (context == null || intent == null || TextUtils.isEmpty(intent.getAction()))
            return;
        String action = intent.getAction();
        // Intents without a msg extra are ignored entirely, including their feedback, and the
        // extra is cast to PushMessage, so it must carry that type.
        if (intent.hasExtra("msg"))
        {
            PushMessage msg = (PushMessage) intent.getSerializableExtra("msg");

            if (action.equals("android.intent.action.alritra.notify.click"))
            {
                // The click is reported before the state is computed, so this feedback is sent
                // whether or not the app launch below succeeds.
                TYPushManager.getInstance().feedback(msg.typushid, "602");

                // The state is stored on the message so that it travels with it, either as an
                // intent extra in startApp or to the in-process handler.
                msg.state = getAppState(context);

                // 0: 前台, 2: 后台, 3: 未运行
                switch (msg.state)
                {
                
                    case 3:
                        startApp(context, msg);
                        break;

                    case 0:
                        TYPushManager.getInstance().onReceivePushMsg(msg);
                        break;

                    case 2:
                        startApp(context, msg);
                        break;

                    default:
                        startApp(context, msg);
                        break;
                }
            }
            else if (action.equals("android.intent.action.alritra.notify.delete"))
            {
                TYPushManager.getInstance().feedback(msg.typushid, "601");
            }
        }

    }

    private void startApp(Context context, PushMessage msg)
    {
        if (context == null)
            return;

        // 获取packagemanager的实例
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packInfo;
        try
        {
            // The target comes from the message's packageName, not from the receiver's own
            // package; if that package is not installed, the catch below is reached and no
            // activity is started.
            packInfo = packageManager.getPackageInfo(msg.packageName, 0);
            Intent mainIntent = packageManager.getLaunchIntentForPackage(packInfo.applicationInfo.packageName);

            // NEW_TASK is needed because a receiver context has no activity task; SINGLE_TOP and
            // BROUGHT_TO_FRONT reuse a running instance instead of stacking a new one.
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            mainIntent.putExtra("alert", msg.alert);
            mainIntent.putExtra("typushid", msg.typushid);
            mainIntent.putExtra("payload", msg.payload);
            mainIntent.putExtra("state", msg.state);
            mainIntent.putExtra("pushData", msg.extra);

            context.startActivity(mainIntent);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
            return;
        }

    }

    public static void persistPushMsg(Context context, PushMessage msg)
    {
        if (context == null)
            return;
        // Only four fields are stored, and packageName and extra are not among them, so a message
        // read back by getPersistedMsg lacks those two.
        SharedPreferences sharedPre = context.getSharedPreferences("push", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPre.edit();
        editor.putString("alert", msg.alert);
        editor.putString("typushid", msg.typushid);
        editor.putString("payload", msg.payload);
        editor.putInt("state", msg.state);
        editor.apply();
        SDKLog.i("persistPushMsg" + msg.alert);
    }

    public static PushMessage getPersistedMsg(Context context)
    {
        if (context == null)
            return null;

        PushMessage msg = new PushMessage();

        SharedPreferences sharedPre = context.getSharedPreferences("push", Context.MODE_PRIVATE);
        msg.alert = sharedPre.getString("alert", "");
        msg.typushid = sharedPre.getString("typushid", "");
        msg.payload = sharedPre.getString("payload", "");
        // When nothing is stored, the defaults give empty strings and state 3, the not-running
        // value, so callers get a non-null message whenever context is non-null.
        msg.state = sharedPre.getInt("state", 3);
        SDKLog.i("getPersistedMsg" + msg.alert);

        return msg;
    }

    public static void removePersisterMsg(Context context)
    {
        if (context == null)
            return;
        SharedPreferences sharedPre = context.getSharedPreferences("push", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPre.edit();
        editor.clear();
        editor.apply();
        SDKLog.i("removePersisterMsg");
    }

    private int getAppState(Context context)
    {
        if (context == null)
            return 3;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The tasks come in recent order, so index 0 is the front task; up to 99 tasks are scanned
        // for one whose top activity belongs to this package.
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(99);

        int size = taskInfo.size();
        for (int i = 0; i < size; i++)
        {
            String topActivity = taskInfo.get(i).topActivity.getPackageName();
            if (!TextUtils.isEmpty(topActivity) && topActivity.equals(context.getPackageName()))
            {
                if (i == 0)
                {
                    // From API 21 only this app's own tasks are listed, so its process tells
                    // whether it is in front.
                    List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
                    for (int j = 0; processes != null && j < processes.size(); j++)
                    {
                        if (processes.get(j).pid == android.os.Process.myPid()
                                && processes.get(j).importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
                            return 2;
                    }
                    // Example: if the app's own task is first and its process is in the
                    // foreground, or is absent from the process list, the result is 0. If the own
                    // task is found at index 1, the result is 2, and if it is not found at all,
                    // the result is 3.
                    return 0;
                }
                return 2;
            }
        }
        return 3;
    }

}
