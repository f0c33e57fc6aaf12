/*
 * Describes a share request: the content type, title, content, cover image, the view it came from,
 * and the orientation. EventSubscriber turns it into a share broadcast, sending title and content
 * to the API client.
 */
package tv.miroro.record.event;

import android.content.Context;
import android.view.View;

public class ShareEvent {

    public final static String TYPE_LIVE = "1";
    public final static String TYPE_REPLAY = "4";
    public final static String TYPE_SCREENSHOT = "6";
    public final static String TYPE_CLIP = "7";
	public final static String TYPE_HIGHLIGHT = "10";

    public Context context;
    public View anchorView;

    public String type = TYPE_LIVE; //分享的类型
    public String title = null;
    public String content = null;
    public String thumbnail;        //截图和录屏分享的封面
    public int orientation = 1;

    private ShareEvent() {
    }

    public ShareEvent(Context context, View anchorView) {
        this.context = context;
        this.anchorView = anchorView;
    }

    /**
     * Sets the cover that replaces the fetched thumbnail when the title matches the screenshot or
     * clip code.
     */
    public ShareEvent(Context context, View anchorView,String cover) {
        this(context,anchorView);
        thumbnail = cover;
    }
}
