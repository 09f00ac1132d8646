/*
 * Wraps an Android Bundle behind typed get and put methods, so keyed values can be built, compared
 * and passed between components as a Parcelable. Parceling writes the inner Bundle as one unit,
 * and CREATOR reads it back through the private Parcel constructor.
 */
package com.renvetro.wireless_sync.platform.data;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class DataBundle implements Parcelable {
	
	private final Bundle bundle;
	
	public DataBundle() {
		bundle = new Bundle();
	}
	
	/**
	 * Gives the new object its own Bundle with the same mappings, so later puts on either object
	 * do not show in the other. A null argument gives an empty bundle.
	 */
	public DataBundle(DataBundle data) {
		if (null != data) {
			bundle = new Bundle(data.bundle);
		} else {
			bundle = new Bundle();
		}
	}
	
// Implements Parcelable Interface.
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flag) {
		out.writeBundle(bundle);
	}

	public static final Parcelable.Creator<DataBundle> CREATOR
			= new Parcelable.Creator<DataBundle>() {
		@Override
		public DataBundle createFromParcel(Parcel in) {
			return new DataBundle(in);
		}

		@Override
		public DataBundle[] newArray(int size) {
			return new DataBundle[size];
		}
	};

	private DataBundle(Parcel in) {
		if (null != in) {
			bundle = in.readBundle();
		} else {
			bundle = new Bundle();
		}
	}

	public boolean containsKey(String key) {
		final boolean ret = bundle.containsKey(key);
		return ret;
	}

	/**
	 * A missing key reads as the Bundle default: false, 0 or 0.0 from the primitive getters, and
	 * null from the string and array getters.
	 */
	public boolean getBool(String key) {
		final boolean ret = bundle.getBoolean(key);
		return ret;
	}

	public void putBool(String key, boolean value) {
		bundle.putBoolean(key, value);
	}

	public int getInt(String key) {
		final int ret = bundle.getInt(key);
		return ret;
	}

	public void putInt(String key, int value) {
		bundle.putInt(key, value);
	}

	public int[] getIntArray(String key) {
		final int[] ret = bundle.getIntArray(key);
		return ret;
	}

	public void putIntArray(String key, int[] value) {
		bundle.putIntArray(key, value);
	}

	public String getString(String key) {
		final String ret = bundle.getString(key);
		return ret;
	}

	public void putString(String key, String value) {
		bundle.putString(key, value);
	}

	public String[] getStringArray(String key) {
		final String[] ret = bundle.getStringArray(key);
		return ret;
	}

	public void putStringArray(String key, String[] value) {
		bundle.putStringArray(key, value);
	}
	
	public double getDouble(String key) {
		final double ret = bundle.getDouble(key);
		return ret;
	}
	
	/**
	 * The boxed argument is unboxed on this call, so value must be non-null.
	 */
	public void putDouble(String key, Double value) {
		bundle.putDouble(key, value);
	}
	
	/**
	 * Two bundles are equal when they hold the same key set and each pair of values passes
	 * Objects.deepEquals. That means int and String arrays compare by content rather than by
	 * reference.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof DataBundle)) {
			return false;
		}
		final Bundle other = ((DataBundle) o).bundle;
		if (!bundle.keySet().equals(other.keySet())) {
			return false;
		}
		for (String key : bundle.keySet()) {
			if (!Objects.deepEquals(bundle.get(key), other.get(key))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Uses only the key set, which equal bundles always share, so this stays consistent with
	 * equals. Two bundles with the same keys but different values get the same hash.
	 */
	@Override
	public int hashCode() {
		return bundle.keySet().hashCode();
	}

	@Override
	public String toString() {
		final String ret = getClass().getName() + ":" + bundle.toString();
		return ret;
	}
}
