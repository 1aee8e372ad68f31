/*
 * Filters each pair of .i.TAC and .c.TAC files line by line into copies named with "combina",
 * dropping matching lines from both files together.
 */
package com.sydalia.insight.tac;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class PrepareInputFiles {
	
	void handleFile(File[] inputFiles) {
		for (int i=0;i<inputFiles.length;i++) {
			String fullName = inputFiles[i].getName();
			// Drops the last six characters, so "run1.i.TAC" becomes "run1"; because getName has
			// no directory part, the files are opened relative to the working directory.
			String fileName=fullName.substring(0,fullName.length()-6);
			try {
				BufferedReader in1 = new BufferedReader(new InputStreamReader(new FileInputStream(fileName + ".i.TAC")));
				BufferedReader in2 = new BufferedReader(new InputStreamReader(new FileInputStream(fileName + ".c.TAC")));
				BufferedWriter out1 = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileName+"combina.i.TAC")));
				BufferedWriter out2 = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileName+"combina.c.TAC")));
				String line1,line2;
				// Both inputs are read in step so that line n of one output still matches line n
				// of the other; a pair is dropped when its .i line mentions .js, an image or N/A.
				while( (line1 = in1.readLine()) != null) {
					line2 = in2.readLine();
					if ((line1.indexOf(".js") != -1) ||
							(line1.indexOf(".gif") != -1) ||
							(line1.indexOf(".GIF") != -1) ||
							(line1.indexOf(".jpg") != -1) ||
							(line1.indexOf(".JPG") != -1) ||
							(line1.indexOf("N/A") != -1))
						continue;
					out1.write(line1 + "\n");
					out2.write(line2 + "\n");
				}
				in1.close();
				in2.close();
				out1.close();
				out2.close();
			}
			catch (Exception e) {
				// A failure on one file is printed, and the loop continues with the next file.
				e.printStackTrace();
			}
		}
	}
}
