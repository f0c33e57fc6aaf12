/*
 * Holds a process-wide source tag, room id and anchor id in a lazily created singleton. All three
 * start as empty strings, and the setters store whatever they are given, including null.
 */
package com.meldavel.drarero.live.login;

public class SourceConfig {
    /**
     * volatile lets the double-checked getInstance publish a fully built instance. The inner null
     * check under the lock stops two threads from both creating one.
     */
    private static volatile SourceConfig instance = null;
    public static String SOURCE_KEY = "SOURCE_CP_ACTIVITY";

    private SourceConfig() {
    }

    public static SourceConfig getInstance() {
        if (instance == null) {
            synchronized (SourceConfig.class) {
                if (instance == null) {
                    instance = new SourceConfig();
                }
            }
        }
        return instance;
    }

    private String source = "";

    private String roomId = "";

    private String anchorId = "";

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getAnchorId() {
        return anchorId;
    }

    public void setAnchorId(String anchorId) {
        this.anchorId = anchorId;
    }
}
