/*
 * Writes collector records as text into a rolling series of data files inside one output
 * directory. Each record is appended to the open file, and the file is opened lazily on the first
 * write. flushIfNeeded closes it once a record, size or age limit is reached. flushAll closes the
 * file and then creates an empty signature file beside it, which marks the data file as complete.
 * deleteUnsignedFiles removes data files that have no signature, and reachedMaxNumOfFiles caps how
 * many files the directory may hold. Counters in the output settings track records received,
 * records written and files finished, and dumpStatistics reports them.
 */
package com.sydalia.end2end.collector.OutputManager;

import com.sydalia.end2end.ConfigurationManager.AbstractInstanceInfo;
import com.sydalia.end2end.ConfigurationManager.BasicConfigurationManager;
import com.sydalia.end2end.collector.records.AbstractCollectorRecord;
import com.sydalia.end2end.shared.E2EConstants;
import com.sydalia.end2end.shared.E2EUtils;
import com.sydalia.end2end.shared.IVPUtils.IVPParameter;
import com.sydalia.end2end.shared.IVPUtils.IVPResult;
import com.sydalia.shared.util.string.EnhancedString;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.TreeMap;

public abstract class AbstractFileOutputManager extends AbstractOutputManager
{

	/**
	 * Only used as the initial capacity of the builder in addRecord.
	 */
	protected int				initialRecordSize;

	/**
	 * One builder reused by every getFileName call, so the returned builder is overwritten by the
	 * next call.
	 */
	protected StringBuilder		sblFileNameBuffer;
	
	protected FileOutputManagerSettings outputSettings;
	
	protected Charset charset;

	/**
	 * These three values describe the open file and are reset by flushAll, though timeFileOpened
	 * is reset only when the next file opens.
	 */
	int							totalRecordsInCurrentFile	= 0;
	int							sizeOfCurrentFile			= 0;
	long						timeFileOpened				= 0;

	/**
	 * Set by each reachedMaxNumOfFiles call and only reported by dumpStatistics.
	 */
	long						latestDirFileCount			= 0;

	PrintWriter					fileHandle;

	File							currentFile;

	public AbstractFileOutputManager(FileOutputManagerSettings outputSettings) throws Exception
	{
		this.outputSettings = outputSettings;
		// Falls back to the platform default charset as chosen by E2EUtils.getCharsetByName.
		charset = E2EUtils.getCharsetByName(outputSettings.getCharsetName(), Charset.defaultCharset(), null);

	}
	
	protected StringBuilder getFileName(long instanceId) throws Exception		
	{
		if (sblFileNameBuffer == null) {
			sblFileNameBuffer = new StringBuilder();
		} else {
			sblFileNameBuffer.delete(0, sblFileNameBuffer.length());
		}

		
		sblFileNameBuffer.append(outputSettings.getFileNameFormat());
		
		// Each placeholder is replaced only at its first occurrence. For example,
		// "out_(host)_(time)" with extension "dat" becomes "out_<host>_<millis>.dat".
		replaceFieldInFileNameBuf("(time)", Long.toString(System.currentTimeMillis()));
		replaceFieldInFileNameBuf("(host)", BasicConfigurationManager.getLocalServerName());
		replaceFieldInFileNameBuf("(instance-id)", Long.toString(instanceId));
		
		sblFileNameBuffer.append(".");
		sblFileNameBuffer.append(outputSettings.getDataFileExtension());

		return sblFileNameBuffer;
	}

	protected void replaceFieldInFileNameBuf(String strToReplace, String newStr) throws Exception
	{

		int posStart = this.sblFileNameBuffer.indexOf(strToReplace);
		if (posStart != -1)
		{
			int posEnd = posStart + strToReplace.length();
			this.sblFileNameBuffer.replace(posStart, posEnd, newStr);
		}
	}

	private PrintWriter openFile(long instanceId) throws Exception
	{
		currentFile = new File(outputSettings.getOutputDir(), getFileName(instanceId).toString());
	

		FileOutputStream fos = new FileOutputStream(currentFile);
		OutputStreamWriter osw = new OutputStreamWriter(fos, charset);
		
		PrintWriter pw = new PrintWriter(osw);

		// Recorded in the same time unit that flushIfNeeded reads, so the two values can be
		// subtracted to get the age of the file.
		timeFileOpened = E2EUtils.getI3Time();
		return pw;
	}

	private boolean createSignatureFile() throws Exception
	{
		String outputFileName  = currentFile.getAbsolutePath();
		// The signature name is the data file's path with its extension replaced, which is the
		// same mapping that deleteUnsignedFiles uses to pair files.
		String signatureFileName = E2EUtils.changeFileExtention(outputFileName, outputSettings.getSigFileExtension());
		File fOK = new File(signatureFileName);

		return fOK.createNewFile();
	}

	
	public void addMultipleRecordsAsString(String recordStr, long instanceId, int numOfRecords) throws Exception
	{
		// Counted as received before any check, so records dropped by the file limit below show up
		// as "lost" in dumpStatistics.
		outputSettings.counters.recordsReceived.add(numOfRecords);

		{
			if (fileHandle == null)
			{
				// if configured to keep a limited number of files in directory,
				// check the dir file count is not above that number.
				// if so return and don't create a new file handler.
				// this will cause all records to be lost.
				if (reachedMaxNumOfFiles())
				{
					return;
				}
				fileHandle = openFile(instanceId);
			}
			// if record separator is specified write it before writing record
			if (outputSettings.getRecordSeparator() != null)
			{
				// println adds a line break after the separator, while the record itself is
				// written with print and gets none.
				fileHandle.println(outputSettings.getRecordSeparator());
			}

			fileHandle.print(recordStr);
			// flush file content to OS
			fileHandle.flush();

			outputSettings.counters.recordsWritten.add(numOfRecords);

			totalRecordsInCurrentFile += numOfRecords;
			// Adds the string's character count, not its encoded byte length, and flushIfNeeded
			// compares this value with the maximum file size.
			sizeOfCurrentFile += recordStr.length();

			if (logger.isDebugLevelFinest())
			{
				logger.finest("Wrote record(s) '" + recordStr + "' (total so far: " + outputSettings.counters.recordsWritten.value() + " records)");
			}
		}
	}

	@Override
	public void addRecordString(String recordStr, long instanceId) throws Exception
	{
		addMultipleRecordsAsString(recordStr, instanceId, 1);
	}

	@Override
	public void addRecord(AbstractCollectorRecord rec) throws Exception
	{
		StringBuilder sblOutRec = new StringBuilder(this.initialRecordSize);
		rec.getRecordStringForOutput(sblOutRec);
		addRecordString(sblOutRec.toString(), rec.getInstanceId());
	}

	@Override
	public void addRecords(Collection<AbstractCollectorRecord> records) throws Exception
	{
		for (AbstractCollectorRecord rec : records)
		{
			addRecord(rec);			
		}
		
	}

	@Override
	public void flushAll() throws Exception
	{
		{
			if (fileHandle == null)
			{
				return;
			}

			fileHandle.flush();
			// The file is closed before the signature is created, so a signature exists only for a
			// file whose content is complete.
			fileHandle.close();
			if (logger.isDebugLevelFinest())
			{
				logger.finest("flushing content of file '" + currentFile.getName() + "'");
			}
			outputSettings.counters.filesWritten.inc();
			totalRecordsInCurrentFile = 0;
			sizeOfCurrentFile = 0;
			createSignatureFile();
			fileHandle = null;
			currentFile = null;
		}
	}

	@Override
	public boolean flushIfNeeded() throws Exception
	{
		boolean flushNeeded = false;
		if (fileHandle == null)
		{
			return false;
		}
		long currentI3Time = E2EUtils.getI3Time();

		// A zero limit disables its check, and the checks run in the order records, size, age,
		// stopping at the first that is met. For example, with maxRecsInFile 100 and 100 records
		// written, the file is flushed without checking size or age.
		if (outputSettings.getMaxRecsInFile() != 0l)
		{
			flushNeeded = totalRecordsInCurrentFile >= outputSettings.getMaxRecsInFile();
		}
		if ((flushNeeded == false) && (outputSettings.getMaxFileSize() != 0l))
		{
			flushNeeded = sizeOfCurrentFile >= outputSettings.getMaxFileSize();
		}
		if ((flushNeeded == false) && (outputSettings.getMaxTimeToWriteFile() != 0l))
		{
			long elapsedTimeFromOpenFile = (currentI3Time - timeFileOpened);
			flushNeeded = elapsedTimeFromOpenFile >= outputSettings.getMaxTimeToWriteFile();
		}
		if (flushNeeded)
		{
			flushAll();
		}

		return flushNeeded;
	}

	private boolean reachedMaxNumOfFiles()
	{
		if (outputSettings.getMaxFiles() == 0l)
		{
			return false;
		}
		File testDir = new File(outputSettings.getOutputDir());

		// half the file count, because each data file has a matching signature file
		latestDirFileCount = (testDir.listFiles() == null ? 0 : testDir.listFiles().length / 2);

		if (latestDirFileCount >= outputSettings.getMaxFiles())
		{
			logger.severe("9550203", "Reached maximum files in directory", outputSettings.getOutputDir(), Long.toString(outputSettings.getMaxFiles()));
			return true;
		}

		return false;
	}

	/**
	 * delete any unsigned files. Unsigned files may exist if the agent crashes
	 * before it's finished writing files to the directory. This may happen due
	 * to crash in system, or if agent was forced to stop (killed without a
	 * chance to to clean up).
	 * 
	 * @throws Exception .
	 * 
	 */
	protected int deleteUnsignedFiles() throws Exception
	{
		File testDir = new File(outputSettings.getOutputDir());

		File[] allFiles = testDir.listFiles();
		if (allFiles == null)
		{
			return 0;
		}
		TreeMap<String, File> signatureFiles = new TreeMap<String, File>();
		ArrayList<File> dataFiles = new ArrayList<File>(allFiles.length);
		int filesDeleted = 0;

		// categorize all files.
		// if a file ends with the signature extension store it in signatureFiles
		// if it ends with the data extension store it in dataFiles
		for (int i = 0; i < allFiles.length; i++)
		{
			File f = allFiles[i];
			if (f.isDirectory())
			{
				continue;
			}

			String filename = f.getName();
			// The signature extension is tested first, so a name that matches both extensions is
			// treated as a signature.
			if (filename.endsWith(outputSettings.getSigFileExtension()))
			{
				signatureFiles.put(filename, f);
			} else if (filename.endsWith(outputSettings.getDataFileExtension()))
			{
				dataFiles.add(f);
			}
		}

		// scan over data files. if a matching signature file was found, leave it
		// untouched.
		// otherwise it means the file is not signed and delete it.
		for (int i = 0; i < dataFiles.size(); i++)
		{
			File f = dataFiles.get(i);
			String filename = f.getName();
			String matchingSignatureFileName = E2EUtils.changeFileExtention(filename, outputSettings.getSigFileExtension());
			// A data file with no signature of the derived name is deleted. For example, "a.dat"
			// is kept only if "a" followed by the signature extension also exists.
			File fMatchingOKFile = signatureFiles.get(matchingSignatureFileName);
			if (fMatchingOKFile == null)
			{
				f.delete();
				filesDeleted++;
			}
		}

		logger.fine("deleted '" + filesDeleted + "' unsigned files from '" + outputSettings.getOutputDir() + "'");

		return filesDeleted;

	}

	public int getTotalRecordsInCurrentFile()
	{
		return totalRecordsInCurrentFile;
	}

	@Override
	public void dumpStatistics() throws IOException
	{

		StringBuilder sblOut = new StringBuilder();
		// The statistics path is lowercased before the file is written.
		String logFileName = EnhancedString.lower(getStatisticsFilePath());

		long received = outputSettings.counters.recordsReceived.value();
		long written = outputSettings.counters.recordsWritten.value();
		E2EUtils.appendTimeString(sblOut);
		sblOut.append("Output manager statistics:" + E2EConstants.NEW_LINE_STR);
		sblOut.append("wrote " + outputSettings.counters.filesWritten.value() + " files. " + written + " records, out of " + received);
		sblOut.append(" (" + (received - written) + " lost)");
		if (currentFile != null)
		{
			sblOut.append(E2EConstants.NEW_LINE_STR);
			sblOut.append("current file (" + currentFile.getName() + ") holds " + totalRecordsInCurrentFile + " records (" + sizeOfCurrentFile + " bytes)");
		}
		sblOut.append(E2EConstants.NEW_LINE_STR);
		sblOut.append("latest dir file count: " + latestDirFileCount);

		E2EUtils.createFileWithContent(logFileName, sblOut.toString());

	}
	
	
	protected abstract String getStatisticsFilePath();

	@Override
	public FileOutputManagerSettings getOutputSettings()
	{
		return outputSettings;
	}

	public void setOutputSettings(FileOutputManagerSettings outputSettings)
	{
		this.outputSettings = outputSettings;
	}

	@Override
	public void runIVP(AbstractInstanceInfo instanceID, String agent, ArrayList<IVPResult> ivpResults, boolean printInstInfo)
	{
		// Uses the same file-count check as the write path, so it also refreshes
		// latestDirFileCount and logs the severe message when the limit is reached.
		if(reachedMaxNumOfFiles())
		{	
			String description = "Directory %outputDir% has reached the maximum files limit (%maxfiles%). Make sure that your product #FP# is running.";
			IVPResult result = new IVPResult("40000", description);
			result.addParameter(new IVPParameter("outputDir",outputSettings.getOutputDir()));
			result.addParameter(new IVPParameter("maxfiles",String.valueOf(outputSettings.getMaxFiles())));
			ivpResults.add(result);
		}
	}

}
