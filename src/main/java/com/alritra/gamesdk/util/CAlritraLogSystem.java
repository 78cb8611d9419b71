/*
 * Sends log text to one registered observer, logging an error when none is set. Real-time log
 * reports are forwarded to LogManager together with the observer the caller supplies.
 */
package com.alritra.gamesdk.util;

import android.os.Bundle;

import com.alritra.gamesdk.log.LogManager;

public class CAlritraLogSystem {
    IAlritraLogSystemOb m_ob = null;

    public interface IAlritraLogSystemOb {
        void onWriteLog(String log);

        void onReportSucc(String log);

        void onReportErr(String log);
    }

    public void writeLog(String log) {
        if (m_ob == null) {
            SDKLog.e(
                    "CAlritraLogSystem observer is null! Can not write log....");
        } else {
            m_ob.onWriteLog(log);
        }
    }

    /**
     * Uses the ob argument, not the observer stored by setOb.
     */
    public void reportRealLog(String argUrl, Bundle dict,
            IAlritraLogSystemOb ob) {
        LogManager.getInstance().reportRealLog(argUrl, dict, ob);
    }

    public IAlritraLogSystemOb getOb() {
        return m_ob;
    }

    public void setOb(IAlritraLogSystemOb m_ob) {
        this.m_ob = m_ob;
    }
}
