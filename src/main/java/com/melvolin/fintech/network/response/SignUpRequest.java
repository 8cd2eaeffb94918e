/*
 * Plain data holder for a sign-up request that Gson turns into JSON, with each field sent under
 * the snake_case key in its @SerializedName annotation. Callers fill it through the setters and
 * read it through the getters, and nothing here checks or fills in a value, so any field never set
 * stays null. It implements Serializable, so the filled object can also be passed whole through
 * Java serialization, for example in an Android Intent extra or Bundle.
 */
package com.melvolin.fintech.network.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SignUpRequest implements Serializable {
    @SerializedName("username")
    private String username;
    @SerializedName("password")
    private String password;
    /**
     * The JSON key is spelled verification_type, while the Java field and its getter and setter
     * use the spelling verivicationType; callers must use the accessor names as they stand.
     */
    @SerializedName("verification_type")
    private String verivicationType;
    @SerializedName("language")
    private String language;
    @SerializedName("platform")
    private String platform;
    @SerializedName("device_id")
    private String deviceId;
    /**
     * This and the VoIP token below are two separate push tokens sent side by side; each is set
     * independently and either may stay null.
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
    /**
     * White-label and master-agent IDs have their accessors first in the class but map to the last
     * two JSON keys; field order does not matter to Gson.
     */
    @SerializedName("white_label_id")
    private String whiteLabelId;
    @SerializedName("master_agent_id")
    private String masterAgentId;

    public String getWhiteLabelId() {
        return whiteLabelId;
    }

    public void setWhiteLabelId(String whiteLabelId) {
        this.whiteLabelId = whiteLabelId;
    }

    public String getMasterAgentId() {
        return masterAgentId;
    }

    public void setMasterAgentId(String masterAgentId) {
        this.masterAgentId = masterAgentId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getVerivicationType() {
        return verivicationType;
    }

    public void setVerivicationType(String verivicationType) {
        this.verivicationType = verivicationType;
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
}
