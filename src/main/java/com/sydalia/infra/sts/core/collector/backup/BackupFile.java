/*
 * Wraps a backup File with a sort key. The key is the number before the first underscore of the
 * file's name, or the file's last-modified time when the name does not parse that way. compareTo
 * orders files by this key in ascending order.
 */
package com.sydalia.infra.sts.core.collector.backup;

import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

import java.io.File;

public class BackupFile implements Comparable<BackupFile>
{
    private File m_file;
    private long m_sliceTime;

    public BackupFile(File file)
    {
        m_file = file;
        try
        {
            m_sliceTime = parseSlice(file.getName());
        }
        catch (PssInternalException e)
        {
            // Fallback key for names without a numeric prefix. File.lastModified returns 0 when
            // the file cannot be read.
            m_sliceTime = file.lastModified();
        }
    }

    public File getFile()
    {
        return m_file;
    }

    public int compareTo(BackupFile other)
    {
        return Long.compare(m_sliceTime, other.m_sliceTime);
    }

    /**
     * For example, "1234_abc" yields 1234, while "abc" (no underscore) and "x1_abc" (a non-numeric
     * prefix) both throw the InfraException.
     */
    public static long parseSlice(String fileName) throws PssInternalException
    {
        int index = fileName.indexOf("_");
        if (index == -1)
            throw getFileError(fileName);

        try
        {
            return Long.parseLong(fileName.substring(0, index));
        }
        catch (NumberFormatException e)
        {
            throw getFileError(fileName);
        }
    }

    /**
     * The error is returned, not thrown, so that both failure branches of parseSlice can throw it
     * with the file name attached.
     */
    private static PssInternalException getFileError(String fileName)
    {
        InfraException e = new InfraException(11667, "invalid file name");
        e.setParameter("name", fileName);
        return e;
    }
}
