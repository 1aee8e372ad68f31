package com.sydalia.fs.util.fsExportImport;

import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Helpers shared by the Foresight report export and import utilities: the zip file of an
 * exported report, the temporary files, and the messages.
 */
public class ExpImpUtil
{
    private static final int BUFFER_SIZE = 8192;

    /**
     * Creates a zip file.
     * @param files the zip file name first, then the files to put in it (each stored under its
     *              bare file name)
     */
    public static void doCreateZipFile(String[] files) throws IOException
    {
        ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(files[0]));
        try
        {
            byte[] buffer = new byte[BUFFER_SIZE];
            for (int i = 1; i < files.length; i++)
            {
                File file = new File(files[i]);
                zos.putNextEntry(new ZipEntry(file.getName()));
                InputStream in = new FileInputStream(file);
                try
                {
                    int count;
                    while ((count = in.read(buffer)) != -1)
                        zos.write(buffer, 0, count);
                }
                finally
                {
                    in.close();
                }
                zos.closeEntry();
            }
        }
        finally
        {
            zos.close();
        }
    }

    /**
     * Extracts the files of a zip file into a directory.
     * @param zipFile the zip file name
     * @param destDir the directory
     */
    public static void doUnzipFiles(String zipFile, String destDir) throws IOException
    {
        File dir = new File(destDir);
        ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile));
        try
        {
            byte[] buffer = new byte[BUFFER_SIZE];
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null)
            {
                if (entry.isDirectory())
                    continue;
                // the files are stored under their bare names (see doCreateZipFile)
                File file = new File(dir, new File(entry.getName()).getName());
                OutputStream out = new FileOutputStream(file);
                try
                {
                    int count;
                    while ((count = zis.read(buffer)) != -1)
                        out.write(buffer, 0, count);
                }
                finally
                {
                    out.close();
                }
            }
        }
        finally
        {
            zis.close();
        }
    }

    /**
     * deletes a file when the program exits: the export and the import name their working files
     * so right after writing them, and read them before removing their folder
     */
    public static void deleteFile(String fileName)
    {
        new File(fileName).deleteOnExit();
    }

    /**
     * deletes a temporary directory with all its files
     */
    public static void deleteTmpFile(File tmpDir)
    {
        File[] files = tmpDir.listFiles();
        if (files != null)
        {
            for (int i = 0; i < files.length; i++)
            {
                if (files[i].isDirectory())
                    deleteTmpFile(files[i]);
                else
                    files[i].delete();
            }
        }
        tmpDir.delete();
    }

    /**
     * logs an information message
     */
    public static void handleInfoMessages(String msgId, String msg, Object[] msgParams, Logger logger)
    {
        logger.log(Level.INFO, msgId, msg, msgParams);
    }

    /**
     * logs a severe message with its exception
     */
    public static void handleSevereMessages(String msgId, String msg, Object[] msgParams, Throwable e, Logger logger)
    {
        logger.log(Level.SEVERE, msgId, msg, msgParams, e);
    }
}
