/*
 * Stores the settings for creating a conference as strings, each with a default that applies until
 * a setter replaces it. The class has only getters and setters, with no validation or
 * serialization of its own.
 */
package com.ixvetia.vmall.sdk.android.huawei.conference.service.msg;

public class McCreate {

    //变量定义
    private String confName = "imax";
    private String hostKey = "HOST_KEY_PLACEHOLDER";
    private String confKey = "";
    private String duration = "60";
    /**
     * Numbers are kept as text, so a value such as "abc" is accepted here without any check.
     */
    private String maxUserNum = "10";

    /***************** set and get方法*****************/

    /**
     * 会议名称
     */
    public String getConfName() {
        return confName;
    }

    public void setConfName(String confName) {
        this.confName = confName;
    }

    /**
     * 主席密码
     */
    public String getHostKey() {
        return hostKey;
    }

    public void setHostKey(String hostKey) {
        this.hostKey = hostKey;
    }

    /**
     * 会议密码：默认为空
     */
    public String getConfKey() {
        return confKey;
    }

    public void setConfKey(String confKey) {
        this.confKey = confKey;
    }

    /**
     * 会议的持续时间，单位分钟: 默认设置为60
     */
    public String getDuration() {
        return duration;
    }

    public void setMaxUserNum(String maxUserNum) {
        this.maxUserNum = maxUserNum;
    }

    public String getMaxUserNum() {
        return maxUserNum;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }


}
