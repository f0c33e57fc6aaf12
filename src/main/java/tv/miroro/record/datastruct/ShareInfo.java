/*
 * A plain holder for what a share action needs: source ids, text, thumbnail, link and an image
 * path.
 */
package tv.miroro.record.datastruct;

import java.util.ArrayList;

public class ShareInfo {
    public int mSourceId = 0;
    public String mThumbnail = null;
    public String mContent = null;
    public ArrayList<Integer> mSource = null;
    public String mShareUrl = null;
    public String mTitle = null;
    public String imagePath;
}
