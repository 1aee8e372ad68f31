package com.sydalia.fs.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;

/**
 * File helpers for the report files: copying a file and reading a whole text.
 */
public class FileUtils
{
    private static final int BUFFER_SIZE = 8192;

    protected FileUtils()
    {
    }

    /**
     * @return a new FileUtils
     */
    public static FileUtils newFileUtils()
    {
        return new FileUtils();
    }

    /**
     * Copies a file, creating the directories of the destination when needed.
     * @param sourceFile the file to copy
     * @param destFile the copy
     * @param overwrite true to copy even when the destination is newer than the source
     */
    public void copyFile(File sourceFile, File destFile, boolean overwrite) throws IOException
    {
        if (!overwrite && destFile.exists() && destFile.lastModified() >= sourceFile.lastModified())
            return;
        File parent = destFile.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs())
            throw new IOException("Unable to create directory " + parent.getAbsolutePath());
        InputStream in = null;
        OutputStream out = null;
        try
        {
            in = new FileInputStream(sourceFile);
            out = new FileOutputStream(destFile);
            byte[] buffer = new byte[BUFFER_SIZE];
            int count;
            while ((count = in.read(buffer)) != -1)
                out.write(buffer, 0, count);
        }
        finally
        {
            try
            {
                if (in != null)
                    in.close();
            }
            finally
            {
                if (out != null)
                    out.close();
            }
        }
    }

    /**
     * reads the whole content of the reader (the reader is not closed)
     */
    public static String readFully(Reader reader) throws IOException
    {
        StringBuffer sb = new StringBuffer();
        char[] buffer = new char[BUFFER_SIZE];
        int count;
        while ((count = reader.read(buffer)) != -1)
            sb.append(buffer, 0, count);
        return sb.toString();
    }
}
