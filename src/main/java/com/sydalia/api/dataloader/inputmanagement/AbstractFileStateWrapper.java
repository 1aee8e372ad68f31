package com.sydalia.api.dataloader.inputmanagement;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.configuration.Configurable;
import com.sydalia.api.sharedutil.configuration.ConfigurationException;
import com.sydalia.api.sharedutil.utilities.InstanceFactory;
import com.sydalia.api.sharedutil.utilities.Logger;
import com.sydalia.api.sharedutil.utilities.fileutilimp.FileCleanupUtil;
import com.sydalia.api.sharedutil.utilities.fileutilimp.FileUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/** 
 * Don't forget to implement the <code>createNew</code> abstract method 
 * which should return a new instance of the wrapper.
 */
public abstract class AbstractFileStateWrapper implements Configurable {

	protected String dataFileExt;

	protected String signatureFileExt;

	protected String stateFileExt;

	protected String errorFileExt;

	protected String oldFileExt;

	protected boolean deleteFiles;

	protected boolean deleteErrorFiles;

	protected String debugFileExt;

	protected String debugFilesDir;

	protected boolean deleteDebugFiles;

	protected String inputEncoding;

	protected int stateRecordNumber = 0;

	protected int recordNumber = 0;

	protected boolean loaded = false;

	protected boolean inProcess = false;

	protected boolean isErrorFile = false;

	protected boolean isSaveToDegubFile = false;

	protected File managedFile;
	protected RecordProcessor recordProcessor;

	protected String fileDirPath;
	protected long leftedFileReadyForDeletePeriod = 1440 * 60 * 1000; // 24 hours
	protected long outputMaxFiles;
	protected long outputMaxDirSize;
	protected String errorFilesDir;

	/**
	 * Default Constructor 
	 */
	public AbstractFileStateWrapper() {
	}

	/**
	 * Constructor
	 * @param dataFileExtIn 			data file extension
	 * @param signatureFileExtIn		signature extension
	 * @param stateFileExtIn			file's state extension
	 * @param errorFileExtIn			files with errors extension
	 * @param oldFileExtIn				old files extension
	 * @param inputEncodingIn  			the input file encoding
	 * @param deleteFilesIn 			is delete files after processing	
	 * @param deleteErrorFilesIn 		is delete files with errors
	 * @param fileDirPathIn 			the path to process's files
	 * @param recordProcessorIn 		the FileToRecordProcessor to use 
	 * @param outputMaxFilesIn 			output files max number
	 * @param outputMaxDirSizeIn 		output dir. max size
	 * @param errorFilesDirIn 			the directory to place error files
	 * @param debugFileExtIn			debug files extension
	 * @param debugFilesDirIn			debug files directory
	 * @param deleteDebugFilesIn		delete debug files
	 */
	public AbstractFileStateWrapper(
		String dataFileExtIn,
		String signatureFileExtIn,
		String stateFileExtIn,
		String errorFileExtIn,
		String oldFileExtIn,
		String inputEncodingIn,
		boolean deleteFilesIn,
		boolean deleteErrorFilesIn,
		String fileDirPathIn,
		RecordProcessor recordProcessorIn,
		long outputMaxFilesIn,
		long outputMaxDirSizeIn,
		String errorFilesDirIn,
		String  debugFileExtIn,
		String debugFilesDirIn,
		boolean deleteDebugFilesIn
	) {
		this.recordProcessor = recordProcessorIn;
		this.dataFileExt = dataFileExtIn;
		this.signatureFileExt = signatureFileExtIn;
		this.stateFileExt = stateFileExtIn;      
		this.errorFileExt = errorFileExtIn;
		this.oldFileExt = oldFileExtIn;
		this.inputEncoding = inputEncodingIn;
		this.deleteFiles = deleteFilesIn;
		this.deleteErrorFiles = deleteErrorFilesIn;
		this.fileDirPath = fileDirPathIn;
		this.outputMaxFiles = outputMaxFilesIn;
		this.outputMaxDirSize = outputMaxDirSizeIn;
		this.errorFilesDir = errorFilesDirIn;
		this.debugFileExt = debugFileExtIn;
		this.debugFilesDir = debugFilesDirIn;
		this.deleteDebugFiles = deleteDebugFilesIn;		
	}

	public void init(Conf conf) {
		this.recordProcessor = (RecordProcessor) InstanceFactory.newInstance(conf.getConf("record-processor"));
		Conf confFiles = conf.getConf("files");
		dataFileExt = confFiles.getString("data-file-ext");
		signatureFileExt = confFiles.getString("signature-file-ext");
		stateFileExt = confFiles.getString("state-file-ext");
		errorFileExt = confFiles.getString("error-file-ext");
		oldFileExt = confFiles.getString("old-file-ext");
		// With no input-encoding, this falls back to the JVM file.encoding property, then to
		// UTF-8.
		inputEncoding = confFiles.getString("input-encoding", System.getProperties().getProperty("file.encoding", "UTF-8"));
		deleteFiles = confFiles.getBoolean("delete-files", true);
		deleteErrorFiles = confFiles.getBoolean("delete-error-files", false);
		fileDirPath = confFiles.getString("file-dir-path");
		outputMaxFiles = confFiles.getLong("output-max-files", 0);
		outputMaxDirSize = confFiles.getLong("output-max-dir-size", 0);
		errorFilesDir = confFiles.getString("error-files-dir",null);		
		debugFilesDir = confFiles.getString("debug-files-dir",null);
		debugFileExt = confFiles.getString("debug-file-ext",null);
		deleteDebugFiles = confFiles.getBoolean("delete-debug-files",true);
		
		// Keeping debug files only makes sense with somewhere to put them, so at least one of the
		// extension or directory must be set.
		if(!deleteDebugFiles && debugFileExt == null && debugFilesDir == null){
			throw new ConfigurationException("In order for delete-debug-files to be false you should set debug-file-ext or debug-files-dir parameter as well.");
		}
		
	}


	/**
	 * Are there any records left in the current file for processing.
	 * 
	 * @return true if the is at least one record to make. False if the file is done.
	 * 
	 * @throws Exception throws Exceptions
	 */
	public abstract boolean hasNext() throws Exception;

	/**
	 * Process the next record from the file.
	 * 
	 * @return the processed record
	 * 
	 * @throws Exception throws Exception
	 */
	public abstract Record process() throws Exception;

	/**
	 * Close resources
	 */
	public void close() {
	}

	/**
	 * Manages the given file.
	 *  
	 * @param f file to manage 
	 * 
	 * @throws Exception throws Exception
	 */
	public void manage(File f) throws Exception {

		// A null file leaves the previous managed file and counters untouched.
		if(f == null){
			return;
		}
		// Counters reset per file; loadState then sets stateRecordNumber from any saved state,
		// which stepToRecord uses to skip records already handled.
		managedFile = f;
		recordNumber = 0;
		stateRecordNumber = 0;
		inProcess = true;
		loadState();
	}

	/**
	 * Creates a new instance of the FileProcess object.
	 * The type of the new objec is derived from the one on which this method is called.
	 * 
	 * @return The new object, or null if failed.
	 */
	public abstract AbstractFileStateWrapper createNew();

	protected void stepToRecord() throws Exception {
		try {
			// Replays records until recordNumber reaches the saved position, or the file ends
			// first.
			while (recordNumber < stateRecordNumber && this.hasNext()) {
				this.process();
			}
		} catch (IOException ioe) {
			Logger.severe("9010025", new Integer(stateRecordNumber), new Integer(recordNumber));
			throw new InputManagementException(ioe);
		} 
	}

	/**
	 * Handles commit, by marking the state if necessary, or by
	 * deleting the files.
	 * 
	 * @throws InputManagementException indicates problem with commit
	 */
	public void doCommit() throws InputManagementException {

		// Once loaded, a commit moves or deletes the files and ends processing; until then each
		// commit only saves the record count so a restart can resume.
		if (inProcess) {
			if (loaded) {
				deleteFiles();
				inProcess = false;
			} else {
				storeState();
			}
		}
	}

	/**
	 * Mark the file as processed with error
	 */
	public void handleError() {
		isErrorFile = true;
	}
	
	/**
	 * Mark the file as to be saved to degub files directory/ extention 
	 */
	public void handleDebug(){
		isSaveToDegubFile = true;
	}

	protected void storeState() throws InputManagementException {

		FileWriter fw = null;
		// The state file sits next to the signature file: for "a.tok" with state extension "st" it
		// is "a.st".
		File stateFile = getFileFromTok(managedFile, this.signatureFileExt, this.stateFileExt);
		try {
			stateFile.createNewFile();
			fw = new FileWriter(stateFile);
			// Writes the count as plain decimal text, which loadState reads back with one
			// readLine.
			fw.write(String.valueOf(recordNumber));
			fw.close();
			fw = null;
		} catch (java.io.IOException ioe) {
			if (fw != null) {
				try {
					fw.close();
					fw = null;
				} catch (java.io.IOException ioe1) {
					fw = null;
				}
			}
			Logger.severe("9010022", this.toString());
			throw new InputManagementException(ioe);
		}
	}

	protected void loadState() {
		BufferedReader br=null;
		File stateFile = getFileFromTok(managedFile, this.signatureFileExt, this.stateFileExt);
		if (stateFile.exists()) {
			try {
				br = new BufferedReader(new FileReader(stateFile));
				// A missing, empty or non-numeric state file leaves stateRecordNumber unchanged,
				// so processing starts from the first record.
				stateRecordNumber = new Integer(br.readLine()).intValue();
				br.close(); br = null;
			} catch (Exception e) {
				Logger.severe("9010023", stateFile.getName(), e);
				// br may still be null here if opening failed; the inner catch absorbs that.
				try { br.close(); br=null;	} catch (Exception exc) { br=null;}
			} 
		}
	}

	private void deleteFiles() {
		File dataFile = getFileFromTok(managedFile, this.signatureFileExt, this.dataFileExt);
		File stateFile = getFileFromTok(managedFile, this.signatureFileExt, this.stateFileExt);
		
		// The signature file is handled first; the state file only if it exists, since it appears
		// only after a storeState.
		deleteFile(managedFile, this.signatureFileExt);
		if (stateFile.exists()) {
			deleteFile(stateFile, stateFileExt);
		}
		deleteFile(dataFile, dataFileExt);
	}

	private void deleteFile(File delFile, String fileExtention) {
		
		//go to error directory or original directory
		String destDirPath = (errorFilesDir!=null)?errorFilesDir:delFile.getParent(); 
		
		if (delFile.exists()) {

			// Error files are kept, with the error extension, unless deleting them is configured.
			if (this.isErrorFile && !this.deleteErrorFiles) {				
							
				// When the destination is full, older files with this extension plus the error
				// extension are handled before the new one is added.
				if(FileUtil.isDirectoryReachMaxCapacity(destDirPath, outputMaxFiles, outputMaxDirSize )==true){				
					FileUtil.handleDirectoryOutOfCapacity(destDirPath,fileExtention + "."+this.errorFileExt, outputMaxFiles, outputMaxDirSize);
				}				
				File newFile = new File(destDirPath, delFile.getName() + '.' + this.errorFileExt);				
				delFile.renameTo(newFile);
				newFile = null;				
			}

			else{
				
				if(this.deleteFiles)
				{
					if(this.isSaveToDegubFile && !deleteDebugFiles)
					{				
						
						// With neither debug extension nor directory, the file is renamed to
						// itself; init rejects that combination only when read from configuration.
						String debugExtension = (debugFileExt!=null)?"."+debugFileExt:"";						
						String destDebugDirPath = (debugFilesDir!=null)?debugFilesDir:delFile.getParent();												
						File newFile = new File(destDebugDirPath, delFile.getName() + debugExtension);				
						delFile.renameTo(newFile);
						newFile = null;					
					}
					else
					{
						delFile.delete();
					}
				}
				else{								
					// With deletion off, files stay in place under the old-file extension, for
					// example "a.dat" becoming "a.dat.old".
					File newFile = new File(delFile.getParent(), delFile.getName() + '.' + this.oldFileExt);
					delFile.renameTo(newFile);
					newFile = null;
				}
			}
		} 
		else if (!fileExtention.equals(this.signatureFileExt)) {
			Logger.warning("9010024", delFile.getName());
		}
		delFile = null;
	}

	/**
	 * Returns whether the managed file is valid
	 * @return true - we assume good file unless shown otherwise. 
	 */	
	public boolean fileOK() {
		return true;
	}

	/**
	 * Generates data/state File Object from signature File Object
	 */
	protected File getFileFromTok(File tokFile, String tokExt, String dstExt) {
		String tokFileName = tokFile.getName();
		// Assumes tokExt is a suffix of the name; a name shorter than tokExt throws
		// StringIndexOutOfBoundsException.
		String newFileName = tokFileName.substring(0, tokFileName.length() - tokExt.length()) + dstExt;
		return new File(tokFile.getParent(), newFileName);
	}

	/**
	 * Gets the data/signature file name from the wrapper
	 */
	public String getFileName() {
		String fileName = "";
		if(null != managedFile){
			fileName = managedFile.getName();
		}	
		return fileName;
	}

	public String toString() {
		String printString = "File name: ";
		if(null != managedFile){
			printString += managedFile.getName();
		} else {
			printString += "is null";
		}
		printString += ",  record number: " + recordNumber+(this.isErrorFile?"(Errored File)":"")+(this.isSaveToDegubFile?" (Save Debug File)":"");
		return printString;
	}


	/**
	 * Marks the state of the file as completed.
	 * This will be used in implementation where the state is kept locally and not durably 
	 * 
	 */
	public void markLoaded() {
		loaded = true;
	}
	
	/**
	 * The method is a hook for the AbstractFileStateWrapper.<br> 
	 * The implementation responsie for deleting the extra files.<br>
	 * userdata will be used if needed.
	 * @param userData user data
	 */
	public void doMaintenance(Object userData)
	{
		//Delete old files
		FileCleanupUtil.deleteLeftedFiles( fileDirPath,stateFileExt,signatureFileExt,leftedFileReadyForDeletePeriod);
	}

	public int getRecordNumber() {
		return this.recordNumber;
	}
}
