package com.alritra.gamesdk.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.dialog.view.AlriTraPayTypeDialog;
import com.alritra.gamesdk.dialog.view.AlriTraTwoBtnDialog;
import com.alritra.gamesdk.event.data.PayEventData;

/**
 * Builds and shows the SDK dialogs. A dialog needs an Activity window, so a context that is not
 * an Activity is replaced by the SDK's current Activity.
 */
public class DialogFactory {
    /**
     * Theme of the custom two-button and pay-type dialogs; the AlertDialog and ProgressDialog here
     * keep their default theme.
     */
    private static final int STYLE = android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar;

    /**
     * Returns context itself when it is an Activity, otherwise the SDK's current Activity, and
     * falls back to context when no Activity is known.
     */
    private static Context dialogContext(Context context) {
        if (context instanceof Activity) {
            return context;
        }
        Activity act = SDKWrapper.getInstance().getAct();
        return act != null ? act : context;
    }

    public static Dialog loading() {
        return loading(SDKWrapper.getInstance().getContext());
    }

    public static Dialog loading(Context context) {
        return loading(context, null);
    }

    public static Dialog loading(Context context, String text) {
        ProgressDialog dialog = new ProgressDialog(dialogContext(context));
        // Touching outside does not close it, while back still cancels it.
        dialog.setCanceledOnTouchOutside(false);
        // Without text the dialog shows only its progress indicator.
        if (!TextUtils.isEmpty(text)) {
            dialog.setMessage(text);
        }
        // Shown before it is returned; the caller dismisses it when the work is done.
        dialog.show();
        return dialog;
    }

    public static Dialog createOneButtonDialog(String info, SDKDialog.Fail l) {
        return createOneButtonDialog(SDKWrapper.getInstance().getContext(), info, l);
    }

    public static Dialog createOneButtonDialog(Context context, String info, SDKDialog.Fail l) {
        return oneButton(context, null, info, l);
    }

    public static AlriTraTwoBtnDialog createTwoButtonsDialog(Context context, String title,
            String content, String leftBtn, String rightBtn, final SDKDialog.Two l) {
        AlriTraTwoBtnDialog dialog = new AlriTraTwoBtnDialog(dialogContext(context), title,
                content, leftBtn, rightBtn, STYLE);
        dialog.setListener(l);
        // Back reports onClose; button presses reach the listener through setListener instead.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                if (l != null) {
                    l.onClose();
                }
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * which 0 goes on without binding the mobile, which 1 binds it.
     */
    public static AlriTraTwoBtnDialog createLoginConfirmDialog(Context context, String content,
            SDKDialog.Two l) {
        // No title; the labels are passed left button first, then right.
        return createTwoButtonsDialog(context, null, content, "暂不绑定", "绑定", l);
    }

    public static AlriTraPayTypeDialog createPayTypesDialog(PayEventData.PayData payData,
            SDKDialog.More l) {
        AlriTraPayTypeDialog dialog = new AlriTraPayTypeDialog(
                dialogContext(SDKWrapper.getInstance().getContext()), payData, l, STYLE);
        dialog.show();
        return dialog;
    }

    public static Dialog createPayFailDialog(PayEventData.PayData payData, String msg,
            SDKDialog.Fail l) {
        // The same one-button dialog as createOneButtonDialog, with a title added.
        return oneButton(SDKWrapper.getInstance().getContext(), "支付失败", msg, l);
    }

    /**
     * The button goes to l.onButtonClick (without a listener it only closes), backing out to
     * l.onClose.
     */
    private static Dialog oneButton(Context context, String title, String info,
            final SDKDialog.Fail l) {
        // A null title leaves the dialog untitled, and a null info shows an empty message.
        AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext(context))
                .setTitle(title)
                .setMessage(info == null ? "" : info)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (l != null) {
                            l.onButtonClick((Dialog) d);
                        }
                    }
                });
        // Only back or touching outside counts as a cancel; the button press dismisses without
        // calling onClose.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                if (l != null) {
                    l.onClose();
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }
}
