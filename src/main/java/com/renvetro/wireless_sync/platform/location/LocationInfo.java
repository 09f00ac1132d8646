/*
 * Holds one position fix (a validity flag, latitude, longitude, whole-metre altitude, speed and
 * course) plus whether the source reported altitude, speed and bearing, behind synchronized
 * setters and getters so one thread can update it while another reads. Each value has an
 * out-of-range sentinel that is used when a fix is invalid or absent, and clear() restores all of
 * them. Instances are filled from an Android Location or copied from another instance.
 */
package com.renvetro.wireless_sync.platform.location;

import android.location.Location;

public class LocationInfo {

	private static final boolean INVALID = false;
	private static final boolean VALID = true;
	/**
	 * 360 lies outside both the latitude range -90..90 and the longitude range -180..180, so it
	 * cannot be mistaken for a real coordinate.
	 */
	private static final double INVALID_LATITUDE  = 360.0D;
	private static final double INVALID_LONGITUDE = 360.0D;
	/**
	 * Sentinel for unknown altitude; getAltitude() returns it whenever no valid fix has been
	 * stored.
	 */
	private static final int INVALID_ALTITUDE = -32768;
	/**
	 * Location speeds and bearings are not negative, so -1 marks them as unknown.
	 */
	private static final float INVALID_SPEED  = -1.0f;
	private static final float INVALID_COURSE = -1.0f;
	private boolean valid = false;
	private double  latitude  = INVALID_LATITUDE;
	private double  longitude = INVALID_LONGITUDE;
	private int     altitude  = INVALID_ALTITUDE;
	private float   speed     = INVALID_SPEED;
	private float   course    = INVALID_COURSE;
	private boolean hasAltitude = false;
	private boolean hasSpeed = false;
	private boolean hasCourse = false;


	public LocationInfo() {
		this.clear();
	}

	/**
	 * With valid false, every value takes its sentinel but the has* flags are still copied from
	 * loc, so a caller can see what the source offered even for a rejected fix; a null loc clears
	 * everything.
	 */
	public LocationInfo(Location loc, boolean valid) {
		this.valid = valid;
		if (loc != null) {
			if (VALID == valid) {
				this.latitude  = loc.getLatitude();
				this.longitude = loc.getLongitude();
				// The cast truncates toward zero: 12.9 m becomes 12 and -3.7 m becomes -3.
				this.altitude  = (int)loc.getAltitude();
				// Speed and bearing are copied even when hasSpeed() or hasBearing() is false, so
				// check those flags before relying on the values.
				this.speed     = loc.getSpeed();
				this.course    = loc.getBearing();
				this.hasAltitude = loc.hasAltitude();
				this.hasSpeed = loc.hasSpeed();
				this.hasCourse = loc.hasBearing();
			} else {
				this.valid     = INVALID;
				this.latitude  = INVALID_LATITUDE;
				this.longitude = INVALID_LONGITUDE;
				this.altitude  = INVALID_ALTITUDE;
				this.speed     = INVALID_SPEED;
				this.course    = INVALID_COURSE;
				this.hasAltitude = loc.hasAltitude();
				this.hasSpeed = loc.hasSpeed();
				this.hasCourse = loc.hasBearing();
			}
		} else {
			this.clear();
		}
	}

	/**
	 * With a null argument the fields keep their initializer values, which match the cleared
	 * state.
	 */
	public LocationInfo(LocationInfo loc) {
		if (loc != null) {
			this.valid     = loc.valid;
			this.latitude  = loc.latitude;
			this.longitude = loc.longitude;
			this.altitude  = loc.altitude;
			this.speed     = loc.speed;
			this.course    = loc.course;
			this.hasAltitude = loc.hasAltitude;
			this.hasSpeed = loc.hasSpeed;
			this.hasCourse = loc.hasCourse;
		}
	}

	public synchronized void clear() {
		this.valid     = INVALID;
		this.latitude  = INVALID_LATITUDE;
		this.longitude = INVALID_LONGITUDE;
		this.altitude  = INVALID_ALTITUDE;
		this.speed     = INVALID_SPEED;
		this.course    = INVALID_COURSE;
		this.hasAltitude = false;
		this.hasSpeed = false;
		this.hasCourse = false;
		this.valid     = INVALID;
	}

	/**
	 * Unlike the constructor, this copies the real coordinates even when locValid is false; only
	 * the valid flag records the verdict.
	 */
	public synchronized void set(Location loc, boolean locValid) {
		if (loc != null) {
			this.valid     = locValid;
			this.latitude  = loc.getLatitude();
			this.longitude = loc.getLongitude();
			this.altitude  = (int)loc.getAltitude();
			this.speed     = loc.getSpeed();
			this.course    = loc.getBearing();
			this.hasAltitude = loc.hasAltitude();
			this.hasSpeed = loc.hasSpeed();
			this.hasCourse = loc.hasBearing();
		} else {
			this.clear();
		}
	}

	/**
	 * A null source clears this instance rather than leaving the old values in place.
	 */
	public synchronized void set(LocationInfo loc) {
		if (loc != null) {
			this.valid     = loc.valid;
			this.latitude  = loc.latitude;
			this.longitude = loc.longitude;
			this.altitude  = loc.altitude;
			this.speed     = loc.speed;
			this.course    = loc.course;
			this.hasAltitude = loc.hasAltitude;
			this.hasSpeed = loc.hasSpeed;
			this.hasCourse = loc.hasCourse;
		} else {
			this.clear();
		}
	}

	public synchronized boolean isValid() {
		return this.valid;
	}

	public synchronized double getLatitude() {
		return this.latitude;
	}

	public synchronized double getLongitude() {
		return this.longitude;
	}

	public synchronized int getAltitude() {
		return this.altitude;
	}

	public synchronized float getSpeed() {
		return this.speed;
	}

	public synchronized float getCourse() {
		return this.course;
	}

	public synchronized boolean hasAltitude() {
		return this.hasAltitude;
	}

	public synchronized boolean hasSpeed() {
		return this.hasSpeed;
	}

	public synchronized boolean hasCourse() {
		return this.hasCourse;
	}

	@Override
	public String toString() {

		// Output starts with the fully qualified class name, then the validity flag and the five
		// values; the has* flags are not printed.
		StringBuilder  sb = new StringBuilder( this.getClass().getName() );

		sb.append( " [" ).append( this.valid     ) .append( "]" )
		  .append( " lat:" ).append( this.latitude  )
		  .append( " lon:" ).append( this.longitude )
		  .append( " alt:" ).append( this.altitude  )
		  .append( " spd:" ).append( this.speed     )
		  .append( " crs:" ).append( this.course    );

		return sb.toString();
	}

}
