/*
 * Wraps Android's LocationManager to follow both the GPS and the network provider and to forward
 * fixes to one registered Callback, preferring GPS: network fixes are passed on only while GPS has
 * not produced one. The constructor checks its arguments and the providers, then leaves a small
 * state machine in STOPPED. start() and stop() move it through STARTED and STOPPING, and they post
 * listener registration and removal to the supplied Handler. The two listeners share the
 * NewLocation validity flags, the LocationInfo handed to the callback and the UpperCallback
 * holder, each guarded by its own lock.
 */
package com.renvetro.wireless_sync.platform.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;

public class LocationModule {
    private static final String TAG = "EVERIO LocationModule";
    private static final boolean D = false;

    private final LocationManager manager;
    private final LocationProvider gps;
    private final LocationProvider network;
    /**
     * Every requestLocationUpdates and removeUpdates call is posted here, so the listeners are
     * registered from this handler's looper thread and their callbacks arrive on it.
     */
    private final Handler upperHandler;
    private final State state = new State();
    private final GpsListener gpsListener = new GpsListener();
    private final NetListener netListener = new NetListener();
    private final NewLocation newLocation = new NewLocation();
    private UpperCallback upperCallback = new UpperCallback();
    /**
     * One instance is mutated and passed to every onLocationChanged call, so a callback that keeps
     * it sees later fixes overwrite it; LocationInfo(LocationInfo) makes a snapshot.
     */
    private final LocationInfo locationInfo = new LocationInfo();
    
    /**
     * Zero time and distance ask each provider for every fix it produces.
     */
    private static final long MIN_TIME = 0;
    private static final float MIN_DISTANCE = 0;

    /**
     * Throws IllegalArgumentException when handler or context is null, when no location service is
     * returned, or when neither provider can be obtained; only a fully successful run reaches
     * setStopped(), which moves INIT to STOPPED.
     */
    public LocationModule(Context context, Handler handler) throws IllegalArgumentException {
    	
    	boolean illegalArgExceptionFlag = false;
    	boolean errorExceptionFlag = false;
    	
    	if( false == illegalArgExceptionFlag ) {
            this.upperHandler = handler;
            if( null == this.upperHandler ) {
            	this.state.setInitError();
                illegalArgExceptionFlag = true;
            }
    	}
    	else {
    		this.upperHandler = null;
    		this.state.setInitError();
    	}    
    		
        if( false == illegalArgExceptionFlag ) {
            if(context != null) {
                manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE );
                if(manager == null) {
                	this.state.setInitError();
                    errorExceptionFlag = true;
                }
            } else {
            	this.state.setInitError();
                manager = null;
                illegalArgExceptionFlag = true;
            }
        }
        else {
        	manager = null;
        	this.state.setInitError();
        }
    	
    	// Any earlier failure left the state at INIT_ERROR, so the provider lookups are skipped
    	// and both providers stay null.
    	if( true == this.state.isError() ) {
    		this.state.setInitError();
    		errorExceptionFlag = true;
 		   gps = null;
 		   network = null;
    	}
    	else {
    	       gps = getGpsProvider();
    	        network = getNetworkProvider();
    			// At least one of the two providers must exist, otherwise construction fails.
    			if( false == this.isReady() ) {
    				this.state.setInitError();
    				errorExceptionFlag = true;
    			}    		
    	}    		
        
        this.upperCallback.clear();
        
        if( true == illegalArgExceptionFlag ) {
        	throw new IllegalArgumentException();
        }
        if( true == errorExceptionFlag ) {
        	throw new IllegalArgumentException();
        }        
        
        this.state.setStopped();
        return;
    }
    
    /**
     * Acts only from STOPPED; for example, a second start() while STARTED returns false without
     * touching the listeners. If neither provider is enabled in settings, stop() moves the state
     * back to STOPPED and false is returned.
     */
    public boolean start( Callback callback ) {

    	boolean ret = false;
    	
    	if( true ==  this.state.setStart() ) {
	    	if( true == this.isEnabled() ) {
	    		if( null != this.gps ) {
	    			// Reset so network fixes are forwarded until the GPS listener delivers its
	    			// first fix after this start.
	    			this.newLocation.setGpsValid(false);
	    			this.upperHandler.post( new Runnable() {
	    				@Override
	    				public void run() {
	    					manager.requestLocationUpdates( LocationManager.GPS_PROVIDER , MIN_TIME, MIN_DISTANCE, gpsListener);
	    				}
	    			});
	    		}
	    		if( null != this.network ) {
	    			this.newLocation.setNetValid(false);
	    			this.upperHandler.post( new Runnable() {
	    				@Override
	    				public void run() {
	    					manager.requestLocationUpdates( LocationManager.NETWORK_PROVIDER  , MIN_TIME, MIN_DISTANCE, netListener);
	    				}
	    			});
	    		}	    		
	    		
	    		// Until this is set, listener events update the flags and locationInfo but notify
	    		// no one.
	    		this.upperCallback.set(callback);
	    		ret = true;
	    	}
	    	else {
	    		this.stop();
	    	}
    	}
    	return ret;
    }
    
    /**
     * Acts only from STARTED, passing through STOPPING to STOPPED; in every state it drops the
     * callback, so later events reach no one.
     */
    public boolean stop() {
    	
    	boolean ret = false;
    	
    	if( true ==  this.state.setStopping() ) {	
    		if( null != this.gps ) {
    			// Both flags are reset so the next start() begins with neither provider counted as
    			// valid.
    			this.newLocation.setGpsValid(false);
    			this.upperHandler.post( new Runnable() {
    				@Override
    				public void run() {
    					manager.removeUpdates(gpsListener);
    				}
    			});
    		}
    		if( null != this.network ) {
    			this.newLocation.setNetValid(false);
    			this.upperHandler.post( new Runnable() {
    				@Override
    				public void run() {
    					manager.removeUpdates(netListener);
    				}
    			});
    		}	
    		ret = true;
    		this.state.setStopped();
    	}
    	
        this.upperCallback.clear();
    	return ret;
    	
    }
    
    public boolean isReady() {
    	
    	boolean ret = false;
    	if( ( null !=  this.gps ) 
    		|| ( null != this.network ) ) {
    		
    		ret = true;
    	}
    	
    	return ret;
    }
    
    /**
     * Asks the system whether each provider is switched on; either one being on is enough.
     */
    public boolean isEnabled() {
    	
    	boolean ret = false;
    	if( true == this.isReady() ) {
    		boolean isGpsEnabled = this.manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    		boolean isNetEnabled = this.manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    		
    		if(  ( true == isGpsEnabled ) || ( true == isNetEnabled ) ) {
    			ret = true;
    		}
    	}
    	
    	return ret;
    }
    
    /**
     * True once either listener has marked its provider valid since the last reset.
     */
    public boolean isValid() {
    	return this.newLocation.isValid();
    }
    
    public boolean isStarted() {
    	return this.state.isStarted();
    }
    
    /**
     * The coordinate getters return what a listener last stored, which happens only while a
     * callback is registered; they return 0 before any fix and after a reset.
     */
    public double getLatitude() {
    	return this.newLocation.getLat();
    }
    
    public double getLongitude() {
    	return this.newLocation.getLon();
    }
    
    public double getAltitude() {
    	return this.newLocation.getAlt();	
    }
    
    /**
     * onLocationChanged also receives a cleared LocationInfo with isValid() false when the last
     * valid source is lost; onDisableStopped arrives just before the module stops itself because
     * every provider is disabled.
     */
    public interface Callback {
    	
        public void onLocationChanged( LocationInfo locationInfo );
        public void onDisableStopped();

    }
    
    
    
    /**
     * INIT goes to STOPPED after construction, then STOPPED to STARTED to STOPPING to STOPPED;
     * INIT_ERROR can be entered from any state and no setter leaves it.
     */
    private class State {
    	
    	private static final int INIT_ERROR = -1 ;
    	private static final int INIT = 0;
    	private static final int STOPPED = 1;
    	private static final int STARTED = 2;
    	private static final int STOPPING = 3;
    	private int state = INIT;
    	
    	public State() {
    		this.state = INIT;
    	}
    	
    	synchronized boolean setStart() {
    		
    		boolean ret = false;
    		if( STOPPED ==  this.state ){
    			this.state = STARTED;
    			ret = true;
    		}
    		return ret;
    	}

    	synchronized boolean setStopping() {

    		boolean ret = false;
    		if( STARTED ==  this.state ){
    			this.state = STOPPING;
    			ret = true;
    		}
    		return ret;
    	}
    	
    	synchronized boolean setStopped() {

    		boolean ret = false;
    		if( ( STOPPING ==  this.state ) || ( INIT == this.state ) )  {
    			this.state = STOPPED;
    			ret = true;
    		}
    		return ret;
    	}
    	
    	synchronized void setInitError() {
    		this.state = INIT_ERROR; 
    	}
    	
    	synchronized boolean isStarted() {
    		boolean ret = false;
    		if( STARTED ==  this.state ) {
    			ret = true;
    		}
    		return ret;
    	}
    	
    	synchronized boolean isError() {
    		
    		boolean ret = false;
    		if( INIT_ERROR ==  this.state ) {
    			ret = true;
    		}
    		return ret;
    	}
    	
    }
    
    private class UpperCallback {
    	private Callback callback = null;
    	
    	public UpperCallback() {
    		super();
    		this.callback = null;
    	}

        synchronized void set(Callback callbackIn) {
        	this.callback = callbackIn;
        }
        
        synchronized Callback get() {
        	return this.callback;
        }
        
        synchronized void clear() {
        	this.callback = null;
        }
    }
    
    
    /**
     * Holds the per-provider validity flags and the last forwarded fix; lat, lon and alt are read
     * from a copy, so later changes to the caller's Location do not reach them.
     */
    private class NewLocation {

		private Location loc = null;
		private double lat = 0;
		private double lon = 0;
		private double alt = 0;
		private boolean gpsValid = false;
		private boolean netValid = false;
		
		public NewLocation() {
			super();
			this.loc = null;
			this.lat = 0;
			this.lon = 0;
			this.alt = 0;
			this.gpsValid = false;
			this.netValid = false;
		}
		
		/**
		 * Resets only the stored fix; the validity flags are left to the listeners.
		 */
		public synchronized void clear() {
			this.loc = null;
			this.lat = 0;
			this.lon = 0;
			this.alt = 0;
		}
		
		public synchronized void set( Location locIn ) {
			if( null !=  locIn ) {
				this.loc = new Location(locIn);
				this.lat = this.loc.getLatitude();
				this.lon = this.loc.getLongitude();
				this.alt = this.loc.getAltitude();	
			}
			else {
				this.loc = null;
				this.lat = 0;
				this.lon = 0;
				this.alt = 0;
			}
		}
		
		public synchronized Location get() {
			Location ret = null;
			if( null != this.loc ) {
				ret = new Location(this.loc);
			}
			return ret;
		}
		
		public synchronized double getLat() {
			return this.lat;
		}

		public synchronized double getLon() {
			return this.lon;
		}
		
		public synchronized double getAlt() {
			return this.alt;
		}	


		public synchronized void setGpsValid( boolean v ) {
			this.gpsValid = v;
		}
		
		public synchronized boolean isGpsValid() {
			return this.gpsValid;
		}		
		
		public synchronized void setNetValid( boolean v ) {
			this.netValid = v;
		}
		
		public synchronized boolean isNetValid() {
			return this.netValid;
		}	
		
		public synchronized boolean isValid() {
			boolean ret = false;
			if(  ( true==  this.gpsValid ) || ( true ==  this.netValid ) ) {
				ret = true;
			}
			return ret;
		}
		
    }
        

    
    /**
     * Each GPS fix marks GPS valid, so isValid() is then true and every GPS fix is reported as
     * valid.
     */
    private class GpsListener implements LocationListener {

		@Override
		public void onLocationChanged(Location loc) {
			if( false == newLocation.isGpsValid() ) {
				newLocation.setGpsValid(true);
			}
			locationInfo.set( loc, isValid() );

			final Callback callbackTemp = upperCallback.get();
			if( null != callbackTemp ) {
    	        callbackTemp.onLocationChanged(locationInfo);
				// Stored only after the callback has run, and only when one is registered.
				newLocation.set(loc);
			}
		}

		@Override
		public void onProviderDisabled(String provider) {

			// With both providers switched off, the callback hears onDisableStopped and the module
			// stops; otherwise, if GPS was the only valid source, a cleared LocationInfo tells the
			// callback the position is lost.
			if( false == isEnabled() ) {
				final Callback callbackTemp = upperCallback.get();
				if( null != callbackTemp ) {
					callbackTemp.onDisableStopped();
				}
				stop();
			}
			else if ( ( true == newLocation.isGpsValid() ) && ( false == newLocation.isNetValid() ) ) {

				final Callback callbackTemp = upperCallback.get();
				locationInfo.clear();
				if( null != callbackTemp ) {
    				callbackTemp.onLocationChanged( locationInfo );
					newLocation.clear();
				}
			}
			// Runs in every branch, so the next GPS fix must mark the provider valid again.
			newLocation.setGpsValid( false);
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

			// Only OUT_OF_SERVICE matters here, and a cleared position is sent only when the
			// network source is not valid either.
			if( status == LocationProvider.OUT_OF_SERVICE) {

				newLocation.setGpsValid( false);
				
				if( false == isValid() ) {
					final Callback callbackTemp = upperCallback.get();
					if( null != callbackTemp ) {
						locationInfo.clear();
    					callbackTemp.onLocationChanged( locationInfo );
						newLocation.clear();
    				}
				}
			}
		}
	}
    
    private class NetListener implements LocationListener {

        @Override
        public void onLocationChanged( Location loc) {
	    	// Network is marked valid only when neither source is. For example, with gps=false and
	    	// net=false this sets net=true and the fix is reported as valid; while GPS is valid,
	    	// net stays false.
	    	if( false == isValid() ) {
				newLocation.setNetValid(true);

				final Callback callbackTemp = upperCallback.get();
			}
	    	// Network fixes are dropped while GPS is valid, so GPS takes precedence until it is
	    	// disabled or goes out of service.
	    	if( false == newLocation.isGpsValid() ) {

	    		Callback callbackTemp = upperCallback.get();
	    		locationInfo.set( loc, isValid() );

	    		if( null != callbackTemp ) {
	    			callbackTemp.onLocationChanged(locationInfo);
	    			newLocation.set(loc);
	    		}
	    	}
        }

		@Override
		public void onProviderDisabled(String provider) {

	        // Mirrors the GPS handler, but clears the position only when the network was the only
	        // valid source.
	        if( false == isEnabled() ) {
	        	Callback callbackTemp = upperCallback.get();
	            if( null != callbackTemp ) {
	            	callbackTemp.onDisableStopped();
	            }
	            stop();
	        }
			else if ( ( true == newLocation.isNetValid() ) && ( false == newLocation.isGpsValid() ) ) {
				Callback callbackTemp = upperCallback.get();
				if( null != callbackTemp ) {
					locationInfo.clear();
    				callbackTemp.onLocationChanged( locationInfo );
					newLocation.clear();
				}
			}
			
			newLocation.setNetValid(false);
		}

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

	        if( status == LocationProvider.OUT_OF_SERVICE) {
	        	newLocation.setNetValid(false);
	        	if( false == isValid() ) {

	        		Callback callbackTemp = upperCallback.get();
	        		if( null != callbackTemp ) {
	        			locationInfo.clear();
	        			callbackTemp.onLocationChanged( locationInfo);
	        			newLocation.clear();
	        		}
	        	}
	        }
        }
    }

    
    
    /**
     * An IllegalArgumentException or SecurityException from getProvider becomes null, the same
     * result as an absent provider, which the constructor treats as unavailable.
     */
    private LocationProvider getGpsProvider() {
    	
    	LocationProvider ret = null;
    	if (manager != null) {
    		try {
    			ret = this.manager.getProvider(LocationManager.GPS_PROVIDER);
    		} catch( IllegalArgumentException e){
    			ret = null;
    		} catch ( SecurityException e) {
    			ret = null;
			}
    	}
    	return ret;
    }
    
    private LocationProvider getNetworkProvider() {
    	LocationProvider ret = null;
    	if (manager != null) {
    		try {
    			ret = this.manager.getProvider(LocationManager.NETWORK_PROVIDER);
    		} catch( IllegalArgumentException e){
    			ret = null;
    		} catch ( SecurityException e) {
    			ret = null;
			}
    	}
    	return ret;
    }
}
