package tv.miroro.record.datastruct;

import java.io.Serializable;

/**
 * A topic of api/space/topic/rec/list: its id, icon, title, description and post count.
 */
public class TopicInfoVo implements Serializable {
    private int id;
    private String icon;
    private String title;
    private String content;
    private int count;

    public TopicInfoVo(int id, String icon, String title, String content, int count) {
        this.id = id;
        this.icon = icon;
        this.title = title;
        this.content = content;
        this.count = count;
    }

    public int getId() {
        return id;
    }

    public String getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public int getCount() {
        return count;
    }
}
