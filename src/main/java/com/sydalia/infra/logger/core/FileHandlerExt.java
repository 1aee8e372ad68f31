package com.sydalia.infra.logger.core;

import com.javelin.util.logging.FileHandler;
import com.javelin.util.logging.Level;
import com.javelin.util.logging.LogRecord;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.EnhancedFile;
import com.sydalia.shared.util.locking.SafeFile;
import com.sydalia.shared.util.streams.NoClosingOutputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Extension of com.javelin.util.logging.FileHandler 
 * the handler handles concurrency - when two handlers writing to same file
 * if a file is bigger than the limit, it is renamed to a previous file, the older previous file is added to new 
 * or existing zip file and the oldest zip file entries are removed to keep the limit
 */
public class FileHandlerExt extends FileHandler
{
    /**
     * Extends FileHandler so several handlers can share one log file; past the size limit the file
     * becomes a .prev file and the older .prev is zipped under history.
     */
    private static final String ADD2ZIP_SUFFIX = ".add2zip";
    private static final String PREV_SUFIX = ".prev";
    private static final String ZIP_SUFIX = ".zip";
    private static final String HISTORY = "history";
    /**
     * SimpleDateFormat is not thread-safe; this shared instance is used only from the rotation
     * path run under the per-file lock.
     */
    private static SimpleDateFormat stDformat = new SimpleDateFormat("yyyy'_'MM'_'dd'_'HH'_'mm'_'ss'_'SSS'_'"); 
    /**
     * Shared across all handlers, so handlers writing the same absolute path lock on the same
     * SafeFile.
     */
    private static Hashtable<String,SafeFile> logFiles = new Hashtable<String,SafeFile>();
    protected File   m_historyfile = null;   // file to put the older files

	public FileHandlerExt() {}

	public FileHandlerExt(String _pattern) throws IOException {super(_pattern);}

	public FileHandlerExt(String _pattern, int _limit, int _count) throws IOException
	{
		super(_pattern, _limit, _count);
	}


	/**
	 *  main initialization : will not call super.init, we will handle file opening myself
	 */
	protected void init(String defaultFormatter, Level defaultLevel,
		String defaultPattern, int defaultLimit, int defaultCount)
	{
		try
		{
			pattern = defaultPattern;
			limit = defaultLimit;
			count = defaultCount;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}


	/**
	 * Builds the file name from the pattern, expanding %h and %t and adding the rotation index
	 * @return name of file 
	 */
	protected String allocateFileName() throws Exception
	{
		// Only the first %h or %t is expanded, and %h takes precedence if both are present.
		StringBuffer nameBuf = new StringBuffer();


		if (pattern.indexOf("%h") >= 0)
		{
			nameBuf.append(pattern.substring(0, pattern.indexOf("%h")));
			nameBuf.append(System.getProperty("user.home"));
			nameBuf.append(pattern.substring(pattern.indexOf("%h") + 2));
		}
		else
		if (pattern.indexOf("%t") >= 0)
		{
			nameBuf.append(pattern.substring(0, pattern.indexOf("%t")));
			if (File.separatorChar == '/')
			{
				nameBuf.append("/var/tmp");
			}
			else
			{
				nameBuf.append("C:/temp");
			}
			nameBuf.append(pattern.substring(pattern.indexOf("%t") + 2));
		}
		else
		{
			nameBuf.append(pattern);
		}

		// The rotation index goes before the last dot, so pattern app.log with index 2 gives
		// app2.log; without a dot it is appended.
		if (limit > 0 && count > 0)
		{
			if (pattern.lastIndexOf('.') > 0)
			{

				String string = nameBuf.toString();
				nameBuf = new StringBuffer(string.substring(0,
					string.lastIndexOf('.')));
				nameBuf.append(countIndex);
				nameBuf.append(pattern.substring(pattern.lastIndexOf('.')));
			}
			else
				nameBuf.append(countIndex);
		}

		// The index wraps back to 0 after count names, so count 3 yields indexes 0, 1, 2, 0 and so
		// on.
		if (++countIndex >= count)
		{
			countIndex = 0;
		}

		return nameBuf.toString();
	}
        /**
         * opens the given file for logging. If the file is bigger than the limit, it is renamed
         * to a previous file and the older previous file is added to a zip file with the same name, 
         * residing in "history" directory under File's dir. The entries are organized in first-in-fist-out.
         * @param myFileName file for logging.
         * @return the file.
         */
        public File newFile(String myFileName) throws Exception
        {
           if (myFileName == null)
           {
               throw new IllegalStateException("File Name is null.");
           }


            // Permissions are reset only for the first file or after a rotation created a new one.
            boolean chmodRequired = false;
           // file represents the first allocated file
            if (file == null)
            {
                file = new File(myFileName);
                // we dont have to allocate files : we are created only with one file
                if (file.getParentFile() != null)
                    m_historyfile = new File(file.getParentFile().getPath()+File.separatorChar+HISTORY);
                else
                    m_historyfile = null;
                chmodRequired = true;
            }
            else
            if (!file.getPath().equals(myFileName)){
                file = new File(myFileName);
            }
            if (file.getParentFile() != null)
            {
                if (!file.getParentFile().exists())
                {
                    file.getParentFile().mkdirs();
                    }
            }
            //if the limit is passed we create a new file and zip older entries
            if (handleFileSizeLimit()){
                chmodRequired = true;
            }
                                 
            // A failure to open the stream is ignored, so the header is still published to
            // whatever stream was set before.
            try
            {
                setOutputStream(newOutputStream(file));
            if (chmodRequired)
                    setFileMode();
            }
            catch (Exception ex)
            {
            }
            publishHead ();
            return file;
        }

        private boolean handleFileSizeLimit(){
            // A limit of 0 disables rotation.
            if (limit == 0)
              return false;
            
             // if the file is less then the allowed size, we retaining the file name
            if (file.length() < limit)
            {
                return false;
            }
            // Rotation by zipping happens only when count is 0; with a count, rotation is left to
            // the indexed names from allocateFileName.
            if (count != 0)
            {
                return false;
            }
            
            if( (m_historyfile != null) && !m_historyfile.exists())
            {
                    m_historyfile.mkdirs();
            }
                
            // handle concurrency
            synchronized(this) {
                SafeFile sf = logFiles.get(file.getAbsolutePath());
                if (sf == null)
                {
                      sf = new SafeFile(file);
                      logFiles.put(file.getAbsolutePath(), sf);
                }

                try
                {
                       sf.lock(); // lock file
                       handleFileSizeLimit(sf, limit);
                }
                catch(Exception exlock){
                    // no printout needed here
                }
                finally{
                       sf.unLock();
                    }
                }
            return true;
        }



        /**
         * Resets permissions on the file and each parent up to, but not including, the first
         * directory named logs; with no logs ancestor it walks to the root.
         */
        private void setFileMode(){
            try{
                File current = file;
                do
                {
                    EnhancedFile ef1 = new EnhancedFile(current);
                    ef1.chmodToDefault();
                    current = current.getParentFile();
                }
                while((current != null) && 
                        ! current.getName().equals("logs"));
            }
            catch(Exception e){
                }
        }


    /**
     * Order matters: the old .prev is zipped first, then the current log becomes the new .prev, so
     * at most one unzipped previous file exists.
     */
    private void handleFileSizeLimit(File logFile,long sizeLimit) throws Exception
    {
        File  parent  = logFile.getParentFile();
        File prevFile = new File(logFile.getCanonicalPath()+PREV_SUFIX);
        File prevTempFile = new File(logFile.getCanonicalPath()+ADD2ZIP_SUFFIX);
        // With no parent directory the zip sits next to the log instead of in history.
        File zipFile = 
            (parent == null)?
            new File(logFile.getCanonicalPath()+ZIP_SUFIX):
                new File(parent.getCanonicalPath() +File.separatorChar+ HISTORY +File.separatorChar+ logFile.getName() + ZIP_SUFIX);

        addPrevToZip(prevFile,prevTempFile,zipFile);

        // If the rename fails the log is deleted anyway, so its contents are lost and the caller
        // starts a fresh file.
        if (!logFile.renameTo(prevFile))
        {
            logFile.delete();
            throw new InfraException(null,"Cannot delete previous log file  " + logFile.getAbsoluteFile());
        }
    }

    /**
     * The .prev file is first renamed to a temporary name so a concurrent rotation cannot zip or
     * overwrite it twice; its entry name later drops that suffix.
     */
    private void addPrevToZip(File prevFile,File prevTempFile,File zipFile) throws InfraException
    {
        try
        {
            if (prevFile.exists())
            {
                prevTempFile.delete(); // may not exist
                if (!prevFile.renameTo(prevTempFile))
                {
                    throw new InfraException(null,"Cannot remove log file "
                                           + prevFile.getAbsolutePath()+ "  to "
                                           + prevTempFile.getAbsolutePath());
                }
                addFileToZip(prevTempFile,zipFile);
                prevTempFile.delete();
            }
        }
        catch(Throwable e)
        {
            throw new InfraException(e,"error adding log file(" + prevTempFile.getAbsolutePath() +
                                       ") to zip file(" + zipFile.getAbsolutePath() + ").");
        }
    }

    private void handleCloseOnError(ZipOutputStream out)
    {
        try
        {
         if(out != null)
            out.close();
        }
        catch (Exception e)
        {
        }
    }

    private void handleCloseOnError(FileInputStream in)
    {
        try
        {
            if(in != null)

            in.close();
        }
        catch (Exception e)
        {
        }
    }
    /**
     * Copies the content of "in" stream to "newZip" stream with "addEntry"
     * @param addEntry  the entry we want to write to the stream
     * @param newZip    the stream we are going to write to.
     * @param in        the input stream of the content.
     * @return          true if this operation succeed.
     * @throws Exception
     */
    private boolean addEntryToZip(ZipEntry addEntry,ZipOutputStream newZip , InputStream in) throws Exception
    {
        boolean added = true;
        newZip.putNextEntry(addEntry);
        byte[] buffer = new byte[4096];
        int n ;

        while( (n = in.read(buffer)) != -1 )
            newZip.write(buffer,0,n);

        newZip.closeEntry();
        in.close();

        return added;
    }
    
    /**
     * Publish a LogRecord only if it passes the {@link #isLoggable isLoggable} test.
     *
     * @param logRecord logging event to be published
     */
    @Override
    public void publish(LogRecord logRecord)
    {
        if (!isLoggable(logRecord))
            return;
        super.publish(logRecord);
    }

    /**
     * add file to a given zip file, in case of file limit is exceeded, delete
     * oldest entries to keep the limit. the zip entry names would be:
     * yyyy'_'MM'_'dd'_'HH'_'mm'_'ss'_'SSS'_' + file name
     * 

     * @param addFile
     * @param zipFile
     * @throws Exception
     */
    private void addFileToZip(File addFile,File zipFile) throws Exception
    {
        ZipOutputStream zipOutputStream = null;
        FileInputStream addFileInputStream = null;
        try
        {
            zipOutputStream = getZipOutputStream(zipFile);
            String niceName = niceDateTime() + addFile.getName();
            if (niceName.endsWith(ADD2ZIP_SUFFIX))
            {
                niceName = niceName.substring(0, niceName.length() - ADD2ZIP_SUFFIX.length());
            }
            ZipEntry entry = new ZipEntry(niceName);
            entry.setSize(addFile.length());
            entry.setTime(System.currentTimeMillis());
            addFileInputStream = new FileInputStream(addFile);
            addEntryToZip(entry,zipOutputStream,addFileInputStream);
            zipOutputStream.close();
            // getZipOutputStream may write to a .new file when the zip already exists; that file
            // then replaces the zip. For a new zip no .new exists and the rename simply does
            // nothing.
            new File(getNewZipFileName(zipFile)).renameTo(zipFile);
            zipOutputStream = null;
        }//try
        catch(FileNotFoundException fe)
        {
            handleCloseOnError(zipOutputStream);
            handleCloseOnError(addFileInputStream);
            throw fe;
        }
        catch(Exception e)
        {
            handleCloseOnError(zipOutputStream);
            handleCloseOnError(addFileInputStream);
            throw e;
        }
    }
    
    /**
     * An existing zip is first trimmed, then copied into a fresh .new stream so one more entry can
     * be appended.
     */
    private ZipOutputStream getZipOutputStream(File zipFile) throws Exception
    {
        if (!zipFile.exists())
        {
            return new ZipOutputStream(new FileOutputStream(zipFile));
        }
        else
        {
            deleteEntriesFromZipFile(zipFile);
            return getLastEntryInZip(zipFile);
        }
    }
    
    private String getNewZipFileName(File zipFile)
    {
        return zipFile.getAbsolutePath()+".new";
    }
    
    /**
     * Copies all entries from a renamed copy of the zip into a .new file and returns that stream
     * still open for appending.
     */
    private ZipOutputStream getLastEntryInZip(File zipFile) throws Exception
    {

        ZipFile oldZipFile;
        File tmpFile = getTmpFile(zipFile);
        if (!zipFile.renameTo(tmpFile))
        {
            throw new InfraException(null,"cannot rename log history file (" +
                                          zipFile.getAbsolutePath() + ") to (" + tmpFile.getAbsolutePath() + ")");
        }
        try
        {
            String newZipFileName = getNewZipFileName(zipFile);
            oldZipFile = openZipFile(tmpFile);
            ZipOutputStream newZipOutputStream = new ZipOutputStream(
                                                     new FileOutputStream(newZipFileName));

            Enumeration<? extends ZipEntry> myenum = oldZipFile.entries();
            while (myenum.hasMoreElements())
            {
                ZipEntry entry = (ZipEntry)myenum.nextElement();
                addEntryToZip(entry,newZipOutputStream,oldZipFile.getInputStream(entry));
            }
            oldZipFile.close();
            tmpFile.delete();
            return newZipOutputStream;
        }//try
        catch(ZipException ex)
        {
            System.err.println("Zip file problem:");
            ex.printStackTrace();
            tmpFile.renameTo(zipFile);
            throw ex;
        }
    }

    /**
     * Removes the oldest entries while the zip exceeds the limit, at most 10 times, and stops if
     * an entry could not be removed.
     */
    private void deleteEntriesFromZipFile(File zipFile) throws Exception
    {
        for(int tries = 0; zipFile.length() > limit && tries < 10; tries++)
        {
            if(!deleteEntryFromZipFile(zipFile))
            {
                return;
            }
        }
    }
    /**
     * delete oldest entry from given zip file
     * @param zipFile
     * @return true if the oldest entry was deleted 
     * @throws Exception
     */
    private boolean deleteEntryFromZipFile(File zipFile) throws Exception
    {
        ZipFile oldZipFile;

        File tmpFile = getTmpFile(zipFile);
        if (!zipFile.renameTo(tmpFile))
        {
            throw new InfraException(null,"cannot rename log history file (" +
                                          zipFile.getAbsolutePath() + ") to (" + tmpFile.getAbsolutePath() + ")");
        }
        try
        {
            String newZipFileName = getNewZipFileName(zipFile);
            oldZipFile = openZipFile(tmpFile);
            ZipOutputStream newZipOutputStream = new ZipOutputStream(
                                                     new FileOutputStream(newZipFileName));

            //copy old zip we prevent the first entry(older one)
            Enumeration<? extends ZipEntry> myenum = oldZipFile.entries();
            ZipEntry entry = null;
            boolean first = true;
            boolean write = false;
            boolean deleted = true;
            //always remove first. if it is last too then write first
            while(myenum.hasMoreElements())
            {
                entry = (ZipEntry)myenum.nextElement();
                if(first)
                {
                    first = false;
                    continue;
                }
                write = true;
                //copy to new Zip
                addEntryToZip(entry,newZipOutputStream,oldZipFile.getInputStream(entry));
            }
            // entry holds the only entry here, since the loop skipped it as the first one.
            if(!write && entry != null) //first is also last and deleted
            {
                //write  the last
                addEntryToZip(entry,newZipOutputStream,oldZipFile.getInputStream(entry));
                deleted = false;
            }
            oldZipFile.close();
            tmpFile.delete();
            newZipOutputStream.close();
            new File(newZipFileName).renameTo(zipFile);
            return deleted;
        }//try
        catch(Exception ex)
        {
            System.err.println("Zip file problem:");
            ex.printStackTrace();
            tmpFile.renameTo(zipFile);
            throw ex;
        }
    }
    
    private String niceDateTime()
    {
        return stDformat.format(new Date());
    }
    
    /**
     * A zip that cannot be opened is renamed with a _damaged.zip suffix so the next rotation
     * starts a new archive.
     */
    private ZipFile openZipFile(File zipFile) throws Exception
    {
        try
        {
            return new ZipFile(zipFile);
        }
        catch(Exception e)
        {
            File badZipFile = new File(zipFile.getAbsolutePath() + "_damaged.zip");
            zipFile.renameTo(badZipFile);
            throw new InfraException(e,"error opening file (" + zipFile.getAbsolutePath() + ")");
        }
    }

    
    /**
     * Appends to an existing file; if it cannot be opened but still exists, output falls back to
     * standard out through a stream that is never closed.
     */
    protected static OutputStream newOutputStream(File file) throws Exception
    {
       if (file == null)
       {
           throw new IllegalArgumentException("File does not exist.");
       }

        if (file.exists())
        {
            try
            {
                return new FileOutputStream(file.getPath(), true);
            }
            catch (FileNotFoundException ex)
            {
                file = file.getAbsoluteFile();
                if (file.exists())
                {
                    return new NoClosingOutputStream(System.out);
                }
                else
                {
                    System.out.println("\n File problem " + System.currentTimeMillis() + " /n File is:"+file.getPath());
                    return new FileOutputStream(file.getPath());
                }
            }
        }
            return new FileOutputStream(file.getPath());
        }


//******************** handling file ************************//
    private File getTmpFile(File fileSrc) throws PssInternalException
    {
        File tempFile = new File(fileSrc.getPath() + ".tmp");
        if(tempFile.exists() && !tempFile.delete())
        {
            throw new InfraException(null,"Cannot delete file " + tempFile.getAbsolutePath());
        }        
        return tempFile;
    }



   /**
   * retrieve the file name.
   * @return a file name, or throw exception
   */
    public String getFileName() throws Exception
    {
       if (fileName != null)
           return fileName;
       else
       return allocateFileName();
    }
}
