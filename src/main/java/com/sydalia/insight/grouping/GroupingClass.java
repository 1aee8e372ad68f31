package com.sydalia.insight.grouping;

import com.sydalia.shared.util.logger.Logger;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.xerces.parsers.SAXParser;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Register the grouping definition tree and provide group name & ID by rule or tech-identifier-value
 */
public class GroupingClass extends DefaultHandler {

  /**
   * Shared singleton; reloadInstance replaces it, so callers holding an old reference keep stale
   * rules.
   */
  private static GroupingClass gc = null;

  private Logger logger = null;

  /**
   * Static map from "SOURCE_IDENTIFIER" to the list of rows for that key, in parse order; every
   * new instance clears it.
   */
  private static HashMap groupingHashMap;
  private GroupingColumns groupingColumns;
  private String currVar;
  private String currKey;

  public static GroupingClass getInstance() throws GroupingException {
    if (gc == null) {
      gc = new GroupingClass();
    }
    return gc;
  }

  /**
   * recreate the instance, reloading the group definitions
   *
   * @param logger for logging
   * @throws GroupingException on error
   */
  public static void reloadInstance(Logger logger) throws GroupingException {
    // The logger is set after construction, so print() in the constructor never runs on this path.
    gc = new GroupingClass();
    gc.setLogger(logger);
  }

  /**
   * Load the group definition tree
   *
   * @throws GroupingException on error
   */
  private GroupingClass() throws GroupingException {

    // Cleared before parsing so rules deleted since the last load disappear.
    groupingHashMap = new HashMap();
    XMLReader parser = new SAXParser();
    InputStream is = null;
    parser.setContentHandler(this);

    try {
      is = PwWrapper.execPredefinedQueryStream("IS-get-grouping-def");
    } catch (Exception e) {
      throw new GroupingException("Grouping: Error fetching group definitions", e);
    }

    try {
      // do not resolve external entities
      parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
      parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      parser.parse(new InputSource(is));
      is.close();
    } catch (Exception e) {
      if (is != null) {
        try {
          is.close();
        } catch (Exception e1) {
        }
      }
      throw new GroupingException("Grouping: Error parsing db response from group definitions query", e);
    }

    // Always null here because setLogger is only called after construction.
    if (logger != null) {
      print();
    }
  }

  void setLogger(Logger logger) {
    this.logger = logger;
  }


  public void characters(char[] ch, int start, int length) throws SAXException {
    String currentValue = new String(ch, start, length);
    // Whitespace-only chunks are skipped; text may arrive split across several calls, so non-blank
    // pieces are concatenated.
    if (!currentValue.trim().equals("")) {
      if (currVar == null) {
        currVar = currentValue;
      } else currVar = currVar + currentValue;
    }
  }

  public void startElement(String namespaceURI, String localName, String rawName, Attributes atts) throws SAXException {
    // Reset at every element start so a value never leaks from the previous element.
    currVar = null;
    if (rawName.equals("row")) {
      groupingColumns = new GroupingColumns();
    }
  }

  public void endElement(String namespaceURI, String localName, String rawName) throws SAXException {
    // Any non-"0" code aborts the parse; a code element with blank text leaves currVar null and
    // fails with a NullPointerException.
    if (rawName.equals("code") && !currVar.equals("0")) {

      throw new SAXException("Grouping: Error in PW retriever. Error code: " + currVar);
    }

    // Relies on SOURCE and IDENTIFIER closing before the row closes, so currKey is set for this
    // row.
    if (rawName.equals("row")) {
      List currList = (List) groupingHashMap.get(currKey);
      if (currList != null)  {
        currList.add(groupingColumns);
      }
      else {
        currList = new ArrayList();
        currList.add(groupingColumns);
        groupingHashMap.put(currKey, currList);
      }
    }

    else if (rawName.equals("SOURCE")) {
      currKey = currVar;
    } else if (rawName.equals("IDENTIFIER")) {
      // Builds the key as SOURCE_IDENTIFIER, e.g. "ORA" and "42" give "ORA_42", the same form used
      // in lookups.
      currKey += "_" + currVar;
    } else if (rawName.equals("GROUPID")) {
      groupingColumns.setGroupId(currVar);
    } else if (rawName.equals("GROUP_NAME")) {
      groupingColumns.setGroupName(currVar);
    } else if (rawName.equals("DEFINITION")) {
      groupingColumns.setDefinition(currVar);
    } else if (rawName.equals("RULE_ID")) groupingColumns.setRuleId(currVar);
  }

  /**
   * Check if there is a rule for given technology + identifier
   *
   * @param source     technology
   * @param identifier value for given identifier column
   * @return true if at least one such rule exists
   */
  boolean isGroupExists(String source, String identifier) {
    return groupingHashMap.containsKey(source + "_" + identifier);
  }

  /**
   * Find and return matching group name
   *
   * @param source      technology
   * @param identifier  value for given identifier column
   * @param definition  value for source identifier column
   * @return User friendly group name
   * @throws GroupingException on error
   */
  String getGroupName(String source, String identifier, String definition) throws GroupingException {
    GroupingColumns gc = getGroup(source, identifier, definition);
    if (gc != null)
      return gc.getGroupName();
    return null;
  }

  /**
   * Find and return matching group ID
   *
   * @param source      technology
   * @param identifier  value for given identifier column
   * @param definition  value for source identifier column
   * @return ID for matching group
   * @throws GroupingException on error
   */
  String getGroupId(String source, String identifier, String definition) throws GroupingException {
    GroupingColumns gc = getGroup(source, identifier, definition);
    if (gc != null)
      return gc.getGroupId();
    return null;
  }

  /**
   * Find and return matching group
   *
   * @param source      technology
   * @param identifier  value for given identifier column
   * @param definition  value for source identifier column
   * @return matching group
   * @throws GroupingException on error
   */
  public GroupingColumns getGroup(String source, String identifier, String definition) throws GroupingException {

    // Rules are tried in load order and the first definition that matches wins, so order decides
    // overlapping wildcards.
    List group = (List) groupingHashMap.get(source + "_" + identifier);
    if (group == null)
      return null;
    for (Iterator it = group.iterator(); it.hasNext();) {
      GroupingColumns gc = (GroupingColumns) it.next();
      if (gc.getDefinitionLike(definition))
        return gc;
    }
    return null;
  }

  /**
   * Logs the group definition hierarchy (at finest level)
   *
   */
  void print() {

    // Sorting by key groups entries of one source together so each source header prints once.
    SortedMap sorted = new TreeMap();
    for (Iterator it = groupingHashMap.entrySet().iterator(); it.hasNext();) {
      Map.Entry me = (Map.Entry) it.next();
      sorted.put(me.getKey(), me.getValue());
    }

    String tech = null;
    String prevTech = null;

    logger.finest("-1", "Group rules loaded:", null);
    String msg = Constants.newLine();
    for (Iterator it = sorted.entrySet().iterator(); it.hasNext();) {
      Map.Entry me = (Map.Entry) it.next();
      // The key is split at the first '_', so a source containing '_' prints a wrong
      // tech/identifier split.
      tech = ((String) me.getKey()).substring(0, ((String) me.getKey()).indexOf('_'));
      if (prevTech == null || !prevTech.equals(tech)) {
        msg = msg + "source: " + tech + Constants.newLine();
        prevTech = tech;
      }
      msg = msg + "identifier: " + ((String) me.getKey()).substring(((String) me.getKey()).indexOf('_') + 1) + ": ";
      for (Iterator rulesit = ((List) me.getValue()).iterator(); rulesit.hasNext();) {
        msg = msg + rulesit.next();
        if (rulesit.hasNext())
          msg += ", ";
      }
      msg = msg + Constants.newLine();
    }
    logger.finest("-1", msg, null);
  }
}
