package com.sydalia.api.dataloader.inputmanagement;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.utilities.Logger;
import com.sydalia.api.sharedutil.utilities.fileutilimp.FileUtil;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 
 * <p>
 * This abstract class should be use when connecting an InputManager to an organized input
 * source (one in which events arrive into known and sequentially numbered "events-buckets").
 * Some examples:
 * <ul>
 * <li>Files</li>
 * <li>Database tuples</li>
 * <li>JMS messages (if held until loaded)</li>
 * </ul>
 * <p>
 * This abstract class implements some run time configuration parameters.
 *
 */

public abstract class AbstractInputManager implements InputManager {

	protected FileListBuilder dependentFileListBuilder = null;
	
	protected List<OutputLimitParameters> outputDirectoriesList = null;
	protected long defaultOutputMaxFiles = 0;
	protected long defaultOutputMaxDirSize = 0;
	protected boolean failedLastTime = false;
	
	/**
	 * Initializes the InputManager
	 * <p>
	 * Define the following configuration elements, which should be found in 
	 * the given Conf object:
	 * <pre>
	 *	&lt;limit-output>
	 * 		&lt;output-manager>
	 * 			&lt;output-directory/>
	 * 		&lt;/output-manager>
	 * 
	 * 		&lt;output-max-files/>
 	 *		&lt;output-max-dir-size/>
	 * 	&lt;/limit-output>
	 * </pre>
	 * @param  conf The Configuration element
	 */
	public void init(Conf conf) {
		Iterator<Conf> outputConfs = conf.getConfs("limit-output");
		List<Conf> confsList;
		this.outputDirectoriesList = new LinkedList<OutputLimitParameters>();
		
		// run-time configuration
		if (outputConfs.hasNext()) {
			Conf outputConf = outputConfs.next();
			confsList = outputConf.getConfsList("output-manager");
			File outputPath = null;
			defaultOutputMaxFiles = outputConf.getLong("output-max-files", 0);
			defaultOutputMaxDirSize = outputConf.getLong("output-max-dir-size", 0);
			Iterator<Conf> confIter = confsList.iterator();
			Conf outputLimitConf = null;
			
			while (confIter.hasNext()) {
				outputLimitConf = confIter.next();
				
				// set path and limit parameters
				outputPath = new File(outputLimitConf.getString("output-directory"));
				//if these settings don't exist - the default one is taken:
				long outputMaxFiles = outputLimitConf.getLong("output-max-files", defaultOutputMaxFiles);
				long outputMaxDirSize = outputLimitConf.getLong("output-max-dir-size", defaultOutputMaxDirSize);
				
				// One missing or non-directory path stops reading, so that entry and all later
				// ones are never limited.
				if (!outputPath.exists() || !outputPath.isDirectory()) {
					Logger.warning("9010038", outputPath.getAbsolutePath());
					return;
				}
				
				outputDirectoriesList.add(new OutputLimitParameters(outputPath, outputMaxFiles, outputMaxDirSize));
				
			}
		}
	}
		
	/**
	 * Decides whether to start a new transaction, based on the existence of files in output directory
	 * 
	 * @return boolean
	 */
	public boolean isToRun() {
		boolean shouldRun = true;
		
		Iterator<OutputLimitParameters> outputDirectoriesIter = this.outputDirectoriesList.iterator();
		File curDirectory;
		long curMaxFiles, curMaxDirSize;
		OutputLimitParameters outputLimitParameters;
		
		while (outputDirectoriesIter.hasNext()) {
			outputLimitParameters = outputDirectoriesIter.next();
			
			curDirectory = outputLimitParameters.getDirectory();
			curMaxFiles = outputLimitParameters.getOutputMaxFiles();
			curMaxDirSize = outputLimitParameters.getOutputDirMaxSize();
			
			// A directory with no limits clears the warning flag so a later limit breach is logged
			// again.
			if (curMaxFiles<= 0 && curMaxDirSize <= 0) {
				this.failedLastTime = false;
				continue;
			}
			
			// Both limits must hold; the first directory over either stops the scan.
			if (testDirMaxFiles(curDirectory, curMaxFiles) && testDirMaxSize(curDirectory, curMaxDirSize)) {
				continue;
			} else {
				shouldRun = false;
				// do this only once
				if (!this.failedLastTime) {
					Logger.warning("9010156", new Object[] {curDirectory.getAbsolutePath(), new Long(curMaxFiles)});
					this.failedLastTime = true;
				}
				
				break;
			}
			
		}
		
		return shouldRun;
	}
	
	/**
	 * Return true if the number of buckets is smaller than maxFiles. If maxFiles is less then or equal to 0
	 * then return true
	 * @return boolean
	 */
	protected boolean testDirMaxFiles(File directory, long maxFiles) {
		if (maxFiles > 0) {
			// A count equal to maxFiles still passes; list() returns null if the directory
			// disappears.
			return (directory.list().length <= maxFiles);
		}
		return true;
	}
	
	/**
	 * Return true if the size of buckets is smaller than maxSize. If maxSize is less then or equal to 0
	 * then return true
	 * @return boolean
	 */
	protected boolean testDirMaxSize(File directory, long maxSize) {
		if (maxSize > 0) {
			// A size equal to maxSize still passes.
			return (FileUtil.getDirectoryTotalSizeInBytes(directory.getPath()) <= maxSize);
		}
		return true;
	}
	
}
