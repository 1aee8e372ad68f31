/*
 * Base for verifiers that append text to a shared status file, with a separator line before each
 * message.
 */
package com.sydalia.ifweb.controller.verify.verifyimpl;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.shared.util.controller.verify.AbstractVerifier;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public abstract class FileOutputVerifier extends AbstractVerifier {

	protected String outputFilePath;
	
	
	public void init(Conf configuration) throws Exception {
		super.init(configuration);
		// A relative path, so it resolves against the working directory; InitStatusFileVerifier
		// resets the same file.
		outputFilePath = "products"+File.separator+"www"+File.separator+"focalpoint"+File.separator+"config"+File.separator+"i4w_focalpoint_status.txt";
		}
	
	protected void writeMsg(String msg){
		
		File outputFile = new File(outputFilePath);
		FileWriter fw = null;

		try {
			    // true appends, so output from successive verifiers builds up.
			    fw=new FileWriter(outputFile,true);
			    fw.write("=======================================================================================\n");
				fw.write(msg);
					
				fw.close();
					
			} 
			catch (IOException ex) {				
				}
		
	}
	
}
