/*
 * Reads and writes zip archives for one file path given at construction. Each extract call opens
 * the archive anew, walks its entries and writes all of them, one exact name, or those matching a
 * regex, checking that each target stays inside the target folder. Writing is stateful: createNew
 * opens the output stream and the folder set, the add methods then append entries, writing each
 * parent folder entry once, and close finishes the archive. Static helpers instead run an external
 * zip binary stored under the communication root folder.
 */
package com.sydalia.shared.util.zip;

import com.sydalia.shared.util.command.CommandDynamicBufferStdHandles;
import com.sydalia.shared.util.communication.CommunicationRootFolder;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.EnhancedFile;
import com.sydalia.shared.util.os.LocalOsDetails;
import com.sydalia.shared.util.streams.EnhancedInputStream;
import com.sydalia.shared.util.string.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashSet;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;
import org.apache.tools.zip.ZipOutputStream;

public class EnhancedZipFile {
    /**
     * Octal Unix mode rwxrwx--- set on each file and folder entry this class writes.
     */
    private static final int PERMISSION = 0770;
    private String m_zipFileName;
    private ZipOutputStream m_zipOutputStream;
    /**
     * Zip paths of folder entries already written since createNew, so addFolders writes each
     * parent folder only once.
     */
    private HashSet <String> m_folders;

    public EnhancedZipFile(File zipFile) {
        m_zipFileName = zipFile.getPath();
    }

    public EnhancedZipFile(String zipFileName) {
        m_zipFileName = zipFileName;
    }

    /**
     * gets the inner file from the zip, and puts it in the destination
     * @param fileInZipFile - inner file name or path to extract
     * @param toPath - where to extract to.
     * @throws PssInternalException
     */
    public void extractFile(String fileInZipFile, String toPath) throws PssInternalException{
        extract(null, fileInZipFile, toPath);
    }

    /**
     * unzip all the file according to standard unzip rules
     * @throws PssInternalException
     */
    public void extractAll() throws PssInternalException{
        extract(null, null, null);
    }

    /**
     * unzip all the contect of the zip in the folder
     * @param toPath Folder to copy results to
     * @throws PssInternalException  Exception
     */
    public void extractAll(String toPath) throws PssInternalException{
        extract(null, null, toPath);
    }

    /**
     * unzip  files from zip file
     * @param includePattern - file pattern to unzip. in regular expression form.
     * @param fileInZipFile - inner file name or path to extract
     * @param toPath - where to extract to.
     * @throws PssInternalException
     */
    public void extract(String includePattern, String fileInZipFile,
            String toPath) throws PssInternalException {
        try {
            ZipFile zipFile = new ZipFile(m_zipFileName);
            Enumeration< ? extends ZipEntry> entries = getZipEntries(zipFile);

            while (entries.hasMoreElements()){
                ZipEntry entry = entries.nextElement();
                // With neither filter every entry is extracted; otherwise handleSpecificExtract
                // decides, and a true result means the named file was found and written, so the
                // method returns before the not-found check below.
                if ((fileInZipFile == null) && (includePattern == null)){
                    extractEntry(toPath, entry, zipFile);
                }else {
                    if (handleSpecificExtract(fileInZipFile, includePattern, entry, zipFile, toPath)){
                        return;
                    }
                }
            }
            zipFile.close();
        } catch (Exception e) {
            throw new InfraException(e, "Failed to unzip file "+ m_zipFileName);
        }
        // Reached only when the loop ends without an exact match, so a requested file that is
        // absent fails; the throw sits outside the try so it is not rewrapped as an unzip failure.
        if (fileInZipFile != null)
            throw new InfraException(null, "file " + fileInZipFile + " not found in zip file " + m_zipFileName);
    }

    private boolean handleSpecificExtract(String fileInZipFile, String includePattern,
            ZipEntry entry, ZipFile zipFile, String toPath) throws  Exception {
        // Backslashes become slashes in both the entry name and the requested name, so
        // "conf\a.xml" matches an entry stored as "conf/a.xml".
        String entryName = StringUtil.findAndReplace(entry.getName(), "\\", "/");

        if (fileInZipFile != null ){
            fileInZipFile = StringUtil.findAndReplace(fileInZipFile, "\\", "/");
            if (entryName.equals(fileInZipFile)){            
                extractEntry(toPath, entry, zipFile); 
                // Closed here because the caller returns at once and skips its own close.
                zipFile.close();
                return true;
            }
        }
        //file does not match, check if pattern matches
        if (includePattern != null){
            // String.matches needs the whole name to match, so ".*\.xml" selects "conf/a.xml"
            // while "a" does not select "a.txt".
            if ( entryName.matches(includePattern)){
                extractEntry(toPath, entry, zipFile );                
            }
        }
        return false;
    }

    @SuppressWarnings("rawtypes")
    private Enumeration< ? extends ZipEntry> getZipEntries(ZipFile zipFile) {
        // The library returns a raw Enumeration, hence the unchecked return.
        Enumeration entries = zipFile.getEntries();
        return entries;
    }

    private void extractEntry(String toPath, ZipEntry entry, ZipFile zipFile)
            throws  Exception {
        String targetFileName;
        // Without toPath the entry is placed by its own name as standardised by EnhancedFile;
        // otherwise it is joined under toPath with a slash.
        if (toPath == null) {
            targetFileName = new EnhancedFile(entry.getName()).getStandardName(true, false);
        }else {
            targetFileName = toPath + "/" + entry.getName();
        }
        // Checked before anything is created on disk, so a rejected entry leaves no folder or file
        // of its own behind.
        checkInsideFolder(toPath, targetFileName, entry.getName());

        if (entry.isDirectory()){
            new File(targetFileName).mkdirs();
        }else{            
            new EnhancedFile(targetFileName).createFoldersForFile();
            // Existing files are overwritten, not appended to.
            FileOutputStream fout = new FileOutputStream(targetFileName,false);
            EnhancedInputStream ein = new EnhancedInputStream(zipFile.getInputStream(entry));
            ein.copyTo(fout);
        }
    }

    private static void checkInsideFolder(String toPath, String targetFileName, String entryName)
            throws Exception {
        // Both paths are made canonical so "..", "." and symbolic links are resolved before
        // comparing; without toPath the current folder is the base.
        File base = (toPath == null ? new File(".") : new File(toPath + "/")).getCanonicalFile();
        File target = new File(targetFileName).getCanonicalFile();
        String basePath = base.getPath();
        // The trailing separator stops a sibling with a longer name passing the prefix test: with
        // base /data/out, /data/output/x does not start with /data/out/ and is rejected, while
        // /data/out/x passes.
        if (!basePath.endsWith(File.separator)) {
            basePath += File.separator;
        }
        // The base itself is allowed, which covers a folder entry that resolves to the target
        // folder.
        if (!target.equals(base) && !target.getPath().startsWith(basePath)) {
            throw new InfraException(null, "zip entry " + entryName + " is outside of " + base.getPath());
        }
    }

    /**
     * create a new zip file
     * @throws PssInternalException 
     */
    public void createNew() throws PssInternalException{
        // Must run before any add method or close, since it creates the stream and folder set they
        // use; the zip file's parent folders are created first.
        new EnhancedFile(m_zipFileName).createFoldersForFile();
        m_zipOutputStream = new ZipOutputStream(new EnhancedFile(m_zipFileName).getOuputStream());
        m_folders = new HashSet<String>();
    }

    /**
     * add a file to the zip
     * @param filePath  path to file
     * @param pathInZip how to store the file in the ZIP
     * @throws PssInternalException 
     */
    public void addFileToZip(String filePath, String pathInZip) throws PssInternalException{
        // The zip path is standardised before its parent folders are added, so the entry and its
        // folder entries share one form.
        pathInZip = new EnhancedFile(pathInZip).getStandardName(false, false);
        addFolders(pathInZip);
        ZipEntry entry = new ZipEntry(pathInZip);
        File file = new File(filePath);
        // Size and time come from the source file on disk, read before its content is copied.
        entry.setSize(file.length());
        entry.setTime(file.lastModified());
        entry.setUnixMode(PERMISSION);
        try {
            m_zipOutputStream.putNextEntry(entry);
        } catch (IOException e) {
            throw new InfraException(e, "failed creating entry for " + filePath + " as " + pathInZip);
        }
        EnhancedInputStream input = new EnhancedInputStream(new EnhancedFile(filePath).getInputStream());
        // The zip stream is shared by every entry, so the copy must leave it open for later
        // entries and close.
        input.setCloseOutputOnEnd(false);
        input.copyTo(m_zipOutputStream);

    }

    private void addFolders(String path) throws PssInternalException {
        // creates an entry for every parent folder of the path that was not added yet
        path = new EnhancedFile(path).getDirectory();
        // No directory part means the entry sits at the archive root and needs no folder entries.
        if (path == null){
            return;
        }
        String folder = "";
        // Splits on slash or backslash and skips empty sections, so "a//b" and "/a/b" both give
        // folders "a" then "a/b", each written once.
        for (String section : path.split("\\\\|/")) {
            if (section.length() != 0){
                if (folder.length() > 0){
                    folder+= "/";
                }
                folder+= section;
                if (!m_folders.contains(folder)){
                    addFolderEntry(folder);
                    m_folders.add(folder);
                }
            }
        }
    }

    public void addFolderEntry(String path) throws PssInternalException {
        // The trailing slash marks the entry as a folder in the zip.
        ZipEntry entry = new ZipEntry(path+"/");
        entry.setUnixMode(PERMISSION);
        try {
            m_zipOutputStream.putNextEntry(entry);
        } catch (IOException e) {
            throw new InfraException(e, "failed creating entry folder " + path);
        }
    }

    /**
     * recursivly add files from folder to the zip.
     * @param path
     * @param pathInZip
     * @throws PssInternalException 
     */
    public void addFolderToZip(String path, String pathInZip) throws PssInternalException{
        addFolderToZip(path, pathInZip, null, null);
    }

    public void addFolderToZip(String path, String pathInZip, String excludePattern, String includePattern) throws PssInternalException{
        File[] files = new File(path).listFiles();
        // listFiles returns null when the path is not a readable folder, which is reported as
        // missing.
        if (files == null){
            throw new InfraException(null, "path " + path + " does not exist");
        }
        if (files.length == 0){
            pathInZip = new EnhancedFile(pathInZip).getStandardName(false, false);
            // Asking for the folders of a child name makes the folder itself get an entry; no
            // "dummy" entry is written, so an empty folder still appears in the zip.
            addFolders(pathInZip + "/dummy");
            //we do not care about excude and include - if folder is scanned it should be created.
        }else {
            for (File file : files) {
                String filePathInZip;
                // An empty pathInZip places the folder's contents at the archive root.
                if (pathInZip.length() > 0){
                    filePathInZip = pathInZip + "/" + file.getName();
                }else{
                    filePathInZip = file.getName();
                }
                if (file.isDirectory()) {
                    // Subfolders are always walked; the patterns filter files only.
                    addFolderToZip(file.getPath(), filePathInZip, excludePattern, includePattern);
                }else{
                    // Both patterns are whole-string regexes tested against the file's disk path,
                    // not its zip path, and exclude wins over include.
                    if ((excludePattern == null || !file.getPath().matches(excludePattern)) && 
                        (includePattern == null || file.getPath().matches(includePattern))) {
                        addFileToZip(file.getPath(), filePathInZip);
                    }
                } 
            }
        }
    }

    public void close() throws PssInternalException {
        try {
            // Closing writes the end of the archive; until then the zip is incomplete.
            m_zipOutputStream.close();
        } catch (IOException e) {
            throw new InfraException(e, "failed closing zip file " + m_zipFileName);
        }
    }
    
    public static void runZipCommand(String sourceFolder, String targetZip) throws PssInternalException{
        //the command runs inside the source folder, so both paths are made absolute
        targetZip = new File(targetZip).getAbsolutePath();
        sourceFolder = new File(sourceFolder).getAbsolutePath();
        // -9 is maximum compression, -r recurses and -q silences normal output; "*" names the
        // working folder's contents so entries are stored relative to sourceFolder.
        String commandLine = getZipUtil() + " -9 -r -q "+targetZip+" *";
        CommandDynamicBufferStdHandles command = new CommandDynamicBufferStdHandles(commandLine);
        command.setWorkingFolder(sourceFolder);
        command.run();
        String result = command.getAllResult(); 
        // Because -q keeps a successful run silent, any output at all is treated as an error.
        if (result.trim().length() > 0){
            InfraException e = new InfraException(null, "error from zip command: " + result);
            e.addLogAdditionalParameter(commandLine);
            throw e;
        }
    }
    
    public static String getZipUtil() throws PssInternalException{
        LocalOsDetails os = new LocalOsDetails();
        // Builds root/infra/utils/zip plus the OS binary extension, using the local path
        // separator.
        return CommunicationRootFolder.getRootFolder()+os.getPathSeparator()+"infra"+os.getPathSeparator()+"utils"+os.getPathSeparator()+"zip"+os.getOsFlavor().getBinaryExtension();
    }

    public static String getUnZipUtil() throws PssInternalException{
        LocalOsDetails os = new LocalOsDetails();
        // Same layout as getZipUtil, for the unzip binary.
        return CommunicationRootFolder.getRootFolder()+os.getPathSeparator()+"infra"+os.getPathSeparator()+"utils"+os.getPathSeparator()+"unzip"+os.getOsFlavor().getBinaryExtension();
    }
}
