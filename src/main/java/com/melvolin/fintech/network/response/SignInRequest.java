/*
 * Builds the sign-in request body: each private field is set through its setter, and Gson writes
 * it under the snake_case key from @SerializedName. All fields are Strings with no defaults, and
 * Gson omits null fields unless serializeNulls is enabled, so any value never set is absent from
 * the JSON rather than sent as null. Implementing Serializable lets an instance pass through Java
 * object serialization, which works because every field is a String.
 */
package com.melvolin.fintech.network.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SignInRequest implements Serializable {
    /**
     * Gson reads and writes these private fields directly by reflection; it does not call the
     * getters or setters.
     */
    @SerializedName("white_label_id")
    private String whiteLabelId;

    @SerializedName("captcha")
    private String captcha;

    @SerializedName("language")
    private String language;

    @SerializedName("platform")
    private String platform;

    @SerializedName("device_id")
    private String deviceId;

    /**
     * Two push tokens are sent, push_token_standard and push_token_voip; either may be left null
     * and is then dropped from the output.
     */
    @SerializedName("push_token_standard")
    private String pushTokenStandard;

    @SerializedName("push_token_voip")
    private String pushTokenVoip;

    @SerializedName("http_user_agent")
    private String httpUserAgent;

    @SerializedName("app_version")
    private String appVersion;

    @SerializedName("campaign_code")
    private String campaignCode;

    @SerializedName("device_name")
    private String deviceName;



    public String getWhiteLabelId() {
        return whiteLabelId;
    }

    public void setWhiteLabelId(String whiteLabelId) {
        this.whiteLabelId = whiteLabelId;
    }

    public String getCaptcha() {
        return captcha;
    }

    public void setCaptcha(String captcha) {
        this.captcha = captcha;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getPushTokenStandard() {
        return pushTokenStandard;
    }

    public void setPushTokenStandard(String pushTokenStandard) {
        this.pushTokenStandard = pushTokenStandard;
    }

    public String getPushTokenVoip() {
        return pushTokenVoip;
    }

    public void setPushTokenVoip(String pushTokenVoip) {
        this.pushTokenVoip = pushTokenVoip;
    }

    public String getHttpUserAgent() {
        return httpUserAgent;
    }

    public void setHttpUserAgent(String httpUserAgent) {
        this.httpUserAgent = httpUserAgent;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getCampaignCode() {
        return campaignCode;
    }

    public void setCampaignCode(String campaignCode) {
        this.campaignCode = campaignCode;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }
}
