/*
 * Serves a registry delete request by mapping its slash-separated path onto the registry root
 * folder and walking it one segment at a time until it reaches a directory, a .xml file, or an
 * element path inside such a file. A final directory is removed by Utils.directoryDeleter. A final
 * file is removed by deleteFile under its SafeFile lock. An inner element path is cut out of the
 * parsed JDOM tree by deleteRegistryXMLFile, and the tree is then written back. execute is the
 * entry point and turns any PssInternalException raised on the way into an error Element instead
 * of throwing it.
 */
package com.sydalia.infra.registry.core;

import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.infra.registry.sync.RegistryProxySpecificFiles;
import com.sydalia.shared.util.communication.CommunicationRootFolder;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.locking.LockingEngine;
import com.sydalia.shared.util.locking.SafeFile;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.registry.RegistryUtils;
import com.sydalia.shared.util.registry.ReqParameters;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.LinkedList;
import java.util.StringTokenizer;

import org.jdom.Element;

/**
 * The RegistryDelete is a concrete class which implements FileSystem
 * interface. RegistryDelete's methods are responsible for doing Delete request
 * from registry.
 * 
 * 
 */

public final class RegistryDelete extends RegistryFileSystem {

    /**
     * The request is kept in m_registryReq by the superclass; doDeleteLogic later overwrites its
     * path with the normalized form, so the request object is changed by executing it.
     */
    public RegistryDelete(RegistryRequest regReq) {
        super(regReq);
    }

    private static Logger m_logger = RegistryLogger.getLogger();

    /**
     * Private deleteFile method gets file path in registry from doDeleteLogic
     * and performs delete file operation.
     */

    private synchronized boolean deleteFile(String fileName) {
        try {
            // LockingEngine supplies the SafeFile for this path; synchronizing on it and holding
            // its lock keeps other users of the same SafeFile out while the indications and the
            // delete run.
            SafeFile fileToBeDeleted = LockingEngine
                    .get(fileName);
            synchronized (fileToBeDeleted) {
                fileToBeDeleted.lock();
                try {
                    // addIndication is called once before the delete and a second time only when
                    // the delete returns true.
                    Utils.addIndication(fileName);
                    if (fileToBeDeleted.delete()) {
                        Utils.addIndication(fileName);
                        return true;
                    }
                } finally {
                    // Unlocking in finally releases the lock on the successful return and on any
                    // exception alike.
                    fileToBeDeleted.unLock();
                }
            }
        } catch (PssInternalException se) {
            // A PssInternalException from the lookup or locking is logged and reported as a failed
            // delete, which makes doDeleteLogic throw error 11154.
            m_logger.log(Level.WARNING, "1000322", null,
                    new Object[] { fileName }, se);
            return false;
        }
        // Reached only when SafeFile.delete returned false.
        m_logger.fine("Failed to delete file :" + fileName);
        return false;
    }

    /**
     * Errors from doDeleteLogic never leave this method as exceptions; the caller gets an error
     * Element built from the exception's number and parameters.
     */
    public synchronized Element execute() throws PssInternalException {
        try {
            return doDeleteLogic();
        } catch (PssInternalException e) {
            return ReqParameters.getErrorElement(e, m_logger);
        }
    }

    /**
     * Private doDeleteLogic method performs all the necessary checks for ant
     * type of Delete request.
     * 
     * @return SUCCEEDED message or the appropriate error number
     * @throws PssInternalException
     * 
     */
    private Element doDeleteLogic() throws PssInternalException {

        // local var's//
        String currentToken = null;
        String currentElement = null;
        String fileToBeDeleted = null;
        String result = null;
        LinkedList<String> elementList = new LinkedList<String>();
        Element rootNode = null;

        // this path is the client path after it was converted to valid path in
        // the client
        if (m_registryReq.getPath().equals("")) {
            // Only the exact empty string is rejected here; any other path goes on to conversion
            // and tokenizing.
            m_logger
                    .fine("Error in getting from registry: Path value is null !!");
            throw new InfraException(
                    11166,
                    "Failed to delete from registry . the path parameter value is empty.");
        }

        // Backslashes are turned into slashes before conversion so that both separators end up as
        // the "/" delimiter used by the tokenizer below.
        m_registryReq.setPath(m_registryReq.getPath().replace('\\', '/'));

        // start to handle the path
        m_registryReq.setPath(RegistryUtils.convertToValidRegistryPath(
                    m_registryReq.getPath()));

        try {
            // The early success return needs all three conditions: not the main thread, running in
            // the main JVM, and a path that is not a specific registry. If any check throws, the
            // warning is logged and the delete goes ahead normally.
            if (!MainThread.isMainThread() && // No need to delete from OTHER JVM if
                    // it is not a specific registry member
                    (MainThread.isMainJvm())
                    && (!RegistryProxySpecificFiles
                            .isSpecificRegistry(m_registryReq.getPath())))
                return ReqParameters
                        .getSucceededElement("No need to delete the delete was done in the main!");
        } catch (PssInternalException e) {
            // This could be the wrong JVM
            // The correct Client JVM should continue
            m_logger.warning(e);
        }

        // this tokenizer represents the given path after it was converted to
        // valid path in the client.
        StringTokenizer strToken = new StringTokenizer(
                m_registryReq.getPath(), "/",
                false);
        // Add the registry root...
        String currentPath = CommunicationRootFolder
                .getFullPath(ReqParameters.REGISTRY_ROOT_PATH);
        // this while will build the path (->currentPath ) each iteration of the
        // loop.
        while (strToken.hasMoreTokens()) {
            // Each segment is appended to the registry root path. Example: path "a/b/c" where a is
            // a directory and a/b.xml exists gives root+"a/" after the first pass, then finds
            // root+"a/b.xml" with "c" still left, so "c" becomes the element to remove. A path
            // with no segments skips the loop and reaches the final success return.
            currentToken = strToken.nextToken();
            currentPath = currentPath.concat(currentToken);

            // if the current path is directory, we'll try to delete the
            // directory from registry
            if (isDir(currentPath) && (strToken.hasMoreElements())) {
                // A separator is added only when another segment follows a directory, so the next
                // pass can test both root+"a/b" as a directory and root+"a/b.xml" as a file.
                currentPath = currentPath.concat("/");
                continue;
            } else if (isDir(currentPath) && (!strToken.hasMoreElements())) {
                m_logger.fine("Start to delete directory from registry.....");
                // using delete option
                File dirToBeDeleted = LockingEngine
                        .get(currentPath);
                // A directory that cannot be written is refused with error 11177 before any
                // deletion is attempted.
                if (!dirToBeDeleted.canWrite()) {
                    m_logger.fine("Can't access directory " + currentPath
                            + "!!(directory is read only)");
                    InfraException exception = new InfraException(
                            null,
                            "Failed to delete directory from registry ! the directory has read only privilages.");
                    exception.setErrorNumber(11177);
                    exception.setParameter("path", currentPath);
                    throw exception;
                }
                try {
                    // A failure inside directoryDeleter is logged as severe and rethrown as the
                    // same 11177 error, now carrying the cause and log data.
                    Utils.directoryDeleter(dirToBeDeleted);
                    dirToBeDeleted = null;
                    return ReqParameters
                            .getSucceededElement("Succeed to delete directory from registry !");
                } catch (InfraException e) {
                    m_logger.log(Level.SEVERE, "1000328", null,
                            new Object[] { currentPath }, e);
                    InfraException exception = new InfraException(
                            e,
                            "Failed to delete directory from registry ! the directory has read only privilages.");
                    exception.setErrorNumber(11177);
                    exception.setParameter("path", currentPath);
                    exception.setLogData("1000328",
                            new Object[] { currentPath });
                    throw exception;
                }
            }

            // if the current path is an exists file.
            else if (isFile(currentPath.concat(".xml"))
                    && (!strToken.hasMoreElements())) {
                m_logger.fine("Deleting  file from registry... ");
                fileToBeDeleted = currentPath.concat(".xml");
                // A false result from deleteFile, including the case where its lookup threw,
                // becomes error 11154 with the path without the .xml suffix as parameter.
                if (!deleteFile(fileToBeDeleted)) {
                    m_logger.fine("Error in delete registry file  :"
                            + fileToBeDeleted
                            + ":delete registry file failed !! ");
                    InfraException exception = new InfraException(
                            null,
                            "Failed to delete registry file :"
                                    + fileToBeDeleted + " !");
                    exception.setErrorNumber(11154);
                    exception.setParameter("path", currentPath);
                    throw exception;
                } else
                    return ReqParameters
                            .getSucceededElement("delete registry file "
                                    + fileToBeDeleted + " succeeded !!");
            } else if (isFile(currentPath.concat(".xml"))
                    && strToken.hasMoreElements()) {
                m_logger.fine("Starting to delete from file... \n");
                // continue into file looking for parameter in order to delete
                // it.
                while (strToken.hasMoreTokens()) {
                    // Every remaining segment is taken as an element name inside the file, which
                    // drains the tokenizer, so the outer loop ends after this branch.
                    currentElement = strToken.nextToken();
                    elementList.add(currentElement);
                }
                try {
                    // A parse failure becomes 11176, and a null root becomes 11181.
                    rootNode = Utils.parseFile(currentPath.concat(".xml"));
                } catch (InfraException e) {
                    m_logger.log(Level.FINE,
                            "-1",
                            "Failed to delete registry file :"
                                    + currentPath.concat(".xml"), null, e);
                    InfraException exception = new InfraException(
                            e,
                            "Failed to delete registry file :"
                                    + currentPath.concat(".xml") + "!");
                    exception.setErrorNumber(11176);
                    exception.setParameter("path", currentPath);
                    throw exception;
                }
                if (rootNode == null) {
                    m_logger.fine("Delete registry data from file failed ! path : "
                            + currentPath
                            + ". file doesn't exists !!");
                    InfraException exception = new InfraException(
                            null,
                            "Delete registry data from file failed ! path : "
                                    + currentPath
                                    + ". file doesn't exists !!");
                    exception.setErrorNumber(11181);
                    exception.setParameter("path", currentPath);
                    throw exception;
                }
                // The names are searched below the file's root element, starting with a direct
                // child of the root, so the root's own name is not part of the list.
                result = deleteRegistryXMLFile(rootNode,
                        elementList.toArray(), 0);

                // The result is "0" on success or an error number in text form; for example
                // "11183" becomes error number 11183 through Integer.valueOf.
                if (!("0").equals(result)) {

                    InfraException exception = new InfraException(
                            null,
                            "no data exit");
                    exception.setErrorNumber(Integer.valueOf(result));
                    exception.setParameter("path", currentPath);
                    throw exception;
                }

                try {
                    // The changed tree is written back to the same .xml file; this branch does not
                    // return, so the drained loop exits and the final success Element is returned.
                    Utils.writeFile(LockingEngine.get(currentPath
                            .concat(".xml")), rootNode, false);
                } catch (FileNotFoundException e) {
                    // A FileNotFoundException while writing is logged and answered with a plain
                    // success Element.
                    m_logger.log(Level.FINE, "-1",
                            "file not found .Path:"
                                    + currentPath.concat(".xml"), null, e);
                    return ReqParameters.getSucceededElement();
                } catch (Exception e) {
                    // Any other write failure is reported as 11154.
                    m_logger.log(Level.FINE,
                            "-1",
                            "Failed to delete registry file :"
                                    + currentPath.concat(".xml"), null, e);
                    InfraException exception = new InfraException(
                            e,
                            "Registry file :" + currentPath.concat(".xml")
                                    + "not found !");
                    exception.setErrorNumber(11154);
                    exception.setParameter("path", currentPath);
                    throw exception;
                }
            }

            else {
                // A segment that is neither a directory nor an existing .xml file ends the request
                // with 11181, even when further segments follow it.
                m_logger.log(Level.FINE, "1000328", null,
                        new Object[] { currentPath.concat(".xml") });
                InfraException exception = new InfraException(
                        null,
                        "Failed to delete registry file :"
                                + currentPath.concat(".xml")
                                + " , file doesn't exists!");
                exception.setErrorNumber(11181);
                exception.setParameter("path", currentPath);
                throw exception;
            }
        }

        // in case the path given was only "/".
        return ReqParameters.getSucceededElement();
    }

    /**
     * DeleteRegistryXMLFile : the method gets from doDeleteLogic method the
     * xmlFile's rootNode , the elementList Array 
     * contains the Paramaters to be delete, and the first index in the Array.
     * The method is looking in the file (recursive) for the parameters and
     * after it found the parameter delete it from file .
     */
    public String deleteRegistryXMLFile(Element rootNode,
            Object[] elementList, int i) {
        Element childElement = null;
        Element parentElement = null;

        int length = elementList.length;

        //      
        // The found the element - delete it from the xml file
        //      
        if (i == length && rootNode.getName().equals(elementList[length - 1])) {
            // Here i has passed the last index, so rootNode is the element reached by the final
            // getChild lookup and is removed from its parent. Example: list [a, b] walks root,
            // then a (i=1), then b (i=2 equals the length), and b is detached from a.
            parentElement = (Element) rootNode.getParent();
            parentElement.getContent().remove(rootNode);
            return "0";
        }

        // still not found the element
        // get the next child
        if (!rootNode.getChildren().isEmpty()) {
            // getChild finds a direct child by exact name; if none matches at this level, the
            // error code 11183 is returned as text.
            if ((childElement = rootNode.getChild((String) elementList[i])) == null) {
                //      
                // The requested element is not found
                //      
                return String.valueOf(11183);
            } else
                deleteRegistryXMLFile(childElement, elementList, i + 1);
        } else
            return "0";

        return "0";
    }

    @Override
    public synchronized boolean isFile(String fileName) {
        try {
            // Any exception from the lookup is answered with true, so doDeleteLogic then treats
            // the path as an existing file.
            return isFile(LockingEngine.get(fileName));
        } catch (Exception e) {
            return true;
        }
    }

    @Override
    public synchronized boolean isDir(String dirName) {
        try {
            // Any exception from the lookup is answered with false, so doDeleteLogic goes on to
            // its file checks.
            return isDir(LockingEngine.get(dirName));
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean isValid(String value, boolean isElementName) {
        // Every value and element name is accepted by this implementation.
        return true;
    }

}
