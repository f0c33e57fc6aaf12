/*
 * Gift description that can be passed between Android components as a Parcel.
 */
package tv.miroro.record.datastruct;

import android.os.Parcel;
import android.os.Parcelable;

public class GiftInfo implements Parcelable {

    public int id;
    public String giftName;
    public String giftDesc;
    public String giftIconUrl;
    public int giftPoint;

    @Override
    public String toString() {
        return "id: " + id + " gift name: " + giftName +
                " gift desc: " + giftDesc +
                " gift icon url: " + giftIconUrl +
                " gift point: " + giftPoint;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written as int, three strings, then int. The Parcel constructor reads them
        // back in exactly this order, so any change has to be made in both places.
        dest.writeInt(this.id);
        dest.writeString(this.giftName);
        dest.writeString(this.giftDesc);
        dest.writeString(this.giftIconUrl);
        dest.writeInt(this.giftPoint);
    }

    public GiftInfo() {
    }

    protected GiftInfo(Parcel in) {
        this.id = in.readInt();
        this.giftName = in.readString();
        this.giftDesc = in.readString();
        this.giftIconUrl = in.readString();
        this.giftPoint = in.readInt();
    }

    /**
     * Android looks up this static CREATOR field to rebuild GiftInfo objects and arrays from a
     * Parcel.
     */
    public static final Parcelable.Creator<GiftInfo> CREATOR = new Parcelable.Creator<GiftInfo>() {
        @Override
        public GiftInfo createFromParcel(Parcel source) {
            return new GiftInfo(source);
        }

        @Override
        public GiftInfo[] newArray(int size) {
            return new GiftInfo[size];
        }
    };
}
