package com.alritra.gamesdk.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.alritra.gamesdk.event.EventBus;
import com.alritra.gamesdk.event.EventConsts;

/**
 * Publishes each incoming SMS as SMS_RECEIVERD_EVENT, so that the register and reset-password
 * screens can fill in the verify code.
 */
public class SMSReceiver extends BroadcastReceiver {

    public static class SmsReceiverEvent {
        private final String sender;
        private final String message;

        public SmsReceiverEvent(String sender, String message) {
            this.sender = sender;
            this.message = message;
        }

        public String getSender() {
            return sender;
        }

        public String getMessage() {
            return message;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions delivered to this receiver are ignored.
        if (!"android.provider.Telephony.SMS_RECEIVED".equals(intent.getAction())) {
            return;
        }
        SmsMessage[] parts = getMessages(intent);
        // The sender comes from the first part, so without a first part nothing is published.
        if (parts == null || parts.length == 0 || parts[0] == null) {
            return;
        }
        // A long message arrives in several parts from one sender.
        StringBuilder body = new StringBuilder();
        for (SmsMessage part : parts) {
            // Parts are joined in the order the intent lists them. A part without a body is
            // skipped, so the message may be "".
            if (part != null && part.getDisplayMessageBody() != null) {
                body.append(part.getDisplayMessageBody());
            }
        }
        String sender = parts[0].getDisplayOriginatingAddress();
        EventBus.publish(EventConsts.SMS_RECEIVERD_EVENT,
                new SmsReceiverEvent(sender == null ? "" : sender, body.toString()));
    }

    @SuppressWarnings("deprecation")
    private static SmsMessage[] getMessages(Intent intent) {
        // From Android 4.4 the platform parses the intent; before that, each raw PDU under "pdus"
        // is parsed here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return Telephony.Sms.Intents.getMessagesFromIntent(intent);
        }
        Object[] pdus = (Object[]) intent.getSerializableExtra("pdus");
        if (pdus == null) {
            return null;
        }
        SmsMessage[] parts = new SmsMessage[pdus.length];
        for (int i = 0; i < pdus.length; i++) {
            parts[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
        }
        return parts;
    }
}
