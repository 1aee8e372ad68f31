/*
 * Streams the device section of an array configuration to a writer under the STDC tag passed to
 * ConfigurationWriterRequest. getString yields nothing; instead, writeString reads the devices
 * from a serialized temp file, formats each as key=value lines ending in an end-of-row marker, and
 * returns the character count written.
 */
package com.sydalia.storage.agent.adaptors.requests;

import com.sydalia.storage.agent.tasks.objects.StorageArrayConfiguration;
import com.sydalia.storage.agent.tasks.objects.StorageDevice;
import com.sydalia.storage.agent.util.FileUtil;
import com.sydalia.storage.agent.util.Util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.ObjectInputStream;

public class ConfigurationDeviceWriterRequest  extends ConfigurationWriterRequest {

	public ConfigurationDeviceWriterRequest(StorageArrayConfiguration confituration) {
		super(confituration.getArrayId(), "STDC",confituration );
		appand = true; 
		writeBytes = false; 
	}

	@Override
	public String getString() {
	
		return "";
	}

	@Override
	public long writeString(BufferedWriter bufferedWriter) throws Exception {
		StorageDevice dev;
		StringBuilder sb;
		ObjectInputStream ois = null;
		String tb;
		long totalBytes = 0L;
		long i = 0;
		try{
		// The file name is the array id with special characters removed. The stream is opened even
		// when the device count is zero, and exactly getNumOfDevices objects are read, so a
		// shorter file ends in an exception.
		ois = FileUtil.openObjectInput(Util.STORAGE_TEMP_FOLDER, FileUtil.removeSpecialChars(this.getArrayId())+".storage.device"+".ser");
		for (i = this.getConfiguration().getNumOfDevices(); i > 0; i--) {
			sb = new StringBuilder();
			// readUnshared keeps no back-reference to each object, so the stream does not hold on
			// to every device read.
			dev = (StorageDevice)ois.readUnshared();
			sb.append("SID="+Util.getValOrNA(dev.getArrayId())+"\n");
			sb.append("DVN="+Util.getValOrNA(dev.getDevName())+"\n");
			sb.append("PNM="+Util.getValOrNA(null)+"\n");
			sb.append("GNM="+Util.getValOrNA(dev.getGroupName())+"\n");
			sb.append("LNM="+Util.getValOrNA(dev.getLogicalName())+"\n");
			sb.append("CNF="+dev.getDevConfiguration()+"\n");
			sb.append("SIZ="+dev.getSize()+"\n");
			sb.append("PRT="+dev.getNumOfPorts()+"\n");
			sb.append("CPN="+Util.getValOrNA(dev.getCachePartitionName())+"\n");
			sb.append("NPL="+dev.getNumOfPools()+"\n");
			sb.append("PRM="+Util.getValOrNA(dev.getDeviceParameters())+"\n");
			sb.append("POL="+Util.getValOrNA(dev.getPolicy())+"\n");
			sb.append("TTY="+dev.getTechType()+"\n");	
			sb.append("THN="+(dev.getIsThinDevice()?1:0)+"\n");
			sb.append("~~~END-OF-ROW~~~" + "\n");
			tb = sb.toString();
			totalBytes += tb.length();
			
			bufferedWriter.write(tb);
			// Flushes when the countdown is a multiple of 800: for 1600 devices, at i=1600 and
			// i=800.
			if(i%800==0)
				bufferedWriter.flush();
		}
		ois.close();
		File temp = new File(Util.STORAGE_TEMP_FOLDER+ File.separator + FileUtil.removeSpecialChars(this.getArrayId())+".storage.device"+".ser");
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
