/*
 * Stand-in for com.javelin.util.logging.FileHandler (the javelin logging library is not served by
 * any Maven registry). This is a stand-in, not the original.
 */
package com.javelin.util.logging;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.logging.ErrorManager;

/**
 * Writes records to a file named by a pattern; the file is opened when the first record comes.
 * In the pattern "%h" stands for the user's home folder, "%t" for the temporary folder, "%g" for
 * the rotation index and "%%" for "%". When limit is above 0 and the file has grown to limit
 * bytes, the handler moves on to the next file name (with count above 1 the index runs from 0 to
 * count - 1 and the reused file is emptied). Subclasses may change how names are made and files
 * opened through allocateFileName and newFile.
 */
public class FileHandler extends StreamHandler {

    private static final String DEFAULT_FORMATTER = "com.javelin.util.logging.XMLFormatter";
    private static final String DEFAULT_PATTERN = "%h/java%g.log";

    protected String pattern;
    protected int limit;
    protected int count;
    protected int countIndex;
    /** the file currently written */
    protected File file;
    /** the name the current file was opened under */
    protected String fileName;

    private boolean m_openTried;

    /**
     * Configured from the LogManager properties com.javelin.util.logging.FileHandler.pattern,
     * .limit, .count, .level and .formatter.
     */
    public FileHandler() {
        LogManager manager = LogManager.getLogManager();
        String prefix = FileHandler.class.getName();
        String configuredPattern = manager.getProperty(prefix + ".pattern");
        init(getConfiguredFormatter(), manager.getLevelProperty(prefix + ".level", Level.ALL),
             configuredPattern != null ? configuredPattern : DEFAULT_PATTERN,
             manager.getIntProperty(prefix + ".limit", 0), manager.getIntProperty(prefix + ".count", 1));
    }

    public FileHandler(String pattern) throws IOException {
        this(pattern, 0, 1);
    }

    public FileHandler(String pattern, int limit, int count) throws IOException {
        if (pattern == null || pattern.length() == 0) {
            throw new IllegalArgumentException("pattern");
        }
        init(getConfiguredFormatter(), LogManager.getLogManager().getLevelProperty(
             FileHandler.class.getName() + ".level", Level.ALL), pattern, limit, count);
    }

    private static String getConfiguredFormatter() {
        String name = LogManager.getLogManager().getProperty(FileHandler.class.getName() + ".formatter");
        return name != null ? name.trim() : DEFAULT_FORMATTER;
    }

    /**
     * Sets the formatter (by class name), level, pattern, size limit and file count.
     */
    protected void init(String defaultFormatter, Level defaultLevel, String defaultPattern,
                        int defaultLimit, int defaultCount) {
        try {
            setFormatter((Formatter) Class.forName(defaultFormatter).getDeclaredConstructor().newInstance());
        }
        catch (Exception ex) {
            setFormatter(new XMLFormatter());
        }
        setLevel(defaultLevel);
        pattern = defaultPattern;
        limit = Math.max(defaultLimit, 0);
        count = defaultCount;
    }

    /**
     * Opens the first file; a file that cannot be opened is reported to the error manager once.
     */
    private void open() {
        m_openTried = true;
        try {
            fileName = allocateFileName();
            newFile(fileName);
        }
        catch (Exception ex) {
            reportError("Cannot open log file for pattern " + pattern, ex, ErrorManager.OPEN_FAILURE);
        }
    }

    /**
     * The next file name: the pattern expanded with the current index, after which the index
     * moves on (back to 0 after count names).
     */
    protected String allocateFileName() throws Exception {
        StringBuilder name = new StringBuilder();
        boolean indexUsed = false;
        for (int i = 0; i < pattern.length(); i++) {
            char ch = pattern.charAt(i);
            if (ch == '%' && i + 1 < pattern.length()) {
                char code = pattern.charAt(i + 1);
                if (code == 'h') {
                    name.append(System.getProperty("user.home"));
                    i++;
                    continue;
                }
                if (code == 't') {
                    name.append(System.getProperty("java.io.tmpdir"));
                    i++;
                    continue;
                }
                if (code == 'g') {
                    name.append(countIndex);
                    indexUsed = true;
                    i++;
                    continue;
                }
                if (code == '%') {
                    name.append('%');
                    i++;
                    continue;
                }
            }
            name.append(ch);
        }
        if (count > 1 && !indexUsed) {
            name.append('.').append(countIndex);
        }
        if (++countIndex >= count) {
            countIndex = 0;
        }
        return name.toString();
    }

    /**
     * Makes the named file (and its folder) the one written from now on, appending to it, and
     * writes the formatter's head.
     */
    public File newFile(String name) throws Exception {
        file = new File(name);
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        setOutputStream(newOutputStream(file));
        publishHead();
        return file;
    }

    protected static OutputStream newOutputStream(File file) throws Exception {
        return new FileOutputStream(file, true);
    }

    @Override
    public synchronized void publish(LogRecord record) {
        if (file == null && !m_openTried) {
            open();
        }
        super.publish(record);
        if (limit > 0 && file != null && file.length() >= limit) {
            try {
                fileName = allocateFileName();
                if (count > 1) {
                    new File(fileName).delete();
                }
                newFile(fileName);
            }
            catch (Exception ex) {
                reportError(null, ex, ErrorManager.OPEN_FAILURE);
            }
        }
    }
}
