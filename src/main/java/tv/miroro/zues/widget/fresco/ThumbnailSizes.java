package tv.miroro.zues.widget.fresco;

import android.content.res.Resources;

public class ThumbnailSizes {
    /**
     * All sizes scale with half the screen density. For example, density 3.0 gives a factor of
     * 1.5. The values are read once, from the system display metrics.
     */
    private static final double halfDensity = Resources.getSystem().getDisplayMetrics().density / 2.0;

    /**
     * At density 3.0 this is (int) 750.0 = 750.
     */
    public static final int BASE_WIDTH = (int) (500 * halfDensity);

    private ThumbnailSizes() {
    }

    public static final class ListSizes {
        /**
         * Casts truncate: 55 * 1.5 = 82.5 becomes 82.
         */
        public static final int SMALL = (int) (55 * halfDensity);
        public static final int MEDIUM = (int) (90 * halfDensity);
        public static final int LARGE = (int) (120 * halfDensity);
        public static final int XLARGE = (int)( 150 * halfDensity);
    }

    public static final class VideoSize {
        public static final int WIDTH = BASE_WIDTH / 2;
        /**
         * 16:9 from integer math. At density 3.0, WIDTH is 375 and HEIGHT is 375 * 9 / 16 = 210.
         */
        public static final int HEIGHT = WIDTH * 9 / 16;
    }

    public static final class CoverSize {
        public static final int WIDTH = (int) (90 * halfDensity);
        public static final int HEIGHT = (int) (120 * halfDensity);
    }
}
