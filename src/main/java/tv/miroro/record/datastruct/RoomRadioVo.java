/*
 * Describes one selectable radio-style option: a display name, a selection flag, an icon resource
 * id and a lazily created Bundle of extra typed values. As a Parcelable, it can be passed between
 * Android components.
 */
package tv.miroro.record.datastruct;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class RoomRadioVo implements Parcelable {

    /**
     * Stays null until the first append call, so getData has to handle a missing bundle.
     */
    private Bundle data;
    private String displayName;
    private boolean selected;
    private int iconResId;

    public RoomRadioVo() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one order without
     * the other corrupts every field after the change.
     */
    protected RoomRadioVo(Parcel in) {
        data = in.readBundle(getClass().getClassLoader());
        displayName = in.readString();
        selected = in.readByte() != 0;
        iconResId = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBundle(data);
        dest.writeString(displayName);
        // The boolean is written as a single byte, 1 or 0, and is read back as true for any
        // nonzero byte.
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeInt(iconResId);
    }

    public static final Creator<RoomRadioVo> CREATOR = new Creator<RoomRadioVo>() {
        @Override
        public RoomRadioVo createFromParcel(Parcel in) {
            return new RoomRadioVo(in);
        }

        @Override
        public RoomRadioVo[] newArray(int size) {
            return new RoomRadioVo[size];
        }
    };

    public Object getData(String key) {
        // Returns null for a null or empty key, and also when nothing has been appended yet.
        if (TextUtils.isEmpty(key) || data == null) {
            return null;
        }
        return data.get(key);
    }

    /**
     * Each append method creates the Bundle on first use; a repeated key replaces the earlier
     * value, even when that value had another type.
     */
    public void appendInt(String key, int value) {
        if (data == null) {
            data = new Bundle();
        }
        data.putInt(key, value);
    }

    public void appendLong(String key, long value) {
        if (data == null) {
            data = new Bundle();
        }
        data.putLong(key, value);
    }

    public void appendString(String key, String value) {
        if (data == null) {
            data = new Bundle();
        }
        data.putString(key, value);
    }

    public void appendBoolean(String key, boolean value) {
        if (data == null) {
            data = new Bundle();
        }
        data.putBoolean(key, value);
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getIconResId() {
        return iconResId;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }
}
