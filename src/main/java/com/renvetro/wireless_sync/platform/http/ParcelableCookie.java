/*
 * Holds the fields of an Apache HttpClient cookie in a plain object that can be written to an
 * Android Parcel and rebuilt from one through CREATOR. It can be built empty, from name, value,
 * domain and path, from another Cookie, or from a Parcel. The expiry date drives both isExpired
 * and isPersistent, while ports and the secure flag are not stored.
 */
package com.renvetro.wireless_sync.platform.http;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import org.apache.http.cookie.Cookie;

public class ParcelableCookie implements Cookie, Parcelable {
    private String      comment;    // クッキーコメント
    private String      commentURL; // クッキーコメントＵＲＬ
    private String      domain;     // ドメイン
    /**
     * A null expiry marks a session cookie: isPersistent returns false and isExpired never returns
     * true.
     */
    private Date        expiryDate; // 有効期限（持続Cookie）
                                    // 有効期限省略の時は一時的Cookie
    private String      name;       // 名前
    private String      path;       // クッキーを使用可能なURL
    private String      value;      // 値
    private int         version;    // バージョン
    
    public ParcelableCookie() {
        comment     = null;
        commentURL  = null;
        domain      = null;
        expiryDate  = null;
        name        = null;
        path        = null;
        value       = null;
        version     = 0;
    }
    /**
     * Every argument must be non-null, since new String throws NullPointerException on a null
     * reference.
     */
    public ParcelableCookie(String name, String value, String domain, String path) {
        this.comment     = null;
        this.commentURL  = null;
        this.domain      = new String(domain);
        this.expiryDate  = null;
        this.name        = new String(name);
        this.path        = new String(path);
        this.value       = new String(value);
        this.version     = 0;
    }

    // 新規構築
    public ParcelableCookie(Cookie src) {
        // Field values are taken as the source returns them; a null source gives the same empty
        // cookie as the no-argument constructor.
        if (src != null) {
        this.comment     = src.getComment();
        this.commentURL  = src.getCommentURL();
        this.domain      = src.getDomain();
        this.expiryDate  = src.getExpiryDate();
        this.name        = src.getName();
        this.path        = src.getPath();
        this.value       = src.getValue();
        this.version     = src.getVersion();
        } else {
            this.comment     = null;
            this.commentURL  = null;
            this.domain      = null;
            this.expiryDate  = null;
            this.name        = null;
            this.path        = null;
            this.value       = null;
            this.version     = 0;
        }
    }

    // 復元時の構築
    public ParcelableCookie(Parcel in) {
        if (in != null) {
            // Fields must be read in exactly the order writeToParcel writes them, since a reorder
            // on either side shifts every later field.
            this.comment     = in.readString();
            this.commentURL  = in.readString();
            this.domain      = in.readString();
            // The expiry travels as a Serializable Date, so a null expiry written by writeToParcel
            // comes back as null.
            this.expiryDate  = (Date)in.readSerializable();
            this.name        = in.readString();
            this.path        = in.readString();
            this.value       = in.readString();
            this.version     = in.readInt();
        } else {
            this.comment     = null;
            this.commentURL  = null;
            this.domain      = null;
            this.expiryDate  = null;
            this.name        = null;
            this.path        = null;
            this.value       = null;
            this.version     = 0;
        }
    }

    @Override
    public int describeContents() {
        // Zero because no file descriptors are written into the parcel.
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel out, int flag) {
        out.writeString(this.comment);
        out.writeString(this.commentURL);
        out.writeString(this.domain);
        out.writeSerializable(this.expiryDate);
        out.writeString(this.name);
        out.writeString(this.path);
        out.writeString(this.value);
        out.writeInt(this.version);
    }

    // インターフェースの実装  Cookie
    /***********************************************************/
    @Override
    public String getComment() {
        return comment;
    }

    @Override
    public String getCommentURL() {
        return commentURL;
    }

    @Override
    public String getDomain() {
        return domain;
    }

    @Override
    public Date getExpiryDate() {
        return expiryDate;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public int[] getPorts() {
        // No port list is kept, so every instance reports null here, including copies of
        // port-limited cookies.
        return null;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public int getVersion() {
        return version;
    }

    @Override
    public boolean isExpired(Date date) {
        // An expiry equal to the given time counts as expired. With expiry 1000 ms the result is
        // true for date 1000 ms and false for 999 ms; a null date or null expiry gives false.
        boolean ret = false;
        //------------------------------------------------------
        // 有効期限時刻を過ぎていれば期限切れ
        if ((date != null)
         && (this.expiryDate != null)
         && (this.expiryDate.getTime() <= date.getTime())) {
            ret = true;
        }
        return ret;
    }

    @Override
    public boolean isPersistent() {
        boolean ret = false;
        //------------------------------------------------------
        // 有効期限があれば持続Cookie
        if (this.expiryDate != null) {
            ret = true;
        }
        return ret;
    }

    /**
     * Always false, since no secure flag is stored, so a secure source cookie is copied as
     * non-secure.
     */
    @Override
    public boolean isSecure() {
        // HTTPSの時だけCookieを送信するかどうか
        return false;
    }
    

    
    /**
     * Prints every field, value included.
     */
    public java.lang.String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(getClass().getName());
        builder.append("[");
        builder.append("comment:");
        builder.append(comment);
        builder.append(",commentURL:");
        builder.append(commentURL);
        builder.append(",domain:");
        builder.append(domain);
        builder.append(",expiryDate:");
        builder.append(expiryDate);
        builder.append(",name:");
        builder.append(name);
        builder.append(",path:");
        builder.append(path);
        builder.append(",value:");
        builder.append(value);
        builder.append(",version:");
        builder.append(version);
        builder.append("]");
        return builder.toString();
    }
    
    /**
     * Parcel and ParcelableCookieStore use this creator to rebuild instances through the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<ParcelableCookie> CREATOR =
        new Parcelable.Creator<ParcelableCookie>() {
            @Override
            public ParcelableCookie createFromParcel(Parcel in) {
                return new ParcelableCookie(in);
            }

            @Override
            public ParcelableCookie[] newArray(int size) {
                return new ParcelableCookie[size];
            }
        };
}
