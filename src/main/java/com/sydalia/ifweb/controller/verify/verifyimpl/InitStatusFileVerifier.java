/*
 * Empties the shared status file by deleting and recreating it, so output that verifiers append
 * after it starts from a blank file.
 */
package com.sydalia.ifweb.controller.verify.verifyimpl;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.shared.util.controller.report.RuleStatus;
import com.sydalia.shared.util.controller.verify.AbstractVerifier;
import com.sydalia.shared.util.controller.verify.TaskParameters;

import java.io.File;
import java.io.IOException;

public class InitStatusFileVerifier extends AbstractVerifier {

	protected String outputFilePath;
	
	
	public void init(Conf configuration) throws Exception {
		super.init(configuration);
		// Must match the path in FileOutputVerifier, since this class does not inherit that field.
		outputFilePath = "products"+File.separator+"www"+File.separator+"focalpoint"+File.separator+"config"+File.separator+"i4w_focalpoint_status.txt";
		
	}
	protected boolean doTest(RuleStatus status, TaskParameters taskParameters) {
		
		File outputFile = new File(outputFilePath);
		
		if(outputFile.exists()){
			outputFile.delete();
		}
		try {
			outputFile.createNewFile();
		} catch (IOException e) {
			
		}			
		
		// Returns true whether or not the file could be recreated.
		return true;
	}
					
}
