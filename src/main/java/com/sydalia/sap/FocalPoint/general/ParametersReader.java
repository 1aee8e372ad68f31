/*
 * Maps "name value" lines to name and value, splitting at the first space, so "mode INSTALL" maps
 * "mode" to "INSTALL". Lines without a space are skipped, and a repeated name keeps its last
 * value.
 */
package com.sydalia.sap.focalpoint.general;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Hashtable;

public class ParametersReader {
	Hashtable params = new Hashtable();

	public ParametersReader(BufferedReader inStream) {
		String line = null;
		try {
			// Stops as soon as ready() reports no buffered data, and any I/O error silently ends
			// reading.
			while (inStream.ready()) {
				line = inStream.readLine();

				// insert parameters
				int sep = line.indexOf(" ");
				if (sep < 0)
					continue;
				params.put(line.substring(0, sep), line.substring(Math.min(sep + 1,line.length()), line.length()));
			}
		} catch (IOException eIO) {
		}
	}

	public String getParamByName(String paramName) {
		return (String) (params.get(paramName));

	}
}
