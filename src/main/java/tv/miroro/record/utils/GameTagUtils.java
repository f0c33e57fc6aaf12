/*
 * Looks up game metadata by exact name in the static gameTags list of tag groups, and stores the
 * chosen live-game entries through AppPreferences. Each accessor first rejects an empty name and
 * then relies on getGameByName, returning null, or 999 for the id, when nothing matches.
 * loadConfigMap rebuilds the static configCache from stored strings of the form key#name.
 * saveConfig consults that cache before writing, so it can skip a value only after loadConfigMap
 * has filled the cache.
 */
package tv.miroro.record.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import tv.miroro.record.datastruct.GameTagBean;

/**
 * 直播游戏相关的工具类
 */
public class GameTagUtils {
    private static HashMap<String, String> configCache;
    /**
     * Starts empty; each lookup searches whatever groups the list holds at call time.
     */
    public static List<GameTagBean.DataBean> gameTags = new ArrayList<>();

    public static GameTagBean.DataBean.GamesBean getGameByName(String gameName) {
        GameTagBean.DataBean.GamesBean gamesBean = null;

        if (gameTags == null || TextUtils.isEmpty(gameName)) {
            return null;
        }
        // The break leaves only the inner loop, so later groups are still scanned. A later game
        // with the same name replaces an earlier match, and the last match wins.
        for (GameTagBean.DataBean tagGroup : gameTags) {
            List<GameTagBean.DataBean.GamesBean> games = tagGroup.getGames();
            if (games == null || games.isEmpty()) {
                continue;
            }
            for (GameTagBean.DataBean.GamesBean game : games) {
                if (game == null || TextUtils.isEmpty(game.getName())) {
                    continue;
                }
                if (gameName.equals(game.getName())) {
                    gamesBean = game;
                    break;
                }
            }
        }

        return gamesBean;
    }

    public static int getGameId(String gameName) {
        if (TextUtils.isEmpty(gameName)) {
            // The same 999 comes back for an empty name and for a name that is not found, so
            // callers cannot tell the two cases apart.
            return 999;
        }
        GameTagBean.DataBean.GamesBean gameByName = getGameByName(gameName);
        if (gameByName == null) {
            return 999;
        }
        return gameByName.getId();
    }

    public static String getGameIcon(String gameName) {
        if (TextUtils.isEmpty(gameName)) {
            return null;
        }
        GameTagBean.DataBean.GamesBean gamesBean = getGameByName(gameName);
        if (gamesBean == null) {
            return null;
        }
        return gamesBean.getIcon();
    }

    public static String getGamePackageName(String gameName) {
        if (TextUtils.isEmpty(gameName)) {
            return null;
        }
        GameTagBean.DataBean.GamesBean gamesBean = getGameByName(gameName);
        if (gamesBean == null) {
            return null;
        }
        return gamesBean.getPackageName();
    }

    public static String getGameSchema(String gameName) {
        if (TextUtils.isEmpty(gameName)) {
            return null;
        }
        GameTagBean.DataBean.GamesBean gamesBean = getGameByName(gameName);
        if (gamesBean == null) {
            return null;
        }
        return gamesBean.getSchema();
    }

    public static Map<String, String> loadConfigMap() {
        if (configCache != null) {
            configCache.clear();
            configCache = null;
        }
        List<String> liveGameNames = AppPreferences.getInstance().getLiveGameNames();

        if (liveGameNames.size() > 0) {
            configCache = new LinkedHashMap<>();

            for (int index = 0; index < liveGameNames.size(); index++) {
                String item = liveGameNames.get(index);
                // Entries without '#' are dropped, and the split happens at the first '#'. "3#Some
                // Game" maps "3" to "Some Game", and "a#b#c" maps "a" to "b#c". A repeated key
                // keeps its first position in the map but takes the later value.
                if (item.contains("#")) {
                    String count = item.substring(0, item.indexOf("#"));
                    String gameName = item.substring(item.indexOf("#") + 1, item.length());

                    configCache.put(count, gameName);
                }
            }

            // Returns a copy, so callers can change it without touching configCache. The method
            // returns null when no names are stored.
            LinkedHashMap<String, String> map = new LinkedHashMap<>();
            map.putAll(configCache);
            return map;
        }
        return null;
    }

    public static void saveConfig(String gameName, String key) {
        if (TextUtils.isEmpty(gameName)) {
            return;
        }
        if (configCache != null) {
            // Compares gameName against the cache keys, which are the text before '#' in each
            // stored entry. With no cache loaded, the value is always saved.
            if (configCache.containsKey(gameName)) {
                return;
            }
        }
        AppPreferences.getInstance().saveLiveGameName(gameName, key);
    }

    /**
     * 获取保存配置
     */
    public static String getSavedValue() {
        return AppPreferences.getInstance().getLiveGameName();
    }
}
