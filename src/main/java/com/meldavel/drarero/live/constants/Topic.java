package com.meldavel.drarero.live.constants;

import java.io.Serializable;

public class Topic implements Serializable {
    public String count = "";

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
