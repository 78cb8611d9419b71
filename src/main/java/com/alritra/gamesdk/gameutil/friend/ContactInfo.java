package com.alritra.gamesdk.gameutil.friend;

/**
 * One phone contact: display name and phone number (spaces removed).
 */
public class ContactInfo {

    public String name;
    /**
     * Stored as given; this setter does not remove spaces itself.
     */
    public String phoneNum;
    public String pinyin;

    public void setName(String name) {
        this.name = name;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getPhoneNum() {
        return phoneNum;
    }
}
