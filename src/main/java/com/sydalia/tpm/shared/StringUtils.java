/*
 * Fills %s and %d placeholders in message text and looks up message text by id in a resource file.
 * The replaceParam overloads only wrap a message and its parameters in a TpmLogMsg.
 * replaceStringParam(TpmLogMsg) later reads the text for msg.msgId from the resource file and puts
 * the parameters in, in order. Any failure to open or read the file is logged and gives a fixed
 * fallback text instead of an exception.
 */
package com.sydalia.tpm.shared;

import java.io.BufferedReader;
import java.io.FileReader;

public class StringUtils {

    private static final String PARAMETER      = "%";
    /**
     * A relative path, so FileReader resolves it against the process working directory.
     */
    private static final String PARAM_FILE_LOC = "infra/logger/resources/include/tpm/";
    private static final String PARAM_FILE     = "pstp_fp_resource.ini";

    public static TpmLogMsg replaceParam(String msg, String param1) {
        return replaceParam(msg, new String[]{param1});
    }

    public static TpmLogMsg replaceParam(String msg, String param1, String param2) {
        return replaceParam(msg, new String[]{param1, param2});
    }

    public static TpmLogMsg replaceParam(String msg, String param1, String param2, String param3) {
        return replaceParam(msg, new String[]{param1, param2, param3});
    }

    public static TpmLogMsg replaceParam(String msg, String[] params) {
        return new TpmLogMsg(msg, params);
    }

    public static String replaceStringParam(String message, String param1) {
        return replaceStringParam(message, new String[]{param1});
    }

    public static String replaceStringParam(String message, String param1, String param2) {
        return replaceStringParam(message, new String[]{param1, param2});
    }

    public static String replaceStringParam(String message, String param1, String param2, String param3) {
        return replaceStringParam(message, new String[]{param1, param2, param3});
    }

    public static String replaceStringParam(String message, String param1, String param2, String param3, String param4) {
        return replaceStringParam(message, new String[]{param1, param2, param3, param4});
    }

    public static String replaceStringParam(TpmLogMsg msg) {
        return replaceStringParam(StringUtils.getMsgText(msg.msgId), msg.msgParams);
    }

    /**
     * Each parameter replaces the first remaining % only when a d or s follows it, and a null
     * parameter removes the placeholder. Example: "%s of %d" with {"3","7"} gives "3 of 7". Only
     * the first % is looked at, so a % followed by any other character halts all further
     * replacement. Extra parameters are ignored, and extra placeholders stay in the text.
     */
    public static String replaceStringParam(String message, String[] parameters) {
        if (message == null || parameters == null || parameters.length == 0) {
            return message;
        }

        StringBuffer sb = new StringBuffer(message);
        int index;
        char chrTmp;
        for (int i = 0; i < parameters.length; i++) {
            index = message.indexOf(PARAMETER);
            // The index + 1 < length test keeps charAt in range when % is the last character.
            if ((index > -1) && (index + 1 < message.length()) && (((chrTmp = message.charAt(index + 1)) == 'd') || (chrTmp == 's'))) {
                if (parameters[i] != null) {
                    sb.replace(index, index + 2, parameters[i]);
                } else {
                    sb.replace(index, index + 2, "");
                }
                // message is synced with sb so the next indexOf sees the replaced text. A
                // parameter that itself contains %s is therefore filled by the next parameter.
                message = sb.toString();
            }
        }
        return message;
    }

    /**
     * Scans for the first line that starts with msgId and returns the text after that line's first
     * =. For example, the line "100=Disk %s full" gives "Disk %s full". A line without = is
     * returned whole. The match is by prefix, so id 10 also matches a line for 100 if that line
     * comes first.
     */
    private static String getMsgText(String msgId) {
        String line;
        String defaultMsg = "Cannot find text for msg-id " + msgId + " in resource file " + PARAM_FILE_LOC + PARAM_FILE;

        BufferedReader f_msg = null;
        try {
            f_msg = new BufferedReader(new FileReader(PARAM_FILE_LOC + PARAM_FILE));
        } catch (Exception e) {
            FpLogger.getLogger().warning("3900012", null, new String[]{PARAM_FILE_LOC + PARAM_FILE});
            return defaultMsg;
        }

        try {
            // The loop has an empty body; all its work is in the header, which stops at end of
            // file or at the first matching line.
            for (line = f_msg.readLine(); (line != null && !line.startsWith(msgId)); line = f_msg.readLine())
                ;
            if (line == null)
                return defaultMsg;
            else
                return line.substring(line.indexOf('=') + 1);
        } catch (Exception e) {
            FpLogger.getLogger().warning("3900011", null, new String[]{PARAM_FILE_LOC + PARAM_FILE});
        } finally {
            // The finally block also runs on the returns inside the try, so the reader is closed
            // on every path after it was opened.
            try {
                if (f_msg != null)
                    f_msg.close();
            } catch (Exception e) {
                FpLogger.getLogger().warning("3900013", null, new String[]{PARAM_FILE_LOC + PARAM_FILE});
            }
        }

        return defaultMsg;
    }

}
