/*
 * Reports whether the configured path is readable, using a static helper that CanReadFiles also
 * calls for each of its paths.
 */
package com.sydalia.ifweb.ivp.function;

import com.sydalia.api.sharedutil.utilities.Logger;
import com.sydalia.ifweb.ivp.Result;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/** Checks if the files in the given dir can be read. */

public class CanRead extends AbstractFileFunction {
  public Result check() {
    try {
	if (canRead(path)) {
	    return processResult(true);
	} else {
	    return processResult(false);
	}
    } catch (IOException ex) {
      Logger.severe(
        "6570014",
        path,
        ex);

      return processResult(false);
    }
  }

  /**
   * A directory counts as readable when listing it returns non-null, even if the listing is empty.
   * Any other path is opened and one character is read, so a missing or unreadable file throws an
   * IOException to the caller. The reader is closed in finally, and an error on close is ignored.
   */
  public static boolean canRead(String file) throws IOException {
      File testFile = new File(file);
      
      if (testFile.isDirectory()) {
	  String[] list = testFile.list();
	  if (list == null) {
	      return false;
	  }
	  return true;
      }
      
      FileReader reader = null;
      try {
	  reader = new FileReader(testFile);
	  reader.read();
	  return true;
      } finally {
	  if (reader != null) {
	      try {
		  reader.close();
	      } catch (IOException ex) {

	      }
	  }
      }
  }

  
}
