/*
 * Verifies that files can be deleted in the configured directory: it makes sure the test file
 * exists and then deletes it.
 */
package com.sydalia.ifweb.ivp.function;

import com.sydalia.api.sharedutil.utilities.Logger;
import com.sydalia.ifweb.ivp.Const;
import com.sydalia.ifweb.ivp.Result;

import java.io.File;
import java.io.IOException;

/** Checks can delete files in the directory. */

public class CanDelete extends AbstractFileFunction {
  
  public Result check() {
    boolean deleted = false;
    File testFile = new File(path, Const.TEST_FILE);

    try {
      // The file is created first if it is absent, so the delete has something to remove. The
      // result is the return value of delete, and an IOException during creation counts as a
      // failure.
      if (!testFile.exists()) {	
        testFile.createNewFile();
      }

      deleted = testFile.delete();
      return processResult(deleted);
    } 
    catch (IOException ioex) {
      Logger.severe("6570016", path, ioex);
      return processResult(false);
     }
  }
}
