/*
 * Maps the SmartlinkLoggerInterface calls onto the shared collector logger, turning message ids
 * into text read from a resource file. Each instance reloads that file into one static map shared
 * by all instances at construction. Most id-based methods look up their text there and then pass
 * the id, parameters and throwable to the matching logger level. Info requests are written at fine
 * level.
 */
package com.sydalia.dotnet.collector.smt;

import com.sydalia.insight.shared.stc.SmartlinkLoggerInterface;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class SmartlinkLogger implements SmartlinkLoggerInterface {

    static Logger logger = LogService.loadLogger("com.sydalia.dotnet.collector", null, "DN", "DNCOL", null, null, false);
    /**
     * Keyed by the first seven characters of each resource line; filled by LoadResources and read
     * by both getMsgFromId overloads.
     */
    private static Map<String,String> msgs = new HashMap<String,String>();
    
    public SmartlinkLogger() {
        super();
        // Must run before any id lookup, otherwise getMsgFromId sees an empty map and returns its
        // not-found text.
        LoadResources();
    }

    public void logFine(String msg) {
        logger.fine(msg);
    }

    public void logFineMsg(String msg, String[] params) {
        logger.fine(msg, params);
    }

    public void logFine(String msg, Object data) {
        // data must not be null, since its toString result is appended to the message.
        logger.fine(msg + data.toString());
    }

    public void logFine(String msgId, String[] params, Throwable e) {
        logger.fine(getMsgFromId(msgId), e);
    }

    public void logConfig(String msg) {
        logger.config(msg, "", new Object[0]);
    }

    public void logConfig(String msgId, String[] params) {
        logger.config(msgId, getMsgFromId(msgId), params);
    }

    public void logInfo(String msgId, String[] params) {
        logger.fine(getMsgFromId(msgId), params);
    }

    public void logFiner(String msg) {
        logger.finer(msg);
    }
    
    public void logWarning(int id, String msg, Object[] parms, Throwable e) {
        // The numeric id is passed as its decimal string, so 42 becomes "42" for the string-id
        // logger call.
        logger.warning(id + "", msg, parms, e);
    }
    
    public void logWarning(String msgId, String[] params, Throwable e) {
        logger.warning(msgId, getMsgFromId(msgId), params, e);
    }

    public void logWarning(String msg) {
        logger.warning("-1", msg, new Object[0]);
    }
    
    public void logWarning(String msgId, String[] params) {
        logger.warning(msgId, getMsgFromId(msgId), params);
    }

    public void logSevere(String msgId, String[] params) {
        logger.severe(msgId, getMsgFromId(msgId), params);
    }

    public void logSevere(String msgId, String[] params, Throwable e) {
        logger.severe(getMsgFromId(msgId),e);
    }

    public void logInfo(String msgId, String alternateText, String[] params) {
        logger.fine(getMsgFromId(msgId, alternateText), params);
    }

    public void logWarning(String msgId, String alternateText) {
        logger.warning(msgId, getMsgFromId(msgId, alternateText), new Object[0]);
    }

    public void logWarning(String msgId, String alternateText, Object[] params) {
        logger.warning(msgId, getMsgFromId(msgId, alternateText), params);
    }

    public void logWarning(String msgId, String alternateText, Object[] params, Throwable e) {
        logger.warning(msgId, getMsgFromId(msgId, alternateText), params, e);
    }

    public void logWarning(String msgId, String alternateText, String[] params, Throwable e) {
        logger.warning(msgId, getMsgFromId(msgId, alternateText), params, e);
    }

    public void logSevere(String msgId, String alternateText, String[] params) {
        logger.severe(msgId, getMsgFromId(msgId, alternateText), params);
    }

    public void logSevere(String msgId, String alternateText, String[] params, Throwable e) {
        logger.severe(msgId, getMsgFromId(msgId, alternateText), params, e);
    }

    public boolean isDebugLevelFine() {
        return logger.isLoggerLevelEnabled(Level.FINE);
    }

    public boolean isDebugLevelFiner() {
        return logger.isLoggerLevelEnabled(Level.FINER);
    }

    /**
     * The resource text of the message id, or the alternate text when the id is not in the
     * resource file.
     */
    private String getMsgFromId(String msgId, String alternateText) {
        // Unlike the one-argument overload, this checks only the looked-up value, so an unknown id
        // and an empty map both yield alternateText.
        String msg = msgs.get(msgId);
        if (msg == null) {
            return alternateText;
        }
        return msg;
    }

    public String getMsgFromId(String msgId) {
        // Once any resource line is loaded, an unknown id returns null; the not-found placeholder
        // is used only while the map is empty, as after a failed file read.
        if (msgs != null && msgs.size() != 0) {
            return msgs.get(msgId);
        } else {
            return "Message not found. msgId = " + msgId;
        }
    }
    
    private void LoadResources() {
        try {
            // The path is relative, so it resolves against the process working directory.
            BufferedReader br = new BufferedReader(new FileReader("./infra/logger/resources/include/insight/psis_fp_resource.ini"));
            String s;
            while ((s = br.readLine()) != null) {
                // Lines shorter than eight characters are ignored; otherwise the eighth character
                // is skipped as a separator, so a 12-character line yields a 7-character key and a
                // 4-character text.
                if (s.length() >= 8) {
                    // A repeated key keeps the text of its last line, and later instances
                    // overwrite the same keys in the shared map.
                    msgs.put(s.substring(0,7),s.substring(8,s.length()));
                }
            }
         } catch (IOException e) {
            // A read failure is logged and keeps whatever entries were read before it.
            logger.severe("Cannot load message from psis_fp_resource.ini", e);
        }
    }
}
