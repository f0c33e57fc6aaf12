// Stand-in for GalleryFinal's ThemeConfig (repackaged cn.finalteam GalleryFinal, not served); the stand-in shows no picker screen.
package tv.galleryfinal;

public class ThemeConfig {
    public static final ThemeConfig DEFAULT = new ThemeConfig();

    private ThemeConfig() {
    }
}
