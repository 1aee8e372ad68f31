package com.sydalia.api.retriever.utils;

import java.io.FileWriter;

public class DebugObj {

	// writes text to file, if append is true append to file, else replace file with text
	public static void writeToFile(String file_name, String text, boolean append){
		// Any exception is swallowed, so a failed write leaves no trace and the caller cannot
		// tell.
		try {
			FileWriter f = new FileWriter(file_name, append);
			f.write(text);
			f.close();
		}
		catch (Exception e) {
		}
	}
}
