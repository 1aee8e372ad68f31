package com.sydalia.javaperf.util;

import com.sydalia.javaperf.util.io.Path;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;

/**
 * Static file helpers that mostly report failure as a false return rather than an exception, so
 * callers must check the boolean.
 */
public class FileUtil {
    /**
     * Renames by copying then deleting the source, so it also works where a plain rename cannot;
     * an existing dest is deleted first, and if copying fails the old dest is already gone.
     */
    public static boolean rename(Path src, Path dest) {
        if (!src.exists()) {
            return false;
        }
        if (dest.exists() && !dest.delete()) {
            return false;
        }
        if (!rawCopy(src, dest)) {
            return false;
        }
        // A failed source delete returns false even though dest already holds the full copy.
        if (!src.delete()) {
            return false;
        }
        return true;
    }

    public static boolean rename(File src, File dest) {
        return rename(new Path(src), new Path(dest));
    }

    /**
     * Deletes depth first, because a directory can only be removed once it is empty; stops at the
     * first child that cannot be deleted and leaves the rest in place.
     */
    public static boolean delete(Path f) throws IOException {
        if (f.exists()) {
            if (f.isDirectory()) {
                File[] files = f.listFiles();
                int l = files.length;
                for (int i = 0; i < l; i++) {
                    if (!delete(new Path(files[i]))) {
                        return false;
                    }
                }
            }
            return f.delete();
        }
        // A path that does not exist counts as deleted.
        return true;
    }

    public static boolean delete(File f) throws IOException {
        return delete(new Path(f));
    }

    /**
     * Tries dir/prefix first; if that exists, a counter is appended to the prefix until a free
     * name is found.
     */
    public static Path createTempDir(Path dir, String prefix) throws IOException {
        Path file = null;
        int index = 0;
        do {
            file = new Path(dir, index == 0 ? prefix : prefix + index);
            index++;
        } while (file.exists());

        if (!file.mkdirs()) {
            throw new IOException("Unable to create directory: " + file.getCanonicalPath());
        }
        return file;
    }

    public static Path createTempDir(File dir, String prefix) throws IOException {
        return createTempDir(new Path(dir), prefix);
    }

    /**
     * Creates the parent directory on demand; the mkdirs result is ignored, so a failure shows up
     * as an IOException from createNewFile.
     */
    public static Path createTempFile(Path dir, String prefix, String suffix) throws IOException {
        if (!dir.exists())
            dir.mkdirs();
        Path file = null;

        // Tries prefix + suffix first; if that exists, a counter is inserted between prefix and
        // suffix until createNewFile succeeds.
        int index = 0;
        do {
            file = new Path(dir, index == 0 ? prefix + suffix : prefix + index + suffix);
            index++;
        } while (!file.createNewFile());

        return new Path(file.getCanonicalFile());
    }

    public static Path createTempFile(File dir, String prefix, String suffix) throws IOException {
        return createTempFile(new Path(dir), prefix, suffix);
    }

    /**
     * Same as rename without deleting the source; an existing dest is removed before copying.
     */
    public static boolean copy(Path src, Path dest) {
        if (!src.exists()) {
            return false;
        }
        if (dest.exists() && !dest.delete()) {
            return false;
        }
        if (!rawCopy(src, dest)) {
            return false;
        }
        return true;
    }

    public static boolean copy(File src, File dest) {
        return copy(new Path(src), new Path(dest));
    }

    /**
     * Opens dest before src, so a missing or unreadable source can still leave an empty dest file
     * behind.
     */
    public static boolean rawCopy(Path src, Path dest) {
        boolean status = true;
        FileOutputStream out = null;
        FileInputStream in = null;
        try {
            out = new FileOutputStream(dest);
            in = new FileInputStream(src);
            rawCopy(in, out);

        } catch (IOException ioe) {
            status = false;
        } finally {
            // Close errors are only printed and do not change the returned status.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.flush();
                    out.close();
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }

        return status;
    }

    /**
     * Copies in 64 KiB chunks until end of stream; neither stream is closed here, and a null input
     * returns false.
     */
    public static boolean rawCopy(InputStream in, OutputStream out) {
        if (in == null) {
            return false;
        }

        boolean result = true;

        byte[] bytes = new byte[65536];
        try {
            int bytesRead;
            while ((bytesRead = in.read(bytes)) > -1) {
                out.write(bytes, 0, bytesRead);
            }
            out.flush();
        } catch (IOException ioe) {
            result = false;
        }
        return result;
    }

    /**
     * Returns false when the directory already exists, so false does not always mean failure.
     */
    public static boolean mkdir(Path dir) {
        if (dir.exists()) {
            return false;
        }
        return dir.mkdir();
    }

    public static boolean mkdir(File dir) {
        return mkdir(new Path(dir));
    }

    /**
     * Check to see if the file exists.
     *
     * @param filename file absolute path filename.
     * @return true if the file exists, false otherwise.
     */
    public static boolean exists(String filename) {
        Path f = new Path(filename);
        return f.exists();
    }

    /**
     * Open a InputStream on the given file.
     *
     * @param filename file absolute path filename.
     * @return InputStream on the file.
     * @throws IOException if the file is not found, or can not be read.
     */
    public static InputStream getInputStream(String filename) throws IOException {
        InputStream is = null;

        try {
            Path file = new Path(filename);
            if (!file.exists()) {
                throw new IOException(
                        filename + " does not exist.");
            }

            is = new FileInputStream(file);

            return is;
        } catch (IOException e) {
            throw e;
        }
    }

    /**
     * Create a File representing a file, given it's name relative to a parent file.
     *
     * @param parent The parent of the resulting File. If it is a directory, the child is resolved
     *               inside it; otherwise the child is resolved against the parent's own parent.
     * @param child  A child filename, to be resolved. An absolute child is returned as is.
     * @return File A representation of the child File
     * @throws IOException declared for callers; the path itself is not checked.
     */
    public static File resolve(String parent, String child)
            throws IOException {
        // An absolute child wins; a directory parent contains the child; otherwise the child sits
        // beside the parent, e.g. ("/a/b.txt", "c") gives "/a/c".
        Path result = null;
        Path parentFile = new Path(parent);
        Path childFile = new Path(child);

        if (childFile.isAbsolute()) {
            result = childFile;
        } else if (parentFile.isDirectory()) {
            result = new Path(parent, child);
        } else {
            String parentParent = parentFile.getParent();
            if (parentParent != null) {
                result = new Path(parentParent, child);
            } else {
                result = childFile;
            }
        }

        return result;
    }

    /**
     * <p>Utility to read the contents of a file into a
     * StringBuffer.</p>
     *
     * @param file The file to be read, may be null
     * @param sb   Where the file contents will be written into, may be null
     * @throws IOException if the file cannot be read
     */
    public static void readFileToStringBuffer(Path file, StringBuffer sb)
            throws IOException {
        // A null file or buffer is a silent no-op; the reader is not closed if a read throws.
        if (file != null && sb != null) {
            Reader rd = new FileReader(file);
            int i = 0;
            char[] buffer = new char[2048];
            while ((i = rd.read(buffer, 0, 2048)) > -1) {
                sb.append(buffer, 0, i);
            }
            rd.close();
        }
    }

    /**
     * Copies recursively; results of the nested copy and mkdir calls are ignored, so true only
     * means the checks on the two directories passed.
     */
    public static boolean copyDir(Path fromDir, Path toDir)
            throws IOException {

        if (!fromDir.exists() || !fromDir.isDirectory()) {
            return false;
        }
        if ((toDir.exists()) && (!toDir.isDirectory())) {
            return false;
        }

        if (!toDir.exists()) {
            mkdir(toDir);
        }

        File[] files = fromDir.listFiles();
        for (int i = 0; i < files.length; i++) {
            if (files[i].isFile()) {
                copy(
                        files[i].getCanonicalFile(),
                        new Path(toDir, files[i].getName()));
            } else if (files[i].isDirectory()) {
                copyDir(new Path(files[i].getCanonicalFile()), new Path(toDir, files[i].getName()));
            }
        }
        return true;
    }

    /**
     * This function will create a copy of a file with an index of .bakX in a
     * given directory.  It will poll for an unused backup name, and if it
     * does not find one among .bak1 to .bak98, then no copy is made.  Can be
     * used to handle multiple versions of a file quickly.
     *
     * @param thedir The File representation of the directory to look through.
     * @param file   The name of the file to back up.
     * @return true for success, false otherwise.
     */
    public static boolean createBackupFile(File thedir, String file) {
        int backver = 1;
        boolean done = false;

        if (!thedir.isDirectory() || !thedir.canWrite()) {
            return false;
        }

        File thefile = new File(thedir, file);

        if (!thefile.exists() || !thefile.canRead() || !thefile.isFile()) {
            return false;
        }

        // Tries .bak1 through .bak98 and copies to the first name that is free; the copy result is
        // not checked.
        while (!done && backver < 99) {
            File backfile = new File(thedir, file + ".bak" + backver);
            if (!backfile.exists()) {
                copy(thefile, backfile);
                done = true;
            }
            backver++;
        }

        return (done);
    }
}
