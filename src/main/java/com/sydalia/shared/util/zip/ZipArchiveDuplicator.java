package com.sydalia.shared.util.zip;

import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;

/**
 * Copies a zip file entry by entry, keeping each entry's metadata,
 * and skips entries whose names contain a string from the exclude list.
 */
public class ZipArchiveDuplicator {

    String[] m_exludeList = new String[0];

    String m_inZipFile;
    String m_outZipFile;

    public ZipArchiveDuplicator(String sourceZipFile, String destinationZipFile) {
        m_inZipFile = sourceZipFile;
        m_outZipFile = destinationZipFile;
    }

    public void setExcludeList(String[] excludeList){
        m_exludeList = excludeList;
    }

    public void duplicate() throws PssInternalException{
        //read the source as a zip stream
        //create new zip file
        //copy each entry - not open it. use the zipentry as is.
        byte[] buffer = new byte[1024];
        try {
            ZipArchiveInputStream zin = new ZipArchiveInputStream(new FileInputStream(m_inZipFile));
            ZipArchiveOutputStream zout = new ZipArchiveOutputStream(new FileOutputStream(m_outZipFile));
            // Names are written in Cp437 where possible; names that cannot be encoded fall back to
            // UTF-8 and get the language encoding flag and Unicode extra fields.
            zout.setEncoding("Cp437");
            zout.setFallbackToUTF8(true);
            zout.setUseLanguageEncodingFlag(true);
            zout.setCreateUnicodeExtraFields(ZipArchiveOutputStream.UnicodeExtraFieldPolicy.NOT_ENCODEABLE);

            for (ZipArchiveEntry entry = zin.getNextZipEntry(); entry != null; entry = zin.getNextZipEntry()) {
                String name = entry.getName();
                // Entries whose names contain any string from the exclude list are skipped; with
                // an empty list, every entry is copied.
                if (!excludeInSqlStandard(name)){
                    // The new entry is copied from the source entry, so its metadata is kept.
                    ZipArchiveEntry newEntry = new ZipArchiveEntry(entry);
                    zout.putArchiveEntry(newEntry);
                    // Transfer bytes from the ZIP file to the output file
                    int len;
                    // Reads only the current entry's data; the read returns an end value when the
                    // entry ends.
                    while ((len = zin.read(buffer)) > 0) {
                        zout.write(buffer, 0, len);
                    }
                }
            }

            // Close the streams
            zin.close();
            zout.closeArchiveEntry();
            zout.close();
        } catch (Exception e) {
            throw new InfraException(e, "Unable to produce " + m_outZipFile);
        }
    }

    private boolean excludeInSqlStandard(String name) {
        // Plain substring test without wildcards; an empty string in the list would exclude every
        // entry.
        for (String exlude : m_exludeList) {
            if (name.indexOf(exlude) > -1){
                return true;
            }
        }
        return false;
    }
}
