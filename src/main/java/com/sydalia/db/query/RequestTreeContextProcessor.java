/*
 * Reads the tree-context element of a parsed request once, in the constructor, and turns it into
 * lists of extra columns, navigation definitions and column renames, plus an optional expand
 * processor. addTreeContext then applies these to every row of a rowset. For each row it adds
 * extra columns first, then navigation columns, then renames. Copied keys and navigation values
 * are therefore read under the original column names. Expansion runs once, after all rows, over
 * the whole rowset.
 */
package com.sydalia.db.query;

import com.sydalia.db.shared.RequestParser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.jdom.CDATA;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class RequestTreeContextProcessor {
  /**
   * Template elements: those with a key attribute copy the row's column of that name, and the
   * others carry fixed text.
   */
  private List addColumns              = new ArrayList();
  private List navigationColumns       = new ArrayList();
  private List renameColumns           = new ArrayList();
  private ExpandTreeNode expandNodeProcessor = null;
  /**
   * A shared compact outputter that serializes child content into a single string, both for
   * unkeyed columns and for navigation text.
   */
  private static XMLOutputter xmlOutputter = new XMLOutputter(Format.getCompactFormat());
  
  public RequestTreeContextProcessor(
    DBQueryReqHandler reqHandler,
    RequestParser     requestParser
  ) {
    Element treeContext = requestParser.getContext().getTreeContext();
    Element addColumnsEl = treeContext.getChild("add-columns");
    if (addColumnsEl != null) {
      Iterator colItr = addColumnsEl.getChildren().iterator();
      while (colItr.hasNext()) {
        Element colEl = (Element) colItr.next();
        if (colEl.getAttribute("key") != null) {
          addColumns.add(colEl);
        } else {
        	// Unkeyed column: a new element holds the original child markup serialized as text, so
        	// rows get it as escaped text rather than as elements, and the original's attributes
        	// are not carried over.
        	Element newColEl = new Element(colEl.getName());
        	String content = xmlOutputter.outputString(colEl.getContent());
        	newColEl.setText(content);
        	addColumns.add(newColEl);
        }
      }
    }
    Element navigationEl = treeContext.getChild("navigation");
    if (navigationEl != null) {
      String addCdataAttr = navigationEl.getAttributeValue("add-cdata");
      // CDATA is enabled only by the exact value "true"; a missing attribute or any other value
      // gives plain text.
      boolean addCdata = (addCdataAttr != null && addCdataAttr.equals("true"));      
      Iterator navColItr = navigationEl.getChildren().iterator();
      while (navColItr.hasNext()) {
        navigationColumns.add(new NavigationDefinition((Element) navColItr.next(), addCdata));
      }
    }
    Element renameColEl = treeContext.getChild("rename");
    if (renameColEl != null) {
      Iterator renameColItr = renameColEl.getChildren().iterator();
      while (renameColItr.hasNext()) {
        Element renameColumn = (Element) renameColItr.next();
        String newColName = renameColumn.getName();
        String colName    = renameColumn.getAttributeValue("key");
        // Pair order is {new name, old name}; addTreeContext reads index 1 as the column to find
        // and index 0 as its new name.
        renameColumns.add(new String[]{newColName, colName});
      }
    }
    Element expandEl = treeContext.getChild("expand");
    if (expandEl != null) {
      expandNodeProcessor = new ExpandTreeNode(reqHandler, expandEl, requestParser.getRequestElement());
    }
  }
  
  public void addTreeContext(Element rowsetElement, int numOfRows) {
    Iterator rowsItr = rowsetElement.getChildren("row").iterator();      
    while (rowsItr.hasNext()) {
      Element rowElement = (Element) rowsItr.next();        
      // Adding extra columns if any
      Iterator colItr = addColumns.iterator();
      while (colItr.hasNext()) {
        // Cloned for each row because a JDOM element can have only one parent, and the template
        // must stay reusable for later rows.
        Element newColEl = (Element) ((Element) colItr.next()).clone();
        String asKey = newColEl.getAttributeValue("key");
        if (asKey != null) {
          newColEl.removeAttribute("key");
          Element column = rowElement.getChild(asKey);
          // If the row lacks the key column, the added column keeps the template's own text.
          if (column != null) {
            newColEl.setText(column.getText());
          }
        }
        rowElement.addContent(newColEl);
      }
      // Adding navigation if any
      Iterator navColItr = navigationColumns.iterator();
      while (navColItr.hasNext()) {          
        Element newColEl = ((NavigationDefinition) navColItr.next()).createNavigation(rowElement);
        rowElement.addContent(newColEl);          
      }
      // Rename columns if any
      Iterator renameColItr = renameColumns.iterator();
      while (renameColItr.hasNext()) {
        String[] renameColumn = (String[]) renameColItr.next();
        // Only the first child with the old name is renamed, and a missing column is skipped
        // silently.
        Element column = rowElement.getChild(renameColumn[1]);
        if (column != null) {
          column.setName(renameColumn[0]);
        }
      }
    }
    // Runs after every row is processed, so expansion sees the added, navigation and renamed
    // columns.
    if (expandNodeProcessor != null) {
      expandNodeProcessor.expand(rowsetElement, numOfRows);
    }
  }
  
  /**
   * Built from one navigation child element. It appends one predicate per value/key pair to that
   * element and keeps references to the value elements, which createNavigation overwrites for each
   * row. Because that state is shared, a definition builds one row's navigation at a time.
   */
  private static class NavigationDefinition {
    Element parentNavigation = null;
    ArrayList valueElList = new ArrayList();
    String column         = null;
    String display        = null;
    ArrayList valueKeyList= new ArrayList();
    boolean addCdata      = false;
    
    NavigationDefinition(Element navDefEl, boolean addCdata) {
      this.addCdata = addCdata;
      parentNavigation = navDefEl;
      column = navDefEl.getAttributeValue("column");
      display = navDefEl.getAttributeValue("display");
      String valueKeys     = navDefEl.getAttributeValue("value");
      String keys          = navDefEl.getAttributeValue("key");
      // The value and key attributes are comma-separated lists paired by position, so value "a,b"
      // with key "x,y" gives predicates keyed x and y, filled from columns a and b. The key list
      // must have at least as many tokens as the value list.
      StringTokenizer valueKeyTokens = new StringTokenizer(valueKeys, ",");
      StringTokenizer keyTokenizer = new StringTokenizer(keys, ",");
      while (valueKeyTokens.hasMoreTokens()) {
        valueKeyList.add(valueKeyTokens.nextToken());
        String key = keyTokenizer.nextToken();
        Element predicate = new Element("predicate");
        predicate.setAttribute("key", key);
        if (display != null)
        	predicate.setAttribute("display", display);
        Element valueEl = new Element("value");
        predicate.addContent(valueEl);
        valueElList.add(valueEl);
        // Predicates are appended to the request's own navigation element, so that element is
        // changed in place.
        parentNavigation.addContent(predicate);
      }
    }
    
    Element createNavigation(Element row) {
      Element navigationEl = new Element(column);
      for (int i=0; i<valueKeyList.size(); ++i) {
        String value   = row.getChildText((String)valueKeyList.get(i));          
        Element valueEl = (Element) valueElList.get(i);
        // Predicates keyed "associate" always get plain text; the others get CDATA only when
        // add-cdata was "true".
        if (!valueEl.getParentElement().getAttributeValue("key").equals("associate") && addCdata)
          valueEl.setContent(new CDATA(value));
        else
          valueEl.setText(value);
      }
      // Serializes everything under the definition element, including its predicates with this
      // row's values, and stores it as text, named after the column attribute.
      String content = xmlOutputter.outputString(parentNavigation.getContent());
      navigationEl.setText(content);
      return navigationEl;
    }
  }
}
