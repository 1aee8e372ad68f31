package com.sydalia.api.pwdataload;

import java.io.File;
import java.text.ParseException;
import java.util.TreeMap;

/**
  * Class represents summary file. this class have main role in sort filter and precess order
  * <p>
  */
public class SummaryFile implements Comparable<SummaryFile>
{
	protected Long fileSliceTime;
	protected Long fileInstanceID;
	protected Long fileTimestamp;
    protected File file;

    /**
     * Constructor method.
     * @param cFile file object, this is random file that will comply with the name foat: <instanceID>_<sliceTime>_ts<timestemp>.<sig extention>.
     * @throws ParseException declared for file name parsing errors.
     */
    SummaryFile(File cFile) throws ParseException
	{
    	file = cFile;
        analyzeFileName(cFile.getName());
	}

    /**
     * The expected name format is <instanceID>_<sliceTime>_ts<timestamp>.<ext>. For example,
     * 7_100_ts555.psok gives 7, 100 and 555.
     */
    private void analyzeFileName(String fileName) throws ParseException {

        // A name without "_" gives index -1 and throws StringIndexOutOfBoundsException. A
        // non-numeric part throws NumberFormatException, not ParseException.
        int index = fileName.indexOf("_");

        this.fileInstanceID = new Long(fileName.substring(0, index++));

        fileName = fileName.substring(index);

        index = fileName.indexOf("_");

        this.fileSliceTime = new Long(fileName.substring(0, index++));

        fileName = fileName.substring(index);

        index = fileName.indexOf(".");

        // substring(2) skips the two characters after the second "_", which are assumed to be
        // "ts". For "ts555.psok" this gives "555".
        this.fileTimestamp = new Long(fileName.substring(2, index++));

    }

    /**
     * Static <code>TreeMap</code> that return list of the Summary Files sort by <code>TreeMap</code> sorter
     * @param fileList array of files object
     * @return reference of <code>TreeMap</code> object with <code>SummaryFilesComparator</code> comparator.
     * @throws ParseException declared for file name parsing errors.
     */
	public static TreeMap<SummaryFile, SummaryFile> getSummaryFileTreeMap(File[] fileList) throws ParseException
	{
		// Files whose ID, slice and timestamp are all equal compare as 0, so only one of them is
		// kept in the map.
		TreeMap<SummaryFile, SummaryFile> summaryFileList = new TreeMap<SummaryFile, SummaryFile>(new SummaryFilesComparator());
	   	int fileListLength = fileList.length;
	   	for(int i = 0; i < fileListLength; i++)
		{
	       	SummaryFile sf = new SummaryFile(fileList[i]);
	       	summaryFileList.put(sf, sf);
		}
	   	return summaryFileList;
	}

    /**
     * Get file.
     * @return reference to the file object
     */
    public File getFile() {
        return file;
    }

    /**
     * Default compare implement.
     * @param sf2 <code>SummaryFile</code> object.
     * @return <code>Integer</code> equivalent of the difference between the file names, by this precedence: instanceID, slice time and timestamp.
     */
    public int compareTo(SummaryFile sf2)
	{
		// The order is instance ID first, then slice time, then timestamp, all numeric. So 10
		// sorts after 9, unlike plain name order.
		int compareResult = fileInstanceID.compareTo(sf2.fileInstanceID);
		if(compareResult == 0)
		{
			compareResult = fileSliceTime.compareTo(sf2.fileSliceTime);
			if(compareResult == 0)
			{
				compareResult = fileTimestamp.compareTo(sf2.fileTimestamp);
			}
		}
		return compareResult;
	}
}
