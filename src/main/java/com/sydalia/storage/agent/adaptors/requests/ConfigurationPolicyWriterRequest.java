/*
 * Produces the storage policy section under the STPO tag: getString turns each entry of
 * getPolicy_tbl into key=value lines closed by an end-of-row marker, and writeString writes
 * nothing and returns 0.
 */
package com.sydalia.storage.agent.adaptors.requests;

import com.sydalia.storage.agent.tasks.objects.StorageArrayConfiguration;
import com.sydalia.storage.agent.tasks.objects.StoragePolicy;
import com.sydalia.storage.agent.util.Util;

import java.io.BufferedWriter;
import java.util.Iterator;
import java.util.List;

public class ConfigurationPolicyWriterRequest  extends ConfigurationWriterRequest {

	public ConfigurationPolicyWriterRequest(StorageArrayConfiguration confituration) {
		super(confituration.getArrayId(), "STPO",confituration );
		appand = true; 
		writeBytes = false; 
	}

	@Override
	public String getString() {
		StringBuilder sb = new StringBuilder();
		StoragePolicy policy;
		
			List<StoragePolicy> policyList =  this.getConfiguration().getPolicy_tbl();
			Iterator<StoragePolicy> policyIterator = policyList.iterator();
			while(policyIterator.hasNext()){
				policy = policyIterator.next();
				// Names pass through Util.getValOrNA, while tech type, raid type and capacity are
				// written as they are; an empty policy table yields an empty string.
				sb.append("SID="+Util.getValOrNA(policy.getSymid())+"\n");
				sb.append("PNM="+Util.getValOrNA(policy.getPolicy_name())+"\n");
				sb.append("TRN="+Util.getValOrNA(policy.getTier_name())+"\n");
				sb.append("TTP="+policy.getTech_type()+"\n");
				sb.append("RTP="+policy.getRaid_type()+"\n");
				sb.append("CAP="+policy.getCapacity()+"\n");
				sb.append("~~~END-OF-ROW~~~" + "\n");
		}
		return sb.toString();
	}

	@Override
	public long writeString(BufferedWriter bufferedWriter) throws Exception {
		
		return 0L;
	}
		

}
