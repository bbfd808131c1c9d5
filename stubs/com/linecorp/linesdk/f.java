/*
 * Holds only the display name; the LINE SDK's profile also carries a user id, picture and status
 * message.
 */
package com.linecorp.linesdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the LINE SDK's profile: the user's display name.
 */
public class f implements Parcelable {
    private final String mDisplayName;

    public f(String displayName) {
        mDisplayName = displayName;
    }

    /** The display name. */
    public String a() {
        return mDisplayName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mDisplayName);
    }

    public static final Parcelable.Creator<f> CREATOR = new Parcelable.Creator<f>() {
        @Override
        public f createFromParcel(Parcel source) {
            return new f(source.readString());
        }

        @Override
        public f[] newArray(int size) {
            return new f[size];
        }
    };
}
