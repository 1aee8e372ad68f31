/*
 * Returns a new CharDelimitedFileParser on each call, so each load keeps its own state.
 */
package com.sydalia.insight.jfrd.Jdictionary;

class FileParserFactory {

  public static FileParser getParser() {
    return new CharDelimitedFileParser();
  }
}
