package com.alritra.gamesdk.login.model.data;

/**
 * Where and what to send for a one-key login or bind by SMS, and the order id to poll.
 */
public class SMSConfigInfo {
    /**
     * All three stay null unless the reply sets them.
     */
    public String port;
    public String sms;
    public String bindOrderId;
}
