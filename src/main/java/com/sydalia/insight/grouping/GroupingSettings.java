package com.sydalia.insight.grouping;

/**
* Expose configuration methods to assign variables that will affect the grouping workflow
*
*/

public class GroupingSettings {

  // name of software product
  static String productName = "I3 product";

  // full path of dictionary. doubles as base name for control table
  static String dictionary = "";

  // str to search for paths of multiple dictionaries
  static String multiDictPatternPath = null;

  // str matcher to search for paths of multiple dictionaries
  static String multiDictPattern = null;

  // full path of control table
  static String controlTable = "";

  // pointer to product interface
  static InterfaceWithProduct product = new DefaultInterfaceWithProduct();

  // how many rows to load per batch
  static int batchSize = 1000;

  //set the product name
  public static void setProductName(String productName) {
    GroupingSettings.productName  = productName;
  }

  //set the dimension table grouping attributes dictionary and control file.
  public static void setDictionary(String dictionaryFileName) {
    dictionary = dictionaryFileName;
    // Control table sits in the dictionary's directory, e.g. "a/b/dict.xml" gives
    // "a/b/groupingControlTable.xml"; with no '/', it is just the file name.
    controlTable = dictionaryFileName.substring(0, dictionaryFileName.lastIndexOf('/') + 1) + "groupingControlTable.xml";
  }

  //Provide multi dictionary name pattern.
  public static void setMultiDictPattern(String multiDictPatternPath, String multiDictPattern) {
    GroupingSettings.multiDictPatternPath = multiDictPatternPath;
    GroupingSettings.multiDictPattern = multiDictPattern;
  }

  // set pointer to product interface
  public static void registerInterface(InterfaceWithProduct iwp) {
    // Replaces the default product interface; whatever is registered last is used by every
    // handler.
    product = iwp;
  }

  // override default load batch size
  public static void setLoadBatchSize(int loadBatchSize){
    // No range check; the value is used as is.
    batchSize = loadBatchSize;
  }
}
