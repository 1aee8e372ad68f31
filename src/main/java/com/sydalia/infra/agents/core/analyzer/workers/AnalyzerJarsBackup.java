/*
 * Scans the java/lib folder relative to the working directory. It adds an "invalid file found"
 * message, with the absolute path, for every entry that is a directory or whose lower-cased name
 * does not end in "jar".
 */
package com.sydalia.infra.agents.core.analyzer.workers;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.ui.UiMessage;

import java.io.File;

public class AnalyzerJarsBackup  extends AbstractRemoteIvpAnalyzer {

  @Override
  public void analyzeOnLocalMachine() throws PssInternalException {
    File folder = new File("java/lib");
    for(File file : folder.listFiles()) {
      if (!isFileOk(file)) {
        UiMessage message = new UiMessage(11333, "invalid file found");
        message.setParameter("file", file.getAbsolutePath());
        addMessage(message);
      }
    }
  }

  private boolean isFileOk(File file) {
    if ( file.isDirectory() ) return false;
    String name = file.getName();
    name = EnhancedString.lower(name);
    // The test has no dot, so "x.JAR" passes after lower-casing, and a name such as "myjar" passes
    // as well.
    if ( !name.endsWith("jar")  ) return false;
    return true;
  }
}
