/*
 * Searches for cameras by sending a search command to a multicast group through SimpleClient and
 * passes each parsable reply on as a DataBundle. start() sends only when no search is running and
 * sets isBusy. SimpleClient then calls onResponse for each reply and onFinished at the end, which
 * clears isBusy and tells the user callback. The repeat count passed to SimpleClient is derived
 * from the caller's timeout.
 */
package com.renvetro.wireless_sync.middle;

import com.renvetro.wireless_sync.middle.webapi.CommandBuilder;
import com.renvetro.wireless_sync.middle.webapi.CommandParser;
import com.renvetro.wireless_sync.platform.data.DataBundle;
import com.renvetro.wireless_sync.platform.multicast.SimpleClient;

import java.net.UnknownHostException;

public class ServiceDiscovery implements SimpleClient.Callback {
	
	// The search address is a setting (system property "discovery.address"); the default is the
	// camera's multicast group.
	private static final String
	ADDR							= System.getProperty("discovery.address", "239.255.255.249");
	/**
	 * TO_MILLIS also divides the caller's timeout into the repeat count in the constructor.
	 */
	private static final int
	PORT							= 7872,
	RX_SIZE							= 256,
	TO_MILLIS						= 1000,
	TTL								= 3;

	private static final boolean D = false;
	private static final String TAG = "EVERIO ServiceDiscovery";

    private final SimpleClient client;

    private final Callback callback;

    private boolean isBusy;

    private int retryCount;

    public ServiceDiscovery(
    		int toMillis,
            final Callback cb
            ) throws IllegalArgumentException
    {
    	boolean error = false;
    	
    	SimpleClient clientTemp = null;

    	try {
			// An UnknownHostException from the address becomes an IllegalArgumentException, thrown
			// after the final fields are assigned.
			clientTemp = new SimpleClient(
					ADDR,
					PORT,
					TO_MILLIS,
					RX_SIZE,
					TTL,
					ServiceDiscovery.this
					);
		} catch (UnknownHostException e) {
			error = true;
		}
    	
    	client = clientTemp;
    	callback = cb;
    	isBusy = false;
    	
    	if( error )
    	{
    		throw new IllegalArgumentException();
    	}

    	// Integer division: toMillis 3500 gives 3, and any value below 1000 gives 0.
    	retryCount = toMillis / TO_MILLIS;
    }

    public boolean start() {

		boolean ret = false;
		// While a search is running, start() returns false and sends nothing.
		if( isBusy == false ) {
			setBusyFlag(true);
			if( client != null ) {
				if( callback != null ) 
				{
					// onStart reaches the user before the search request goes out.
					callback.onStart();
				}
				client.request( CommandBuilder.toStringSearch(), retryCount );
				ret = true;
			} else {
				setBusyFlag(false);
			}

		}
		return ret;
	}

    public void abort() {
    	if( client != null ) {
    		client.abort();
    	}
    }

    public synchronized boolean isBusy(){
    	boolean ret = isBusy;
    	return ret;
    }

    public interface Callback {
    	void onStart();
    	void onDiscovered(DataBundle data);
    	void onFinished();
    }

    @Override
	public void onResponse(String response) {
    	// A reply that CommandParser rejects with IllegalArgumentException is dropped without any
    	// callback.
    	CommandParser parser = null;
    	try {
    		parser = new CommandParser(response);
    	}
    	catch( IllegalArgumentException e )
    	{
    		// Ignore.
    	}

    	if( parser != null )
    	{
    		if( callback != null )
    		{
    			callback.onDiscovered( parser.getSearchData() );
    		}
    	}
	}

	@Override
	public void onFinished() {
		setBusyFlag(false);
		if( callback != null ) 
		{
			callback.onFinished();
		}
	}

    private synchronized void setBusyFlag(boolean b) {
    	isBusy = b;
    }
}
