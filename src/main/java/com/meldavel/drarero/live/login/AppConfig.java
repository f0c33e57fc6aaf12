package com.meldavel.drarero.live.login;

/**
 * Where the install came from (AppsFlyer attribution): the KOL's room id and the kind of source
 * that named it. Both start empty.
 */
public class AppConfig {
    public static final String SOURCE_TYPE_KOLUID = "koluid";
    public static final String SOURCE_TYPE_ADGROUP = "adgroup";

    private static volatile AppConfig instance = null;

    private String roomId = "";
    private String sourceType = "";

    private AppConfig() {
    }

    public static AppConfig getInstance() {
        if (instance == null) {
            synchronized (AppConfig.class) {
                if (instance == null) {
                    instance = new AppConfig();
                }
            }
        }
        return instance;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }
}
