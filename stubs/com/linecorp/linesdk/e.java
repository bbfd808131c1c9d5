/*
 * Holds and parcels only the access token, without the scopes that the LINE SDK's credential
 * carries.
 */
package com.linecorp.linesdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the LINE SDK's credential: the access token.
 */
public class e implements Parcelable {
    private final a_2 mAccessToken;

    public e(a_2 accessToken) {
        mAccessToken = accessToken;
    }

    /** The access token. */
    public a_2 a() {
        return mAccessToken;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mAccessToken.a());
    }

    public static final Parcelable.Creator<e> CREATOR = new Parcelable.Creator<e>() {
        @Override
        public e createFromParcel(Parcel source) {
            return new e(new a_2(source.readString()));
        }

        @Override
        public e[] newArray(int size) {
            return new e[size];
        }
    };
}
