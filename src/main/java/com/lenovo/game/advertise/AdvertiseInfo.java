/*
 * A plain holder for one ad's fields, filled through the setters or the public fields and read
 * through the getters. It is Serializable, so it can be written with Java object streams. No
 * serialVersionUID is declared, so the runtime derives one from the class shape. Adding, removing
 * or retyping a field makes objects saved earlier fail to read back with InvalidClassException.
 * The start and end times are plain longs, to compare with ToolApi.getUTCCurrentMillis.
 */
package com.lenovo.game.advertise;

import java.io.Serializable;

/**
 * One ad of the ad server's answer, as HttpJsonAdvertiseParser reads it. Start and end times are
 * UTC milliseconds.
 */
public class AdvertiseInfo implements Serializable {

    public String adId;
    public String version;
    /**
     * Both are 0 when never set, as Java long fields default.
     */
    public long startTime;
    public long endTime;
    public String imageUrl;
    public String webUrl;
    public String buttonName;
    /**
     * Kept as text; this class fixes no values for it.
     */
    public String adWordType;
    // the ad's app list, as JSON (HttpJsonAdvertiseParser.parseAdvertiseAppInfo reads it)
    public String data;
    public String appAdwordId;
    public String vbActivityId;
    public String html;
    /**
     * A String, not a boolean, so callers compare its text.
     */
    public String showButton;
    public String titleName;
    // 1: V-coin exchange ad, 2: activation code ad
    public int loginAdType;
    public String activeCode;
    public String vCoinEventid;

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public String getButtonName() {
        return buttonName;
    }

    public void setButtonName(String buttonName) {
        this.buttonName = buttonName;
    }

    public String getAdWordType() {
        return adWordType;
    }

    public void setAdWordType(String adWordType) {
        this.adWordType = adWordType;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getAppAdwordId() {
        return appAdwordId;
    }

    public void setAppAdwordId(String appAdwordId) {
        this.appAdwordId = appAdwordId;
    }

    public String getVbActivityId() {
        return vbActivityId;
    }

    public void setVbActivityId(String vbActivityId) {
        this.vbActivityId = vbActivityId;
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public String getShowButton() {
        return showButton;
    }

    public void setShowButton(String showButton) {
        this.showButton = showButton;
    }

    public String getTitleName() {
        return titleName;
    }

    public void setTitleName(String titleName) {
        this.titleName = titleName;
    }

    public int getLoginAdType() {
        return loginAdType;
    }

    public void setLoginAdType(int loginAdType) {
        this.loginAdType = loginAdType;
    }

    public String getActiveCode() {
        return activeCode;
    }

    public void setActiveCode(String activeCode) {
        this.activeCode = activeCode;
    }

    /**
     * The accessor capitalises the leading v, so the field vCoinEventid is reached through
     * getVCoinEventid.
     */
    public String getVCoinEventid() {
        return vCoinEventid;
    }

    public void setVCoinEventid(String vCoinEventid) {
        this.vCoinEventid = vCoinEventid;
    }
}
