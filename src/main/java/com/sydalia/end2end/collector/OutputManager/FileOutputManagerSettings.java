/*
 * Holds the settings of a file-based output: the target directory, limits on the number of files,
 * file size, records per file, records per slice and time to write a file, plus the file name
 * format, the extensions, the record separator, the record type and the charset. toString lists
 * them one per line, and equals compares them field by field. charsetName is not a constructor
 * argument and stays null until setCharsetName is called. Neither equals nor toString uses the
 * counters, and equals leaves out the charset.
 */
package com.sydalia.end2end.collector.OutputManager;

import com.sydalia.end2end.shared.E2EConstants;

import java.io.File;

public class FileOutputManagerSettings {
	protected String outputDir;
	protected long maxFiles;
	protected long maxFileSize;
	protected long maxRecsInFile;
	protected long maxRecsInSlice;
	protected long maxTimeToWriteFile;
	protected String fileNameFormat;
	protected String dataFileExtension;
	protected String sigFileExtension;
	protected int recType;
	protected String charsetName;
	protected String recordSeparator;

	/**
	 * Each settings object creates its own counter group.
	 */
	FileOutputManagerCounters counters;

	public FileOutputManagerSettings(String outputDir, long maxFiles, long maxRecsInFiles, long maxRecsInSlice,
			long maxFileSize, long maxTimeToWriteFile, String fileNameFormat, String dataFileExtension,
			String sigFileExtension, String recordSeparator, int recType) {

		// Passing the path through File normalizes it, so "out/" and "out" are stored, and
		// compared in equals, as the same value; setOutputDir stores its argument exactly as
		// given.
		this.outputDir = new File(outputDir).getPath();
		this.maxFiles = maxFiles;
		this.maxRecsInFile = maxRecsInFiles;
		this.maxRecsInSlice = maxRecsInSlice;
		this.maxFileSize = maxFileSize;
		this.maxTimeToWriteFile = maxTimeToWriteFile;
		this.fileNameFormat = fileNameFormat;
		this.dataFileExtension = dataFileExtension;
		this.sigFileExtension = sigFileExtension;
		this.recordSeparator = recordSeparator;
		this.recType = recType;
		counters = new FileOutputManagerCounters();

	}

	@Override
	public String toString() {
		return "outputDir = " + outputDir + E2EConstants.NEW_LINE_STR + "maxFiles = " + maxFiles
				+ E2EConstants.NEW_LINE_STR + "maxRecsInFiles = " + maxRecsInFile + E2EConstants.NEW_LINE_STR
				+ "maxRecsInSlice = " + maxRecsInSlice + E2EConstants.NEW_LINE_STR + "maxFileSize = " + maxFileSize
				+ E2EConstants.NEW_LINE_STR + "maxTimeToWriteFile = " + maxTimeToWriteFile + E2EConstants.NEW_LINE_STR
				+ "fileNameFormat = " + fileNameFormat + E2EConstants.NEW_LINE_STR + "dataFileExtension = "
				+ dataFileExtension + E2EConstants.NEW_LINE_STR + "sigFileExtension = " + sigFileExtension
				+ E2EConstants.NEW_LINE_STR + "recordSeparator = " + recordSeparator + E2EConstants.NEW_LINE_STR
				+ "charset = " + charsetName + E2EConstants.NEW_LINE_STR + "recType = " + recType;
	}

	public String getOutputDir() {
		return outputDir;
	}

	public void setOutputDir(String outputDir) {
		this.outputDir = outputDir;
	}

	public long getMaxFiles() {
		return maxFiles;
	}

	public void setMaxFiles(long maxFiles) {
		this.maxFiles = maxFiles;
	}

	public long getMaxRecsInFile() {
		return maxRecsInFile;
	}

	public void setMaxRecsInFiles(long maxRecsInFiles) {
		this.maxRecsInFile = maxRecsInFiles;
	}

	public long getMaxRecsInSlice() {
		return maxRecsInSlice;
	}

	public void setMaxRecsInSlice(long maxRecsInSlice) {
		this.maxRecsInSlice = maxRecsInSlice;
	}

	public String getFileNameFormat() {
		return fileNameFormat;
	}

	public void setFileNameFormat(String fileNameFormat) {
		this.fileNameFormat = fileNameFormat;
	}

	public String getDataFileExtension() {
		return dataFileExtension;
	}

	public void setDataFileExtension(String dataFileExtension) {
		this.dataFileExtension = dataFileExtension;
	}

	public String getSigFileExtension() {
		return sigFileExtension;
	}

	public void setSigFileExtension(String fileSigExtension) {
		this.sigFileExtension = fileSigExtension;
	}

	public int getRecType() {
		return recType;
	}

	public void setRecType(int recType) {
		this.recType = recType;
	}

	public long getMaxFileSize() {
		return maxFileSize;
	}

	public long getMaxTimeToWriteFile() {
		return maxTimeToWriteFile;
	}

	public String getRecordSeparator() {
		return recordSeparator;
	}

	public void setRecordSeparator(String recordSeparator) {
		this.recordSeparator = recordSeparator;
	}

	public boolean equals(Object other) {

		// The argument must be a non-null FileOutputManagerSettings, because it is cast and
		// dereferenced directly. Fields are compared in declaration order, and the first
		// difference returns false.
		FileOutputManagerSettings o = (FileOutputManagerSettings) other;
		if (!outputDir.equals(o.outputDir))
			return false;
		if (maxFiles != o.maxFiles)
			return false;
		if (maxFileSize != o.maxFileSize)
			return false;
		if (maxRecsInFile != o.maxRecsInFile)
			return false;
		if (maxRecsInSlice != o.maxRecsInSlice)
			return false;
		if (maxTimeToWriteFile != o.maxTimeToWriteFile)
			return false;
		// The string fields compared here must be non-null on this object, since equals is called
		// on them directly.
		if (!fileNameFormat.equals(o.fileNameFormat))
			return false;
		if (!dataFileExtension.equals(o.dataFileExtension))
			return false;
		if (!sigFileExtension.equals(o.sigFileExtension))
			return false;
		if (recType != o.recType)
			return false;
		// Null and empty separators are treated alike, so an object holding null and one holding
		// "" still compare equal.
		String recSep1 = (recordSeparator == null) ? "" : recordSeparator;
		String recSep2 = (o.recordSeparator == null) ? "" : o.recordSeparator;
		if (!recSep1.equals(recSep2))
			return false;

		return true;
	}

	public String getCharsetName() {
		return charsetName;
	}

	public void setCharsetName(String charsetName) {
		this.charsetName = charsetName;

	}
}
