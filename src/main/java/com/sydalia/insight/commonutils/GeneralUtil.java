package com.sydalia.insight.commonutils;

import com.sydalia.insight.shared.io.ComplexFileNameFilter;
import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.communication.PortsData;
import com.sydalia.shared.util.communication.SiteConfigParms;
import com.sydalia.shared.util.files.FilesHandler;
import com.sydalia.shared.util.license.LCClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * general util methods.
 *
 */
public class GeneralUtil {
    
//-----------------------------------------------------------------------------------
//                  Static Main Methods
//-----------------------------------------------------------------------------------

    /**
     * Validates the current license.
     *
     * @param productName name of the product.
     * @param agentType type of the agent.
     * @param feature feature.
     * @param server the server.
     * @param uniqueKey the unique-key.
     * @return true if the license is valid.
     * @throws InsightException in case of a general problem.
     */
    public static boolean validLicense(String productName, String agentType,
            String feature, String server, String uniqueKey) throws InsightException {
        try {
            LCClient lcc;

            // A null server uses the LCClient constructor without one.
            if (server != null) {
                lcc = new LCClient(productName, agentType, feature, server);
            } else {
                lcc = new LCClient(productName, agentType, feature);
            }
            if (uniqueKey != null) {
                lcc.setUniqueKey(uniqueKey);
            }
            if (lcc.isValid()) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e){
            String id = productName + "-" + agentType + "-" + feature;
            // Any failure, including construction, becomes an InsightException whose id is
            // product-agent-feature.
            throw new InsightException(StringUtils.replaceParam("3010030", id), e); 
        }
    }

    /**
     * Closes stream without throwing an exception if it fails
     *
     * @param stream the stream to close.
     */
    public static void safeClose(InputStream stream) {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (Exception e) {
            // don't care
        }
    }

    /**
     * Closes stream without throwing an exception if it fails
     *
     * @param stream the stream to close.
     */
    public static void safeClose(OutputStream stream) {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (Exception e) {
            // don't care
        }
    }

    /**
     * Closes stream without throwing an exception if it fails
     *
     * @param reader the reader to close.
     */
    public static void safeClose(Reader reader) {
        try {
            if (reader != null) {
                reader.close();
            }
        } catch (Exception e) {
            // don't care
        }
    }

    /**
     * Closes stream without throwing an exception if it fails
     *
     * @param writer the writer to close.
     */
    public static void safeClose(Writer writer) {
        try {
            if (writer != null) {
                writer.close();
            }
        } catch (Exception e) {
            // don't care
        }
    }

    /**
     * Deletes a file without throwing an exception
     *
     * @param file the file to delete.
     */
    public static void safeDelete(File file) {
        try {
            if (file != null) {
                file.delete();
            }
        } catch (Exception e) {
            // don't care
        }
    }

    /**
     * Deletes a file without throwing an exception
     *
     * @param fileName the filename to delete.
     */
    public static void safeDelete(String fileName) {
        try {
            if (fileName != null) {
                new File(fileName).delete();
            }
        } catch (Exception e) {
            // don't care
        }
    }

    /**
     * Returns the amount of storage available in a file system in Kilobytes
     *
     * @return the free space in Kilobytes, or Long.MAX_VALUE if it could not be determined.
     */
    public static long getFileSystemFreeSpaceNoException() {
        try {
            return getFileSystemFreeSpaceNew();
        } catch (Exception e) {
            // do nothing!
        }
        // Long.MAX_VALUE lets callers treat an unknown amount as enough space.
        return Long.MAX_VALUE;
    }

    /**
     * Returns whether there is room in the file-system to create 'spaceRequired' bytes
     *
     * @param spaceNeeded The space needed.
     * @return true if there is enough free space, or if it could not be determined.
     */
    public static boolean isThereFreeSpace(long spaceNeeded) {
        try {
            long freeSpace = getFileSystemFreeSpaceNew();
            if (freeSpace >= spaceNeeded) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            // do nothing!
        }
        // Returning true on failure means callers go ahead when the free space cannot be
        // determined.
        return true;
    }

    /**
     * Waits until there is a minimum amount of free disk space. This is blocking, so use with care.
     *
     * @param spaceNeeded the amount of space needed.
     * @param timeToSleepBetweenChecks how many milli-seconds to sleep between checks.
     */
    public static void waitForFreeSpace(long spaceNeeded, long timeToSleepBetweenChecks) {
        try {
            // Since an unknown amount counts as free, this loop ends at once when the check fails.
            while (!isThereFreeSpace(spaceNeeded)) {
                sleep(timeToSleepBetweenChecks);
            }
        } catch (Exception e) {
            // do nothing!
        }
    }

    /**
     * Returns the amount of storage available in a file system in Kilobytes. 
     * Directly (without IN)
     * 
     * @return The free space in Kilobytes.
     * @throws InsightException -  in case of an internal error.
     */
    public static long getFileSystemFreeSpaceNew() throws InsightException {
        try {
            // Asks the IS port on the local bind address for the free space of the working
            // directory.
            FilesHandler handler = new FilesHandler(SiteConfigParms.getLocalBindAddress(),
                    new PortsData().getProductPort("IS"));
            return handler.freeSpace("."); 
        } catch (Exception e) {
            throw new InsightException(new PsiLogMsg("3010019"), e);
        }
        
    }
    /**
     * Returns the amount of storage available in a file system in Kilobytes. 
     * Via IN (if a service is running)
     * @return The free space in Kilobytes.
     * @throws InsightException -  in case of an internal error.
     */
    public static long getFileSystemFreeSpace() throws InsightException {
        String diskSpace = null; 
        try {
            PortsData pd = new PortsData();
            Document xmlInput = new Document(new Element("main"));
            ClientData data = new ClientData(xmlInput);
            ClientRequestor cr = new ClientRequestor("in-file-space", 
                    SiteConfigParms.getLocalBindAddress(),
                    pd.getProductPort("IN"));
            // Two-minute timeout for the IN service to answer.
            cr.setTimeout(120000);
            data = cr.sendAndReceive(data);
            SAXBuilder builder = new SAXBuilder();
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            Element responseElm = builder.build(data.getReturnedInputStream()).getRootElement();
            // A missing disk-space element throws a NullPointerException, which the catch below
            // wraps the same way as a missing value.
            diskSpace = responseElm.getChild("disk-space").getChildText("available");
            if (diskSpace == null) {
                throw new InsightException(new PsiLogMsg("3010019"));
            }
        } catch (Exception e) {
            throw new InsightException(new PsiLogMsg("3010019"), e);
        }
        // A value that is not a number escapes here as an unchecked NumberFormatException.
        return Long.parseLong(diskSpace);
    }

    /**
     * Sleeps.
     *
     * @param timeToSleep how long to sleep (milli-seconds)
     */
    public static void sleep(long timeToSleep) {
        try {
            Thread.sleep(timeToSleep);
        } catch (Exception e) {
            // do nothing!
        }
    }

    /**
     * Prints the rowsets results to a file.
     *
     * @param fileName Where to save the file.
     * @param xmlElement What to save to the file.
     */
    public static void saveXmlToFile(String fileName, Element xmlElement) {
        // A Document can take only an element with no parent, so the element passed in must be
        // detached.
        Document outputDoc = new Document(xmlElement);
        saveXmlToFile(fileName, outputDoc);
    }
    
    /**
     * Prints the rowsets results to a file.
     *
     * @param fileName Where to save the file.
     * @param xmlDoc The xml document to save to the file.
     */
    public static void saveXmlToFile(String fileName, Document xmlDoc) {
        try {
            File envFile = new File(fileName);
            if (envFile.exists()) {
                // Deleting first is not needed for correctness, because FileOutputStream truncates
                // anyway.
                envFile.delete();
            }
            FileOutputStream fop =  new FileOutputStream(envFile);
            
            XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat());
            // getBytes uses the platform default charset.
            fop.write(outputter.outputString(xmlDoc.getRootElement()).getBytes());
            // If the write fails, fop is not closed, and the error is only logged.
            GeneralUtil.safeClose(fop);
        } catch (Exception e) {
            PsiLog.logError("3010020", fileName, e);
        }     
    }
    
    /**
     * Returns whether an object is in array.
     *
     * @param arr the array.
     * @param obj the object.
     * @return true if the object is in the array.
     */
    public static boolean existsInArray(Object[] arr, Object obj) {
        for (int i = 0; i < arr.length; i++) {
            // The array must not hold null entries; a null obj is simply never matched.
            if (arr[i].equals(obj)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Getter.
     * @return the file separetor
     */
    public static char getFileSeparator() {
        return System.getProperties().getProperty("file.separator").charAt(0);
    }

    /**
     * Delete a set of files that match a certain file name filter
     *
     * @param path The path to search for files.
     * @param cfn The file filter to use.
     */
    public static void deleteFiles(String path, ComplexFileNameFilter cfn) {
        File file = new File(path);
        String[] fileTodelet = file.list(cfn);
        // list returns null for a path that is missing or unreadable, and that case is skipped.
        if (fileTodelet != null && fileTodelet.length > 0) {
            for (int i = 0; i < fileTodelet.length; i++) {
                GeneralUtil.safeDelete(new File(file, fileTodelet[i]));
            }
        }        
    }
    
    /**
     * Delete a set of files that match a certain file name filter
     *
     * @param path The path to search for files.
     * @param cfn The file filter to use.
     */
    public static void deleteFiles(String[] path, ComplexFileNameFilter cfn) {
        if ((path == null) || (path.length == 0)) {
            return;
        }
        for (int i = 0; i < path.length; i++) {
            deleteFiles(path[i], cfn);
        }        
    }
    
    /**
     * Delete a set of files that match a certain file name filter in
     * the sub-dir
     *
     * @param path The path to search for files.
     * @param cfn The file filter to use.
     */
    public static void deleteFilesInSubDir(String path, ComplexFileNameFilter cfn) {
        File pathFile = new File(path);
        String subDir[] = pathFile.list();
        String tmpPath = "";
        if (subDir != null) {
            for (int i = 0; i < subDir.length; i++) {
                // Only subdirectories one level down are cleared; files in path itself and deeper
                // levels are left alone.
                tmpPath = path + "/" + subDir[i];
                if (new File(tmpPath).isDirectory()) {
                    deleteFiles(tmpPath, cfn);
                }
            }
        }
    }
    
}
