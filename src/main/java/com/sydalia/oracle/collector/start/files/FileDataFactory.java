/*
 * Builds a FileData object for a file id from an XML file: it reads the File element with that id,
 * then the FileClass element named by each of its flags. The XmlParser is created on the first
 * call and reused by later calls on the same factory. The first flag whose FileClass entry names a
 * class picks the concrete FileData subclass, loaded by reflection; if no flag does,
 * DataDirFileData is used. The file name, combined flag bits, suffix and record size are then set
 * on the object.
 */
package com.sydalia.oracle.collector.start.files;

import com.sydalia.oracle.collector.start.exceptions.FileDataFactoryException;
import com.sydalia.oracle.collector.start.exceptions.XmlParserException;
import com.sydalia.oracle.collector.start.files.objects.DataDirFileData;
import com.sydalia.oracle.collector.start.files.objects.FileData;
import com.sydalia.oracle.collector.util.xmlparser.XmlParser;

import java.util.HashMap;

public class FileDataFactory {
    // The flags that may appear in the Flags attribute of a File element, separated by '|'.
    // Each flag's ordinal is its bit position in the flags value.
    public static enum FileDataFlags {
        FO_TMP,
        FO_VARN,
        FO_ARCH,
        FO_ETC,
        FO_TEXT,
        FO_LOG,
        FO_RELT,
        FO_SYMM,
        FO_BIN,
        FO_TS,
        FO_HARVEST,
        FO_PREPARE,
        FO_MAPPING,
        FO_SYMM_DATA,
        FO_BIN32,
        FO_DATA
    };

    private String xmlFileName;
    private XmlParser parser = null;

    public FileDataFactory(String xmlFile) {
        this.xmlFileName = xmlFile;
    }

    public FileData createFileDataFromFileId(String fileId)
            throws XmlParserException, ClassNotFoundException, InstantiationException, IllegalAccessException, FileDataFactoryException {
        int fileFlagsInBinaryForm = 0;
        FileData fileDataObject = null;
        Class<?> factory = null;

        if (parser == null) {
            parser = new XmlParser(xmlFileName);
        }

        HashMap<String, String> fileProperties = parser.getElementByAttr("File", "id", fileId);

        HashMap<String, String> fileClassProperties = null;
        String flags = fileProperties.get("Flags");
        if (flags != null) {
            // Flags are split on '|' and each one is trimmed, so "FO_LOG | FO_TEXT" yields two
            // flags.
            String[] flagsArr = flags.split("\\|");

            for (String flag : flagsArr) {
                // verify that flag is a part of the enum
                FileDataFlags flagValue;
                try {
                    flagValue = FileDataFlags.valueOf(flag.trim());
                } catch (IllegalArgumentException e) {
                    FileDataFactoryException ex = new FileDataFactoryException("Illegal flag encountered while processing fileId " + fileId + ".");
                    throw ex;
                }
                // Each flag adds 2 to the power of its ordinal: FO_LOG (5) and FO_TEXT (4) give 32
                // + 16 = 48. A flag listed twice adds its bit twice, which carries into the next
                // bit.
                fileFlagsInBinaryForm += Math.pow(2, flagValue.ordinal());
                // The FileClass element whose id equals the trimmed flag name holds the class name
                // for that flag.
                fileClassProperties = parser.getElementByAttr("FileClass", "id", flag.trim());

                String className = fileClassProperties.get("FileClass");
                // A missing or empty FileClass attribute means the flag only contributes its bit
                // and picks no class.
                if (className != null && !className.equals("")) {
                    if (fileDataObject == null) {
                        System.out.println(className);
                        // The name must be fully qualified, and the class needs an accessible
                        // no-argument constructor and must extend FileData, or newInstance or the
                        // cast throws.
                        factory = Class.forName(className);
                        fileDataObject = (FileData) factory.newInstance();
                    } else {
                        fileFlagsInBinaryForm -= Math.pow(2, flagValue.ordinal()); // only the first FileClass is used; drop this flag's bit
                    }
                }

            }
        }

        if (fileDataObject == null) {
            fileDataObject = new DataDirFileData(); // default FileData class when no flag maps to a FileClass
        }
        // FileName is set even when the attribute is absent, which leaves the name null.
        String fileName = fileProperties.get("FileName");
        fileDataObject.setFileName(fileName);
        fileDataObject.setFlags(fileFlagsInBinaryForm);
        String suffix = fileProperties.get("Suffix");
        // Suffix and RecordSize are optional; when either is missing, the matching field keeps its
        // default null.
        if (suffix != null) {
            fileDataObject.setTimeStampSuffix(suffix);
        }
        String recordSize = fileProperties.get("RecordSize");
        if (recordSize != null) {
            fileDataObject.setRecordSize(recordSize);
        }

        return fileDataObject;
    }

}
