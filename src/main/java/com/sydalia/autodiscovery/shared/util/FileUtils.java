package com.sydalia.autodiscovery.shared.util;

import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.string.EnhancedString;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class FileUtils
{
	private static final int ZIP_READ_BUFFER = 2048;
	
	/**
	 * Matches any single punctuation or whitespace character.
	 */
	public static final String FILE_NAME_SPECIAL_CHARS = "[\\p{Punct}\\s]";
	
	public static String generateUniqueFileName()
	{
		long startTime = System.currentTimeMillis();
		String threadName = Thread.currentThread().getName();
		threadName = getSafeFileName(threadName);
		// The number is the millisecond within the current second, 0 to 999. For example, 1234567
		// ms gives 1234.567 - 1234 = 0.567, which becomes 567. Only the thread name and this
		// number tell two names apart.
		return "ad-tmp_" + threadName + "_" + Math.round((((double)startTime / 1000) - (startTime /1000 )) * 1000);
	}
	
	public static String getSafeFileName(String originalName)
	{
		// Each matched character becomes '_', so "pool-1 thread" becomes "pool_1_thread". A null
		// name throws.
		return originalName.replaceAll(FILE_NAME_SPECIAL_CHARS, "_");
	}
	
	/**
	 * Convert a file (read as UTF-8) to a string.
	 */
	public static String convertFileToString(String fileName) throws IOException {
		BufferedReader br = null;
		try {
			int chunkSize = 4096;

			// Reads the file as UTF-8. An error from close is swallowed so that an earlier read
			// error is the one that propagates.
			br = new BufferedReader(new InputStreamReader (new FileInputStream(fileName), "UTF-8"));

			char[] cbuf = new char[chunkSize];
			StringBuffer buff = new StringBuffer(chunkSize);

			int numOfChars = br.read(cbuf, 0, chunkSize);

			while (numOfChars > 0) {

				buff.append(cbuf, 0, numOfChars);
				
				numOfChars = br.read(cbuf, 0, chunkSize);
			}

			return buff.toString();

		}
		finally {
			if (br != null) {
				try {
					br.close();
				}
				catch (Exception e) {
					/* nothing */
				}  
			}
		}
	}
	
	public static void writeStringToFile(String resultToWrite, String fileName) throws IOException
	{
		FileWriter fw = null;
		// FileWriter uses the platform default encoding, not the UTF-8 used by
		// convertFileToString. An existing file is overwritten.
		fw = new FileWriter(fileName);
		fw.write(resultToWrite.toCharArray());
		fw.flush();
		fw.close();
	}
	
	/**
	 * Deletes depth first, because a directory can only be deleted once it is empty. Failures are
	 * ignored because File.delete only returns false. A missing path does nothing.
	 */
	public static void deleteFolder(String folderName)
	{
		File dir = new File(folderName);
		if(dir.isDirectory()) 
		{ 
			   String[] children = dir.list(); 
			   for (int i = 0; i < children.length; i++) 
			   { 
				   deleteFolder(new File(dir, children[i]).getPath()); 
			   }
		} 

		dir.delete();
	}
	
	public static void deleteFile(String fileName)
	{
		File file = new File(fileName);
		// isFile already implies exists. Directories are never deleted here.
		if (file.isFile() && file.exists()) {
			// delete file
			file.delete();
		}
		
	}
	
	
	/**
	 * Returns false when the folder already exists, as well as when creation fails.
	 */
	public static boolean createFolder(String folderName)
	{
		File dir = new File(folderName);
		//make the directories if necessary
		return dir.mkdirs();
	}
	
	/**
	 * reads a file from the jar file and returns the loaded file
	 * @param fileName the name of the file to look up, fullpath from /
	 * @param createInDir the directory in which the file is written
	 * @return the loaded file or throws IOException if file was not found.
	 */
	public static File readFileFromJar(String fileName, String createInDir) throws IOException
	{
		InputStream fileIS = null;
		File file = null;
		// The resource passes through a StringWriter as text before it is written out. An existing
		// target file is overwritten.
		fileIS = (InputStream)ResourceUtils.getResource(fileName, null);
		
		if(fileIS != null)
		{
			Writer tmpWriter = new StringWriter();
			StringUtils.readInputStreamToWriter(fileIS, tmpWriter);
			String tmpFileName = extractFileNameFromFullPath(fileName);
	
			String fullFileName = createInDir + File.separator + tmpFileName;
			file = new File(fullFileName);
			
			if(!file.exists())
				file.createNewFile(); //attempt to create the file
			
			writeStringToFile(tmpWriter.toString(), fullFileName);
		}
		
		// file stays null only when the resource was not found.
		if(file == null)
			throw new IOException("unable to load file from jar! Filename: " + fileName + " Target dir: " + createInDir);
		
		return file;
	}

	/**
	 * '/' takes precedence, and '\' is used only when there is no '/'. For example, "a/b\c" gives
	 * "a", and "/x" gives "".
	 */
	public static String getPathFromFullPath(String fullFileName)
	{
		String delim = "/";
		int lastIndexOfDelim = fullFileName.lastIndexOf(delim);
		
		String rcPath = "";
		
		if(lastIndexOfDelim < 0)
		{
			delim = "\\";
			lastIndexOfDelim = fullFileName.lastIndexOf(delim);
		}

		if(lastIndexOfDelim >= 0)
			rcPath = fullFileName.substring(0, lastIndexOfDelim);
		
	    return rcPath;
	}
	
	public static String extractFileNameFromFullPath(String fullFileName)
	{
		String[] folders;
		
		// '/' is checked first. split drops trailing empty strings, so "a/b/" gives "b", while "/"
		// gives an empty array and the index below throws.
		if(fullFileName.indexOf("/") > -1)
		{
			folders = fullFileName.split("/");
		}
		else if(fullFileName.indexOf("\\") > -1)
		{
			folders = fullFileName.split("\\\\");
		}
		else
		{
			folders = new String[]{ fullFileName };
		}
		 
		
		return folders[folders.length-1];
	}
	
	public static File[] getFilesInDirectory(String dirName)
	{
		File nfsDirectory = new File(dirName);
		File[] files = null;
		
		// Returns null when dirName is not a directory. listFiles gives no particular order.
		if(nfsDirectory.isDirectory())
			files = nfsDirectory.listFiles();
		
		return files;
	}
	
	/**
	 * Returns the part of the file name before its last separator, or an empty string if there is none.
	 */
	public static String getRelativeFolderFromFile(String fileName)
	{
		String path = "";
		// '\' takes precedence here, the opposite of getPathFromFullPath. For example, "a\b/c"
		// gives "a" here but "a\b" there.
		int index = fileName.lastIndexOf("\\");
		if(index >= 0)
		{
			//windows
			path = fileName.substring(0, index);
		}else
		{
			//unix
			index = fileName.lastIndexOf("/");
			if(index >= 0)
			{
				path = fileName.substring(0, index);
			}
		}
		return path;
	}
	
	  /**
	   * Get the canonical path for a file name. This is a path that contains no
	   * "./" or "../" sequences.
	   *
	   * @param fileName the path to convert
	   *
	   * @return the canonical path for a file name
	   *
	   * @throws IOException if the file name is invalid
	   */
	  public static String getCompactPath(String fileName) throws IOException
	  {
		  String compactPath = null;

		  String filePrefix = "";
		  String fileSeparator = null;
		  String fileSeparatorRegex = null;
		  int fileOSType = -1;

		  try {
			  // Attempt to determine if the fileName represents a DOS/Windows OS filename.
			  filePrefix = FileUtils.getFilePrefix(fileName, true);
			  // A path counts as Windows when it has a drive or UNC prefix, or when it has no
			  // prefix but contains a '\'.
			  if (!filePrefix.equals("/") && (!filePrefix.equals("") || fileName.indexOf("\\") != -1))
			  {
				  fileOSType = 2; // DOS/Windows
				  fileSeparator = "\\"; // Wrap the '\' in this String in order to provide
				  // easy (lazy) String concatenation later in the code.
				  fileSeparatorRegex = "\\\\";
				  // Normalises "C:/" to "C:\". The drive letter is already upper case from the
				  // canonical form.
				  filePrefix = StringUtils.replaceAll(filePrefix, ":/",":\\");
			  }
			  else
			  {
				  // A Unix/Linux/Posix OS filename.
				  fileOSType = 1; // Unix/Posix
				  fileSeparator = "/";
				  fileSeparatorRegex = "/";
			  }

			  // Extract the filename and prefix from the file name.
			  String fileWithoutPrefix = fileName.substring(filePrefix.length());
			  if (fileOSType == 2) { // DOS/Windows
				  fileWithoutPrefix = StringUtils.replaceAll(fileWithoutPrefix, "/", "\\");
				  // Only the part after the prefix is lower-cased, so the drive letter stays upper
				  // case.
				  fileWithoutPrefix = EnhancedString.lower(fileWithoutPrefix);
			  }

			  // Loop through all filename tokens and drop the '.' tokens as well as each
			  // '..' token together with the token before it.
			  String[] fileWithoutPrefixTokens = fileWithoutPrefix.split(fileSeparatorRegex);
			  for (int i=0; i<fileWithoutPrefixTokens.length; i++)
			  {
				  if (fileWithoutPrefixTokens[i].equals(".")) {
					  fileWithoutPrefixTokens[i] = null;
				  } else if (fileWithoutPrefixTokens[i].equals("..")) {
					  fileWithoutPrefixTokens[i] = null;
					  int previousTokenIndex = i-1;
					  // Walks back over tokens that were already dropped, down to index 0. A ".."
					  // at index 0 reads index -1, and the catch below turns that into an
					  // IOException.
					  while (fileWithoutPrefixTokens[previousTokenIndex] == null && previousTokenIndex > 0) {
						  previousTokenIndex--;
					  }
					  if (fileWithoutPrefixTokens[previousTokenIndex] == null) {
						  // A path too high in the path hierarchy, something like "C:\..\foo.bar".
						  throw new IOException("Invalid filename: " + fileName);
					  } else {
						  fileWithoutPrefixTokens[previousTokenIndex] = null;
					  }
				  }
			  }

			  // For example, "c:/a/./b/../c" gives prefix "C:\" and tokens a . b .. c, which
			  // reduce to "C:\a\c".
			  StringBuffer canonicalPathSB = new StringBuffer(filePrefix);
			  for (int i=0; i<fileWithoutPrefixTokens.length; i++)
			  {
				  if (fileWithoutPrefixTokens[i] != null)
				  {
					  canonicalPathSB.append(fileWithoutPrefixTokens[i]).append(fileSeparator);
				  }
			  }

			  // Drops the trailing separator. If every token was dropped, the last character of
			  // the prefix is cut instead, so "/." gives "".
			  compactPath= canonicalPathSB.substring(0, canonicalPathSB.length()-1);
		  } 
		  catch (Throwable t)
		  {
			  // Some kind of error, throw an IOException.
			  throw new IOException("Invalid filename: " + fileName);
		  }
		  
		  return compactPath;
	  }
	  
	  public static String getFilePrefix(String fileName, boolean getCanonicalForm)
	  {
		  String filePrefix = "";

		  // Extract a unix or windows file prefix. Prefixes are:
		  // (1) The leading '\\' of a windows UNC filename.
		  // (2) A Unix root folder character, '/'.
		  // (3) A windows drive character followed by a filepath separator, '\' or '/'.
		  // (Example: X:\)
		  if (fileName.startsWith("/")) {
			  filePrefix = "/";
		  } else if (fileName.startsWith("\\\\")) {
			  filePrefix="\\\\";
		  } else {
			  // One character, a colon, a separator and anything after it. substring(1,3) keeps
			  // the colon and the original separator.
			  String driveLetterPrefixRegex = ".:[\\\\/].*";
			  if (fileName.matches(driveLetterPrefixRegex))
			  {
				  if (getCanonicalForm)
				  {
					  // Return the file prefix with an upper case drive letter.
					  filePrefix=EnhancedString.upper(fileName.substring(0,1)) + fileName.substring(1, 3);
				  }
				  else
				  {
					  // Return the file prefix using the same drive letter case as the fileName.
					  filePrefix=fileName.substring(0, 3);
				  }
			  }
		  }

		  return filePrefix;
	  }
	  
	  public static String getPathSeperatorByOs(String osType)
	  {
		  String rcPathSeperator;
		  
		  // Every value other than UNIX, including WINDOWS and ALL, maps to '\'. A null osType
		  // throws.
		  if(osType.equals(OSConstants.UNIX))
			  rcPathSeperator = "/";
		  else
			  rcPathSeperator = "\\";
		  
		  return rcPathSeperator; 
	  }
	  
	  public static String convertPathByOsType(String osType, String path)
	  {
		  String rcPath;
		  
		  if(osType.equals(OSConstants.UNIX))
			  rcPath = StringUtils.replaceAll(path, "\\", "/");
		  else
			  rcPath = StringUtils.replaceAll(path, "/", "\\");
		  
		  return rcPath; 
	  }
	  
	  public static String getFilePrefix(String fileName)
	  {
		  String filePrefix = getFilePrefix(fileName, false);
		  
		  return filePrefix;
	  }
	  
	  public static void addFileToZip(ZipOutputStream  zipOutputStream, String fileName) throws IOException
		{
			BufferedInputStream origin = null;
			byte[] data = new byte[ZIP_READ_BUFFER];

			File f = new File( fileName );

			if(f.isDirectory())
			{
				// Directories get no entry of their own. Only the names accepted by
				// ExcludeEmptyAndLockedFilesFilter are recursed into.
				String[] files = f.list( new ExcludeEmptyAndLockedFilesFilter() );
				for(int i = 0; i < files.length; ++i)
				{
					addFileToZip( zipOutputStream,f.getPath()+File.separator +files[i] );
				}
			}
			else
			{
				try
				{
					FileInputStream fi = new FileInputStream(fileName);
					origin = new BufferedInputStream(fi, ZIP_READ_BUFFER );
					// The entry name is the path exactly as passed, so absolute paths are stored
					// as absolute entry names. putNextEntry closes the previous entry, and the
					// caller still has to close the stream.
					ZipEntry entry = new ZipEntry(fileName);
					zipOutputStream.putNextEntry(entry);
					int count;
					while((count = origin.read(data, 0, ZIP_READ_BUFFER)) != -1)
						zipOutputStream.write(data, 0, count);

				}
				finally
				{
					//make sure the ZipOutputStream is not closed here
					if(origin != null)
						origin.close();
				}
			}
		}
	  
	  /**
		 * extract the zip file into the destination directory given
		 * @param fileToExtract the zip file
		 * @param fullPathTargetDir the destination directory
		 * @throws IOException
		 */
		public static void extractZipToDirectory(File fileToExtract, String fullPathTargetDir) throws IOException
		{
			ZipFile zipFile = null;
			try
			{
		        zipFile = new ZipFile(fileToExtract);
		        Enumeration<? extends ZipEntry> entries = zipFile.entries();
		        ZipEntry entry;
		        String entryName = null;
		        String targetEntryDir = null;
		        
		        int lastIndexOfPath = -1;
		        
		        while(entries.hasMoreElements()) {
		            entry = (ZipEntry) entries.nextElement();
		            entryName = entry.getName();
		            
		            if(entry.isDirectory()) {
		                (new File(entryName)).mkdirs();
		                continue;
		            }
		            
		            // Rejects entries whose canonical path leaves the target directory. The
		            // appended separator stops target "/out" from accepting "/out2/x". Entries
		            // extracted before the rejection stay on disk.
		            if(!new File(fullPathTargetDir + File.separatorChar + entryName).getCanonicalPath()
		            		.startsWith(new File(fullPathTargetDir).getCanonicalPath() + File.separator))
		            	throw new IOException("Invalid zip entry: " + entryName);
		            
		            //create the dirs
		            lastIndexOfPath = entryName.lastIndexOf("/");
		            if(lastIndexOfPath == -1)
		            	lastIndexOfPath = entryName.lastIndexOf("\\");
		            
		            if(lastIndexOfPath > -1)
		            {
		            	targetEntryDir = entryName.substring(0, lastIndexOfPath);
		            	//make the directories if necessary
		            	(new File(fullPathTargetDir + File.separatorChar + targetEntryDir)).mkdirs();
		            }
		            	
		            
		            // copyInputStream closes both the entry stream and the file stream.
		            FileUtils.copyInputStream(zipFile.getInputStream(entry),
		               new BufferedOutputStream(new FileOutputStream(fullPathTargetDir + File.separatorChar +  entry.getName()))); 
		        }
			}
			finally
			{
				if(zipFile != null)
				{
					try
					{
						zipFile.close();
					}catch(IOException ioEx)
					{
						ADLogger.ADTLogger.log(Level.INFO,  "1006541" , new  Object[] { zipFile.getName() }, ioEx);
					}
				}
			}
		}
		
		public final static void copyInputStream(InputStream in, OutputStream out) throws IOException
		{
			byte[] buffer = new byte[1024];
			int len;

			// read returns -1 only at the end of the stream. A zero-length read keeps looping.
			while((len = in.read(buffer)) >= 0)
				out.write(buffer, 0, len);

			out.flush();
			in.close();
			out.close();
		}
}
