package com.linecorp.linesdk.auth;

import android.os.Parcel;
import android.os.Parcelable;

import com.linecorp.linesdk.d;
import com.linecorp.linesdk.e;
import com.linecorp.linesdk.f;

/**
 * Wrapper class for LINE login API response.
 */
public class LineLoginResult implements Parcelable {

    /**
     * Result of a cancelled login.
     */
    public static final LineLoginResult a =
            new LineLoginResult(d.CANCEL, com.linecorp.linesdk.b.a);

    private final d responseCode;

    private final f lineProfile;

    private final e lineCredential;

    private final com.linecorp.linesdk.b errorData;

    /**
     * The constructor for Parcelable.
     */
    private LineLoginResult(Parcel in) {
        this.responseCode = (d) in.readSerializable();
        this.lineProfile = in.readParcelable(f.class.getClassLoader());
        this.lineCredential = in.readParcelable(e.class.getClassLoader());
        this.errorData = in.readParcelable(com.linecorp.linesdk.b.class.getClassLoader());
    }

    /**
     * The constructor for error result.
     *
     * @param responseCode The response code.
     * @param errorData The error data.
     */
    public LineLoginResult(d responseCode, com.linecorp.linesdk.b errorData) {
        this(responseCode, null, null, errorData);
    }

    LineLoginResult(d responseCode, f lineProfile, e lineCredential, com.linecorp.linesdk.b errorData) {
        this.responseCode = responseCode;
        this.lineProfile = lineProfile;
        this.lineCredential = lineCredential;
        this.errorData = errorData;
    }

    /**
     * The constructor for success result.
     *
     * @param lineProfile The LINE profile.
     * @param lineCredential The LINE credential info.
     */
    public LineLoginResult(f lineProfile, e lineCredential) {
        this(d.SUCCESS, lineProfile, lineCredential, com.linecorp.linesdk.b.a);
    }

    /**
     * Returns the response code of the result.
     *
     * @return The response code.
     */
    public d a() {
        return responseCode;
    }

    /**
     * Returns the LINE profile. This value is nullable.
     *
     * @return The LINE profile or {@code null} if error occurs.
     */
    public f b() {
        return lineProfile;
    }

    /**
     * Returns the LINE credential info. This value is nullable.
     *
     * @return The LINE credential info or {@code null} if error occurs.
     */
    public e c() {
        return lineCredential;
    }

    /**
     * Returns the error data.
     * <p>
     * You can safely ignore this value if the {@code responseCode} is
     * {@link d#SUCCESS} and {@link d#CANCEL}.
     * </p>
     *
     * @return The error data.
     */
    public com.linecorp.linesdk.b d() {
        return errorData;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }

        LineLoginResult that = (LineLoginResult) object;

        if (responseCode != that.responseCode) {
            return false;
        }
        if (lineProfile != null ? !lineProfile.equals(that.lineProfile) : that.lineProfile != null){
            return false;
        }
        if (lineCredential != null ? !lineCredential.equals(that.lineCredential) : that.lineCredential != null) {
            return false;
        }
        return errorData.equals(that.errorData);
    }

    @Override
    public int hashCode() {
        int result = responseCode.hashCode();
        result = 31 * result + (lineProfile != null ? lineProfile.hashCode() : 0);
        result = 31 * result + (lineCredential != null ? lineCredential.hashCode() : 0);
        result = 31 * result + errorData.hashCode();
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("LineLoginResult{");
        sb.append("errorData=").append(errorData);
        sb.append(", responseCode=").append(responseCode);
        sb.append(", lineProfile=").append(lineProfile);
        sb.append(", lineCredential=").append(lineCredential);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this.responseCode);
        dest.writeParcelable(this.lineProfile, flags);
        dest.writeParcelable(this.lineCredential, flags);
        dest.writeParcelable(this.errorData, flags);
    }

    public static final Parcelable.Creator<LineLoginResult> CREATOR = new Parcelable.Creator<LineLoginResult>() {
        @Override
        public LineLoginResult createFromParcel(Parcel source) {
            return new LineLoginResult(source);
        }

        @Override
        public LineLoginResult[] newArray(int size) {
            return new LineLoginResult[size];
        }
    };
}
