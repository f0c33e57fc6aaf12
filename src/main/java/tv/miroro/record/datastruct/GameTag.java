/*
 * Holds one game's id, name, poster, launch package and scheme, and the panel it is shown under.
 * It is filled either by hand or from a JSON object.
 */
package tv.miroro.record.datastruct;

import org.json.JSONObject;

/**
 * 单个游戏的游戏信息
 */
public class GameTag {
    public long gameId = 0;
    public String gameName = null;
    public String poster = null;
    public Boolean gameNameRequired = false;
    public String panelName = null;
    public int mPosition = 0;//当前游戏信息的位置
    public String gamePackage = null;
    public String gameScheme = null;

    public GameTag() {
    }

    public GameTag(String gameName, String panelName) {
        this.gameName = gameName;
        this.panelName = panelName;
    }

    /**
     * Keys are read in order inside one try. "id" and "name" are required, "packageName" and
     * "schema" fall back to empty strings, and panelName is set next. If "gameNameRequired" or
     * "poster" is missing, the exception is dropped and the later fields keep their defaults.
     */
    public GameTag(JSONObject gameObject, String panelName) {
        try {
            gameId = gameObject.getLong("id");
            gameName = gameObject.getString("name");
            gamePackage = gameObject.optString("packageName");
            gameScheme = gameObject.optString("schema");
            this.panelName = panelName;
            gameNameRequired = gameObject.getBoolean("gameNameRequired");
            poster = gameObject.getString("poster");
        } catch (Exception ignored) {
        }
    }

    public long getGameId() {
        return gameId;
    }

    public void setGameId(long gameId) {
        this.gameId = gameId;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public Boolean getGameNameRequired() {
        return gameNameRequired;
    }

    public void setGameNameRequired(Boolean gameNameRequired) {
        this.gameNameRequired = gameNameRequired;
    }

    public void setPanelName(String label) {
        this.panelName = label;
    }
}
