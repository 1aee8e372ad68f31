/*
 * Streams the hyper section of an array configuration under the STHC tag. getString yields
 * nothing; writeString reads getNumOfHypers records from a serialized temp file, writes each as
 * key=value lines closed by an end-of-row marker, and returns the number of characters written.
 */
package com.sydalia.storage.agent.adaptors.requests;

import com.sydalia.storage.agent.tasks.objects.StorageArrayConfiguration;
import com.sydalia.storage.agent.tasks.objects.StorageHyper;
import com.sydalia.storage.agent.util.FileUtil;
import com.sydalia.storage.agent.util.Util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.ObjectInputStream;

public class ConfigurationHyperWriterRequest  extends ConfigurationWriterRequest {

	public ConfigurationHyperWriterRequest(StorageArrayConfiguration confituration) {
		super(confituration.getArrayId(), "STHC",confituration );
		appand = true; 
		writeBytes = false; 
	}

	@Override
	public String getString() {
		return "";
		
	}

	@Override
	public long writeString(BufferedWriter bufferedWriter) throws Exception {
		StorageHyper hyper;
		StringBuilder sb;
		ObjectInputStream ois= null;
		String tb;
		long totalBytes = 0L;
		long j = 0;
		try{
		j = this.getConfiguration().getNumOfHypers();
		// With a zero count the temp file is neither opened nor read, and 0 is returned after the
		// delete check.
		if (j != 0)//skip reading for arrays without hypers
		{
			ois = FileUtil.openObjectInput(Util.STORAGE_TEMP_FOLDER, FileUtil.removeSpecialChars(this.getArrayId())+".storage.hyper"+".ser");
			for ( ; j > 0; j--) {
				sb = new StringBuilder();
				// One record is read per countdown step, so a file with fewer records than the
				// count throws. readUnshared avoids keeping back-references to earlier hypers.
				hyper = (StorageHyper)ois.readUnshared();
				sb.append("SID="+Util.getValOrNA(hyper.getArrayId())+"\n");
				sb.append("DNM="+Util.getValOrNA(hyper.getDevName())+"\n");
				sb.append("DID="+Util.getValOrNA(hyper.getDirectorId())+"\n");
				sb.append("TYP="+hyper.getHyperType()+"\n");
				sb.append("DRI="+Util.getValOrNA(hyper.getDirectorInterface())+"\n");
				sb.append("DSI="+hyper.getDiskScsiId()+"\n");
				sb.append("HNM="+hyper.getHyperNumber()+"\n");
				sb.append("RGP="+Util.getValOrNA(hyper.getRaidGroup())+"\n");
				sb.append("VND="+Util.getValOrNA(hyper.getDiskVendorId())+"\n");
				sb.append("PID="+Util.getValOrNA(hyper.getDiskProductId())+"\n");
				sb.append("SER="+Util.getValOrNA(hyper.getDiskSerialId())+"\n");
				sb.append("CAP="+hyper.getDiskCapacity()+"\n");
				sb.append("~~~END-OF-ROW~~~" + "\n");
				tb = sb.toString();
				totalBytes += tb.length();
				
				bufferedWriter.write(tb);
				// Flushing is tied to the countdown: with 2000 hypers it happens at j=1600 and
				// j=800.
				if(j%800==0)
					bufferedWriter.flush();
			}
			ois.close();
		}
		
		File temp = new File(Util.STORAGE_TEMP_FOLDER+ File.separator + FileUtil.removeSpecialChars(this.getArrayId())+".storage.hyper"+".ser");
		if(temp.exists())
			temp.delete();
		return totalBytes;
		}catch(Exception e){
			if(ois!=null)
				ois.close();
			throw e;
		}
	}
		

}
