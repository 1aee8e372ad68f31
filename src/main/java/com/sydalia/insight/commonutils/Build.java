package com.sydalia.insight.commonutils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Class to print the BUILD_DESC for this build
 *
 */
public class Build {
    
    /**
     * Main run method
     * @param args the array command line arguments.
     */
    public static void main(final String[] args) {       
        Build build = new Build();
        build.readTextFromJar("build_desc.txt");
    }
    
    /**
    * Read text from the jar, and output.
    *
    * @param resourceName The name of the desc file.
    */
    public void readTextFromJar(String resourceName) {
        InputStream is = null;
        BufferedReader br = null;
        String thisLine;
        try {
           is = this.getClass().getResourceAsStream(resourceName);
           br = new BufferedReader(new InputStreamReader(is));
           while ((thisLine = br.readLine()) != null) {
               System.out.println(thisLine);
           }
           GeneralUtil.safeClose(is);
           GeneralUtil.safeClose(br);
       } catch (Exception e) {
           GeneralUtil.safeClose(is);
           GeneralUtil.safeClose(br);
           // Printed when the resource cannot be read, in place of its text.
           System.out.println("3010214");
       }
    }
}
