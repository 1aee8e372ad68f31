package com.sydalia.api.sharedutil.utilities.fileutilimp;

import com.sydalia.api.sharedutil.utilities.ApiRTException;
import com.sydalia.api.sharedutil.utilities.Logger;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.LocalFilesUtility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.util.Arrays;

public class FileUtil {
	private static final String ASTERISK = "*";
	
	/**
	 * This instance is shared by copyFile, while copyFiles creates a new one for each file.
	 */
	private static LocalFilesUtility localFilesUtility = new LocalFilesUtility();
	
	private FileUtil() {
	}

	/**
	 * Deletes file in the path.
	 * 
	 * @param file
	 *            - the file to delete.
	 * @return - true if operation success else, returns false.
	 */
	public static boolean deleteFile(File file) {
		boolean result = true;
		if (file.exists())
			result = file.delete();

		return result;
	}

	/**
	 * Deletes file in the path.
	 * 
	 * @param filename
	 *            - the file to delete.
	 * @return - true if operation success else, returns false.
	 */
	public static boolean deleteFile(String filename) {
		return deleteFile(new File(filename));
	}

	/**
	 * Deletes the tok file and then the corresponding dat file. The dat file
	 * is deleted only if the tok file was deleted successfully.
	 * 
	 * @param file
	 *            - the tok file to delete with the corresponding dat file.
	 * @param tokExt
	 *            - the tok file extension
	 * @param datExt
	 *            - the data file extension
	 * @return <code>true</code> indicates the 2 files were deleted
	 *         successfully.<br>
	 *         <code>false</code> indicates one of the files was not deleted.
	 */
	public static boolean deleteFilePair(File file, String tokExt,
			String datExt) {

		// Removes the trailing tokExt characters by length only, so the name is assumed to end
		// with tokExt. For example, "a.tok" with tokExt ".tok" and datExt ".dat" becomes "a.dat".
		File datFile = getFileFromTok(file, tokExt, datExt);
		// The dat file is deleted only when the tok file deletion succeeds. A missing file counts
		// as deleted.
		boolean result = deleteFile(file);
		return result && deleteFile(datFile);
	}

	/***
	 * this function returns for a given tok file the file in the same
	 * directory whose name has the tok extension replaced by the given one
	 * 
	 * @param tokFile :
	 *            File object
	 * @param tokExt :
	 *            String extension of tok file (e.g. ".tok")
	 * @param dstExt :
	 *            String extension of dat file (e.g. ".out")
	 * @return java.io.file
	 */
	public static File getFileFromTok(File tokFile, String tokExt,
			String dstExt) {
		// the tok file name
		String tokFileName = tokFile.getName();

		// the name of the result file(without ".tok")
		String newFileName = tokFileName.substring(0, tokFileName.length()
				- tokExt.length())
				+ dstExt;

		return new File(tokFile.getParent(), newFileName);
	}

	/**
	 * This function check if given file Exists.
	 * 
	 * @param filePath -
	 *            the absolute path name of the file
	 * @return boolean True is the file exist otherwise false
	 */
	public static boolean isFileExists(String filePath) {
		File file = new File(filePath);

		return file.exists();

	}

	/**
	 * This function deletes all files in given directory.
	 * 
	 * @param directoryName -
	 *            the absolute path name of the directory which files should be
	 *            deleted
	 */	
	public static void emptyDirectory(String directoryName) {
		File directory = new File(directoryName);

		File[] dirFiles = directory.listFiles();

		// listFiles returns null for a missing directory, which throws NullPointerException here.
		// Subdirectories are emptied first, because delete fails on non-empty directories; delete
		// results are ignored.
		for (int i = 0; i < dirFiles.length; i++) {
			File currentFile = dirFiles[i];
			if (currentFile.isDirectory()) {				
				emptyDirectory(currentFile.getAbsolutePath());				
			}			
			currentFile.delete();
		}

	}
	
	/**
	 * This function read all lines of given file to string
	 * 
	 * @param fileAbsolutePath -
	 *            the absolute path name of the file
	 * @return String containing contents of whole file
	 */
	public static String readFileContentsToString(String fileAbsolutePath)throws Exception{
		FileReader fileReader=  new FileReader(fileAbsolutePath);
		BufferedReader buffReader = new BufferedReader(fileReader);
		StringBuffer sbf= new StringBuffer();
		String readStr;
			//read file
	    while(((readStr = buffReader.readLine()) != null) ){
	        sbf.append(readStr);
	        sbf.append("\n");
	    }
	    buffReader.close();
	    fileReader.close();
	    return sbf.toString();
	}
	
	/**
	 * This function copy all Files to directory name given
	 * @param fromDirName the directory name for source
	 * @param toDirName the directory name for destination 
	 */
	public static void copyFiles( String fromDirName, String toDirName ) throws PssInternalException{
		
		File fromDir = new File(fromDirName);
		File[] fromDirFiles = fromDir.listFiles();
		// A missing or unreadable source directory copies nothing. Subdirectories are passed to
		// copyFile like files.
		if(fromDirFiles ==null){
			return ;
		}
		for(int i = 0; i < fromDirFiles.length; i++){
			String fromFileAbsoluteName = fromDirFiles[i].getAbsolutePath();
			String fromFileName = fromDirFiles[i].getName();
			String destinationFileName = toDirName +File.separator + fromFileName;
			LocalFilesUtility fileUtil = new LocalFilesUtility();
			fileUtil.copyFile(fromFileAbsoluteName, destinationFileName);			
		}

	}
	
	/**
	 * This function write string to file
	 * @param str String to write in file
	 * @param fileAbsolutePath the absolute path to write to file
	 *
	 */

	public static void writeSingleStringFile(String str, String fileAbsolutePath) throws Exception {
		File outputFile = new File(fileAbsolutePath);
		FileOutputStream fos = new FileOutputStream(outputFile);
		// Overwrites the file, encoding it with the platform default charset.
		fos.write(str.getBytes());
		fos.close();
		
	}
	/**
	 * This function return list of files by prefix in given directory 
	 * 
	 * @param dirName -
	 *            the absolute path name of the directory which files there name
	 *            should be prefixed by 
	 *@param prefix - the string to be prefixed            
	 */
	public static File[] listFilesByNamePrefix(String dirName, String prefix){
		File dir = new File(dirName);
		
		PrefixFilenameFilter filenameFilter = new PrefixFilenameFilter(prefix);
		return dir.listFiles(filenameFilter);
		
	}

	/**
	 * This function return list of files by suffix in given directory 
	 * 
	 * @param dirName -
	 *            the absolute path name of the directory which files there name
	 *            should be suffixed by 
	 *@param suffix - the string to be suffixed            
	 */
	public static File[] listFilesByNameSuffix(String dirName, String suffix){
		File dir = new File(dirName);
		
		SuffixFilenameFilter filenameFilter = new SuffixFilenameFilter(suffix);
		return dir.listFiles(filenameFilter);
		
	}
	
	/**
	 * This function return list of files by prefix and suffix in given directory 
	 * 
	 * @param dirName -
	 *            the absolute path name of the directory which files there name
	 *            should be prefixed with prefix and suffixed with suffix 
	 *@param prefix - the string to be prefixed            
	 *@param suffix - the string to be suffixed
	 */
	public static File[] listFilesByNamePrefixSuffix(String dirName, String prefix, String suffix){
		File dir = new File(dirName);
		
		PrefixSuffixFilenameFilter filenameFilter = new PrefixSuffixFilenameFilter(prefix,suffix);
		return dir.listFiles(filenameFilter);
	}
	
	/**
	* This function returns the absolute path of the first file having the given Prefix in the given directory
	* @param dirName  the absolute path name of the directory
	* @param prefix	  the string to be prefixed
	*@return String the absolute path, or null if no file matches
	*/

	public static String getFirstFileNameByPrefix(String dirName, String prefix) {
		
		File[] files = listFilesByNamePrefix(dirName, prefix);
		
		// Throws NullPointerException if the directory does not exist, since listFiles returns
		// null. Which file counts as "first" depends on listFiles order, which is not guaranteed.
		if (files.length >0){
			return files[0].getAbsolutePath();			
		}
		
		return null;
	}
	/**
	* This function Copies File from src to dest.
	* @param fromFilename  the absolute path name of the Source File
	* @param toFilename the absolute path of the destination file
	*/
	public static void copyFile(String fromFilename, String toFilename) throws PssInternalException{
		localFilesUtility.copyFile(fromFilename, toFilename);
	}

	/**
	 * This function gets file name and returns only file name without path
	 * i.e. return c:\dir\dir\file.txt --> file.txt
	 * @param absoluteFileName
	 * @return file name without path
	 */
	
	public static String getRelativeFileName(String absoluteFileName) {
		
		// When there is no separator, lastIndexOf gives -1 and the whole string is returned. Only
		// the platform separator is recognised.
		return absoluteFileName.substring(absoluteFileName.lastIndexOf(File.separator)+1,absoluteFileName.length());
	}
	
	/**
	 * Gets a directory, and files extension, and return all files from the same directory
	 * that has the same extension provided.
	 * if the given directory doesn't exist an empty array will be returned
	 * 
	 * @param dirPath
	 * @param fileExtension - in case any extension is acceptable this param whould be '*'
	 * @return array of files with the requested extension
	 */
	public static File[] getAllDirectoryFilesByExtension(String dirPath, String fileExtension) {
		File[] resultFiles = new File[0];
		File dir = new File(dirPath);
		
		if(dir.exists()) {
			// Suffix matching lower-cases file names, so fileExtension must be given in lower
			// case.
			if(fileExtension.equals(ASTERISK)) {
				resultFiles = dir.listFiles();
			}else{
				resultFiles = listFilesByNameSuffix(dirPath, fileExtension);
			}
		}
		
		return resultFiles;
	}
	
	/**
	 * Gets a directory name
	 *          and return the total size in bytes for all directory files
	 * 
	 * 
	 * @param dirPath
	 * @return total size of directory in bytes
	 */
	public static long getDirectoryTotalSizeInBytes(String dirPath) {
		long totalDirSize;
		File dir = new File(dirPath);
		// Sums only direct children. For a subdirectory, length is not the size of its contents.
		if(dir.exists() && dir.isDirectory()){
			File[] dirFiles = dir.listFiles();
			totalDirSize =0;
			for(int i=0; i<dirFiles.length; i++) {
				totalDirSize+=dirFiles[i].length();
			}
		}
		else {
			throw new ApiRTException("Illegal directory name: "+dirPath);
		}
		return totalDirSize;
	}
	
	/**
	 * Gets a directory name
	 *          and return the files number in the directory
	 * 
	 * 
	 * @param dirPath
	 * @return number of files in directory
	 */
	public static long getDirectoryFilesNumber(String dirPath) {
		long numberOfFiles;
		File dir = new File(dirPath);
		if(dir.exists() && dir.isDirectory()){
			// Counts subdirectories as well as files.
			numberOfFiles = dir.list().length;
		}
		else {
			throw new ApiRTException("Illegal directory name: "+dirPath);
		}
		return numberOfFiles;
	}


	/**
	 * Gets a directory name and maximum files number constrain,
	 *          and return boolean to indicate if directory reaches constrain
	 * 
	 * @param dirPath
	 * @param maxFiles - >0 maximum number of files
	 * @param maxDirSize - maximum directory size in bytes
	 * @return boolean - <code>true</code> if directory is out of capacity
	 *                          <code>false</code> if directory has more capacity
	 */
	public static boolean isDirectoryReachMaxCapacity(String dirPath, long maxFiles, long maxDirSize) {
		// A limit of zero or below disables that check. The comparison is strictly greater, so
		// exactly maxFiles files is still within capacity.
		if((maxFiles>0) && (getDirectoryFilesNumber(dirPath) > maxFiles)) {
			return true;
		}
		if((maxDirSize>0) && (getDirectoryTotalSizeInBytes(dirPath) > maxDirSize)) {
			return true;
			
		}
		return false;
	}
	
	/**
	 * Gets a directory name and maximum files number constrain,
	 *          and try to make space for directory
	 * 
	 * @param dirPath
	 * @param errorFileExt
	 * @param maxFiles
	 * @param maxDirSize
	 * @return boolean - <code>true</code> if space is made in directory
	 *                          <code>false</code> if space isn't made in directory
	 */
	public static boolean handleDirectoryOutOfCapacity(String dirPath, String errorFileExt, long maxFiles, long maxDirSize) {
		Logger.warning("9070001", dirPath);
		
		//list out directory error files, these are the candidates for deletion
		File dir = new File(dirPath);
		// This throws NullPointerException when dirPath is not a readable directory.
		File[] errorFiles = dir.listFiles(new SuffixFilenameFilter(errorFileExt));
		int errorFilesNumber = errorFiles.length;
		
		//sort error files by date to delete the oldest files first
		Arrays.sort(errorFiles, new FileByTimeComparator());
		
		//delete error files one by one until necessary space is freed
		for(int fileCounter=-1; ++fileCounter<errorFilesNumber;) {
			Logger.info("9070002", errorFiles[fileCounter].getName());

			boolean deleteStatus = errorFiles[fileCounter].delete();
			
			if(!deleteStatus) {
				Logger.info("9070003", errorFiles[fileCounter].getName());
				// The first delete failure stops the loop, even though other files remain.
				return false;
			}
			
			if(!isDirectoryReachMaxCapacity(dirPath, maxFiles, maxDirSize)) {
				return true;
			}
		}
		// Also reached when there are no error files, or when deleting all of them still leaves
		// the directory over capacity.
		return false;
	}
}
