/*
 * Maps a pay type name string to an enum constant, either by the constant's own name or by a few
 * fixed strings; an empty name throws, and any unmatched name yields DEFAULT.
 */
package com.alritra.gamesdk.pay;

import android.text.TextUtils;

public enum PayTypeEnum {
    alipay, CAT_DEBIT_CARD, CAT_CREDIT_CARD, CAT_PHONECHARGE_CARD, yisdkpay, weixin,
    CAT_JUNNET_CARD, qihoopay, alritraCard, smspay, DEFAULT;


    public static PayTypeEnum fromString(String type) {
        // An empty or null name throws NullPointerException instead of returning DEFAULT.
        if (TextUtils.isEmpty(type)) {
            throw new NullPointerException("type can not be empty! type:[" + type + "]");
        }
        if (type.equals(alipay.name())) {
            return alipay;
        } else if (type.equals(CAT_DEBIT_CARD.name())) {
            return CAT_DEBIT_CARD;
        } else if (type.equals(CAT_CREDIT_CARD.name())) {
            return CAT_CREDIT_CARD;
        } else if (type.equals(CAT_PHONECHARGE_CARD.name())) {
            return CAT_PHONECHARGE_CARD;
        } else if (type.equals(yisdkpay.name())) {
            return yisdkpay;
        } else if (type.equals(weixin.name())) {
            return weixin;
        } else if (type.equals(CAT_JUNNET_CARD.name())) {
            return CAT_JUNNET_CARD;
        } else if (type.equals("360pay")) {
            return qihoopay;
        } else if (type.equals("alritra.card")) {
            return alritraCard;
        } else if (type.equals("smspay")) {
            return smspay;
        } else
            return DEFAULT;
    }


}
