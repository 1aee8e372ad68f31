package com.sydalia.shared.util.files;

import com.sydalia.shared.util.command.Command;
import com.sydalia.shared.util.command.CommandDynamicBufferStdHandles;
import com.sydalia.shared.util.communication.CommunicationRootFolder;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.os.LocalOsDetails;
import com.sydalia.shared.util.os.LocalOsDetailsPlain;
import com.sydalia.shared.util.streams.EnhancedInputStream;
import com.sydalia.shared.util.streams.EnhancedOutputStream;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.time.EnhancedTime;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.LineNumberReader;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;

/**
 * Wraps a path string and offers file, folder and permission helpers on it. The path is kept as
 * given and never normalised, so every method works on the raw name.
 */
public class EnhancedFile
{
	public EnhancedFile(File file)
	{
		m_name = file.getPath();
	}
	
	public EnhancedFile(String name)
	{
		m_name = name;
	}
	
	/**
	 * provides a string of the given time to be used as part of a filename
	 */
	public static String getDateForFileName(long time)
	{
		//create main string
		//note that SimpleDateFormat is not thread safe
		String date = new SimpleDateFormat("yyyy.MM.dd_HH.mm.ss").format(new Date(time));		

		return date;
	}
	
	/**
	 * provides a string of the current time to be used as part of a filename
	 */
	public static String getDateForFileName()
	{
		return getDateForFileName(System.currentTimeMillis());
	}

	/**
	 * returns a random name
	 */
	public static String getRandomName(){
		
		String date = EnhancedFile.getDateForFileName();
		// A fresh unseeded Random per call, so two names made in the same second differ only by
		// this value.
		long randomValue = new Random().nextLong();  //no seed
        
		String results = date + "_" + randomValue;

		return results;										  
	}

	/**
	 * get the current folder for this process
	 */
	public static String getCurrentFolder(){
		return System.getProperty(USER_DIR);	
	}
	public static final String USER_DIR = "user.dir";

	/**
	 * get a name that is standard and acceptable to I3
	 * - change all kinds of \ or // to /
	 * - trim trailing /
	 * - add leading ./
	 *
	 * @param secure - if true, will make sure that the name is WITHIN the project
	 *                 that is, will have leading ./ (or / if absolute)
	 *                 if false, will not enforce it
	 */
	public String getStandardName(boolean secure, boolean specificOsSeparator)
	{
		return getStandardName(secure, specificOsSeparator, false);
	}

	private String m_name;

	/**
	 * Example: "a\\b//c/" with secure=true becomes "./a/b/c". A name starting with "\\\\" keeps
	 * its first slash when not secure, so "\\\\srv\\x" becomes "//srv/x" rather than "/srv/x".
	 */
	public String getStandardName(boolean secure, boolean specificOsSeparator, boolean keepFirstCharacter)
	{
		//this is an exception for reguler files
		//if you manage to find an example where it create a different behavior for \\ then "shared folder" please change the if
		if (!secure && m_name.startsWith("\\\\"))
		{
			keepFirstCharacter = true;
		}

		String name = new EnhancedString(m_name).replaceAll("\\", "/");
		
		if (keepFirstCharacter)
		{
			name = name.substring(0,1) + new EnhancedString(name.substring(1)).replaceAll("//", "/");
		}
		else
		{
			name = new EnhancedString(name).replaceAll("//", "/");
		}

		if (secure)
		{
			if (!name.startsWith("/") && !name.startsWith("."))
			{
				name = "./" + name;
			}
		}
		else
		{
			// The length check keeps a bare "./" from being cut to an empty string. Example:
			// "././a" becomes "a".
			while (name.length() > 2 && name.startsWith("./"))
			{
				name = name.substring(2);
			}
		}
		// Runs after the "//" collapse, so a root "/" is trimmed to an empty string.
		while (name.endsWith("/"))
		{
			name = name.substring(0,name.length()-1);
		}
		
		//now remove "/." from end
		if (name.length() > 2 && name.endsWith("/."))
		{
			name = name.substring(0,name.length()-2);
		}

		if (specificOsSeparator)
		{
			if (new LocalOsDetails().isWindowsMachine())
				name = new EnhancedString(name).replaceAll("/","\\");
		}
		
		return name;
	}
	
	
    public void copyToFile(String toFileName) throws PssInternalException {copyToFile(toFileName, true);}
	public void copyToFile(String toFileName, boolean createFolders) throws PssInternalException {copyToFile(toFileName, createFolders, true);}
	public void copyToFile(String toFileName, boolean createFolders, boolean keepModified) throws PssInternalException {
        if (createFolders)     //make sure we have sub folders
            new EnhancedFile(toFileName).createFoldersForFile();

        //do copy
        new LocalFilesUtility().copyFile(m_name, toFileName, keepModified);
    }

	/**
	 * Returns the last '/' or '\\' index, ignoring one trailing separator, or -1 when there is
	 * none. Example: "a/b\\c/" gives 3.
	 */
	private int getLastSlashIndex(){
		
		String name = m_name;

		//trim trailing slash
		if (name.endsWith("/") || name.endsWith("\\"))
			name = name.substring(0,name.length() - 1);

		//get last slash
		int slashIndex = name.lastIndexOf("/");		
		int backSlashIndex = name.lastIndexOf("\\");

		if (slashIndex == -1)
			return backSlashIndex;

		if (backSlashIndex == -1)
			return slashIndex;						
		
		int max = Math.max(slashIndex, backSlashIndex);
		
		return max;
	}
	
	/**
	 * Example: "dir/file.txt" gives "file.txt", and "dir/sub/" gives "sub".
	 */
	public String getFileWithoutFolder(){
		
		String returnedName = null;

		//get last slash
		int endOfPathIndex = getLastSlashIndex();		
		
		if (endOfPathIndex == -1)
			returnedName = m_name;
		else
			returnedName = m_name.substring(endOfPathIndex+1);

		//trim trailing slash
		if (returnedName.endsWith("/") || returnedName.endsWith("\\"))
			returnedName = returnedName.substring(0,returnedName.length() - 1);

		return returnedName;
	}
	
	public String getLastDirectoryName() throws PssInternalException {

		String directory = this.getDirectory();

		//for trailing slash
		return new EnhancedFile(directory).getFileWithoutFolder();
	}
	
	/**
	 * Returns null when the name has no separator. createFolders accepts that null and then does
	 * nothing.
	 */
	public String getDirectory(){

		//get last slash
		int endOfPathIndex = getLastSlashIndex();		
		
		if (endOfPathIndex == -1)
			return null;	
		else
			return m_name.substring(0,endOfPathIndex);
	}

	public String getAllData() throws PssInternalException {

		try{
			FileInputStream in = new FileInputStream(m_name);
			
			//get all data from input stream (note the closes the stream at the end)
			String result = new EnhancedInputStream(in).loadToString();
			
			return result;
		}
		catch(Exception ex){
			throw new InfraException(ex,"error loading file data (" + m_name + ")");
		}
	}
	
	/**
	 * returns the last requiredBytes bytes of the file
	 */
	public String getTail(long requiredBytes) throws PssInternalException {

		File file = new File(m_name);
		long fileBytesSize = file.length();		
		if (fileBytesSize <= requiredBytes){
			//get all data if the entire file size does not exceed required bytes size
			return getAllData();
		}else{
			//skip the extra bytes and get all data from input stream (note the closes the stream at the end)
			long skip = fileBytesSize-requiredBytes;
			FileInputStream in = getInputStream();
			try{
				// The return value of skip is not checked, so fewer bytes may be skipped than
				// asked for.
				in.skip(skip);				
			}catch (Exception ex) {
				throw new InfraException(null,"unable to skip " + skip + " bytes");
			}
			return new EnhancedInputStream(in).loadToString();
		}
	}

	public FileInputStream getInputStream() throws PssInternalException {

		FileInputStream in;
		try{
			in = new FileInputStream(m_name);
		}
		catch(Exception ex){
			throw new InfraException(ex,"error openning file (" + m_name + ")");
		}

		return in;
	}
	
	public LineNumberReader getLineNumberReader() throws PssInternalException {

		return new EnhancedInputStream(getInputStream()).getLineNumberReader();
	}

	public FileOutputStream getOuputStream(boolean append) throws PssInternalException {

		FileOutputStream out;
		try{
			out = new FileOutputStream(m_name,append);
		}
		catch(Exception ex){
			throw new InfraException(ex,"error openning file (" + m_name + ")");
		}

		return out;
	}

	public FileOutputStream getOuputStream() throws PssInternalException {

		return getOuputStream(false);
	}

	public PrintStream getUtf8PrintStream(boolean append) throws PssInternalException {
		
		FileOutputStream out = getOuputStream(append);

		EnhancedOutputStream enhancedOut = new EnhancedOutputStream(out);

		return enhancedOut.getUtf8PrintStream();
	}
	
	public void createFoldersForFile() throws PssInternalException {
		// get last folder
		String folder = getDirectory();
		createFolders(folder);
	}
	
	public void createWithData(String data) throws PssInternalException {
		
		createWithData(data, false);
	}
	
	public void createWithTimestampData() throws PssInternalException {
		createWithData(new EnhancedTime().getTimeForTextMessage());
	}
	
    /**
     * Unlike the InputStream overload, this one does not create the parent folders first.
     */
    public void createWithData(String data, boolean append) throws PssInternalException {
        new EnhancedString(data).saveToFile(m_name, append);
    }
	
	public void createWithData(InputStream in) throws PssInternalException {

		// Parent folders must exist before the FileOutputStream is opened, or the open fails.
		createFoldersForFile();
		FileOutputStream out;
		try{
			out = new FileOutputStream(m_name);
			new EnhancedInputStream(in).copyTo(out);
		}
		catch(Exception ex){
			throw new InfraException(ex,"failed copying stream to " + m_name);
		}
	}

	public boolean isXml(){
		return EnhancedString.lower(m_name).endsWith(".xml");
	}

	public void makeWritableToAll() throws PssInternalException{

		makeWritable("777");
	}

	public void makeWritableDefault() throws PssInternalException {

		makeWritable(getDefaultPermissions());
	}
	
	public void makeWritable(String permissions) throws PssInternalException {

		if (new LocalOsDetails().isUnixMachine()){

			chmod(permissions);	
		}
		else
		{			
			// On Windows the permissions string is ignored; attrib only clears the read-only and
			// hidden flags, recursively. A directory gets "\\*.*" added so the flags are cleared
			// on its contents.
			String changePermissionCommand = "attrib /S -R -H \"" + m_name ;		
			if (new File(m_name).isDirectory())	{			
				//if directory, add *.*
				changePermissionCommand += "\\*.*";		
			}

			changePermissionCommand += "\"";

			Command command = new Command(changePermissionCommand);

			command.run();
			command.waitForCompletion();				
			command.getAllResult();//just clean the buffer
		}
	}

	/**
	 * Reads the mode from the permissions file if it exists, otherwise uses "770". The file's
	 * trimmed text is passed to chmod unchecked.
	 */
	private String getDefaultPermissions() throws PssInternalException{
		
		String defaultPermitionsFile = CommunicationRootFolder.getFullPath("infra/permissions/chmod.txt");
		if (!new File(defaultPermitionsFile).exists())
			return "770";
		
		//allow to configure permission
		return new EnhancedFile(defaultPermitionsFile).getAllData().trim();
	}
	
	public void chmodToDefault() throws PssInternalException {
		
		chmod(getDefaultPermissions());
	}
	
	public void chmod(String permissions) throws PssInternalException {

		if (!new LocalOsDetails().isUnixMachine())
			return;

        // The path is quoted so that a name with spaces stays a single chmod argument.
        String commandLine = "chmod -R " + permissions + " \"" + m_name + "\"";
        
        Command command = new Command(commandLine);
        command.run();
        command.waitForCompletion();
        
		String result = command.getAllResult();

		if (result != null)
			result = result.trim();						

		// Any output at all, even a warning, is treated as a failure.
		if (result != null && result.length() > 0)//if there is something, throw exception
			throw new InfraException(null,"error returned from (" + commandLine + "): " + result);
    }
	
	/**
	 * Keyed by file name, so duplicate entries returned by listFiles collapse to one. Throws
	 * NullPointerException if the path is not a readable directory.
	 */
	public Collection<File> listFilesJreBugBypass() throws PssInternalException {

		HashMap<String,File> hash = new HashMap<String,File>();
	
		// list files in folder
		for (File file : new File(m_name).listFiles())
			hash.put(file.getName(), file);


		return hash.values();
	}
	
	public boolean exists(){
		
		return new File(m_name).exists();
	}

	public void pc2Unix() throws PssInternalException {
		
		//get all data
		String data = getAllData();
		
		//convert all \r\n to \n
		data = new EnhancedString(data).replaceAll("\r","");
		
		//write again
		createWithData(data);
	}
	
	/**
	 * create all folders of path
	 */
	public static void createFolders(String folder) throws InfraException {
		
		if (folder == null)
			return;	
		
		File file = new File(folder);

		// mkdirs returns false when the folder already exists, so existence and type are checked
		// before reporting an error.
		if (file.mkdirs())
			return;

		// check error
		if (!file.exists())
			throw new InfraException(null,"unable to create folder: " + folder + ". check diskspace & permissions");

		// folder already exists, test
		if (file.isDirectory())
			return;

		throw new InfraException(null,"unable to create folder: " + folder + " since it already exists as a file");
	}
	
	public void delete() throws PssInternalException{
		
    	File file = new File(m_name);
    	file.delete();
        if ( file.exists() ) throw new InfraException(null,"delete file " + m_name + " failed");
	}

	public String getPath(){
		
		return m_name;
	}

	/**
	 * get 8.3 segment name
	 */
	public String getEightPointThree() throws PssInternalException {

		// On other platforms the name is returned as it is.
		if (!LocalOsDetailsPlain.isWindows())
			return m_name;
		
		String name = getStandardName(false, true);
				
				
		// Parses the "Directory of" header for the short folder path, then takes the first token
		// after "<DIR>" as the short name.
		String commandLine = "dir /x \"" + name + "*.*\"";
		
		CommandDynamicBufferStdHandles command = new CommandDynamicBufferStdHandles(commandLine);
		
		command.run();
		
		String result = command.getAllResult();
		
		String prefix1 = "Directory of";
		int position = result.indexOf(prefix1);
		if (position == -1)
			throw new InfraException(null,"unable to parse result 1:\n" + result);
		
		result = result.substring(position + prefix1.length());
		
		result = result.trim();
		
		position = result.indexOf("\r");
		if (position == -1)
			throw new InfraException(null,"unable to parse result 2:\n" + result);
		
		String beginning = result.substring(0,position);
		
		String prefix2 = "<DIR>";
		position = result.indexOf(prefix2);
		if (position == -1)
			throw new InfraException(null,"unable to parse result 3:\n" + result);
		
		result = result.substring(position + prefix2.length());
		
		result = result.trim();
		
		//.,.. may return different answer (<enter>/space)
		position = Math.min(result.indexOf("\r"), result.indexOf(" "));
		if (position == -1)
			throw new InfraException(null,"unable to parse result 4:\n" + result);
		
		String end = result.substring(0,position);
		
		if (beginning.endsWith("\\"))
			return beginning + end;
		else
			return beginning + "\\" + end;		
	}
	/**
	 * compares the content of this file with the given file
	 */
	public boolean contentEquals(File f2) throws PssInternalException
	{
		File f1 = new File(m_name);

		if ( f1.exists() != f2.exists() )
			return false;

		// Two missing files count as equal.
		if ( !f1.exists() )
			return true; // is it in the spirit of the rfc?

		if ( f1.isDirectory() || f2.isDirectory() )
			return false;

		// Same path means same file, so the content is not read.
		if ( f1.equals( f2 ) )
			return true;

		// Different lengths are decided before any content is read.
		if ( f1.length() != f2.length() )
			return false;

		InputStream in1 = null, in2 = null;

		try
		{
			in1 = new java.io.BufferedInputStream( new java.io.FileInputStream( f1 ) );
			in2 = new java.io.BufferedInputStream( new java.io.FileInputStream( f2 ) );

			int expectedByte = in1.read();
			while ( expectedByte != -1 )
			{
				if ( expectedByte != in2.read() )
					return false;
				expectedByte = in1.read();
			}
			if ( in2.read() != -1 )
				return false;

			return true;
		}
		catch (Exception e)
		{
			throw new InfraException(e,"error comparing files " + f1.getAbsolutePath() + " and " + f2.getAbsolutePath());
		}
		finally
		{
			if ( null != in1 )
				try { in1.close(); } catch ( Exception e ) {}
			if ( null != in2 )
				try { in2.close(); } catch ( Exception e ) {}
		}
	}
}
