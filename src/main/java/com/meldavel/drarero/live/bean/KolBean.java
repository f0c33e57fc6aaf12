/*
 * Parcelable holder for profile fields (avatar, uid, gender, nickName) plus an online flag, a
 * poster and a room id, so instances can travel between Android components. writeToParcel and the
 * Parcel constructor handle the same seven fields in the same order, and CREATOR calls that
 * constructor to rebuild instances.
 */
package com.meldavel.drarero.live.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class KolBean implements Parcelable {

    /**
     * Android looks this field up by name to rebuild KolBean objects and arrays from a Parcel.
     */
    public static final Creator<KolBean> CREATOR = new Creator<KolBean>() {
        @Override
        public KolBean createFromParcel( Parcel in ) {
            return new KolBean( in );
        }

        @Override
        public KolBean[] newArray( int size ) {
            return new KolBean[size];
        }
    };
    public String avatar;
    public String uid;
    public String gender;
    public boolean isOnline;
    public String poster; //封面
    public String nickName;
    public String roomId;

    public KolBean() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. A new field must go into both at the same
     * position, or every later field is read from the wrong slot.
     */
    protected KolBean( Parcel in ) {
        avatar = in.readString();
        uid = in.readString();
        gender = in.readString();
        // The boolean travels as one byte, 1 for true and 0 for false, and any nonzero byte reads
        // back as true.
        isOnline = in.readByte() != 0;
        poster = in.readString();
        nickName = in.readString();
        roomId = in.readString();
    }

    @Override
    public void writeToParcel( Parcel dest, int flags ) {
        dest.writeString( avatar );
        dest.writeString( uid );
        dest.writeString( gender );
        dest.writeByte( ( byte )( isOnline ? 1 : 0 ) );
        dest.writeString( poster );
        dest.writeString( nickName );
        dest.writeString( roomId );
    }

    @Override
    public int describeContents() {
        // 0 declares that the parcel holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public String toString() {
        return "KolBean{" +
                "avatar='" + avatar + '\'' +
                ", uid='" + uid + '\'' +
                ", gender='" + gender + '\'' +
                ", isOnline=" + isOnline +
                ", poster='" + poster + '\'' +
                ", nickName='" + nickName + '\'' +
                ", roomId='" + roomId + '\'' +
                '}';
    }
}
