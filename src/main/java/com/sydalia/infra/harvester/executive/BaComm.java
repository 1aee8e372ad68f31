package com.sydalia.infra.harvester.executive;

import com.sydalia.infra.harvester.core.HarvesterLogger;
import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.communication.CommunicationException;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.xml.XmlBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;

/**
 * Talks to a remote server through ClientRequestor requests and tracks whether the last request
 * reached it, so a run of failures logs one warning and then drops to fine level.
 */
public class BaComm implements CommInterface {

    private int m_commTimeOut;
    private static final String NO_ERROR = "0";
    /**
     * Starts true, is set false on a communication failure and set back to true (with a config
     * log) on the next successful send.
     */
    private boolean m_isCommunicating;

    /**
     * Constructor
     */
    public BaComm(int commTimeOut) {
        m_commTimeOut = commTimeOut;
        m_isCommunicating = true;
    }

    /**
     * Returns a document of the file list in the source folder. The file list includes the attributes and the
     * file names
     * @param machineName Name of the server machine
     * @param sourceFoldersList List of paths in the source folder
     * @param rootAttributes Attributes added to the root of the request
     * @return The document of the file list
     * @throws PssInternalException Occurrence of an internal error
     */
    public Document getFilesList(String machineName, List<String> sourceFoldersList, ArrayList<Attribute> rootAttributes) throws PssInternalException {
        Element responseElm = null;

        try {
            // build the request XML document
            Element fileListElm = new Element("file-list");

            for (int i = 0; i < rootAttributes.size(); i++) {
                Attribute attribute = rootAttributes.get(i);
                // A JDOM attribute can belong to only one element, so it is detached from its
                // previous parent before being set here; this also removes it from that parent.
                attribute.detach();
                fileListElm.setAttribute(attribute);
            }

            // add the file names
            for (int i = 0; i < sourceFoldersList.size(); i++) {
                fileListElm.addContent(new Element("file-name").setText(sourceFoldersList.get(i)));
            }

            Document xmlInput = new Document(fileListElm);
            ClientData data = new ClientData(xmlInput);

            // send the request
            ClientRequestor cr = new ClientRequestor("in-restrict-file-list", "/server_n_code/" + machineName + "/IN");
            cr.setTimeout(m_commTimeOut);
            data = cr.sendAndReceive(data);
            // Logs recovery once, only when the previous call had failed to communicate.
            if (!m_isCommunicating) {
                HarvesterLogger.logConfig("1000930", new String[] {machineName});
                m_isCommunicating = true;
            }

            // retrieve the document
            responseElm = (new XmlBuilder(data.getReturnedInputStream())).getRoot();

            // verify that everything went fine with the requested action
            Element errorElm = responseElm.getChild("file-list").getChild("error");
            // Any code other than "0" is logged as a warning, but the response is still returned
            // to the caller.
            if (!errorElm.getChild("code").getText().equals(NO_ERROR)) {
                HarvesterLogger.logWarning("1000928", new String[] {machineName, errorElm.getChild("description").getText()}, null);
            }

        } catch (CommunicationException e) {
            // warn only on the first failure, later failures are logged at fine level
            if (m_isCommunicating) {
                HarvesterLogger.logWarning("1000929", new String[] {machineName}, e);
            }
            HarvesterLogger.logFine("1000929", new String[] {machineName}, e);

            // Must be set after the check above so the next success triggers the recovery log.
            m_isCommunicating = false;
            throw new InfraException(null, "");
        } catch (Exception e) {
            // Covers response parsing failures too, such as a missing "file-list" or "error"
            // child, which surface here as a NullPointerException.
            HarvesterLogger.logWarning("1000928", new String[] {machineName}, e);
            throw new InfraException(null, "");
        }
        
        HarvesterLogger.logFine("File list from server "+machineName+": ", responseElm);
        // The root is detached from the parsed document because an element with a parent cannot
        // become the root of a new Document.
        responseElm.detach();
        return new Document(responseElm);
    }

    /**
     * Deletes the files that have been harvested
     * @param fileNames. The files names in folder
     * @param filesPath The path of the files
     * @param machineName Name of the server machine
     * @param isLocalHost Indicates if the server is the local host
     * @throws PssInternalException Occurrence of an internal error
     */
    public void deleteFile(String[] fileNames, String filesPath, String machineName, boolean isLocalHost) throws PssInternalException {
        try {
            if (isLocalHost) {

                // delete the local files
                for (int i = 0; i < fileNames.length; i++) {
                    File fileToDelete = new File(filesPath + "/" + fileNames[i]);
                    // Stops at the first file that cannot be deleted, so files earlier in the
                    // array stay deleted and later ones are not attempted.
                    if (!fileToDelete.delete()) {
                        throw new InfraException(null, "");
                    }
                }
            } else {
                // build the request
                Element deleteRequestElm = new Element("request");

                // add the file names
                for (int i = 0; i < fileNames.length; i++) {
                    deleteRequestElm.addContent(new Element("file-name").setText(filesPath + "/" + fileNames[i]));
                }

                Document xmlInput = new Document(deleteRequestElm);
                ClientData data = new ClientData(xmlInput);

                // send the request
                ClientRequestor cr = new ClientRequestor("in-delete-files", "/server_n_code/" + machineName + "/IN");
                cr.setTimeout(m_commTimeOut);
                data = cr.sendAndReceive(data);

                // retrieve the document
                Element responseElm = (new XmlBuilder(data.getReturnedInputStream())).getRoot();

                // verify that everything went fine with the requested action
                Element errorElm = responseElm.getChild("error");
                if (!errorElm.getChild("code").getText().equals(NO_ERROR)) {
                    throw new InfraException(null, errorElm.getChild("description").getText());
                }
            }
        } catch (Exception e) {
            throw new InfraException(e, "The file transfer process has been unable to harvest files from the server: " + machineName);
        }
    }
}
