/*
 * Static string helpers for the install code. They map version strings to short codes and to
 * display labels, read a stream line by line into a string (optionally copying it to a file), and
 * normalise paths by stripping quotes and trailing slashes. The methods share no state.
 * fullVersionToVersion's output has the form versionToDisplayVersion accepts, so the two chain,
 * e.g. "10.2.0" -> "100" -> "10g".
 */
package com.sydalia.oracle.install;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class CommonProcedures {
    public static String nullToEmptyString(String str){
        if(str == null) return "";
        return str;
    }
    /**
     * Only the leading characters are tested, in this order, so "8.0.5" also gives "81". "11.2"
     * does not start with "10", so it reaches the "11" test and gives "110". Any other prefix,
     * e.g. "12.1", returns null.
     */
    public static String fullVersionToVersion(String version){
        if (version == null) return null;
        if (version.startsWith("8"))
            return "81";
        if (version.startsWith("9"))
            return "90";
        if (version.startsWith("10"))
            return "100";
        if (version.startsWith("11"))
            return "110";
        return null;
    }
    
    /**
     * Prefix tests on the short codes from fullVersionToVersion; "100" is tested before "110", and
     * any unmatched code returns null.
     */
    public static String versionToDisplayVersion(String version){
        if (version == null) return null;
        if (version.startsWith("81"))
            return "8i";
        if (version.startsWith("90"))
            return "9i";
        if (version.startsWith("100"))
            return "10g";
        if (version.startsWith("110"))
            return "11g";
        return null;
    }
    
    // convert input stream to string
    public static String inputStreamToString(InputStream inputStream) throws IOException{
        // Uses the platform default charset. Every line, including the last, is given a trailing
        // "\n", so "a\r\nb" becomes "a\nb\n" and an empty stream gives "".
        InputStreamReader isr = new InputStreamReader(inputStream);
        BufferedReader br = new BufferedReader(isr);
        String res="";
        String line = br.readLine();
        while(line != null){
            res += line + "\n";
            line = br.readLine();
        }
        return res;
    }
    
    /**
     * Returns the same text as inputStreamToString while writing it to fileName, which is created
     * or overwritten. Lines are rejoined with "\n" whatever separator the source used.
     */
    public static String inputStreamToFile(InputStream inputStream, String fileName) throws IOException{
        String res = "";
        InputStreamReader isr = new InputStreamReader(inputStream);
        BufferedReader in = new BufferedReader(isr);
        FileWriter fw = new FileWriter(new File(fileName));
        BufferedWriter out = new BufferedWriter(fw); 
        String line = in.readLine();
        while(line != null){
            res += line + "\n";
            out.write(line + "\n");
            line = in.readLine();
        }
        if (isr != null) isr.close();
        // Closing out flushes the buffered text into the file and closes fw with it, so the later
        // fw.close() has no further effect.
        if (out != null) out.close();
        if (fw != null) fw.close();
        return res;
    }
    
    /**
     * Strips trailing / or \ characters but keeps matching surrounding quotes, e.g. "'C:\dir\'" ->
     * "'C:\dir'". A bare root "/" or "\" becomes "/." or "\." instead of an empty string.
     */
    public static String removeSlashPromPath(String path){
        if (path == null) return null;
        if (path.equals("/") || path.equals("\\"))
            return path + ".";

        String signs = "";
        // remove the quotes (if any)
        if (path.startsWith("'") && path.endsWith("'"))
            signs = "'";
        if (path.startsWith("\"") && path.endsWith("\""))
            signs = "\"";
        if (!signs.equals(""))
            path = path.substring(1, path.length() - 1);
        // remove the ending slash (if any)
        while (path.endsWith("\\") || path.endsWith("/"))
            path = path.substring(0, path.length() - 1);
        // place the quotes again
        return signs + path + signs;
    }
    
    /**
     * Only single quotes are removed, and only when they surround the whole string; double quotes
     * are left, unlike in removeSlashPromPath.
     */
    public static String removeQuotes(String path){
        if (path == null) return null;
        if (path.startsWith("'") && path.endsWith("'"))
            path = path.substring(1, path.length() - 1);
        return path;
    }
}
