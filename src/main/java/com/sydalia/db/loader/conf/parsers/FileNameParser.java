/*
 * Validates one file name read from the input and splits it into a type prefix, a GMT timestamp
 * and an optional unique suffix, shaped as type_yyyy_MM_dd_HH_mm_ss[_suffix].ext. The constructor
 * reads one flag from params. parse then works backwards from the last dot, using the fixed length
 * of the timestamp pattern to find where the timestamp starts. The type is checked against, or
 * stored into, the shared record map. On success the map also receives the timestamp as a Date and
 * as a formatted GMT string.
 */
package com.sydalia.db.loader.conf.parsers;

import com.sydalia.db.loader.XMLUtils;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.time.PsDateFormat;

import java.io.BufferedReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.SimpleTimeZone;

import org.jdom.Element;

public class FileNameParser implements Parser {
    private final static String FAIL_PARSE_FILE_NAME_MSG = "5500517";
    private final static char fieldDelimit = '_';
    private final static char extDelimit = '.';
    private final static String prepareFileTimeStampFormat = "yyyy_MM_dd_HH_mm_ss";
    private final static SimpleTimeZone prepareFileTimeZone = new SimpleTimeZone(0, "GMT");

    /**
     * When true, a trailing _suffix between the timestamp and the extension is expected and
     * skipped. It is set from the unique-suffix child of params and defaults to false.
     */
    private boolean uniqueSuffix = false;

    public FileNameParser(Element params) {
        if (params != null)
            uniqueSuffix = XMLUtils.getChildTextBoolean(params, "unique-suffix", Boolean.FALSE);
    }

    public int parse(BufferedReader inReader, Map parsedRecord, Logger log) throws IOException {
        boolean logFine = log.isLoggerLevelEnabled(Level.FINE);

        String type = (String) parsedRecord.get("type");

        String fileName = inReader.readLine();
        if (logFine)
            log.fine("Parsing file name " + fileName);

        if (fileName == null)
            return Parser.EOF;

        // verify file extension
        int extIndex = fileName.lastIndexOf(extDelimit);
        if (extIndex == -1) {
            log.config(FAIL_PARSE_FILE_NAME_MSG, null, new Object[] {fileName, " wrong format"});
            return Parser.INCORRECT_FORMAT;
        }
        // extLen counts the dot too, e.g. 12 for .prepared_ok.
        int extLen = fileName.length() - extIndex;

        // look for suffix (if any)
        int suffixIndex = extIndex;
        int suffixLen = 0;
        if (uniqueSuffix) {
            // Searches back from the dot for the last underscore. In
            // pw_perf_2006_02_26_12_00_00_1575745.prepared_ok (47 chars, dot at 35) it is at 27,
            // so suffixLen = 47 - (27 + 12) = 8.
            suffixIndex = fileName.lastIndexOf(fieldDelimit, extIndex);
            if (suffixIndex == -1) {
                log.config(FAIL_PARSE_FILE_NAME_MSG, null, new Object[] {fileName, " wrong format"});
                return Parser.INCORRECT_FORMAT;
            }
            suffixLen = fileName.length() - (suffixIndex + extLen);
        }

        // verify timestamp
        int timestampIndex = fileName.length() - prepareFileTimeStampFormat.length() - extLen - suffixLen;
        // The timestamp is taken to be exactly as long as its 19-character pattern and to end
        // where the suffix or extension starts; for the example above that is 47 - 19 - 12 - 8 =
        // 8. Below 1 there is no room for the separator in front of it.
        if (timestampIndex < 1) {
            log.config(FAIL_PARSE_FILE_NAME_MSG, null, new Object[] {fileName, " wrong format"});
            return Parser.INCORRECT_FORMAT;
        }
        String timestamp = fileName.substring(timestampIndex, suffixIndex);
        // The character before the timestamp must be the underscore that separates it from the
        // type prefix.
        if (fileName.charAt(timestampIndex - 1) != fieldDelimit) {
            log.config(FAIL_PARSE_FILE_NAME_MSG, null, new Object[] {fileName, " wrong format"});
            return Parser.INCORRECT_FORMAT;
        }

        // verify type
        String fileType = fileName.substring(0, timestampIndex - 1);
        // A type already in the record must match the prefix exactly; otherwise the prefix becomes
        // the record's type.
        if (type != null) {
            if (!fileType.equals(type)) {
                log.config(FAIL_PARSE_FILE_NAME_MSG, null, new Object[] {fileName, " invalid type " + fileType});
                return Parser.INCORRECT_FORMAT;
            }
        } else
            parsedRecord.put("type", fileType);

        if (logFine)
            log.fine("Parsed file timestamp " + timestamp);

        // put the file timestamp as Date and String object
        try {
            // A new formatter per call means no SimpleDateFormat instance, which is not
            // thread-safe, is shared. GMT is set so the digits are read as UTC.
            SimpleDateFormat prepareFileTimeStampFormatter = new SimpleDateFormat(prepareFileTimeStampFormat);
            prepareFileTimeStampFormatter.setTimeZone(prepareFileTimeZone);

            Date fileDate = prepareFileTimeStampFormatter.parse(timestamp);
            parsedRecord.put("timestamp", fileDate);
            parsedRecord.put("timestamp-string", PsDateFormat.formatGMT(fileDate));
            return Parser.SUCCESS;
        } catch (Exception e) {
            log.config(FAIL_PARSE_FILE_NAME_MSG, null, new Object[] {fileName, " invalid timestamp " + timestamp}, e);
            return Parser.INCORRECT_FORMAT;
        }
    }
}
