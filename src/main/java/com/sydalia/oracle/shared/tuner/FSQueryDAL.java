/*
 * Reads a RecordSet back by Java deserialization from the file given at construction.
 */
package com.sydalia.oracle.shared.tuner;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;

public class FSQueryDAL extends FileSystemDAL implements QueryDALIfc {
	//Constructor
	public FSQueryDAL(File file) {
		super(file);
	}
	
	@Override
	public RecordSet execute() throws Exception {
		//Get input details
		FileInputStream fis = new FileInputStream(file);
		
		BufferedInputStream bis = new BufferedInputStream(fis,BUFFER);
		
		// The file must start with an object-stream header as written by ObjectOutputStream, or
		// construction fails.
		ObjectInputStream ois = new ObjectInputStream(bis);
		
		//Read record set from file
		RecordSet retRs = (RecordSet) ois.readObject();
		
		//Close input
		ois.close();
		
		return retRs;
	}
}
