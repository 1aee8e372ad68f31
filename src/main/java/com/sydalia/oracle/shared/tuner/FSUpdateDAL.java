/*
 * Saves a RecordSet by Java serialization, replacing the contents of the file given at
 * construction.
 */
package com.sydalia.oracle.shared.tuner;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.Date;

public class FSUpdateDAL extends FileSystemDAL implements UpdateDALIfc {
	//Constructor
	public FSUpdateDAL(File file) {
		super(file);
	}
	
	@Override
	public void execute(RecordSet rs) throws Exception {
		//Get output details
		FileOutputStream fos = new FileOutputStream(file);
		
		BufferedOutputStream bos = new BufferedOutputStream(fos,BUFFER);
		
		ObjectOutputStream oos = new ObjectOutputStream(bos);
		
		//Write Object into stream
		oos.writeObject(rs);
		//Flush stream
		oos.flush();
		//Close output
		oos.close();
	}
	
	
	/**
	 * Sets the file's last-modified time from the date's milliseconds; the boolean result of the
	 * File call is ignored.
	 */
	public void setFileModified(Date modifiedTime) {
		file.setLastModified(modifiedTime.getTime());
	}
}
