package com.alritra.gamesdk.dialog;

import android.app.Dialog;

import com.alritra.gamesdk.event.data.PayEventData;

/**
 * Listeners of the SDK dialogs; onClose is called when the dialog is closed without a choice.
 */
public interface SDKDialog {
    /**
     * Reached by back and by close views; button presses go to onButtonClick instead.
     */
    void onClose();

    /**
     * which: 0 the left (submit) button, 1 the right (cancel) button.
     */
    interface Two extends SDKDialog {
        void onButtonClick(Dialog dialog, int which);
    }

    /**
     * data.payType is the pay type the user chose.
     */
    interface More extends SDKDialog {
        void onButtonClick(Dialog dlg, PayEventData.PayData data);
    }

    /**
     * Listener of one-button dialogs; the dialog it gets is already being dismissed.
     */
    interface Fail extends SDKDialog {
        void onButtonClick(Dialog dlg);
    }
}
