/*
 * Mutable holder for one inbox notification entry: numeric id and push type, title, a message and
 * a separate notification message, timestamp, sound and stored flags, badge, link and click
 * strings, an EndpointAPI reference and display options. It extends BaseContent and adds only
 * fields with plain getters and setters, so no method here validates or derives a value. An
 * instance starts empty through the no-argument constructor or with its core fields through the
 * nine-argument one. The remaining fields are then filled through setters.
 */
package com.melvolin.fintech.model;

import com.melvolin.fintech.network.response.BaseContent;
import com.melvolin.fintech.ui.helper.EndpointAPI;

import java.util.Date;

public class InboxObj extends BaseContent {

    private int id;
    private int pushType;
    private String title;
    private String message, notificationMessage;
    private Date timestamp;
    /**
     * Neither constructor sets stored, so it stays false until setStored is called.
     */
    private boolean sound, stored;
    private String badge;
    private String link;
    private String click;
    /**
     * Stays -1 until setNotifId is called, because both constructors leave this initializer in
     * place.
     */
    private int notifId = -1;
    private EndpointAPI endpointAPI;
    private String show;
    private boolean openBrowser;

    /**
     * Marks an empty entry with id -1. Every other field keeps its Java default of null, 0 or
     * false, and notifId is already -1 from its initializer.
     */
    public InboxObj() {
        this.id = -1;
        this.notifId = -1;
    }

    /**
     * Leaves notifId at -1 and notificationMessage, stored, endpointAPI, show and openBrowser at
     * their defaults; set them separately if needed.
     */
    public InboxObj(int id, int pushType, String title, String message, Date timestamp, boolean sound, String badge, String link, String click) {
        this.id = id;
        this.pushType = pushType;
        this.title = title;
        this.message = message;
        this.timestamp = timestamp;
        this.sound = sound;
        this.badge = badge;
        this.link = link;
        this.click = click;
    }

    public int getId() {
        return id;
    }

    public int getNotifId() {
        return notifId;
    }

    public void setNotifId(int notifId) {
        this.notifId = notifId;
    }

    public int getPushType() {
        return pushType;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public boolean isSound() {
        return sound;
    }

    public boolean isStored() {
        return stored;
    }

    public String getBadge() {
        return badge;
    }

    public String getLink() {
        return link;
    }

    public String getClick() {
        return click;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPushType(int pushType) {
        this.pushType = pushType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getNotificationMessage() {
        return notificationMessage;
    }

    public void setNotificationMessage(String notificationMessage) {
        this.notificationMessage = notificationMessage;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public void setSound(boolean sound) {
        this.sound = sound;
    }

    public void setBadge(String badge) {
        this.badge = badge;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setClick(String click) {
        this.click = click;
    }

    public void setStored(boolean stored) {
        this.stored = stored;
    }

    public EndpointAPI getEndpointAPI() {
        return endpointAPI;
    }

    public void setEndpointAPI(EndpointAPI endpointAPI) {
        this.endpointAPI = endpointAPI;
    }

    public String getShow() {
        return show;
    }

    public void setShow(String show) {
        this.show = show;
    }

    public boolean isOpenBrowser() {
        return openBrowser;
    }

    public void setOpenBrowser(boolean openBrowser) {
        this.openBrowser = openBrowser;
    }
}
