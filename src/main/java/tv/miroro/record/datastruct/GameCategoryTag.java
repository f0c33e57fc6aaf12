/*
 * Builds one category and its list of GameTag entries from a JSON object, passing the category
 * name to each game as its panel name.
 */
package tv.miroro.record.datastruct;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameCategoryTag {

    private JSONArray games;
    public long categoryId = 0;
    public String categoryName = null;
    public ArrayList<GameTag> gameTagList = null;

    /**
     * Leaves gameTagList null; only the JSON constructor creates the list.
     */
    public GameCategoryTag() {
    }

    public GameCategoryTag(JSONObject gameCategory) {
        gameTagList = new ArrayList<>();
        // A missing key or a bad entry ends parsing silently; games added before the failure stay
        // in the list.
        try {
            categoryId = gameCategory.getLong("categoryId");
            categoryName = gameCategory.getString("categoryName");
            games = gameCategory.getJSONArray("games");
            for (int i = 0; i < games.length(); i++) {
                gameTagList.add(new GameTag(games.getJSONObject(i), categoryName));
            }
        } catch (Exception ignored) {
        }
    }

}
