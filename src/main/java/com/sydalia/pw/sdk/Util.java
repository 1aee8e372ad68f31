package com.sydalia.pw.sdk;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.RegistryElement;
import com.sydalia.shared.util.registry.RegistryRequestBuilder;
import com.sydalia.shared.util.registry.RegistryResponseHandler;
import com.sydalia.shared.util.string.EnhancedString;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * The Utility Java Class of the SDK.
 * Most methods are synchronized
 */
public final class Util {

    /**
     * retrieves tech code from standard input.
     * Format is "tech_code <tech code>" where <tech code> may be any string
     * of characters
     *
     * @param is
     *        standard input
     * @return the techcode retrieved from input
     * @throws SDKException on error
     */
    public static synchronized String retrieveTechCode(InputStream is) throws SDKException {

        // Stays null if reading fails before the prefix is checked; it is not part of the error.
        String token = null;
        // Remains null if readLine throws; the catch then records an empty trace parameter.
        StringBuffer stdin = null; 
        
        try {
            // Uses the platform default charset, and the reader is not closed, so the stream stays
            // open for later reads.
            BufferedReader in = new BufferedReader( new InputStreamReader(is));
            // At end of input readLine returns null, and new StringBuffer(null) throws
            // NullPointerException, which becomes error 2510244.
            stdin = new StringBuffer(in.readLine());
            // With no space, indexOf returns -1 and substring throws, so a line of only
            // "tech_code" is rejected.
            token = stdin.substring(0, stdin.indexOf(" "));
            // The prefix is case-sensitive and must be followed by exactly one space.
            if (!token.equals("tech_code"))
                throw new Exception();             // throw an exception
            // according to protocol with agent
            token = stdin.substring(stdin.indexOf(" ")+1);
            // Everything after the first space, with spaces kept: "tech_code My Tech" gives "My
            // Tech".
            return token;
        } catch (Exception e) {
            // The raw input line is passed as a trace parameter, not a message parameter.
            throw new SDKException("2510244", null, null, new String[] {stdin == null ? "" : stdin.toString() }, null);
        }
    }


    /**
     * create a directory if one does not exists.
     * uses mkdirs() which generates all necessary
     * parents if needed
     *
     * @param fileName name of file to create
     * @throws SDKException on error
     */
    public static synchronized void mkdir(String fileName) throws SDKException {
        File file = new File(fileName);
        // An existing path returns quietly even if it is a regular file, not a directory.
        if (file.exists()) return;

        // mkdirs also returns false when another process creates the directory in between, which
        // is then reported as a failure.
        if (!new File(fileName).mkdirs()) {
            // failure in creating new directory
            throw new SDKException("2510239", null, new String[] {fileName}, null, null);
        }
    }


    /**
     * delete a file. if file is a directory recursively delete
     * all files in it before deleting the directory itself
     *
     * @param fileName which file to delete
     * @throws SDKException on error
     */
    public static synchronized void deleteFile(String fileName) throws SDKException {
        // A missing path returns without error, so deleting twice is harmless.
        File file = new File(fileName);
        if (file.exists()) {
            if (file.isDirectory()) {
                // if file is a directory, delete all its files or
                // sub-directories recursively before delete the directory itself
                File[] ff = file.listFiles();
                int i;
                // Children are removed first because File.delete fails on a directory that is not
                // empty.
                for ( i = 0; i < ff.length; i++) {
                    deleteFile(ff[i].getPath());
                }
            }

            // delete file
            if (!file.delete()) {
                // unsuccessful delete
                throw new SDKException("2510240", null, new String[] {fileName}, null, null);
            }
        }
    }


    /**
     * retrieve directory of published files
     *
     * @param tech_code given tech code
     * @return full directory path according to tech code parameter
     */
    public static synchronized String techPublishDir(String tech_code) {
        // The tech code is used without change: "ORA" gives "products/pw/plug-in/dist_files/ORA/".
        return Constants.PLUGIN_PUBLISH_DIR+tech_code+"/";
    }


    /**
     * retrieve directory of plugin registry
     *
     * @param tech_code given tech code
     * @return full registry path according to tech code parameter
     */
    public static synchronized String pluginRegDir(String tech_code) {
        return Constants.PLUGIN_REGISTRY_DIR+tech_code+"/";
    }


    /**
     * retrieve registry path of the plugin etd file
     *
     * @param tech_code given tech code
     */
    public static synchronized String pluginEtdFile(String tech_code) {
        // The result ends with "/" even though it names a file; it is used only in error messages.
        return Constants.PLUGIN_ETD_FILE+tech_code+"/";
    }


    /**
     * retrieve full file name according to tech code and base name
     *
     * @param fileName base file name
     * @param tech_code tech code
     */
    public static synchronized String publishedFileName(String fileName, String tech_code) {
        // The file name must be a bare name; techPublishDir already ends with "/".
        return techPublishDir(tech_code)+fileName;
    }


    /**
     * retrieve DDML file name according to tech code
     *
     * @param tech_code tech code
     */
    public static synchronized String ddmlFileName(String tech_code) {
        // The tech code keeps its case here, unlike in the control file name, which lowercases it.
        return "ps_pw"+tech_code+"_db_entities.xml";
    }
    
    
    /**
     * retrieve DDML control file name according to tech code
     *
     * @param tech_code tech code
     */
    public static synchronized String ddmlControlFileName(String tech_code) throws PssInternalException {

        // the path of the Pw focal point registry entry for the dbms where DDMLs should be loaded to.
        final String PW_DBMS_REG_ENTRY = "/registry/products/pw/focalpoint/database/dbms";
        
        // RegistryRequestBuilder will be used to send request to Registry layer (Focal Point).
        RegistryRequestBuilder rrb = new RegistryRequestBuilder();

        // GET dbms element from focal point
        rrb.addGet(1, PW_DBMS_REG_ENTRY);

        // Send request
        RegistryResponseHandler rh = rrb.sendRequestToFocal();

        // RegistryElement represents the Registry Response Element
        RegistryElement regEl = (RegistryElement)rh.getResponse();

        // retrieve the text node in the response.
        String dbmsKind = regEl.getChild("get").getChild("dbms").getText();
        
        // Only the tech code is lowercased; dbmsKind keeps the case it has in the registry.
        String tc = EnhancedString.lower(tech_code);
        // For tech code "ORA" and dbms kind K, the name is "pwora_K_ddmls.xml".
        return "pw"+tc+"_"+dbmsKind+"_ddmls.xml";
    }


    /**
     * Utility method to retrieve the new-line sequence used on this OS
     */
    public static String newLine() {
        // Default used if reading the property throws; a property that is not set would return
        // null instead.
        String newLine = "\n";
        try {
            newLine = System.getProperty("line.separator");
        } catch (Exception e) {}
        return newLine;
    }


}
