/*
 * Produces the storage pool section under the STPL tag: getString writes each entry of getPool_tbl
 * as key=value lines closed by an end-of-row marker, and writeString writes nothing and returns 0.
 */
package com.sydalia.storage.agent.adaptors.requests;

import com.sydalia.storage.agent.tasks.objects.StorageArrayConfiguration;
import com.sydalia.storage.agent.tasks.objects.StoragePool;
import com.sydalia.storage.agent.util.Util;

import java.io.BufferedWriter;
import java.util.Iterator;
import java.util.List;

public class ConfigurationPoolWriterRequest  extends ConfigurationWriterRequest {

	public ConfigurationPoolWriterRequest(StorageArrayConfiguration confituration) {
		super(confituration.getArrayId(), "STPL",confituration );
		appand = true; 
		writeBytes = false; 
	}

	@Override
	public String getString() {
		StringBuilder sb = new StringBuilder();
		StoragePool pool;
		
			List<StoragePool> poolList =  this.getConfiguration().getPool_tbl();
			Iterator<StoragePool> poolIterator = poolList.iterator();
			while(poolIterator.hasNext()){
				pool = poolIterator.next();
				// Only the array id and pool name pass through Util.getValOrNA; the numeric limits
				// and the configuration are appended as they are, and an empty pool table yields
				// an empty string.
				sb.append("SID="+Util.getValOrNA(pool.getSymid())+"\n");
				sb.append("PNM="+Util.getValOrNA(pool.getPool_name())+"\n");
				sb.append("TTP="+pool.getTech_type()+"\n");
				sb.append("DNM="+pool.getData_device_no_max()+"\n");
				sb.append("CNF="+pool.getConfiguration()+"\n");
				sb.append("MBM="+pool.getMb_max()+"\n");
				sb.append("MUM="+pool.getMb_used_max()+"\n");
				sb.append("OSM="+pool.getOver_substiption_max()+"\n");
				sb.append("~~~END-OF-ROW~~~" + "\n");
		}
		return sb.toString();
	}

	@Override
	public long writeString(BufferedWriter bufferedWriter) throws Exception {
		
		return 0L;
	}
		

}
