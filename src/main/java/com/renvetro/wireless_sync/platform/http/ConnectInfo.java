/*
 * Holds the credentials, target URL and cookie store that HttpClientCommunication.setTarget reads
 * to point its client at a server, and carries them between Android components as a Parcelable.
 * Every field is public and any of them may be null. The Parcel constructor must read fields in
 * the same order that writeToParcel writes them: user, pass, url, then the cookie store.
 */
package com.renvetro.wireless_sync.platform.http;

import android.os.Parcel;
import android.os.Parcelable;

public class ConnectInfo implements Parcelable {
    public String user;
    public String pass;
    public String url;
    public ParcelableCookieStore cookieStore;

    public ConnectInfo() {
        user        = null;
        pass        = null;
        url         = null;
        cookieStore = null;
    }
    
    /**
     * Copy constructor. Null fields stay null, non-null strings get new String instances, and the
     * cookie store goes through its own copy constructor. A null argument throws
     * NullPointerException at the first field access.
     */
    public ConnectInfo( ConnectInfo connectInfo ) {
        if( connectInfo.user != null ) {
            user        = new String( connectInfo.user );
        }
        else {
            user        = null;
        }
        if( connectInfo.pass != null ) {
            pass        = new String( connectInfo.pass );
        }
        else {
            pass        = null;
        }
        if( connectInfo.url != null ) {
            url         = new String( connectInfo.url );
        }
        else {
            url         = null;
        }
        if( connectInfo.cookieStore != null ) {
            cookieStore = new ParcelableCookieStore( connectInfo.cookieStore );
        }
        else {
            cookieStore = null;
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; reading them in any other order
     * would put each value into the wrong field. A null parcel yields an instance whose fields are
     * all null.
     */
    public ConnectInfo( Parcel source ) {
        if( source != null ) {
            user        = source.readString();
            pass        = source.readString();
            url         = source.readString();
            // The class loader of ParcelableCookieStore is passed so the framework can find the
            // nested type. A store that was written as null reads back as null.
            cookieStore = source.readParcelable( ParcelableCookieStore.class.getClassLoader() );
        }
        else {
            user        = null;
            pass        = null;
            url         = null;
            cookieStore = null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flag) {
        out.writeString( user );
        out.writeString( pass );
        out.writeString( url  );
        // Written last to match the read order in the Parcel constructor.
        out.writeParcelable( cookieStore, 0 );
    }

    /**
     * The framework uses this to rebuild instances from a parcel, and it delegates to the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<ConnectInfo> CREATOR
        = new Parcelable.Creator<ConnectInfo>() {
                @Override
                public ConnectInfo createFromParcel( Parcel source ) {
                    return new ConnectInfo( source );
                }

                @Override
                public ConnectInfo[] newArray( int size ) {
                    return new ConnectInfo[size];
                }
    };
    
    @Override
    public String toString(){
        return getClass().getName() + "[" + 
                "user=" + user + "," +
                "pass=" + pass + "," +
                "url=" +  url  + "," +
                "cookieStore=" + cookieStore + "]";
    }

}
