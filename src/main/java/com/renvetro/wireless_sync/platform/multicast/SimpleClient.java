/*
 * Sends a text request as a UDP datagram to a fixed address and port and hands each reply string
 * to a Callback. request turns the string into a packet and starts a RequestImpl thread, allowing
 * only one live thread per client. That thread repeats, retry_count times, a send followed by
 * receiving replies until a timeout or close, then closes its socket and calls onFinished. abort
 * closes the socket from the caller's side, which ends the receive loop and the remaining
 * attempts.
 */
package com.renvetro.wireless_sync.platform.multicast;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Arrays;

public class SimpleClient
{
	/** for log */
	private static final boolean D = false;
	private static final String TAG = "EVERIO " + SimpleClient.class.getSimpleName();

	/** 定数 */
	public static final int REQUEST_UNKNOWN = -1; 
	public static final int REQUEST_SUCCESS = 0;
	public static final int REQUEST_ERROR_STATE = 1;
	public static final int REQUEST_ERROR_SOCKET = 2;
	
	/** コールバック用インタフェース */
	public interface Callback {
		/**
		 * Called on the worker thread once per received datagram, with trailing zero bytes and
		 * whitespace trimmed.
		 */
		abstract public void onResponse(String response);
		/**
		 * Called on the worker thread when run ends, including after abort, since the loop then
		 * stops early.
		 */
		abstract public void onFinished();
	}

	private final InetAddress address;
	private final int port;
	private final int timeoutMillis;
	private final int rxBufferSize;
	private final int timeToLive;
	private final Callback callback;
	private RequestImpl thread;

	
	public SimpleClient(String addr, int pt, int to, int size, int ttl, Callback cb)
		throws UnknownHostException
	{
		if (null != addr){
			this.address = InetAddress.getByName(addr);			
		}
		else{
			this.address = null;
		}
		this.port = pt;
		this.timeoutMillis = to;
		this.rxBufferSize = size;
		
		// Clamped because setTimeToLive accepts only 0 to 255; for example 300 becomes 255 and -5
		// becomes 0.
		if (ttl < 0)			{ ttl = 0; }
		else if (ttl > 255)		{ ttl = 255; }
		this.timeToLive = ttl;

		this.callback = cb;
		this.thread = null;
	}
	
	public int request(String req, int retry_count){
		int ret = REQUEST_UNKNOWN;
		if((null != req) && (0 < req.length()) && (null != address)){
			byte[] request = req.getBytes();
			DatagramPacket txPacket = new DatagramPacket(request, request.length, address, port);
			
			// A new thread is started only when there is none or the last one has ended; otherwise
			// the result is REQUEST_ERROR_STATE.
			if ((null == thread) || ((null != thread) && (false == thread.isAlive()))){
				ret = REQUEST_SUCCESS;
				try{
					// The socket is opened and configured in the RequestImpl constructor, so a
					// failure there surfaces here as REQUEST_ERROR_SOCKET.
					thread = new RequestImpl(txPacket, retry_count);	
					thread.start();
				}
				catch (IllegalThreadStateException e){
					ret = REQUEST_ERROR_STATE;
				}
				catch (IOException e){
					ret = REQUEST_ERROR_SOCKET;
				}
			}
			else{
				ret = REQUEST_ERROR_STATE;
			}
		}
		return ret;
	}
	
	public void abort(){
		if (null != thread){
			if (thread.isAlive()){
				thread.abort();
			}
			// Dropping the reference lets the next request start a thread without waiting for this
			// one to end.
			thread = null;
		}
	}

	private class RequestImpl
		extends Thread
	{
		/**
		 * Sized per client; a reply longer than this buffer is cut to its length.
		 */
		byte[] rxBuffer = new byte[SimpleClient.this.rxBufferSize];
		DatagramPacket rxPacket = new DatagramPacket(rxBuffer, rxBuffer.length);
		DatagramPacket txPacket = null;
		MulticastSocket socket = null;
		int retryCount = 0;

		public RequestImpl(DatagramPacket tx, int retry) throws SocketException, IOException{
			this.txPacket = tx;
			this.retryCount = retry;

			// The local socket is bound to the destination port, so datagrams sent to that port
			// are received here.
			this.socket = new MulticastSocket(txPacket.getPort());
			// Each receive call throws after this many milliseconds without data, ending the
			// current attempt; 0 means receive waits until the socket is closed.
			this.socket.setSoTimeout(SimpleClient.this.timeoutMillis);
			this.socket.setTimeToLive(SimpleClient.this.timeToLive);
		}
		
		@Override
		public void run() {
			boolean isSent;
			// With retry_count 3 this makes up to three sends, each followed by listening until
			// the timeout; 0 or less sends nothing and goes straight to onFinished.
			for (int i = 0; i < retryCount; i++) {
				isSent = send(); 
				if (true == isSent){
					receive();
				}
			}
			abort();
			
			/* Callback終了 */
			if (null != SimpleClient.this.callback){
				SimpleClient.this.callback.onFinished();
			}
		}
		
		public void abort(){
			// Zeroing retryCount stops the run loop after the current attempt; closing the socket
			// also breaks a blocked receive.
			retryCount = 0;
			socket.close();
		}
		
		/**
		 * UDPマルチキャストソケットでデータを送信する
		 */
		private boolean send(){
			boolean ret = false;
			try{
				this.socket.send(txPacket);
				ret = true;
			}
			catch (SocketException e){
			}
			catch (IOException e) {
			}
			return ret;
		}
		
		/**
		 * ソケットが閉じられるか、タイムアウト等で例外が発生するまで受信を繰り返す
		 */
		private void receive(){
    		try{
    			String response = null;
	    		// The loop ends when the socket is closed; a timeout or other IOException is
	    		// caught below and ends only this attempt.
	    		while(false == this.socket.isClosed()){
	    			// The whole buffer is turned into text below, so zeroing it first keeps bytes
	    			// of a longer earlier reply out; with an 8-byte buffer, "OK" becomes "OK" and
	    			// six zero bytes, which trim removes.
	    			Arrays.fill(this.rxPacket.getData(), (byte)0);
	    			this.socket.receive(this.rxPacket);
	    			
					if(null != SimpleClient.this.callback){
			    		response = new String(this.rxPacket.getData()).trim();
						SimpleClient.this.callback.onResponse(response);
					}
	    		}
    		}
			catch (IOException e) {
			}
		}
	}
}
