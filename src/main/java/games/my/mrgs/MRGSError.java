/*
 * Immutable error value made of a domain, an integer code and a message, and Parcelable so it can
 * pass between Android components. The two-argument constructor fills in MRGS_DOMAIN as the
 * domain. The Parcel constructor and writeToParcel must use the same field order: domain, code,
 * message.
 */
package games.my.mrgs;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

public class MRGSError implements Parcelable {

    /**
     * Not final: the two-argument constructor reads it on each call, so reassigning it changes the
     * domain of errors created afterwards.
     */
    public static String MRGS_DOMAIN = "games.my.mrgs";

    private final String domain;
    private final String message;
    private final int code;

    public static final Creator<MRGSError> CREATOR = new Creator<MRGSError>() {
        @Override
        public MRGSError createFromParcel(Parcel in) {
            return new MRGSError(in);
        }

        @Override
        public MRGSError[] newArray(int size) {
            return new MRGSError[size];
        }
    };

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public MRGSError(int code, String message) {
        this(MRGS_DOMAIN, code, message);
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public MRGSError(String domain, int code, String message) {
        this.domain = domain;
        this.code = code;
        this.message = message;
        // Only the public constructors log the message, so instances rebuilt from a Parcel are not
        // logged.
        MRGSLog.vp("MRGSError " + message);
    }

    /**
     * The read order must match writeToParcel exactly, or the fields would be misassigned.
     */
    protected MRGSError(Parcel in) {
        domain = in.readString();
        code = in.readInt();
        message = in.readString();
    }

    /**
     * Возвращает домен ошибки
     *
     * @return имя домена
     */
    public String getDomain() {
        return domain;
    }

    /**
     * Возвращает код ошибки
     *
     * @return код ошибки
     */
    public int getErrorCode() {
        return code;
    }

    /**
     * Возвращает текст ошибки
     *
     * @return текст ошибки
     */
    public String getErrorText() {
        return message;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(domain);
        dest.writeInt(code);
        dest.writeString(message);
    }

    @NonNull
    @Override
    public String toString() {
        return "MRGSError{errorCode=" + code + ", errorText='" + message + "', errorDomain='" + domain + "'}";
    }
}
