package com.sydalia.oracle.collector.start.files;

import com.sydalia.oracle.collector.start.exceptions.FileDataFactoryException;
import com.sydalia.oracle.collector.start.exceptions.FileManagerException;
import com.sydalia.oracle.collector.start.exceptions.XmlParserException;
import com.sydalia.oracle.collector.start.files.objects.FileData;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Resolves file ids to paths through the FileManager.xml descriptions and opens the files in the
 * requested mode.
 */
public class FileManager {
    /*
     * The following mode are used to indicate how a file should be opened: READ_ONLY - How to open a file if you plan on reading from it. WRITE_CREATE_NEW -
     * How to open a file if you plan on deleting its contents and writing to it. APPEND_OR_CREATE_NEW - How to open a file if you plan on appending data to
     * it (this will preserve the old content). READ_AND_WRITE - How to open a file if you plan on both reading from it and writing to it. Will throw an
     * exception if the file doesn't exist - use this if you want to edit an existing file while preserving its data. READ_AND_WRITE_CREATE_NEW - How to open
     * a file if you plan on both reading from it and writing to it. If the file already exists, its content is deleted.
     */
    public static enum FileMode {
        READ_ONLY,
        WRITE_CREATE_NEW,
        APPEND_OR_CREATE_NEW,
        READ_AND_WRITE,
        READ_AND_WRITE_CREATE_NEW
    }

    /**
     * Every mode except READ_ONLY opens with "rw", which creates the file if it is missing.
     * APPEND_OR_CREATE_NEW also moves the pointer to the end, so earlier content is kept. The
     * caller owns the returned stream and must close it.
     */
    public static RandomAccessFile getFileStream(String instanceId, String fileId, FileMode mode) throws FileManagerException {
        String fileMode = "rw"; // default setting
        boolean seekToEndOfFile = false;
        if (mode == FileMode.READ_ONLY) {
            fileMode = "r";
        } else if (mode == FileMode.APPEND_OR_CREATE_NEW) {
            seekToEndOfFile = true;
        }
        try {
            FileData fileDataObject = getFileData(fileId);
            String filePath = fileDataObject.getFilePath(instanceId);
            File fileObject = new File(filePath);

            // check if the folder exist, if it doesn't an exception will be thrown
            if (!fileObject.getParentFile().exists()) {
                FileManagerException ex = new FileManagerException("Folder " + " doesn't exist. Perhaps the instanceId is wrong?.");
                throw ex;
            }

            // reading and writing requires an existing file
            if (mode == FileMode.READ_AND_WRITE) {
                if (!new File(filePath).exists()) {
                    FileManagerException ex = new FileManagerException("Cannot open a non-existing file for both reading and writing.");
                    throw ex;
                }
            }

            // an existing file is deleted. If for some reason it can't be, an exception is thrown
            if (mode == FileMode.READ_AND_WRITE_CREATE_NEW || mode == FileMode.WRITE_CREATE_NEW) {
                if (fileObject.exists()) { // try to delete it
                    if (!fileObject.delete()) {
                        FileManagerException ex = new FileManagerException("Cannot erase contens of existing file.");
                        throw ex;
                    }
                }
            }

            RandomAccessFile outputFile = new RandomAccessFile(filePath, fileMode);
            if (seekToEndOfFile) {
                outputFile.seek(outputFile.length());
            }
            // Each checked failure below is wrapped in a FileManagerException, so callers only
            // need to handle that one type.
            return outputFile;
        } catch (FileNotFoundException e) {
            FileManagerException ex = new FileManagerException("File " + fileId + " couldn't be created. Maybe a problem with permissions?.", e);
            throw ex;
        } catch (IOException e) {
            FileManagerException ex = new FileManagerException("File " + fileId + " couldn't be opened. Check the Xml file or the directory's attributes.",
                    e);
            throw ex;
        } catch (XmlParserException e) {
            FileManagerException ex = new FileManagerException("The FileManager's xml file couldn't be parsed. Check the xml file's correctness.", e);
            throw ex;
        } catch (ClassNotFoundException e) {
            FileManagerException ex = new FileManagerException(
                    "The FileDataFactory tried to load the class definition of the corresponding class, but the class couldn't be found.", e);
            throw ex;
        } catch (InstantiationException e) {
            FileManagerException ex = new FileManagerException(
                    "The FileDataFactory tried to instantiate the corresponding class, but failed while doing so.", e);
            throw ex;
        } catch (IllegalAccessException e) {
            FileManagerException ex = new FileManagerException(
                    "The FileDataFactory tried to instantiate the corresponding class, but failed while doing so. didn't have permission?", e);
            throw ex;
        } catch (FileDataFactoryException e) {
            FileManagerException ex = new FileManagerException(e.getMessage(), e);
            throw ex;
        }

    }

    /**
     * Only resolves the path. The file is never opened or checked for existence.
     */
    public static File getFileObject(String instanceId, String fileId) throws FileManagerException {
        FileData fileDataObject = null;
        try {
            fileDataObject = getFileData(fileId);
        } catch (XmlParserException e) {
            FileManagerException ex = new FileManagerException("The FileManager's xml file couldn't be parsed. Check the xml file's correctness.", e);
            throw ex;
        } catch (ClassNotFoundException e) {
            FileManagerException ex = new FileManagerException(
                    "The FileDataFactory tried to load the class definition of the corresponding class, but the class couldn't be found.", e);
            throw ex;
        } catch (InstantiationException e) {
            FileManagerException ex = new FileManagerException(
                    "The FileDataFactory tried to instantiate the corresponding class, but failed while doing so.", e);
            throw ex;
        } catch (IllegalAccessException e) {
            FileManagerException ex = new FileManagerException(
                    "The FileDataFactory tried to instantiate the corresponding class, but failed while doing so. didn't have permission?", e);
            throw ex;
        } catch (FileDataFactoryException e) {
            FileManagerException ex = new FileManagerException(e.getMessage(), e);
            throw ex;
        }
        String filePath = fileDataObject.getFilePath(instanceId);
        return new File(filePath);
    }

    /**
     * The path is relative to the working directory, and a new factory, with a new parse, is built
     * on every call.
     */
    private static FileData getFileData(String fileId)
            throws XmlParserException, ClassNotFoundException, InstantiationException, IllegalAccessException, FileDataFactoryException {
        FileDataFactory factory = new FileDataFactory("products" + File.separator + "oracle" + File.separator + "bin" + File.separator + "FileManager.xml");
        return factory.createFileDataFromFileId(fileId);
    }

}
