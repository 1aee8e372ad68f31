/*
 * Produces the front-end director section under the STFC tag. getString walks getDir_tbl_front_end
 * and writes one block of key=value lines per director, closed by an end-of-row marker;
 * writeString writes nothing and returns 0.
 */
package com.sydalia.storage.agent.adaptors.requests;

import com.sydalia.storage.agent.tasks.objects.StorageArrayConfiguration;
import com.sydalia.storage.agent.tasks.objects.StorageDirector;
import com.sydalia.storage.agent.tasks.objects.StorageDirectorConfiguration;
import com.sydalia.storage.agent.util.Util;

import java.io.BufferedWriter;
import java.util.Iterator;
import java.util.List;

public class ConfigurationFrontEndWriterRequest  extends ConfigurationWriterRequest {

	public ConfigurationFrontEndWriterRequest(StorageArrayConfiguration confituration) {
		super(confituration.getArrayId(), "STFC",confituration );
		appand = true; 
		writeBytes = false; 
	}

	@Override
	public String getString() {
		StringBuilder sb = new StringBuilder();
		StorageDirector dir;
		StorageDirectorConfiguration BeDir;
		
			// An empty list yields an empty string; each director's data comes from its getCfgDir
			// configuration object.
			List<StorageDirector> directorList =  this.getConfiguration().getDir_tbl_front_end();
			Iterator<StorageDirector> directorIterator = directorList.iterator();
			while(directorIterator.hasNext()){
				dir = directorIterator.next();
				BeDir = dir.getCfgDir();
				sb.append("SID="+Util.getValOrNA(BeDir.getSymid())+"\n");
				sb.append("DID="+Util.getValOrNA(BeDir.getIdent())+"\n");
				// Type and SCSI capability are emitted as the getLong value of each.
				sb.append("TYP="+BeDir.getType().getLong()+"\n");
				sb.append("DRN="+BeDir.getDirector_num()+"\n");
				sb.append("SLN="+BeDir.getSlot_num()+"\n");
				sb.append("SCS="+BeDir.getScsi_capability().getLong()+"\n");
				sb.append("PRT="+BeDir.getNum_ports()+"\n");
				sb.append("~~~END-OF-ROW~~~" + "\n");
			}
			return sb.toString();
	}

	@Override
	public long writeString(BufferedWriter bufferedWriter) throws Exception {
		
		return 0L;
	}
		

}
