/*
 * Getter and setter bean for a play-URL response: a default URL, a list of PlayInfoBean variants
 * and a nested StreamInfo with host, port, path and ttl. No field is initialised, so defaultUrl,
 * playInfos and streamInfo are null until set, and a new StreamInfo has port and ttl at 0.
 */
package com.meldavel.drarero.live.constants;

import java.io.Serializable;
import java.util.List;

public class GetPlayUrlBean implements Serializable {
    private String defaultUrl;
    private List<PlayInfoBean> playInfos;
    private GetPlayUrlBean.StreamInfo streamInfo;

    public String getDefaultUrl() {
        return defaultUrl;
    }

    public void setDefaultUrl(String defaultUrl) {
        this.defaultUrl = defaultUrl;
    }

    public List<PlayInfoBean> getPlayInfos() {
        return playInfos;
    }

    /**
     * The list is stored by reference, so later changes to the caller's list show through
     * getPlayInfos.
     */
    public void setPlayInfos(List<PlayInfoBean> playInfos) {
        this.playInfos = playInfos;
    }

    public GetPlayUrlBean.StreamInfo getStreamInfo() {
        return streamInfo;
    }

    public void setStreamInfo(GetPlayUrlBean.StreamInfo streamInfo) {
        this.streamInfo = streamInfo;
    }


    /**
     * Static nested, so it can be created and serialised without an enclosing GetPlayUrlBean.
     */
    public static class StreamInfo implements Serializable {
        private String host;
        private int port;
        private String path;
        private int ttl;

        public String getHost() {
            return host;
        }

        public void setHost(String host) {
            this.host = host;
        }

        public int getPort() {
            return port;
        }

        public void setPort(int port) {
            this.port = port;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public int getTtl() {
            return ttl;
        }

        public void setTtl(int ttl) {
            this.ttl = ttl;
        }
    }
}
