/*
 * Holds one gift send: who sent which gift, the texts and images shown for it, and its combo
 * count. Two instances count as the same gift stream when their sender and gift ids match.
 */
package tv.miroro.zues.widget.gift.model;

public class GiftInfo2 {

    public String userId;// 送礼用户ID
    public String giftId;// 礼物ID
    public String userName;// 用户名
    public String avatarUrl;// 用户头像url
    public String giftIconUrl;// 礼物图标url
    public String giftDesc;// 文字描述
    public String backgroundUrl;// 元素背景url
    public long durationMs = 5000;
    public int comboCount;

    public GiftInfo2() {
    }

    public GiftInfo2(String userId, String giftId, String userName,
            String giftDesc, int comboCount) {
        this.userId = userId;
        this.giftId = giftId;
        this.userName = userName;
        this.giftDesc = giftDesc;
        this.comboCount = comboCount;
    }

    @Override
    public boolean equals(Object o) {
        // Equality uses userId and giftId only, ignoring counts. Both ids must be non-null.
        if (!(o instanceof GiftInfo2)) {
            return false;
        }
        GiftInfo2 item = (GiftInfo2) o;
        return this.userId.equals(item.userId) && this.giftId.equals(item.giftId);
    }

    @Override
    public int hashCode() {
        // Built from the same two ids as equals, so instances that differ only in counts or texts
        // share a hash code.
        return 31 * userId.hashCode() + giftId.hashCode();
    }
}
