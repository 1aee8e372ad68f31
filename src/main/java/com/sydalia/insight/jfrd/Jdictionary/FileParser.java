/*
 * Reading contract: openFile, then getDictionaryEntity repeatedly until it returns null, then
 * closeFile.
 */
package com.sydalia.insight.jfrd.Jdictionary;

import com.sydalia.insight.commonutils.InsightException;

interface FileParser {

  public void openFile(String fileName) throws InsightException;

  public BaseEntityClass getDictionaryEntity() throws InsightException;

  public void closeFile() throws InsightException;

}
