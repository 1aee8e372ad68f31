/*
 * Command-line step of an upgrade that backs up a fixed set of configuration files and the
 * table-definition directory, runs the psin_ba self-extract, puts the backed-up BA files back, and
 * then extracts every remaining package. Backups are written beside each file with SUFFIX
 * appended, and only when no backup exists yet, so a rerun keeps the first copy. A restore deletes
 * its backup, and the m_restoreBaFileIsNeeded flag keeps BA files from being restored twice in one
 * run. On any failure the BA and focal files are restored, the exception is rethrown, and main
 * exits with status 1.
 */
package com.sydalia.infra.upgrade.v96xToV962;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class ExtractFiles {

    private final static String TO_VERSION = "962";
    /**
     * Example: "infra/passwords/settings.xml" is backed up as
     * "infra/passwords/settings.xml_before_v962_backup.txt".
     */
    private final static String SUFFIX = "_before_v" + TO_VERSION + "_backup.txt";
    /**
     * Set only after all five BA backups succeed and cleared after they are restored; a second
     * restore would fail, because restoring deletes the backup file.
     */
    private boolean m_restoreBaFileIsNeeded;

    public static void main(String[] args) {
        try {
            // A missing argument throws inside the try and exits with 1; only the exact text
            // "UpgradeMain_01" selects main mode, in which the distribution directory is read from
            // a file.
            String scriptVerion = args[0];
            boolean isUpgradeMain = scriptVerion.equals("UpgradeMain_01");
            new ExtractFiles().doWork(isUpgradeMain);
            System.exit(0);
        } catch (Exception e) {
            e.printStackTrace();
            System.exit(1);
        }
    }

    private void doWork(boolean isUpgradeMain) throws Exception {
        // The backups run outside the try, so a failed backup ends the run without any restore.
        backupBaFiles();
        backupFocalFiles();
        backupDdmls();

        try {
            UpgradeFileExtract ufe = new UpgradeFileExtract(isUpgradeMain);
            ufe.extractSelfExtract("psin_ba");

            // The BA files go back right after the self-extract and before the package extraction.
            recoverBaFiles();
            ufe.extractAll();


        } catch (Exception e) {

            // This does nothing when the restore after the self-extract already ran; it restores
            // the BA files only when the self-extract itself failed.
            recoverBaFiles(); //if exception in extractAll, will get here
            recoverFocalFiles();
            throw e;
        }
    }

    /**
     * The complete.ind marker is created only after every file has been copied, so a run that
     * stopped midway copies again, while a finished backup is never redone.
     */
    private void backupDdmls() throws Exception {
        String ddmlDir = "products/dbms/files/tables_definition/";
        String backupDir = "products/dbms/files/tables_definition_BEFORE_" + TO_VERSION + "/";
        String completeFile = backupDir + "complete.ind";
        if (new File(completeFile).exists()) {
            return;
        }
        new File(backupDir).mkdirs();
        copyFiles(ddmlDir, backupDir);
        //create complete indicator
        new FileOutputStream(completeFile).close();
    }

    private void copyFiles(String sourceDir, String destDir) throws Exception {
        // Subdirectories are skipped; both directory arguments must end with '/' because file
        // names are appended to them directly.
        for (File file : new File(sourceDir).listFiles()) {
            if (!file.isFile()) {
                continue;
            }

            copyFile(sourceDir + file.getName(), destDir + file.getName());
        }
    }

    /**
     * Always overwrites the target. The buffer is 1*1024*1024*64 bytes, which is 64 MiB.
     */
    private void copyFile(String sourcePath, String targetPath) throws Exception {
        File sourceFile = new File(sourcePath);
        File targetFile = new File(targetPath);
        //create input stream
        FileInputStream inStream = new FileInputStream(sourceFile);
        //create output stream
        FileOutputStream outStream = new FileOutputStream(targetFile);
        //create buffer for storing byte
        byte[] buffer = new byte[1/*MB*/ * 1024 * 1024 * 64];
        //read blocks until the end of file (-1)
        int header = 0;
        while ((header = inStream.read(buffer)) != -1) {
            //write the data to output stream from the bytes stored in buffer
            outStream.write(buffer, 0, header);
        }
        //close the input and output streams
        inStream.close();
        outStream.close();
        // The copy keeps the source's modification time.
        targetFile.setLastModified(sourceFile.lastModified());
    }

    /**
     * Files are copied with overwrite on and the source kept. For a file, the parent is created
     * from the text before the last '/', so "a/b/c.txt" creates "a/b"; for a folder, each entry is
     * copied by recursion.
     */
    public void copyFileRecursive(String srcPath, String destPath) throws Exception {

        File file1 = new File(srcPath);

        //check file exist or not
        if (!file1.exists()) {
            throw new Exception("file " + file1.getAbsolutePath() + " does not exists");
        }
        //It is a File
        if (file1.isFile()) {
            int sep = destPath.lastIndexOf('/');
            if (sep != -1) {
                String sFolder = destPath.substring(0, sep);
                new File(sFolder).mkdirs();
            }
            copyFile(srcPath, destPath, true, false);
            return;
        }
        //source is a Folder
        //check destination existence, create it if necessary
        new File(destPath).mkdirs();
        String files[] = file1.list();
        for (int a = 0; a < files.length; a++) {
            copyFileRecursive(srcPath + "/" + files[a], destPath + "/" + files[a]);
        }
    }

    private void backupBaFiles() throws Exception {
        backupFile("infra/listener/etc/listener_ports.xml");
        backupFile("infra/listener/etc/crypt/crypt.xml");
        backupFile("infra/passwords/settings.xml");
        backupFile("infra/rsa/public_key.rsa");
        backupFile("infra/psin_service/authentication.xml");
        // Reached only if every backup above succeeded.
        m_restoreBaFileIsNeeded = true;
    }

    private void backupFocalFiles() throws Exception {
        backupFile("products/i3fp/bin/psin_i3fp_init.xml");
        backupFile("products/gui/website/bin/psin_gui_init.xml");
    }

    private void recoverBaFiles() throws Exception {
        if (!m_restoreBaFileIsNeeded) {
            return;
        }
        restoreFile("infra/listener/etc/listener_ports.xml");
        restoreFile("infra/listener/etc/crypt/crypt.xml");
        restoreFile("infra/passwords/settings.xml");
        restoreFile("infra/rsa/public_key.rsa");
        restoreFile("infra/psin_service/authentication.xml");
        m_restoreBaFileIsNeeded = false;
    }
    private void recoverFocalFiles() throws Exception {
        restoreFile("products/gui/website/bin/psin_gui_init.xml");
        restoreFile("products/i3fp/bin/psin_i3fp_init.xml");
    }

    /**
     * With overwrite off, an existing backup is kept, so a rerun does not replace the first run's
     * copy.
     */
    private void backupFile(String file) throws Exception {
        System.out.println("backuping file " + file);
        copyFile(file, file + SUFFIX, false, false);
    }

    /**
     * Overwrites the live file and then deletes the backup; a second restore of the same file
     * would find no source and throw.
     */
    private void restoreFile(String file) throws Exception {
        System.out.println("restoring file " + file);
        copyFile(file + SUFFIX, file, true, true);
    }

    /**
     * Any failure, including a missing source, is rethrown with both paths in the message; the
     * streams are closed by copyTo.
     */
    private void copyFile(String sourceFile, String targetFile, boolean overwrite, boolean delSourceOnSuccess) throws Exception {
        try {
            File fSource = new File(sourceFile);
            File fDest = new File(targetFile);
            if (!overwrite) {
                if (fDest.exists()) {
                    return; //don't do anything
                }
            }
            InputStream is = new FileInputStream(fSource);
            OutputStream os = new FileOutputStream(fDest);
            copyTo(is, os);
            fDest.setLastModified(fSource.lastModified());

            if (delSourceOnSuccess) {
                fSource.delete();
            }
        } catch (Exception e) {
            throw new Exception("failed copying file (" + sourceFile + ") to (" + targetFile + ")", e);
        }
    }

    /**
     * A null output stream means the input is read and discarded; each block is flushed, and both
     * streams are closed once the end of the input is reached.
     */
    public void copyTo(InputStream is, OutputStream os) throws Exception {
        try {
            //copy file
            byte[] b = new byte[64000];
            int i;
            while ((i = is.read(b)) != -1) {
                if (os != null) {
                    os.write(b, 0, i);
                    os.flush();
                }
            }
            //close file
            is.close();
            if (os != null) {
                os.close();
            }
        } catch (Exception ex) {
            throw new Exception("error copy stream", ex);
        }
    }

}
