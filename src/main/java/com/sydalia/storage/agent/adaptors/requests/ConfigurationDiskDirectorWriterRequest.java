/*
 * Produces the back-end director section of an array configuration under the STKC tag. getString
 * walks getDir_tbl_back_end and writes each director's configuration as key=value lines ending in
 * an end-of-row marker, while writeString writes nothing and returns 0.
 */
package com.sydalia.storage.agent.adaptors.requests;

import com.sydalia.storage.agent.tasks.objects.StorageArrayConfiguration;
import com.sydalia.storage.agent.tasks.objects.StorageDirector;
import com.sydalia.storage.agent.tasks.objects.StorageDirectorConfiguration;
import com.sydalia.storage.agent.util.Util;

import java.io.BufferedWriter;
import java.util.Iterator;
import java.util.List;

public class ConfigurationDiskDirectorWriterRequest  extends ConfigurationWriterRequest {

	public ConfigurationDiskDirectorWriterRequest(StorageArrayConfiguration confituration) {
		super(confituration.getArrayId(), "STKC",confituration );
		appand = true; 
		writeBytes = false; 
	}

	@Override
	public String getString() {
		StringBuilder sb = new StringBuilder();
		StorageDirector dir;
		StorageDirectorConfiguration BeDir;
		
			// An empty director list yields an empty string.
			List<StorageDirector> directorList =  this.getConfiguration().getDir_tbl_back_end();
			Iterator<StorageDirector> directorIterator = directorList.iterator();
			while(directorIterator.hasNext()){
				dir = directorIterator.next();
				BeDir = dir.getCfgDir();
				// Text values go through Util.getValOrNA. Type and SCSI capability are written as
				// their getLong values, and VLN adds the volume count that the front-end section
				// does not carry.
				sb.append("SID="+Util.getValOrNA(BeDir.getSymid())+"\n");
				sb.append("DID="+Util.getValOrNA(BeDir.getIdent())+"\n");
				sb.append("TYP="+BeDir.getType().getLong()+"\n");
				sb.append("DRN="+BeDir.getDirector_num()+"\n");
				sb.append("SLN="+BeDir.getSlot_num()+"\n");
				sb.append("SCS="+BeDir.getScsi_capability().getLong()+"\n");
				sb.append("PRT="+BeDir.getNum_ports()+"\n");
				sb.append("VLN="+BeDir.getNum_da_volumes()+"\n");
				sb.append("~~~END-OF-ROW~~~" + "\n");
			}
			return sb.toString();
	}

	@Override
	public long writeString(BufferedWriter bufferedWriter) throws Exception {
		
		return 0L;
	}
		

}
