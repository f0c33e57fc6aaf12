/*
 * Holds the update details that the XML parser fills for one check: version code and name, change
 * log, notify id and level, message, download URL and the store entries found installed. markets
 * is created on first addMarket and set to null again by clear, so getMarkets returns null until
 * an entry has been added. clear empties every field so the object can be dropped when a newer
 * response replaces it.
 */
package com.meldavel.drarero.live.toolkit.update;

import java.util.ArrayList;

public class VersionInfo {
    private String versionCode;
    private String versionName;
    private String changeLog;
    private String notifyId;
    private String notifyLevel;
    private String message;
    /**
     * Null until the first addMarket; getMarkets hands out this list itself, not a copy.
     */
    private ArrayList<VersionInfo.MarketEntry> markets;
    private String downloadUrl;

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getChangeLog() {
        return changeLog;
    }

    public void setChangeLog(String changeLog) {
        this.changeLog = changeLog;
    }

    public String getNotifyId() {
        return notifyId;
    }

    public void setNotifyId(String notifyId) {
        this.notifyId = notifyId;
    }

    public String getNotifyLevel() {
        return notifyLevel;
    }

    public void setNotifyLevel(String notifyLevel) {
        this.notifyLevel = notifyLevel;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    /**
     * Creates the list on first use, so a response with no accepted store entries leaves markets
     * null.
     */
    public void addMarket(VersionInfo.MarketEntry market) {
        if (markets == null) {
            markets = new ArrayList<MarketEntry>();
        }

        markets.add(market);
    }

    public ArrayList<VersionInfo.MarketEntry> getMarkets() {
        return markets;
    }

    /**
     * Clears the list before dropping it, so any caller still holding the list from getMarkets
     * sees it emptied.
     */
    public void clear() {
        versionCode = null;
        versionName = null;
        changeLog = null;
        notifyId = null;
        notifyLevel = null;
        message = null;
        downloadUrl = null;

        if (markets != null) {
            markets.clear();
            markets = null;
        }
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("version: ");
        stringBuilder.append(versionName);
        stringBuilder.append("\n");

        stringBuilder.append("versionCode: ");
        stringBuilder.append(versionCode);
        stringBuilder.append("changeLog: ");
        stringBuilder.append(changeLog);
        stringBuilder.append("\n\n");
        return stringBuilder.toString();
    }

    /**
     * Inner (non-static) class, so it is created as versionInfo.new MarketEntry(). name is a
     * package name that launchMarket checks with isPackageInstalled.
     */
    public class MarketEntry  {
        public String name = null;
        public String description = null;
        public String url = null;
        public String thumbnail = null;
    }
}
