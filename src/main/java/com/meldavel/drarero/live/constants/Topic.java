package com.meldavel.drarero.live.constants;

import java.io.Serializable;

/**
 * As the screens read it: topicDesc the id, topicId the title, topicName the icon, topicCover the
 * description, topicUrl the post count (TopicParser.parseTopic fills them so).
 */
public class Topic implements Serializable {
    private static final long serialVersionUID = 1552235143648179172L;

    public String topicId;
    public String topicName;
    public String topicCover;
    public String topicUrl;
    public String topicDesc;
    /**
     * Only topicType defaults to ""; the other fields start null.
     */
    public String topicType = "";

}
