/*
 * Runs a fixed pool of daemon threads. Each thread takes a probe record from the waiting queue,
 * stamps it with the sampling time and a combined status over its host and port pairs, and pushes
 * it onto the result queue. getResults is the blocking entry point: it enqueues a batch and
 * collects exactly as many results as records submitted. The threads loop forever and never exit,
 * and being daemons they do not keep the JVM alive.
 */
package com.sydalia.ifweb.dataloader.availability;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.utilities.InstanceFactory;
import com.sydalia.api.sharedutil.utilities.SynchQueue;
import com.sydalia.shared.util.time.I3Time;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SamplerQueue {
	
	protected SynchQueue waitingQueue;
	protected SynchQueue resultQueue;
	protected int STATUS_DOWN = 2;
	protected int STATUS_UNKNOWN = 1;
	protected int STATUS_UP = 0;

	public SamplerQueue(int numOfSamplers,Conf samplerConf) {
		waitingQueue = new SynchQueue();
		resultQueue = new SynchQueue();
		SamplerThread samplerThread=null;
		Sampler sampler=null;
		// Each thread gets its own Sampler instance, so a sampler that serialises its calls still
		// lets the threads probe in parallel.
		for (int i =0; i<numOfSamplers;i++) {
			sampler = (Sampler)InstanceFactory.newInstance(samplerConf);
			samplerThread = new SamplerThread(sampler);
			samplerThread.setDaemon(true);
			samplerThread.start();
		}

	}

	public Collection getResults(Collection records) {
		waitingQueue.pushMsg(records);
		int finalSize=records.size();
		int responseCounter=0;
		Collection results = new ArrayList(finalSize);
		Object res=null;
		// An empty collection gives finalSize 0, so the method returns an empty list at once
		// without waiting.
		while (responseCounter != finalSize) {
				res=resultQueue.popMsg();
				results.add(res);
				responseCounter++;
		}

		return results;
	}
	
	class SamplerThread extends Thread{
		protected Sampler sampler;
		
		public SamplerThread(Sampler sampler) {
			super("Availability-Sampler");
			this.sampler=sampler;
		}
		
		public void run(){
			Record sampleRec =null;
			int status;
			List ports;
			List hosts;
			while (true) {
				sampleRec = (Record)waitingQueue.popMsg();
				ports = (List)sampleRec.getObjectValue("Ports");
				hosts = (List)sampleRec.getObjectValue("Hosts");
				sampleRec.setLongValue("Timestamp", I3Time.getTime());
				status=getStatus(hosts,ports);
				sampleRec.setLongValue("Status", status);
				resultQueue.pushMsg(sampleRec);
			}
		}

		/**
		 * Pairs ports and hosts by index, so hosts needs at least as many entries as ports. Any up
		 * pair wins at once. Otherwise any down pair gives down, and only all-unknown gives
		 * unknown. For example, statuses unknown, down, unknown give down, and down followed by up
		 * returns up on the second pair.
		 */
		protected int getStatus(List hosts, List ports) {
			int resultStatus = SamplerQueue.this.STATUS_UNKNOWN;
			int port;
			String host="";
			
			for(int i=0;i<ports.size();i++)
			{
				// The port is parsed from toString, so both Integer and numeric String entries
				// work.
				port= Integer.parseInt(ports.get(i).toString());
				host = hosts.get(i).toString();
								
				int status = this.sampler.getStatus(host, port);
				
				// If at least one port is up, return Up
				if(status == SamplerQueue.this.STATUS_UP){
					return SamplerQueue.this.STATUS_UP;
				} else if(status == SamplerQueue.this.STATUS_DOWN){
					resultStatus = SamplerQueue.this.STATUS_DOWN;
				}
				//else status is Unknown - maybe another port is Down 
			}
			return resultStatus;
			
		}
		
	}
	
}
