/*
 * Counts the files a FileListFilter picks from a fixed tac data folder whose instance ID belongs
 * to no TAC environment, and reports each by name through the default error block. The ID is the
 * integer in the second underscore-separated field of the file name. A missing folder fails the
 * check outright; otherwise any unexpected file sets fail status and its message.
 */
package com.sydalia.insight.focalManager.controller;

import com.sydalia.insight.commonutils.FileListFilter;
import com.sydalia.insight.tac.TacSingleton;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.jdom.Element;

public class TacCheckForUnexpectedFiles extends ValidityCheck {

	public TacCheckForUnexpectedFiles() {
		super();
	}

	public TacCheckForUnexpectedFiles(Element checkElm) {
		super(checkElm);
	}

	@Override
	public boolean isRelevant() {
		// Always relevant, so every check runner that tests isRelevant runs this check.
		return true;
	}

	private List<File> getListOfFiles(String folderPath) {
		File folder = new File(folderPath);
		FileListFilter filter;
		if (folder.exists()){
			if (folder.isDirectory()) {
				filter = new FileListFilter("", ".tac", 0L, 0L);
				folder.listFiles(filter);
				return Arrays.asList(folder.listFiles(filter));
			}
		}
		// Null covers both a missing path and a path that is not a directory.
		return null;
	}

	@Override
	public void runCheck() {
		String output = "";
		List<File> tacFiles = getListOfFiles("products/insight/FocalPoint/data_files/tac/");
		if (tacFiles==null){
			output += "tac directory does not exist";	
			getErrorBlock().setMsgParamsValues(new String[] {output});
			setFailStatus();
			return;
		}
		long numOfUnexpectedFiles = 0;
		for (File tacFile : tacFiles) {
			boolean belongs;
			try {
				belongs = TacSingleton.isInstaceBelongsToAnyEnv(getTacFileInstanceID(tacFile));
			} catch (ArrayIndexOutOfBoundsException e) {
				belongs = false;
			} catch (NumberFormatException e) {
				belongs = false;
			}
			if (!belongs) {
				numOfUnexpectedFiles++;
				output += ErrorConstants.CR + tacFile.getName() + " does not belong to any tac environment";
			}
		}
		// Output is non-empty only when at least one file was unexpected.
		if (!output.equals("")) {
			getErrorBlock().setMsgParamsValues(new String[] {output});
			setFailStatus();
			// only a large number of unexpected files keeps the check status failed
			if (numOfUnexpectedFiles < 1000)
				setCheckStatus(true);
		} 
		else {
			setSuccessStatus();
			setCheckStatus(true);
		}
	}

	private int getTacFileInstanceID(File tacFile) {
		String tacFileName = tacFile.getName();
		String[] sepTacFileName = tacFileName.split("_");
		// For "env_42_x.tac" the split gives ["env", "42", "x.tac"], so the ID is 42.
		return Integer.parseInt(sepTacFileName[1]);
	}

}
