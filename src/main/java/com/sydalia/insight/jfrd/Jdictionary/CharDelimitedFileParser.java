/*
 * Reads a dictionary text file one line per call to getDictionaryEntity. A line starting with '#'
 * opens a section. Any other line is split on '|' into a constant, if the current section id ends
 * with "constants", or else into a field. Callers use openFile, then getDictionaryEntity until it
 * returns null, then closeFile. The reader and the last section header are kept between calls.
 * Read and format errors close the reader and are rethrown as InsightException.
 */
package com.sydalia.insight.jfrd.Jdictionary;

import com.sydalia.insight.commonutils.GeneralUtil;
import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.PsiLogMsg;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

class CharDelimitedFileParser implements FileParser {

  private String fileName = "";
  private BufferedReader in = null;
  /**
   * Last section header read; it decides how each later data line is parsed. It is null until the
   * first '#' line, and a data line read before that is rejected.
   */
  private BaseEntityClass currentSection = null;

  public void openFile(String fileName) throws InsightException {
    this.fileName = fileName;
    try {
      in = new BufferedReader(new FileReader(fileName));
    } catch (FileNotFoundException e) {
      // The new reader was never assigned here, so this closes whatever reader an earlier openFile
      // left in the field.
      GeneralUtil.safeClose(in);
      throw new InsightException(new PsiLogMsg("3010010", fileName), e);
    }
  }

  public BaseEntityClass getDictionaryEntity() throws InsightException {
    String line = null;
    BaseEntityClass entity = null;
    try {
      line = in.readLine();
    } catch (IOException e) {
      GeneralUtil.safeClose(in);
      throw new InsightException(new PsiLogMsg("3010014", fileName), e);
    }
    // Null tells the caller the file is finished; the loader's read loop stops on it.
    if (line == null)
      return null;
    // Example: "#src_constants" becomes a section with id "src_constants", and later lines are
    // parsed as constants.
    if (line.startsWith("#")) {
      entity = parseSection(line);
      currentSection = entity;
    } else {
      if (currentSection == null)
        throw new InsightException(new PsiLogMsg("3010014",
                fileName + ", file may be corrupted"),
                new NullPointerException());
      if (currentSection.getId().endsWith("constants")) {
        entity = parseConstant(line);
      } else {
        entity = parseField(line);
      }
    }
    return entity;
  }

  private BaseEntityClass parseSection(String line) {
    SectionClass section = new SectionClass();
    section.setId(line.substring(1));
    return section;
  }

  private BaseEntityClass parseField(String line) throws InsightException {
    FieldClass field = new FieldClass();
    try {
      // StringTokenizer skips empty tokens, so an empty column shifts every later one. Each of the
      // 11 columns needs text, with "none" for absent ones. Example:
      // "F1|sum(x)|t1|none|none|none|true|false|true|false|none".
      StringTokenizer st = new StringTokenizer(line, "|");
      field.setId(st.nextToken());
      field.value = st.nextToken();
      field.table = st.nextToken();
      // "none" becomes null, and later code passes null attributes through unchanged.
      if (field.table.equals("none"))
        field.table = null;
      field.outerJoinTable = st.nextToken();
      if (field.outerJoinTable.equals("none"))
        field.outerJoinTable = null;
      field.whereCond = st.nextToken();
      if (field.whereCond.equals("none"))
        field.whereCond = null;
      field.havingCond = st.nextToken();
      if (field.havingCond.equals("none"))
        field.havingCond = null;
      // Boolean.valueOf(String) gives true only for "true" in any case; any other text gives
      // false.
      field.isNumeric = Boolean.valueOf(st.nextToken());
      field.isBindVar = Boolean.valueOf(st.nextToken());
      field.isIdentifier = Boolean.valueOf(st.nextToken());
      field.isI3OtherFiltered = Boolean.valueOf(st.nextToken());
      field.specialParams = st.nextToken();
      if (field.specialParams.equals("none"))
        field.specialParams = null;
    } catch (NoSuchElementException e) {
      GeneralUtil.safeClose(in);
      throw new InsightException(new PsiLogMsg("3010014",
              fileName + ", file may be corrupted"),
              e);
    }
    return field;
  }

  private BaseEntityClass parseConstant(String line) throws InsightException {
    ConstantClass cnst = new ConstantClass();
    try {
      StringTokenizer st = new StringTokenizer(line, "|");
      cnst.setId(st.nextToken());
      // Only the first two columns are read: "PI|3.14" gives id "PI" and value "3.14".
      cnst.value = st.nextToken();
    } catch (NoSuchElementException e) {
      GeneralUtil.safeClose(in);
      throw new InsightException(new PsiLogMsg("3010014",
              fileName + ", file may be corrupted"),
              e);
    }
    return cnst;
  }

  public void closeFile() throws InsightException {
    // Nothing to close if the file could not be opened
    if (in == null)
      return;
    try {
      in.close();
    } catch (IOException e) {
      GeneralUtil.safeClose(in);
      throw new InsightException(new PsiLogMsg("3010014", fileName), e);
    }
  }

}
