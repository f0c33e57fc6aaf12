/*
 * Counters for system messages, left messages and comments.
 */
package tv.miroro.record.datastruct;

public class MsgCountInfo{
    // 系统消息
    public int mSysMsgCount = 0;
    // 留言
    public int mLeaveCommentCount = 0;
    // 评论
    public int mCommentCount = 0;
}
