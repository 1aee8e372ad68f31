/*
 * Lists the files in a directory that pass a TacFilenameFilter built from the start list and the
 * two endings, and returns the smallest numeric time slice among them. The slice is the text after
 * the last '_' up to the first '.', so "x_120.xok" yields 120. A non-numeric slice makes the
 * Integer constructor throw.
 */
package com.sydalia.insight.tac;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class OldestTimeSlice {
	private File lookUpDir;
	private ArrayList starter;
	private String ender1;
	private String ender2;
	private String exclude_ender2;
	public OldestTimeSlice(String lookUpPath, ArrayList starter, String ender1, String ender2, String exclude_ender2) {
		lookUpDir = new File(lookUpPath);
		this.starter = starter;
		this.ender1 = ender1;
		this.ender2 = ender2;
		this.exclude_ender2 = exclude_ender2;
	}
	protected void finalize() throws Throwable {
		lookUpDir= null;
		super.finalize();
	}

	public int olderstTimeSliceFound() {
		return olderstTimeSliceFound(0);
	}

	public int olderstTimeSliceFound(int afterTS) {
		
		ArrayList timeslicesList = new ArrayList();

		for (File currFile: lookUpDir.listFiles(new TacFilenameFilter(starter, ender1, ender2)) ) {
			String fileName, currFile1=currFile.getName();
			if (currFile1.substring(currFile1.lastIndexOf('.') + 1).equals("xok")) {
				// An .xok file is skipped when its sibling with the exclude_ender2 extension
				// exists. The sibling is looked up in the lookup directory.
				fileName = currFile1.substring(0, currFile1.lastIndexOf('.')) + "." + exclude_ender2;
				File xipFile = new File(lookUpDir, fileName);
				if (xipFile.exists()) continue;
			}
			String timeSliceStr = currFile1.substring(currFile1.lastIndexOf("_") + 1, currFile1.indexOf("."));
			Integer timeSlineInt = new Integer(timeSliceStr);
			// Only slices strictly greater than afterTS are kept; the no-argument form passes 0.
			if (timeSlineInt.intValue() > afterTS ) timeslicesList.add(timeSlineInt);
		}
		// A result of 0 means no qualifying file was found.
		if (timeslicesList.size() == 0) return 0;
		Collections.sort(timeslicesList);
		return ((Integer)(timeslicesList.get(0))).intValue();
	}
}
