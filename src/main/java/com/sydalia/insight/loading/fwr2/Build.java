/*
 * Prints, line by line, a text resource bundled next to this class and loaded through the class
 * loader. If any step fails, it prints a message code instead.
 */
package com.sydalia.insight.loading.fwr2;

import com.sydalia.insight.commonutils.GeneralUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class Build {

    public static void main(String[] args) {
        Build build = new Build();
        build.readTextFromJar("build_desc.txt");

    }
    public void readTextFromJar(String resourceName) {

        InputStream is = null;
        BufferedReader br = null;
        String thisLine = null;

        try {

          is = getClass().getResourceAsStream(resourceName);

          // A missing resource gives a null stream, and building the reader from it throws; the
          // catch below handles that case as well.
          br = new BufferedReader(new InputStreamReader(is));

          while ((thisLine = br.readLine()) != null) {
            System.out.println(thisLine);
          }
          GeneralUtil.safeClose(is);
          GeneralUtil.safeClose(br);

        } catch (Exception e) {
            GeneralUtil.safeClose(is);
            GeneralUtil.safeClose(br);
            // A message code is printed here, not the exception text.
            System.out.println("3010214");
        }
    }


}
