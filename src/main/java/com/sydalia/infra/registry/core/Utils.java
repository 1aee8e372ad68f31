package com.sydalia.infra.registry.core;

import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.infra.registry.sync.IndicationFile;
import com.sydalia.infra.registry.sync.RegistryProxySpecificFiles;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.EnhancedFile;
import com.sydalia.shared.util.files.LocalFilesUtility;
import com.sydalia.shared.util.locking.LockingEngine;
import com.sydalia.shared.util.locking.SafeFile;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.xml.XmlBuilder;
import com.sydalia.shared.util.xml.XmlPrinter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * Utility functions for the registry component.
 * 
 */
public class Utils 
{
  
	/*
	 * The registry logger
	 */
	static Logger logger = RegistryLogger.getLogger();
	
	/**
	 * Constants
	 */
	public static final String INDICATION_EXTENSION = ".status";	
	public static final String REGISTRY_FILE_ATTRIBUTE = "registry-file";
	
	
    /**
     * Recursive function for discovering the XML registry file.
     * The last xml name is the result of this function .
     * 
     * @param rootNode     the XML element that represents the current node.
     * @param elementList  the names of the elements along the path .
     * @param i            the index of the next element name in the list .
     * @return poniter to the result .
     */
    public static Element getRegistryXMLFile( Element  rootNode , Object[] elementList,int i)
    {
        //
        // used to store the element of the file path.
        //
        Element childElement=null;
      
        int length=elementList.length;
       
        // Matching the last name in the list ends the search wherever it occurs, even before index
        // i reaches the end.
        if (rootNode.getName().equals(elementList[length-1]))
            return rootNode;
        
        // if there are children left
        if (!rootNode.getChildren().isEmpty())
        {
            // If a non-leaf node lacks the next named child, the search fails with null. A leaf,
            // on the other hand, returns itself.
            if((childElement=rootNode.getChild((String)elementList[i]))	==null)
            {
	            rootNode=null;
            	return null;
            }

            rootNode=getRegistryXMLFile(childElement, elementList,i+1);
        }
        // if we have reached the end
        else 
        {
        	// if we are not at the last element
        	if ( i!= (length-1) )
        		return rootNode;
        	else
        	{
	        	// we are at the last child, and everything is ok
                if (rootNode.getText() != null) 
                {
                    return rootNode;
                }
        	}
        }
        return rootNode;
    }
    
	
	/**
	 * parses XML file and returns its root element
	 */
	public static Element parseFile(String fileName, RegistryRequest request) throws PssInternalException
	{
		return parseFile(changeToSpecificPath(fileName, request)); 
	}	
	
	
	public static String changeToSpecificPath(String fileName, RegistryRequest request) throws PssInternalException
	{
		// Proxy id 0, or a null request, leaves the path unchanged.
		if (request != null && request.getProxyId() != 0)
			return changeToSpecificPath(fileName, request.getProxyId());
		else
			return fileName;
	}
	
	public static String changeToSpecificPath(String fileName, int porxyId) throws PssInternalException
	{
		// check if we are in main/registry_proxies/... path for this file
		if (MainThread.isMainThread() && !fileName.startsWith("/main/registry_proxies/proxy"))
		{
			if (RegistryProxySpecificFiles.isSpecificRegistry(fileName))
			{
				if (porxyId != 0)
				{
					String replaceRegistry = "/main/registry_proxies/proxy" + Integer.toString(porxyId);
					//
					// We have two situations:
					// first situation is when we started from a regular path in C:\PFA, and now we are on a registry.xml path
					// in other words, removing the C:\PFA part, the path looks as follows:
					// registry\main\....
					// and the replace will make it look like this
					// main\registry_proxies\proxyN\main.....
				
					// second situation is when we started from a regular path, and now we are on a library etc path
					// it looks like this:
					// main\libraries\....
					// and we want to turn it to look like this:
					// main\registry_proxies\proxyN\MAIN\libraries
				
					// we need to prepend the path with "/" so that indexOf function will find it if it is in the beginning 
					fileName = new EnhancedString("/"+fileName).replaceAll("\\", "/");
					// we want to discover the index of where this path is located
					int registryIndex = fileName.indexOf("/registry/");
				
					// Only the first "/registry/" is redirected, e.g. "x/registry/main/a" becomes
					// "/x/main/registry_proxies/proxy3/registry/main/a" for proxy 3. The leading
					// "/" added above lets a match at the very start be found too.
					if (registryIndex != -1)
					{
						// we split the path to two. The first one ends with "registry"
						String startRegistryPath = fileName.substring(0, registryIndex);
						
						// The second path starts from "/main". We concatanate to the first path, the second and get the requested path.
						String endRegistryPath = fileName.substring(registryIndex);
						
						// In case there are more than one 'registry' dir in the path, apply the proxy dir only
						// to the first one.
						fileName = startRegistryPath.concat(replaceRegistry).concat(endRegistryPath);
					}
				}
			}
		}
        
        return fileName;
	}
	
	
	/**
	 * parses XML file and returns its root element
	 */
	public static Element parseFile(String fileName) throws PssInternalException
	{
		return parseFile(LockingEngine.get(fileName));
	}

	private static String getRegistryFilePath(File file) {
		// Strips the working directory prefix. new File(".") ends in ".", hence the -1, which
		// keeps the leading separator.
		return file.getAbsolutePath().substring(new File(".").getAbsolutePath().length()-1);
	}

	/**
	 * parses XML file and returns its root element
	 */
	public static Element parseFile(SafeFile file) throws PssInternalException
	{
		try
		{
	        Document doc=null;
	        Element rootNode = null;
	        doc=readFile(file);

	        rootNode = doc.getRootElement();
	        // Each parsed root records which file it came from, so it can be traced back when
	        // written.
	        rootNode.setAttribute(REGISTRY_FILE_ATTRIBUTE,getRegistryFilePath(file));
            return rootNode;
                        
        }
        catch (FileNotFoundException e)
        {
        	logger.log(Level.WARNING,"1000324",null,new Object[]{file.getAbsolutePath()},e);
            throw new InfraException(null,"Error in parseFile: file not found !");
        }
        catch (IOException e1)
        {
        	logger.log(Level.WARNING,"1000325",null,new Object[]{file.getAbsolutePath()},e1);
            // Any IOException other than FileNotFoundException lands here, not only a failed
            // close.
            throw new InfraException(null,"Error in parseFile: Failed to close file input stream !");
        }
        catch (JDOMException e2)
        {
        	logger.log(Level.WARNING,"1000326",null,new Object[]{file.getAbsolutePath()},e2);
            throw new InfraException(null,"Error in parseFile: Parser Failed to build file  !");
        }
        catch (Exception e3)
        {
        	logger.log(Level.WARNING,"1000324",null,new Object[]{file.getAbsolutePath()},e3);
            throw new InfraException(null,"Error in parseFile");
        }
	}
	
	public static void addElement(String fullfileName,String elementName,RegistryRequest registryReq) throws Exception
	{
	    Element  rootNode   	= null;
	    Document doc			= null;
		SafeFile sf=LockingEngine.get(fullfileName);
	    try {
	        doc=readFile(sf);
	        if (doc!=null) {
		        rootNode = doc.getRootElement();
		        rootNode.addContent(elementName);
		        // put data inside file.
		        writeFile(sf, rootNode, false);
	        }
	     } 
    catch (FileNotFoundException e)
        {
        	logger.log(Level.WARNING,"1000324",null,new Object[]{sf.getAbsolutePath()},e);
            throw new InfraException(null,"Error in parseFile: file not found .");
        }
	}
    
    /**
     * Build root Node .
     * 
     * @param fileName the full file path .
     * @param  rootNodeName   the name of the root element .
     */
    public static boolean buildRootNode(String  fileName,String rootNodeName)
    {
        Document   document = null;
        Element    rootNode = null;

        try {
            document = new XmlBuilder(fileName).getDocument();
            rootNode = new Element(rootNodeName);
            document.setRootElement(rootNode);
            writeFile(LockingEngine.get(fileName), rootNode, false);
           return(true);
        }
        catch (Exception e3) {
           e3.printStackTrace();
            return(false);
        }
    }    
    
     /**
      * routine to copy a file from src to dest
      */
     public static void fileCopy(String source_name, String dest_name) throws IOException {
         File source_file =      new File(source_name);
         File destination_file = new File(dest_name);
         FileInputStream source = null;
         FileOutputStream destination = null;
         byte[] buffer;
         int bytes_read;

         try {
	         if (!source_file.exists() || !source_file.isFile())
	        	throw new IOException("FileCopy: " + "no such registry - source file: "
                        + source_name);
	         if (!source_file.canRead())
	             throw new IOException("FileCopy: " + "registry - source file is unreadable: "
	                     + source_name);
	         if (destination_file.exists()) {
	             if (destination_file.isFile()) {
	                 // An existing destination file is overwritten without asking.
	                 BufferedReader in =
	                     new BufferedReader(new InputStreamReader(System.in));
	                 
	             }
	             else
	                 throw new IOException("FileCopy: "
	                         + "destination is not a file: " + dest_name);
	             if (!destination_file.canWrite())
	                 throw new IOException("FileCopy: "
	                         + "destination file is unwriteable: " + dest_name);
	         }
	         else {
	             File parentdir = parent(destination_file);
	             if (!parentdir.exists())
	                 throw new IOException("FileCopy: "
	                         + "destination directory doesn't exist: " + dest_name);
	             if (!parentdir.canWrite())
	                 throw new IOException("FileCopy: "
	                         + "destination directory is unwriteable: " + dest_name);
	         }

             source = new FileInputStream(source_file);
             destination = new FileOutputStream(destination_file);

             buffer = new byte[1024];
             // read returns -1 at end of stream. Any other count, including a partial buffer, is
             // copied as-is.
             while (true) {
                 bytes_read = source.read(buffer);
                 if (bytes_read == -1) break;
                 destination.write(buffer, 0, bytes_read);
             }
         }
         finally {
             // Close failures are swallowed so that a close error does not hide the exception from
             // the copy itself.
             if (source != null)
                 try {
                     source.close();
                 } catch (IOException e) {
                 }
             if (destination != null)
                 try {
                     destination.close();
                 } catch (IOException e) {
                 }
         }
     }

     // Get a File object representing the parent directory of a file
     private static File parent(File f) {
         String dirname = f.getParent();
         if (dirname == null) {
             if (f.isAbsolute())
                 return new File(File.separator);
             else
                 return new File(EnhancedFile.getCurrentFolder());
         }
         return new File(dirname);
     }
    
    public static boolean  directoryDeleter(File Dir) throws PssInternalException
    {   
    	File [] ChildrenFileList =Dir.listFiles();
      	// listFiles returns null for a plain file or an unreadable directory. Both end at this
      	// leaf step.
      	if (ChildrenFileList==null)
      	{
      		try {
	             if (Dir.isFile())
				{
	             	String Filename=Dir.getAbsolutePath();
					return deleteFile(LockingEngine.get(Filename));
				}
	            if ( !Dir.delete() )
	            {
		    		logger.log(Level.WARNING,"1000327",null,new Object[]{Dir.getAbsolutePath()});
		            throw new InfraException(null,"Cannot delete directory/file . Path is "+Dir.getAbsolutePath());
	            }
		    }
		    catch(Exception e)
		    {
	    		logger.log(Level.WARNING,"1000327",null,new Object[]{Dir.getAbsolutePath()},e);
		        return false;
		    }
		    Dir = null;
		    return true;
      	}
        int i=0;	
        int numOfChildren= ChildrenFileList.length;
        if (numOfChildren != 0)
        {
        	for(i=0; i < numOfChildren ; i++)
        	{
        		try {
	             	// Only an InfraException from a child stops the deletion. A false return from
	             	// a child is ignored and deletion goes on.
	             	directoryDeleter(ChildrenFileList[i]);
	        	}
	        	catch(InfraException e)
	        	{
	        		return false;
	        	}
        	}
        }
        if (Dir.isFile())
        {
            String Filename=Dir.getAbsolutePath();
            try
            {
            	logger.fine("Deleting file "+Filename);
                return deleteFile(LockingEngine.get(Filename));
            }
            catch(Exception e)
            {
            	logger.fine("Failed to deleting file "+Filename);
                return false;
            }

        }
        else
        {
         	// Deletion is tried up to three times before it gives up with an exception.
         	int tries=3;
        	while (Dir.exists()) {
        		
        		if (tries==0) {
		            logger.fine("Failed to deleting directory  "+Dir.getAbsolutePath());
	            	throw new InfraException(null,"cannot delete folder "+Dir.getAbsolutePath());        	
        		}
        		Dir.delete();
        		tries--;
        	}
            return true ;
        }
    }
   
    
   
    public static void writeFile(SafeFile file, Element rootElement, boolean emptyOutputer) throws Exception
    {
        // check if we are the main thread
    	boolean handleIndication = MainThread.isMainThread();
    	writeFile(file, rootElement, emptyOutputer, handleIndication);
    }
    
    public static void writeFile(SafeFile file, Element rootElement, boolean emptyOutputer, boolean addIndicationFile) throws Exception
    {
        String fileName=file.getPath();
        synchronized(file) 
        {
            file.lock();
            try {
				new EnhancedFile(fileName).createFoldersForFile();
				// The indication file is saved both before and after the write, so other readers
				// see a change marker around the update.
				if ( addIndicationFile ) {
					addIndication(fileName);
				}
            	// Writes to a ".tmp" sibling and then moves it over, so the final file is never
            	// left half written.
            	writeFileUsingTemp(rootElement, file);
            	if ( addIndicationFile ) {
            		addIndication(fileName);
            	}
            }
            catch (Exception ex)
            {
            	throw ex;
            }
            finally 
			{
			    file.unLock();
            }
        }
    }
    
    private static void writeFileUsingTemp(Element rootElement, SafeFile finalFile) throws Exception {
        
    	File tempFile = new File(finalFile.getAbsolutePath() + ".tmp");
        new XmlPrinter(rootElement).print(tempFile);
        new LocalFilesUtility().moveFile(tempFile.getAbsolutePath(), finalFile.getAbsolutePath());
        
    }

	public static void addIndication(String fileName) throws PssInternalException {
		new IndicationFile(fileName + INDICATION_EXTENSION, false).save();
	}
    
    protected static boolean deleteFile(SafeFile file) throws Exception
    {
        boolean delete = false;
        synchronized(file) 
        {
            // Uses the same monitor and file lock as readFile and writeFile, so a delete cannot
            // overlap a read or write of the same file within the process.
            file.lock();
            try {
                delete = file.delete();
            }
            catch (Exception ex)
            {
            	throw ex;
            }
            finally 
			{
			    file.unLock();
            }
        }
        return delete;
    }
        
    protected static Document readFile(SafeFile file) throws Exception
    {
        Document document = null;
        synchronized(file)
        {
            file.lock();
            try {
                document = new XmlBuilder(file).getDocument();
            }
            catch (Exception ex)
            {
            	throw ex;
            }
            finally 
			{
			    file.unLock();
            }
        }        
        return document;
    }

    public static void deleteDirContent(File Dir) throws PssInternalException
    {
       File [] files2Delete = null;
        int i = 0;
        files2Delete = Dir.listFiles();
        // listFiles returns null if Dir is not a readable directory, and this line then throws a
        // NullPointerException. Only direct children are deleted, and a non-empty subdirectory
        // fails the delete.
        int numOfFiles2Delete = files2Delete.length;
        for(i = 0; i < numOfFiles2Delete ; i++)
        {
            if(!files2Delete[i].delete())
            {
                throw (new InfraException(null,"Recovery Error: fail to delete old registry temporary file !!"));
            }
        }
    }



}
