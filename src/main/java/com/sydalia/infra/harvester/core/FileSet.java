/*
 * Collects the names and total size of files on one server. collectByFolderAndExtension lists a
 * remote folder through FilesHandler and hands each entry to collectFileByExtension, which keeps
 * non-folder files with the wanted extension. Calls can be repeated for several folders; they add
 * to the same set and the same total.
 */
package com.sydalia.infra.harvester.core;

import com.sydalia.infra.db.DbServer;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.FileInfo;
import com.sydalia.shared.util.files.FilesHandler;
import com.sydalia.shared.util.string.EnhancedString;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class FileSet
{
    private DbServer m_dbServer;
    private HashSet<String> m_files = new  HashSet<String>(); 
    private long m_size = 0;
    public FileSet(DbServer dbServer)
    {
        m_dbServer = dbServer;
    }
    /**
     * A failed listing is rethrown as InfraException that names the server.
     */
    public void collectByFolderAndExtension(String folder, String ext) throws PssInternalException
    {
        Map<String,FileInfo> files;
        try
        {
            files = new FilesHandler(m_dbServer).listFiles(folder).getMapFiles();
        }
        catch (InfraException e)
        {
            throw new InfraException(e,"cannot get file list from server("+m_dbServer.getName()+")");
        }
        for (String filename : files.keySet())
        {
            FileInfo fi = files.get(filename);
            collectFileByExtension(folder, fi,ext);
        }
    }

    private void collectFileByExtension(String folder, FileInfo remoteFile,String ext)
    {
        if (remoteFile.isDirectory())
            return; // skip folders
        // Only the file name is lower-cased, so ext must be given in lower case to match.
        if (!EnhancedString.lower(remoteFile.getName()).endsWith(ext))
            return; // skip not 'ext' files
        m_size += remoteFile.getSize();
        // Only the bare name is stored, without the folder. A name met again in another folder
        // adds its size again but stays one entry in the set.
        m_files.add(remoteFile.getName());
    }
    public long getTotalSize()
    {
        return m_size;
    }
    /**
     * Returns the internal set itself, not a copy.
     */
    public Set<String> getFiles()
    {        
        return m_files;
    }
}
