package com.sydalia.insight.shared;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Copies a file to another path.
 */
public final class FileCopy {

    /**
     * Not instantiable; the class only groups static methods.
     */
    private FileCopy() {
    }

    /**
     * Copies a file, replacing the destination file if it exists. The destination directory must
     * exist.
     *
     * @param sourceName the path of the file to copy.
     * @param destName the path of the copy.
     * @throws IOException if the source is not a readable file, or the copy fails.
     */
    public static void copy(String sourceName, String destName) throws IOException {
        File source = new File(sourceName);

        if (!source.isFile() || !source.canRead()) {
            throw new FileCopyException("FileCopy: cannot read source file " + sourceName);
        }

        Files.copy(source.toPath(), new File(destName).toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}
