/*
 * Keeps cookies as a list of ParcelableCookie copies behind HttpClient's CookieStore interface, so
 * a client's cookie jar can be written to a Parcel as a typed list and restored. addCookie
 * replaces any stored cookie with the same domain, name and path, and does not store one that has
 * already expired.
 */
package com.renvetro.wireless_sync.platform.http;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.cookie.CookieIdentityComparator;

public class ParcelableCookieStore implements CookieStore, Parcelable {
    private ArrayList<ParcelableCookie>   cookies  = new ArrayList<ParcelableCookie>();        // Cookieリスト
    //------------------------------------------------------
    // クッキー識別子の比較
    // ・ドメイン名
    // ・名前
    // ・パス
    // 以上が一致すれば同一のクッキーであるとする
    private Comparator<Cookie> cookieComparator = new CookieIdentityComparator();
    
    // 構築
    public ParcelableCookieStore() {
    }
    
    // 復元時の構築
    public ParcelableCookieStore(Parcel in) {
        // Replaces the empty list with the one rebuilt from the parcel, read with the same creator
        // that writeTypedList pairs with.
        cookies = in.createTypedArrayList(ParcelableCookie.CREATOR);
    }
    
    // 新規構築
    public ParcelableCookieStore(CookieStore cookieStore) {
        List<Cookie> src = null;
        if (cookieStore != null) {
            src = cookieStore.getCookies();
        }
        if (src != null) {
            for (Cookie cookie : src) {
                // Every source cookie is copied, with no check for duplicates or expiry.
                this.cookies.add(new ParcelableCookie(cookie));
            }
        }
    }
    
    // クッキー数を取得
    public int size() {
        return cookies.size();
    }

    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel out, int flag) {
        out.writeTypedList(this.cookies);
    }
    
    // インターフェースの実装  CookieStore
    /***********************************************************/
    @Override
    public void addCookie(Cookie cookie) {
        // 同じcookieは一つ
        if (cookie != null) {
            // The copy is compared with stored entries, but expiry is checked on the caller's
            // cookie. The old entry is removed even when the new cookie has expired, so an expired
            // cookie sent by a server deletes the stored one.
            ParcelableCookie parcelableCookie = new ParcelableCookie(cookie);
            // 同じクッキーを削除
            for (Iterator<ParcelableCookie> cookieIterator = cookies.iterator(); 
                 cookieIterator.hasNext();) {
                // The loop stops at the first match, relying on addCookie having kept one cookie
                // per identity.
                if (cookieComparator.compare(parcelableCookie, cookieIterator.next()) == 0) {
                    // 同一識別子のクッキーを削除
                    cookieIterator.remove();
                    break;
                }
            }
            //------------------------------------------------------
            // 有効期限が切れたクッキーは追加しない
            if (!cookie.isExpired(new Date())) {
                // リストに追加
                cookies.add(parcelableCookie);
            }
        }
    }

    @Override
    public void clear() {
        cookies.clear();
    }

    @Override
    public boolean clearExpired(Date date) {
        boolean ret = false;
        if (date != null) {
            for (Iterator<ParcelableCookie> cookieIterator = cookies.iterator(); cookieIterator.hasNext();) {
                ParcelableCookie cookie = cookieIterator.next();
                // Removes every cookie whose expiry is at or before date. The result is true when
                // at least one was removed, and a null date removes nothing.
                if (cookie.isExpired(date)) {
                    cookieIterator.remove();
                    ret = true;
                }
            }
        }
        return ret;
    }

    /**
     * Returns a new list, so callers adding or removing entries do not change the store, though
     * the cookie objects themselves are shared.
     */
    @Override
    public List<Cookie> getCookies() {
        // すべてのCookieを取得
        List<Cookie> ret = new ArrayList<Cookie>(cookies);
        return ret;
    }
    
    @Override
    public String toString() {
        return cookies.toString();
    }
    public static final Parcelable.Creator<ParcelableCookieStore> CREATOR =
        new Parcelable.Creator<ParcelableCookieStore>() {
            @Override
            public ParcelableCookieStore createFromParcel(Parcel in) {
                return new ParcelableCookieStore(in);
            }

            @Override
            public ParcelableCookieStore[] newArray(int size) {
                return new ParcelableCookieStore[size];
            }
        };
        
}
