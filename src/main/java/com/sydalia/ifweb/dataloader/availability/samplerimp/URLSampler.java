/*
 * Probes a host and port by opening a TCP connection on a separate thread and waiting up to a
 * configured timeout, then maps the outcome to a Sampler status. getStatus is synchronized, so
 * each instance runs one probe at a time. Its status, name and port fields describe the latest
 * probe.
 */
package com.sydalia.ifweb.dataloader.availability.samplerimp;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.utilities.Logger;
import com.sydalia.ifweb.dataloader.availability.Sampler;

import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.concurrent.atomic.AtomicInteger;

public class URLSampler implements Sampler{
	
	/**
	 * Milliseconds, 20000 until init reads "time-out". A value of 0 makes join wait with no limit.
	 */
	protected long timeout=20000;
	protected int status;
	protected String name;
	protected int port;

	public void init(final Conf conf) throws Exception {
		timeout=conf.getLong("time-out");
	}

	public synchronized int getStatus(String instanceName,int thePort) {
		this.status = Sampler.STATUS_DOWN;
		this.name=instanceName;
		this.port=thePort;
		// Starts as down, so a probe that has not finished within the timeout reports down. An
		// accepted connection gives up; an unknown host or no route gives unknown; a refused
		// connection or any other exception stays down.
		final AtomicInteger result = new AtomicInteger(Sampler.STATUS_DOWN);
		final String host = instanceName;
		final int hostPort = thePort;
		Thread connectionThread = new Thread(new Runnable(){
			public void run() {
				Socket socket = null;
				try {
					socket = new Socket(host, hostPort);
					result.set(Sampler.STATUS_UP);
					Logger.trace("web.dataloader.availability",Logger.FINEST,"URLSampler::getStatus, UP.");
				} catch (UnknownHostException ex) {
					result.set(Sampler.STATUS_UNKNOWN);
					Logger.severe("6510000", host, new Integer(hostPort), ex);
				} catch (ConnectException ex) {
					// host reachable but the port is closed; status stays Down
				} catch (NoRouteToHostException ex) {
					result.set(Sampler.STATUS_UNKNOWN);
					// not much we can do...
				} catch (Exception ex) {
					Logger.severe("6510000", host,new Integer(hostPort),ex);				
				} finally {
					if (socket != null)
						try { socket.close(); } catch (Exception e) { }
				}
			}
		});
		// The probe thread's name joins the calling thread's name with host:port.
		connectionThread.setName(Thread.currentThread().getName() + ", " + name + ":" + port);
		connectionThread.start();
		try {
			// Waits at most timeout ms. After a timeout the probe thread keeps running and may
			// still finish later, but it only writes its own per-call result, read once here.
			connectionThread.join(timeout);
			status = result.get();
		} catch (InterruptedException ex) {
			// An interrupted wait reports unknown rather than down.
			status = Sampler.STATUS_UNKNOWN;
		}
		Logger.trace("web.dataloader.availability",Logger.FINER,"URLSampler::getStatus "+name + ":" + port+" status is "+statusToStr(status));
		return status;
	}

	
	protected String statusToStr(int status){
		switch (status){
		case Sampler.STATUS_UP:
			return "UP";
		case Sampler.STATUS_DOWN:
			return "Down";
		default:
			return "Unknown";
		}
	}

}
