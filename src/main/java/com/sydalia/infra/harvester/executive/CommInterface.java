package com.sydalia.infra.harvester.executive;

import com.sydalia.shared.util.exception.PssInternalException;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Document;

/**
 * Abstraction over how the harvester lists and deletes files on a server machine.
 */
public interface CommInterface {

    /**
     * Returns a document of the file list in the source folder. The file list includes the attributes and the
     * file names
     * @param machineName Name of the server machine
     * @param sourceFoldersList List of paths in the source folder
     * @param rootAttributes Attributes added to the root of the request
     * @return The document of the file list
     * @throws com.sydalia.shared.util.exception.PssInternalException Occurrence of an internal error
     */
    Document getFilesList(String machineName, List<String> sourceFoldersList, ArrayList<Attribute> rootAttributes) throws PssInternalException;

    /**
     * Deletes the files that have been harvested
     * @param fileNames. The files names in folder
     * @param filesPath The path of the files
     * @param machineName Name of the server machine
     * @param isLocalHost Indicates if the server is the local host
     * @throws com.sydalia.shared.util.exception.PssInternalException Occurrence of an internal error
     */
    void deleteFile(String[] fileNames, String filesPath, String machineName, boolean isLocalHost) throws PssInternalException;
}
