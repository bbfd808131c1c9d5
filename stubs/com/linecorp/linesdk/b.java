/*
 * Keeps and parcels only a message, without the HTTP response code that the LINE SDK's error
 * carries.
 */
package com.linecorp.linesdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the LINE SDK's error data: a message.
 */
public class b implements Parcelable {
    /** No error. */
    public static final b a = new b("");

    private final String mMessage;

    public b(String message) {
        mMessage = message;
    }

    @Override
    public String toString() {
        return "LineApiError{" + mMessage + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mMessage);
    }

    public static final Parcelable.Creator<b> CREATOR = new Parcelable.Creator<b>() {
        @Override
        public b createFromParcel(Parcel source) {
            return new b(source.readString());
        }

        @Override
        public b[] newArray(int size) {
            return new b[size];
        }
    };
}
