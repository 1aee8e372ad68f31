/*
 * Checks that the configured path can be written to: a directory by creating the test file inside
 * it, and any other path by opening it for append and writing nothing.
 */
package com.sydalia.ifweb.ivp.function;

import com.sydalia.api.sharedutil.utilities.Logger;
import com.sydalia.ifweb.ivp.Const;
import com.sydalia.ifweb.ivp.Result;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/** Checks if the given dir can be write into. */

public class CanWrite extends AbstractFileFunction {
  public Result check() {
    File file    = new File(path);
    File testFile = new File(path, Const.TEST_FILE);

    try {
      if (file.isDirectory()) {
        // Any leftover test file is deleted first, and the new one is removed when the JVM exits.
        // The check passes unless an IOException is thrown, whatever createNewFile returns.
        if (testFile.exists()) {
          testFile.delete();
        }
        
        testFile.createNewFile();
        testFile.deleteOnExit();
        return processResult(true);
      } 
      else {
        // Append mode keeps the existing content of the file.
        FileWriter writer = new FileWriter(file, true);
        writer.write("");
        writer.close();
        return processResult(true);
      }
    } 
    catch (IOException ioex) {
      Logger.severe("6570015", path, ioex);
      return processResult(false);
    } 
  }
}
