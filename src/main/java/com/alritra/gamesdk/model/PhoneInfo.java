/*
 * Holds device and SIM identifiers as plain strings behind getters and setters; nothing is
 * validated or derived, so each field keeps exactly what its last setter call stored.
 */
package com.alritra.gamesdk.model;

public class PhoneInfo
{
    /**
     * IMSI and phoneNum have no explicit initializer, but like every other field here they start
     * as null until set, so readers must handle null for any identifier that was never filled in.
     */
    private String	IMSI;

    private String	phoneNum;								// 手机号码

    private String	device			= null;					// 设备号(SIM卡)

    private String	phoneType		= null;					// 手机型号

    private String	cpuId			= null;					// 设备CPU_ID

    private String	deviceName		= null;					// 设备的名字

    private String	mac				= null;					// MAC地址

    private String	IMEI			= null;					// IMEI(GSM)[手机序列号]

    private String	ICCID			= null;					// ICCID

    private String androidId = null;					//设备号 (Android_ID)


    public String getPhoneNum()
    {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum)
    {
        this.phoneNum = phoneNum;
    }

    public String getIMSI()
    {
        return IMSI;
    }

    public void setIMSI(String iMSI)
    {
        this.IMSI = iMSI;
    }

    public String getPhoneType()
    {
        return phoneType;
    }

    public void setPhoneType(String phoneType)
    {
        this.phoneType = phoneType;
    }

    public String getCpuId()
    {
        return cpuId;
    }

    public void setCpuId(String cpuId)
    {
        this.cpuId = cpuId;
    }

    public String getDeviceName()
    {
        return deviceName;
    }

    public void setDeviceName(String deviceName)
    {
        this.deviceName = deviceName;
    }

    public String getMac()
    {
        return mac;
    }

    public void setMac(String mac)
    {
        this.mac = mac;
    }

    public String getIMEI()
    {
        return IMEI;
    }

    public void setIMEI(String iMEI)
    {
        this.IMEI = iMEI;
    }

    public String getICCID()
    {
        return ICCID;
    }

    /**
     * The parameter differs from the field only in the case of its first letter, so the bare name
     * ICCID already refers to the field and needs no this prefix.
     */
    public void setICCID(String iCCID)
    {
        ICCID = iCCID;
    }

    public String getDevice()
    {
        return device;
    }

    public void setDevice(String device)
    {
        this.device = device;
    }

    public String getAndroidId() {
        return androidId;
    }

    public void setAndroidId(String android_id) {
        this.androidId = android_id;
    }

}
