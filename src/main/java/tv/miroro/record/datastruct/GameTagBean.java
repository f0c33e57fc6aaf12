package tv.miroro.record.datastruct;

import java.util.List;

/**
 * Gson shape of api/locale-game-panel/get: game categories, each with its games.
 */
public class GameTagBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private int categoryId;
        private String categoryName;
        private List<GamesBean> games;

        public int getCategoryId() {
            return categoryId;
        }

        public void setCategoryId(int categoryId) {
            this.categoryId = categoryId;
        }

        public String getCategoryName() {
            return categoryName;
        }

        public void setCategoryName(String categoryName) {
            this.categoryName = categoryName;
        }

        public List<GamesBean> getGames() {
            return games;
        }

        public void setGames(List<GamesBean> games) {
            this.games = games;
        }

        public static class GamesBean {
            private String name;
            private String icon;
            private int id;
            private String packageName;
            private String schema;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getIcon() {
                return icon;
            }

            public void setIcon(String icon) {
                this.icon = icon;
            }

            public int getId() {
                return id;
            }

            public String getPackageName() {
                return packageName;
            }

            public String getSchema() {
                return schema;
            }
        }
    }
}
