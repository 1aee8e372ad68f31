package com.sydalia.insight.jfrd.Jdictionary;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.PsiConstants;
import com.sydalia.insight.commonutils.PsiLog;
import com.sydalia.insight.commonutils.PsiLogMsg;
import com.sydalia.insight.commonutils.QueryUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class is responsible for loading jdictionary file into memory Under the load procedure it does all the
 * needed substitutions for constants and aliases
 *
 */
class JdictionaryFileLoader {

  private Map fieldsDictionary;
  private Map constantsDictionary;
  private Map commonConstantsDictionary = new HashMap();
  private Map commonFieldsDictionary = new HashMap();

  void setCommonConstants(Map commonConstantsDictionary) {
    this.commonConstantsDictionary = commonConstantsDictionary;
  }

  void setCommonFields(Map commonFieldsDictionary) {
    this.commonFieldsDictionary = commonFieldsDictionary;
  }

  Map load(String dictionaryFileName) throws InsightException {
    Map sectionMap = null;
    String section = null;
    // Resets per-file maps, so each call returns only this file's fields while common tables set
    // earlier survive.
    initLoad();
    FileParser parser = FileParserFactory.getParser();
    // Parse the file and load the data. At the end of load, do substitution
    try {
      parser.openFile(dictionaryFileName);
      // Get first entity from dictionary file
      BaseEntityClass entity = parser.getDictionaryEntity();
      while (entity != null) {
        // Type 0 is a section; its entries are collected until the next section header or the end
        // of file.
        if (entity.entityType() == 0) {
          // When new section is found add previous section to dictionary
          if (section != null) // Don't add dummy section before the first
            addSectionMap(section, sectionMap);
          // Load new section
          section = entity.getId();
          sectionMap = new HashMap();
        } else { // FIELD or CONSTANT
          // Check is needed for a DB specific entity
          // (entity ends with "(Database)")
          boolean override = false;
          // An id like "name(DB)" matching the current database type strips the suffix and
          // replaces any generic entry of that name.
          if (entity.getId().endsWith("(" + QueryUtil.getDBType() + ")")) {
            entity.setId(entity.getId().substring(0, entity.getId().lastIndexOf('(')));
            override = true;
          }
          // Add entity (either normal or overridden)
          // to section map only if:
          // -- no entity with such name exists already
          // -- the entity is with suffix for override
          if (override || !sectionMap.containsKey(entity.getId())) {
            sectionMap.put(entity.getId(), entity);
          }
        }
        // Get next entity
        entity = parser.getDictionaryEntity();
      }
      // Add parsed section to dictionary
      addSectionMap(section, sectionMap);
      parser.closeFile();
    } catch (Exception e) {
      parser.closeFile();
      throw new InsightException(new PsiLogMsg("3010014", dictionaryFileName
              + ", file may be corrupted"), e);
    }
    // All sections parsed. Do all needed substitutions
    doSubstitutions();
    return fieldsDictionary;
  }

  private void initLoad() {
    fieldsDictionary = new HashMap();
    constantsDictionary = new HashMap();
  }

  private void addSectionMap(String sectionName, Map sectionMap) {
    if (sectionName.endsWith("constants")) {
      // Remove source name from constant section name
      sectionName = sectionName.substring(0, sectionName.indexOf("_constants"));
      constantsDictionary.put(sectionName, sectionMap);
    } else { // FIELDS
      fieldsDictionary.put(sectionName, sectionMap);
    }
  }

  private void doSubstitutions() throws InsightException {
    // For every source
    Iterator sourcesItr = fieldsDictionary.entrySet().iterator();
    while (sourcesItr.hasNext()) {
      Map.Entry sourceEntry = (Map.Entry) sourcesItr.next();
      String sourceName = (String) sourceEntry.getKey();
      Map sourceConstants = getSourceConstants(sourceName);
      Map sourceFields = (Map) sourceEntry.getValue();
      Iterator fieldsItr = sourceFields.values().iterator();
      // do constant substitution in this source
      while (fieldsItr.hasNext()) {
        FieldClass field = (FieldClass) fieldsItr.next();
        // Originals are saved before any substitution so the debug print shows the raw file text.
        if (PsiLog.idDebug(PsiConstants.PSI_DICT_DBG))
          field.saveOrigAttrs();
        field.value = resolveConstants(field.value, sourceConstants);
        field.table = resolveConstants(field.table, sourceConstants);
        field.whereCond = resolveConstants(field.whereCond, sourceConstants);
        field.havingCond = resolveConstants(field.havingCond, sourceConstants);
      }
    }
    sourcesItr = fieldsDictionary.entrySet().iterator();
    while (sourcesItr.hasNext()) {
      Map.Entry sourceEntry = (Map.Entry) sourcesItr.next();
      String sourceName = (String) sourceEntry.getKey();
      Map sourceFields = (Map) sourceEntry.getValue();
      // do alias substitution in this source
      Map sourceCommonFields = getSourceCommonFields(sourceName);
      Map sourceRegularFields = getSourceRegularFields(sourceName);
      Iterator fieldsItr = sourceFields.values().iterator();
      while (fieldsItr.hasNext()) {
        FieldClass field = (FieldClass) fieldsItr.next();
        field.value =
                resolveAliases(field.value, sourceName, sourceFields, sourceRegularFields,
                        sourceCommonFields);
        field.table =
                resolveAliases(field.table, sourceName, sourceFields, sourceRegularFields,
                        sourceCommonFields);
        field.whereCond =
                resolveAliases(field.whereCond, sourceName, sourceFields, sourceRegularFields,
                        sourceCommonFields);
        field.havingCond =
                resolveAliases(field.havingCond, sourceName, sourceFields, sourceRegularFields,
                        sourceCommonFields);
      }
    }
  }

// Determine constant substitution table for the source
  Map getSourceConstants(String source) {
    // Later putAll calls win: common constants first, then its base source's, then the source's
    // own.
    Map sourceConstantsMap = new HashMap();
    // Constants from common section (by definition in "common" source)
    sourceConstantsMap.putAll(commonConstantsDictionary);
    Map tmpMap;
    // Is it a sub-source of base source ?
    if (source.indexOf('_') >= 0) {
      // Remove everything after the first delimiter
      // Add constants from base source
      tmpMap = (Map) constantsDictionary.get(source.substring(0, source.indexOf('_')));
      if (tmpMap != null) {
        sourceConstantsMap.putAll(tmpMap);
      }
    }
    // Constants from source
    tmpMap = (Map) constantsDictionary.get(source);
    if (tmpMap != null) {
      sourceConstantsMap.putAll(tmpMap);
    }
    return sourceConstantsMap;
  }

// Determine alias substitution table for the source (common fields)
  Map getSourceCommonFields(String source) {
    String commonSource = "common";
    if (source.indexOf('_') > 0) {
      // Keeps the underscore, so "orders_BL" maps to "common_BL".
      commonSource += source.substring(source.lastIndexOf('_'));
    }
    Map tmpMap = (Map) commonFieldsDictionary.get(commonSource);
    if (tmpMap != null) {
      return tmpMap;
    } else {
      return new HashMap();
    }
  }

  // Determine alias substitution table for the source (regular fields from the source)
  private Map getSourceRegularFields(String source) {
    String regularSource = source;
    if (source.indexOf('_') > 0) {
      regularSource = source.substring(0, source.indexOf('_'));
    }
    Map tmpMap = (Map) fieldsDictionary.get(regularSource);
    if (tmpMap != null) {
      return tmpMap;
    } else {
      return new HashMap();
    }
  }

  // Do constants substitutions for the specified attribute
  private String resolveConstants(String attr, Map constants) {
    if (attr == null)
      return attr;
    Iterator constItr = constants.entrySet().iterator();
    while (constItr.hasNext()) {
      Map.Entry constant = (Map.Entry) constItr.next();
      String constantName = (String) constant.getKey();
      String constantValue = ((ConstantClass) constant.getValue()).value;
      // replace $ with \$ in constant
      constantValue = constantValue.replaceAll("\\$", "\\\\\\$");
      // Quoted as a literal, so regex characters in the name match themselves.
      attr = attr.replaceAll("\\Q" + constantName + "\\E", constantValue);
    }
    return attr;
  }

  // Do aliases substitutions for the specified attribute
  private String resolveAliases(String attr, String sourceName, Map fields, Map regularFields,
          Map commonFields) throws InsightException {
    // Resolving is repeated until no aliases are left, so aliases whose values
    // contain other aliases are resolved as well.
    if (attr == null)
      return attr;
    String attrResolved = attr;
    
    //regex to catch the $select{}, $table{}, $where{} and plain ${} aliases
    final String aliasRegex = "\\$((select)|(table)|(where)){0,1}\\{[\\w\\-]+\\}";
    Pattern aliasPattern = Pattern.compile(aliasRegex);
    Matcher aliasMatcher = aliasPattern.matcher(attr);
    
    while (aliasMatcher.find()) {
    	
    	// Resolve the alias 
    	attrResolved = "";
    	int lastAliasPos = 0; //supports several aliases in the same attr
	    aliasMatcher.reset();
	    while(aliasMatcher.find()){
	    	
	    	String alias = aliasMatcher.group();
	    	
	      // Find out field name
	    	String aliasFieldName = alias.substring(alias.indexOf('{') + 1, alias.indexOf('}'));
	      
	      // Find out field value
	      FieldClass aliasField = null;
	      // Lookup order: same source, then its base source, then the matching common source.
	      if (fields.containsKey(aliasFieldName)) {
	        // Specific for (source,field)
	        aliasField = (FieldClass) fields.get(aliasFieldName);
	      } else if (regularFields.containsKey(aliasFieldName)) {
	        // Default field for source (regular value)
	        aliasField = (FieldClass) regularFields.get(aliasFieldName);
	      } else if (commonFields.containsKey(aliasFieldName)) {
	        // Default field (regular value)
	        aliasField = (FieldClass) commonFields.get(aliasFieldName);
	      } else {
	        throw new InsightException(new PsiLogMsg("3010147", aliasFieldName,
	                sourceName));
	      }
	      String aliasValue = aliasField.value;
	      // $table and $where take those attributes; $select and bare ${} take the value.
	      if (aliasMatcher.group().startsWith("$table")) {
            aliasValue = aliasField.table;
        } else if (aliasMatcher.group().startsWith("$where")) {
            aliasValue = aliasField.whereCond;
        }
	      
	      //Replace the alias name with its Value
	      if(aliasMatcher.start()>lastAliasPos)
	    	attrResolved += attr.substring(lastAliasPos,aliasMatcher.start());
	      // A null target attribute is appended as the text "null".
	      attrResolved += aliasValue;
	      lastAliasPos = aliasMatcher.end();
	    }//aliasMatcher.find()
	    if(attr.length()>lastAliasPos)
	    	attrResolved += attr.substring(lastAliasPos);
	        	
      attr = attrResolved;
      // Rescans the rebuilt text so aliases brought in by substituted values are resolved too;
      // aliases that refer to each other in a cycle never end.
      aliasMatcher = aliasPattern.matcher(attr);
    }// aliasMatcher.find()
    return attrResolved;
  }

  public static void main(String[] args) {
	  
	  String ss = "abc";
	  String constantKey = "abc";
	  String[] parts = ss.split("\\Q"+constantKey+"\\E");
	  
	  for(int i=0;i<parts.length;++i)
		  System.out.println("parts["+i+"]=|"+parts[i]+"|");
	  
	  Pattern pattern = Pattern.compile("\\Q"+constantKey+"\\E");
	  Matcher matcher = pattern.matcher(ss);
      // Find each match in turn
      while (matcher.find())
      {
          String found = matcher.group();
          
          // Display the found text, and where it was found.
          System.out.println("I found the text \"" + found + "\" starting at " +
              "index " + matcher.start() + " and ending at index " + matcher.end() + ".");
         }
      System.out.println(matcher.replaceAll("!!!"));
      
      String aliasPattern = "\\$((select)|(table)|(where)){0,1}\\{[\\w\\-]+\\}";
      pattern = Pattern.compile(aliasPattern);
      matcher = pattern.matcher("123456${3333}");
      
      // Find each match in turn
      while (matcher.find())
      {
          String found = matcher.group();
          
          // Display the found text, and where it was found.
          System.out.println("I found the text \"" + found + "\" starting at " +
              "index " + matcher.start() + " and ending at index " + matcher.end() + ".");
         }

  }

}
