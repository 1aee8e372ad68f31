package com.sydalia.insight.jfrd.Jdictionary;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.PsiConstants;
import com.sydalia.insight.commonutils.PsiLog;
import com.sydalia.insight.commonutils.PsiLogMsg;
import com.sydalia.insight.commonutils.StringUtils;
import com.sydalia.insight.commonutils.TokFileList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * <p> Description:The Jdictionary Is loaded to memory and gives access 
 * to the QueryFields by the name requested .this Jdictionary is 
 * build from all the files in dictionary dir , each file is loaded to hash and afterwards all 
 * of them are merged to one big hash with access to each field by it
 * ID. </p>
 */
public class Jdictionary {
  /**
   * Built lazily under the class lock in getInstance; all dictionary files are read once per JVM.
   */
  private static Jdictionary m_SingletonInstance = null;
  private Map dictionary;

  /**
   * Provides access to the singleton by returning it.
   *
   * @return The only Jdictionary instance in this JVM
   * @throws InsightException
   */
  public static synchronized Jdictionary getInstance() throws InsightException {
    if (m_SingletonInstance == null) {
      m_SingletonInstance = new Jdictionary();
    }
    return m_SingletonInstance;
  }

  /**
   * Private constructor (singleton pattern).
   *
   * @throws InsightException
   */
  private Jdictionary() throws InsightException {
    dictionary = new HashMap();

    JdictionaryFileLoader jfl = new JdictionaryFileLoader();

    //1.Load common sections and "common" constants from the common fields file
    String commonFileName = "fields_common.dat";
    // The common file is loaded first so its constants and fields are available while every other
    // file substitutes.
    Map commonDictionary = jfl.load(PsiConstants.JDICTIONARY_FILE_PATH + commonFileName);
    // After this load the loader's constant table holds the common file's sections, so "common"
    // here reads its constants.
    jfl.setCommonConstants(jfl.getSourceConstants("common"));
    jfl.setCommonFields(commonDictionary);

    //2.Load each file
    String tablesFileName = null;
    TokFileList fieldsDatFiles =
            new TokFileList(PsiConstants.JDICTIONARY_FILE_PATH, "fields", "dat");
    // Having no fields*.dat files at all is fatal, unlike a single file failing to load below.
    if (fieldsDatFiles.fileList().length == 0) {
      throw new InsightException(new PsiLogMsg("3010010"));
    }

    for (int i = 0; i < fieldsDatFiles.fileList().length; i++) {
      tablesFileName = fieldsDatFiles.fileList()[i].getPath();
      // Skips the common file so it is not loaded a second time with itself as the common base.
      if (!tablesFileName.endsWith(commonFileName)) {
        try {
          dictionary.putAll(jfl.load(tablesFileName));
        } catch (Exception e) {
          // A bad file is logged and skipped so the remaining sources still load.
          PsiLog.logError("3010007", e);
        }
      }
    }
    if (PsiLog.idDebug(PsiConstants.PSI_DICT_DBG)) {
      printDictionary(commonDictionary);
      printDictionary(dictionary);
    }
    // 3.Add to loaded dictionary common section
    dictionary.putAll(commonDictionary);
  }

  /**
   * Prints dictionary maps according to alphabetical order
   *
   * @throws InsightException
   */
  private void printDictionary(Map dictionary) throws InsightException {
    try {
      Iterator sourcesItr = sortMap(dictionary).iterator();
      while (sourcesItr.hasNext()) {
        Map.Entry source = (Map.Entry) sourcesItr.next();
        String sourceName = (String) source.getKey();
        String printOut =
                "Dictionary print for Source: " + sourceName + StringUtils.newLine();
        Map sourceDict = (Map) source.getValue();
        Iterator fieldsItr = sortMap(sourceDict).iterator();
        while (fieldsItr.hasNext()) {
          // Every value inside a source map is assumed to be a FieldClass; anything else lands in
          // the ClassCastException handler.
          printOut += (FieldClass) ((Map.Entry) fieldsItr.next()).getValue();
        }
        PsiLog.logDebug(PsiConstants.PSI_DICT_DBG, printOut);
      }
    } catch (ClassCastException e) {
      throw new InsightException(new PsiLogMsg("3010014",
              "unknown dictionary file (" + "internal error in dictionary loading)"), e);
    }
  }

  /**
   * Sorts the entries of a map by their keys
   *
   * @return The sorted list of map entries
   * @throws ClassCastException
   */
  private List sortMap(Map m) throws ClassCastException {
    List sortedMap = new ArrayList();
    sortedMap.addAll(m.entrySet());
    // Orders entries by String key so debug output is stable; a non-String key throws
    // ClassCastException.
    Collections.sort(sortedMap, new Comparator() {
      public int compare(Object o1, Object o2) throws ClassCastException {
        if (o1 == o2)
          return 0;
        else if (o1 == null)
          return -1;
        else if (o2 == null)
          return 1;
        //unchecked cast exception
        else
          return ((String) ((Map.Entry) o1).getKey()).compareTo(((String) ((Map.Entry) o2)
                  .getKey()));

      }
    });
    return sortedMap;
  }

  /**
   * Copies each non-null attribute of the resolved field into a new QueryField; doWeUseCorolation
   * is not used here.
   */
  public QueryField getPatern(String paramName, String source, boolean doWeUseCorolation)
          throws InsightException {
    FieldClass paramData = getFieldsData(paramName, source);
    QueryField response = new QueryField(paramData,paramData.value,paramName);
    response.setWhatToRetrive( paramData.value);
    if (paramData.table != null)
      response.addToTablesList(paramData.table);
    if (paramData.whereCond != null)
      response.addToWhereList(paramData.whereCond);

    if (paramData.havingCond != null)
      response.addToHavingList(paramData.havingCond);

    if (paramData.outerJoinTable != null)
      response.addToOuterTablesList(paramData.outerJoinTable);

    if (paramData.specialParams != null)
      response.addToSpecialParamsList(paramData.specialParams);
    
    return response;
  }

  private HashMap getSourceHash(String source) throws InsightException {
    // An unknown source raises an error instead of returning null, which both exists-checks below
    // rely on.
    HashMap sourceHashMap = (HashMap) dictionary.get(source);
    if (sourceHashMap == null) {
      throw new InsightException(StringUtils.replaceParam(
              "3010148", source));
    }
    return sourceHashMap;
  }

  public FieldClass getFieldsData(String fieldName, String source, boolean doWeUseCorolation)
          throws InsightException {
    return getFieldsData(fieldName, source);

  }

  public FieldClass getFieldsData(String fieldName, String source) throws InsightException {
    FieldClass currField = null;
    currField = (FieldClass) getSourceHash(source).get(fieldName);
    // Falls back from a specific source to its common variant and finally to "common" or
    // "common_BL", where the loop stops.
    while (currField == null && !source.equals("common") && !source.equals("common_BL")) {
      // Example: "orders_BL" falls back to "common_BL" if that source exists, otherwise to
      // "common" or "common_BL" by the field name's suffix.
      source = getCommonSource(source, fieldName);
      currField = (FieldClass) getSourceHash(source).get(fieldName);
    }
    if (currField == null) {
      throw new InsightException(new PsiLogMsg("3010147", fieldName, source));
    }
    return currField;

  }

  /**
   * Does such a field exists. first Table specific and then general
   */
  public boolean fieldsDataExists(String fieldName, String source) {
    try {
      getFieldsData(fieldName, source, false);
      return true;
    } catch (InsightException e) {
      return false;
    }
  }

  /**
   * Does such field exist in specific source only
   */
  public boolean fieldsDataExistsInSource(String fieldName, String source) {
    try {
      return getSourceHash(source).containsKey(fieldName);
    } catch (InsightException e) {
      return false;
    }
  }

  private String getCommonSource(String source, String fieldName) throws InsightException {
    if (source.indexOf('_') > 0) {
      String commonSource;
      if (source.endsWith("_BL")) {
        // For a _BL source the part after the first '_' is kept; for "a_b_BL" that gives
        // "common_b_BL".
        commonSource = "common_" + source.substring(source.indexOf('_') + 1);
      } else {
        commonSource = "common_" + source.substring(source.lastIndexOf('_') + 1);
      }
      // The equality check stops a common source from falling back to itself and looping forever.
      if (!source.equals(commonSource) && sourceExists(commonSource))
        return commonSource;
    }
    // No specific or general source for this field => use common or common_BL
    if (fieldName.endsWith("_BL"))
      return "common_BL";
    else
      return "common";
  }

  private boolean sourceExists(String source) {
    try {
      getSourceHash(source);
      return true;
    } catch (InsightException e) {
      return false;
    }
  }

  public static void main(String[] args) {
    try {
      PsiLog.setDebugIssue(PsiConstants.PSI_DICT_DBG);
      getInstance();
      int i = 0;
    } catch (InsightException e1) {
      e1.printStackTrace();
    }

  }

}
