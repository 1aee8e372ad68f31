/*
 * Validity check that passes only when products/insight/FocalPoint/etc/stc_env.xml, resolved
 * against the working directory, was modified within the last 15 minutes. On failure, a reason is
 * put into the error block's message parameters.
 */
package com.sydalia.insight.focalManager.controller;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

import org.jdom.Element;

public class CheckStcEnvIsNotOlderThan15Min extends ValidityCheck {

	public CheckStcEnvIsNotOlderThan15Min() {
	}

	public CheckStcEnvIsNotOlderThan15Min(Element checkElm) {
		super(checkElm);
	}

	@Override
	public boolean isRelevant() {
		return true;
	}

	/**
	 * Returns 0 when the file is missing or is a directory. File.lastModified also returns 0 on an
	 * I/O error, so that case is reported as a missing file.
	 */
	private long getStcEnvFileDate() {
		long result=0 ;
		File file = new File("products/insight/FocalPoint/etc/stc_env.xml");
		if (file.exists() && !file.isDirectory())
			result =  file.lastModified();
		return result;
	}

	@Override
	public void runCheck() {
		String output = "";
		try {
			long changeTime = getStcEnvFileDate();
			if (changeTime == 0) {
				output += "stc_env.xml does not exist";
				getErrorBlock().setMsgParamsValues(
						new String[] { output });
				setFailStatus();
				return;
			}
			try {
				// Writes the timestamps to out.txt in the working directory for diagnosis; a write
				// failure only goes to stderr and does not affect the result.
				FileWriter fstream = new FileWriter("out.txt");
				BufferedWriter out = new BufferedWriter(fstream);
				out.write("change time=" + changeTime + " (" + (changeTime + (1000 * 60 * 15)) + " )"
						+ "current Time= " + System.currentTimeMillis());
				// Close the output stream
				out.close();
			} catch (Exception e) {// Catch exception if any
				System.err.println("Error: " + e.getMessage());
			}
			// 1000*60*15 is 900000 ms, so a file changed at time T passes at T+900000 and fails
			// from T+900001 on.
			if (changeTime + (1000 * 60 * 15) < System.currentTimeMillis()) {
				output += "stc_env.xml is older than 15 minutes";
				getErrorBlock().setMsgParamsValues(
						new String[] { output });
				setFailStatus();
				return;
			} else{
				setSuccessStatus();
				setCheckStatus(true);
			}
		} catch (Exception e) {
			output += e.getMessage();
			getErrorBlock().setMsgParamsValues(
					new String[] { output });
			setFailStatus();
			return;
		}
	}
}
