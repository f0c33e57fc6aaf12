package com.meldavel.drarero.live.bean.game;

import java.util.List;

/**
 * Reply of the comment-message list (api/message/comment/down), read with Gson.
 */
public class CommentNotiBean {
    private int code;
    private String message;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private TimelineCommentFlowWrapperBean timelineCommentFlowWrapper;

        public TimelineCommentFlowWrapperBean getTimelineCommentFlowWrapper() {
            return timelineCommentFlowWrapper;
        }

        public static class TimelineCommentFlowWrapperBean {
            private String breakpoint;
            private List<ItemsBean> items;

            public String getBreakpoint() {
                return breakpoint;
            }

            public List<ItemsBean> getItems() {
                return items;
            }

            public static class ItemsBean {
                private CommentBean targetComment;
                private CommentBean originComment;

                public CommentBean getTargetComment() {
                    return targetComment;
                }

                public CommentBean getOriginComment() {
                    return originComment;
                }

                    public static class CommentBean {
                        private String commentId;
                        private String comment;
                        private int state;
                        private long createdTime;
                        private CreatorBean creator;

                        public String getCommentId() {
                            return commentId;
                        }

                        public String getComment() {
                            return comment;
                        }

                        public int getState() {
                            return state;
                        }

                        public long getCreatedTime() {
                            return createdTime;
                        }

                        public CreatorBean getCreator() {
                            return creator;
                        }

                    }

                    public static class CreatorBean {
                        private String uid;
                        private String nickname;
                        private String gender;
                        private String avatar;

                        public String getUid() {
                            return uid;
                        }

                        public String getNickname() {
                            return nickname;
                        }

                        public String getGender() {
                            return gender;
                        }

                        public String getAvatar() {
                            return avatar;
                        }

                    }

                private TimelineBean timeline;

                public TimelineBean getTimeline() {
                    return timeline;
                }

                public static class TimelineBean {
                    private String id;
                    private int state;
                    private String cover;
                    private String content;
                    private CreatorBean creator;

                    public String getId() {
                        return id;
                    }

                    public int getState() {
                        return state;
                    }

                    public String getCover() {
                        return cover;
                    }

                    public String getContent() {
                        return content;
                    }

                    public CreatorBean getCreator() {
                        return creator;
                    }

                }
            }
        }
    }
}
