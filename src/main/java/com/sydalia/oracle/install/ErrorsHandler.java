/*
 * Turns the text printed by install and verification scripts into user-facing messages.
 * retStrToMsgStr keeps only lines starting with "+" (script messages) or containing "ORA-"
 * (database errors). isErrorMsgStr decides whether that text signals failure. msgStrToMsg turns it
 * into a "REPORT_ERROR: " message, "SCRIPT_FAIL", or cleaned-up text, and
 * isReportedError/getReportedError later test and strip that prefix. errorCodeToErrorMsg maps code
 * strings to fixed messages from a static table.
 */
package com.sydalia.oracle.install;

import java.util.Hashtable;

public class ErrorsHandler {
    /**
     * Filled once when the class loads; errorCodeToErrorMsg falls back to a generic message for
     * any code missing here.
     */
    static Hashtable errorCodesHT = new Hashtable();
    static {
        errorCodesHT.put("645",
                "Connection to SYS should be as sysdba or you should set the O7_DICTIONARY_ACCESSIBILITY parameter to TRUE");
        errorCodesHT.put("646","ORA-01031: insufficient privileges. Make sure the user you are using has SYSDBA privilege");
        errorCodesHT.put("648","Oracle error occured. ORA-01017: invalid username/password; logon denied");
        errorCodesHT.put("647", 
                "Unable to complete the verification script. Make sure the user you are using has the DBA role");
    }
    /**
     * Tests the prefix without its trailing space, while getReportedError removes "REPORT_ERROR: "
     * with the space. replaceAll removes every occurrence, not only the leading one.
     */
    public static boolean isReportedError(String err){
        return err.startsWith("REPORT_ERROR:");
    }
    public static String getReportedError(String err){
        if(!isReportedError(err)) return err;
        return err.replaceAll("REPORT_ERROR: ", "");
    }
    /**
     * Error numbers that isReportedOracleError looks for as substrings once the text contains an
     * ORA- marker.
     */
    static String[] reportedOracleErrors = {"1031","1017"};
    public static boolean isReportedOracleError(String text){
        if(text == null) return false;
        text = text.trim();
        if(text.indexOf("ORA-") < 0) return false;
        // E.g. "ERROR: ORA-01031: insufficient privileges" contains ORA- and "1031" past position
        // 0, so it counts as reported.
        for(int i=0;i<reportedOracleErrors.length;i++)
            if(text.indexOf(reportedOracleErrors[i]) > 0) return true;
        return false;
    }
    public static String getReportedOracleError(String text){
        if(!isReportedOracleError(text)) return null;
        int ind = text.indexOf("ORA-");
        return text.substring(ind);
    }
    public static String errorCodeToErrorMsg(String errCode){
        String errorMsg = (String) errorCodesHT.get(errCode);
        if(errorMsg != null) return errorMsg;
        return "Oracle error occured.";
    }
    /**
     * Keeps only matching lines, in their original order, each ending with "\n"; returns "" when
     * none match.
     */
    public static String retStrToMsgStr(String text){
        if(text==null) return null;
        String res = "";
        String[] lines = text.split("\n");
        for(int i=0;i<lines.length;i++){
            if(lines[i].startsWith("+")) res += lines[i] + "\n";
            else if (lines[i].indexOf("ORA-") >= 0) res += lines[i] + "\n";
        }
        return res;
    }
    /**
     * Precedence: a FAIL line with a following message (fillParams) wins over a recognised ORA-
     * error, which wins over the <SCRIPT_FAIL> marker. Only when none applies is the text cleaned
     * line by line.
     */
    public static String msgStrToMsg(String msg){
        if(msg==null) return null;
        String fillParams = fillParams(msg);
        if(fillParams!=null) 
            return "REPORT_ERROR: " + fillParams.replaceAll("[+] (\\d)+:", "").replaceAll("[+] ", "");
        String oracleReportedError = getOracleReportedError(msg);
        if(oracleReportedError != null) 
            return "REPORT_ERROR: " + oracleReportedError;
        if(scriptFailed(msg))
            return "SCRIPT_FAIL";
        String res = "";
        String[] lines = msg.split("\n");
        for(int i=0;i<lines.length;i++){
            String line = lines[i].trim();
            // Per line: blank "+" lines and PARAM lines are dropped, FAIL/SUCCESS markers and "+
            // N:" step prefixes are removed, then any remaining "+" character is deleted.
            if(line.equalsIgnoreCase("+")) continue;
            if(line.startsWith("+ PARAM")) continue;
            if(line.startsWith("+PARAM")) continue;
            line = line.replaceFirst("[+] FAIL","").replaceFirst("[+]FAIL","");
            line = line.replaceFirst("[+] SUCCESS","").replaceFirst("[+]SUCCESS","");
            line = line.replaceAll("[+] (\\d)+:","");
            line = line.replaceAll("[+]","").replaceAll("[+] ","");
            res += line.trim() + "\n";
        }
        // The final trim removes the trailing "\n" and any leading empty lines.
        return res.trim();
    }
    
    /**
     * Failure means a FAIL marker, a recognised ORA- error or the <SCRIPT_FAIL> marker; an ORA-
     * error whose number is not in reportedOracleErrors does not count.
     */
    public static boolean isErrorMsgStr(String msg){
        if(msg == null) return false;
        if (   msg.indexOf("+ FAIL") >= 0 
            || msg.indexOf("+FAIL") >= 0
            || getOracleReportedError(msg) != null
            || scriptFailed(msg)
           ) return true;
        return false;
    }
    
    public static boolean scriptFailed(String msg){
        return (msg != null && msg.indexOf("<SCRIPT_FAIL>")>=0);
    }
    
    public static String getOracleReportedError(String msg){
        if(msg==null) return null;
        String[] lines = msg.split("\n");
        for(int i=0;i<lines.length;i++){
            String line = lines[i].trim();
            if(isReportedOracleError(line))
                return getReportedOracleError(line);
        }
        return null;
    }
    
    /**
     * Uses the first line containing "+ FAIL"; the line after it is the message. Later "+ PARAM
     * name=value" lines fill its %name% placeholders, one occurrence per PARAM line. E.g. "+ 3:
     * Tablespace %TS% missing" then "+ PARAM TS=USERS" gives " Tablespace USERS missing". Returns
     * null when there is no FAIL line or nothing follows it.
     */
    public static String fillParams(String text){
        System.out.println(text);
        if(text==null) return text;
        String[] splitted = text.split("\n");
        int failLineIndex=-1;
        for(int i=0;i<splitted.length;i++){
            if(splitted[i].trim().indexOf("+ FAIL") >= 0){
                failLineIndex = i;
                break;
            }
        }
        if(failLineIndex == -1) return null;
        if(splitted.length <= failLineIndex + 1) return null;
        String res = splitted[failLineIndex + 1].replaceFirst("[+] (\\d)+:", "").replaceFirst("[+] ", "");
        for(int i=failLineIndex+1;i<splitted.length;i++){
            if(splitted[i].trim().startsWith("+ PARAM")){
                String paramLine = splitted[i].replaceAll("[+] PARAM ","");
                String[] paramSplitted = paramLine.split("=");
                // A value containing "=" splits into more than two parts, so that PARAM line is
                // skipped and its placeholder stays unfilled.
                if(paramSplitted.length!=2) continue;
                String param = "%" + paramSplitted[0] + "%";
                String value = paramSplitted[1];
                int ind = res.indexOf(param);
                if(ind>=0)
                    res = res.substring(0,ind) + value + res.substring(ind+param.length());
            }
        }
        return res;
    }
}
