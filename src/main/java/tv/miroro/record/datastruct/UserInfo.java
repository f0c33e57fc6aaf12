/*
 * A plain holder for a user's id, nickname, avatar, gender, points and a silent-type name.
 */
package tv.miroro.record.datastruct;

public class UserInfo {

    public String mUid = null;
    public String mNickName = null;
    public String mAvatar = null;
    public String mGender = null;
    public int mPoint = 0;
    public String silentTypeName;
}
