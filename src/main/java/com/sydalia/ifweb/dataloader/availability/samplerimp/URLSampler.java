package com.sydalia.ifweb.dataloader.availability.samplerimp;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.utilities.Logger;
import com.sydalia.ifweb.dataloader.availability.Sampler;

import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.UnknownHostException;

public class URLSampler implements Sampler{
	
	protected long timeout=20000;
	protected int status;
	protected String name;
	protected int port;

	public void init(final Conf conf) throws Exception {
		timeout=conf.getLong("time-out");
	}

	/**
	 * synchronized because status, name and port are instance fields shared with the probe thread;
	 * two concurrent calls would overwrite each other's target and result.
	 */
	public synchronized int getStatus(String instanceName,int thePort) {
		// Down is the default, so a timeout while connecting or a refused connection both report
		// Down.
		this.status = Sampler.STATUS_DOWN;
		this.name=instanceName;
		this.port=thePort;
		Thread connectionThread = new Thread(new Runnable(){
			public void run() {
				Socket socket = null;
				try {
					socket = new Socket(name, port);
					status = Sampler.STATUS_UP;
					Logger.trace("web.dataloader.availability",Logger.FINEST,"URLSampler::getStatus, UP.");
				} catch (UnknownHostException ex) {
					status = Sampler.STATUS_UNKNOWN;
					Logger.severe("6510000", name, new Integer(port), ex);
				} catch (ConnectException ex) {
					// host reachable but the port is closed; status stays Down
				} catch (NoRouteToHostException ex) {
					status = Sampler.STATUS_UNKNOWN;
					// not much we can do...
				} catch (Exception ex) {
					Logger.severe("6510000", name,new Integer(port),ex);				
				} finally {
					if (socket != null)
						try { socket.close(); } catch (Exception e) { }
				}
			}
		});
		connectionThread.setName(Thread.currentThread().getName() + ", " + name + ":" + port);
		connectionThread.start();
		try {
			// Waits at most timeout ms. After a timeout the probe thread keeps running and may
			// still write status later, but this call has already returned the value seen at join.
			connectionThread.join(timeout);
		} catch (InterruptedException ex) {
			// An interrupted wait reports Unknown rather than guessing up or down.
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
