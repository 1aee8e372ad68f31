package com.sydalia.ifweb.ivp.function;

import com.sydalia.api.sharedutil.utilities.Logger;
import com.sydalia.ifweb.ivp.Const;
import com.sydalia.ifweb.ivp.Result;

import java.io.File;
import java.io.IOException;

/** Checks if ivp.test file can be created in the given dir. */

public class CanCreateFile extends AbstractFileFunction {
  public Result check() {
    File testFile = new File(path, Const.TEST_FILE);
    // Registered before creation so the file is removed at JVM exit even if a later step fails.
    testFile.deleteOnExit(); //make sure it's deleted

    try {
      // createNewFile returns false if ivp.test already exists, and that counts as failure.
      return processResult(testFile.createNewFile());
    } catch (IOException ioex) {
      Logger.severe(
        "6570002",
        Const.TEST_FILE + File.separator + path,
        ioex);
      return processResult(false);
    }
  }
}
