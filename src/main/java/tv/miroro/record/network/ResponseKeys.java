/*
 * Holds JSON field names and status codes for server responses; BangGiftRepository reads its data
 * object through DATA_KEY.
 */
package tv.miroro.record.network;

public class ResponseKeys {

    public static final String RESPONSE_KEY = "response";
    public static final String CODE_KEY = "code";
    public static final String TOKEN_KEY = "token";
    public static final String MESSAGE_KEY = "message";
    public static final String DATA_KEY = "data";
    public static final String LIVE_SOURCE_ID_KEY = "liveSourceId";
    public static final String PUSH_URL_KEY = "pushUrl";
    public static final String ROOM_NAME_KEY = "roomName";
    public static final String ROOM_ID_KEY = "roomId";
    public static final String STREAM_KEY = "stream";
    public static final int CODE_OK = 0;
    public static final int CODE_UNAUTHORIZED = 401;

}
