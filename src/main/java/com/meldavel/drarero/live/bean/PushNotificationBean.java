package com.meldavel.drarero.live.bean;

/**
 * Reply of the push settings list (api/subscriber/push/remix-list), read with Gson.
 */
public class PushNotificationBean {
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
        private PushConfigBean pushConfig;
        private SubscriberPushInfoBean subscriberPushInfo;

        public PushConfigBean getPushConfig() {
            return pushConfig;
        }

        public SubscriberPushInfoBean getSubscriberPushInfo() {
            return subscriberPushInfo;
        }

        public static class PushConfigBean {
            private String startTime;
            private String endTime;
            private int status;

            public String getStartTime() {
                return startTime;
            }

            public String getEndTime() {
                return endTime;
            }

            public int getStatus() {
                return status;
            }

        }

        public static class SubscriberPushInfoBean {
            private String breakpoint;
            private java.util.List<ItemsBean> items;

            public String getBreakpoint() {
                return breakpoint;
            }

            public java.util.List<ItemsBean> getItems() {
                return items;
            }

            public static class ItemsBean {
                private int id;
                private long subscriberCount;
                private boolean pushFlag;

                public int getId() {
                    return id;
                }

                public long getSubscriberCount() {
                    return subscriberCount;
                }

                public boolean isPushFlag() {
                    return pushFlag;
                }

                public void setPushFlag(boolean pushFlag) {
                    this.pushFlag = pushFlag;
                }

                private CreatorBean creator;

                public CreatorBean getCreator() {
                    return creator;
                }

                public static class CreatorBean {
                    private String nickname;
                    private String gender;
                    private String avatar;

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
            }
        }
    }
}
