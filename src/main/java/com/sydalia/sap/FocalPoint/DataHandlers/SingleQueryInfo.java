/*
 * Holds one query parsed from XML as separate select, from, where, group-by, having and order-by
 * collections, and lets callers rename a column's logical name across all of them. parseFromXML
 * fills the collections; the add methods are also used for building one up directly. Select
 * columns live in both an ordered list and a name-keyed hash holding the same objects, so changes
 * to a column show in both. The getters hand out the live collections, so callers that change them
 * change this query too.
 */
package com.sydalia.sap.FocalPoint.DataHandlers;

import com.sydalia.sap.FocalPoint.Dump;
import com.sydalia.sap.FocalPoint.Dumpable;
import com.sydalia.sap.FocalPoint.FocalPointException;
import com.sydalia.sap.FocalPoint.ISLogger;
import com.sydalia.shared.util.logger.Level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.jdom.Element;

public class SingleQueryInfo implements Dumpable, InfoObject {
  private String m_type;
  /**
   * Keyed by the column's logical name, or by its alias when the column is a constant; see
   * addColToSelectHash.
   */
  private HashMap m_SelectItemsHash;
  /**
   * Keeps select order and any duplicates; the hash keeps only the last column added under each
   * key.
   */
  private ArrayList m_SelectItemsList;
  private HashMap m_FromItems;
  /**
   * Holds a mix of ConditionInfo and ConditionGroupInfo entries; the same holds for m_HavingItems.
   */
  private ArrayList m_WhereItems;
  private HashMap m_GroupByItems;
  private ArrayList m_HavingItems;
  private ArrayList m_OrderByItems;
  private String m_QueryName;
  private String m_DataSourceFinalString;
  private boolean m_datestampAdded = false;

  public SingleQueryInfo() {
    m_SelectItemsHash = new HashMap();
    m_SelectItemsList = new ArrayList();
    m_FromItems = new HashMap();
    m_WhereItems = new ArrayList();
    m_GroupByItems = new HashMap();
    m_HavingItems = new ArrayList();
    m_OrderByItems = new ArrayList();
    m_type = new String();
  }

  /**
   * The select hash is not copied; it is rebuilt from the cloned select list, so its keys follow
   * the same constant-or-not rule as addColToSelectHash. From items are re-keyed through
   * addItemToFrom and group-by copies by their logical names.
   */
  public InfoObject createCopy() {
    SingleQueryInfo Cloned = new SingleQueryInfo();

    Cloned.m_type = Utils.createCopyString(m_type);

    
    Utils.createCopyArrayList(m_SelectItemsList, Cloned.m_SelectItemsList);
    Utils.createCopyArrayList(m_WhereItems, Cloned.m_WhereItems);
    Utils.createCopyArrayList(m_HavingItems, Cloned.m_HavingItems);
    Utils.createCopyArrayList(m_OrderByItems, Cloned.m_OrderByItems);
        
    Cloned.m_QueryName = Utils.createCopyString(m_QueryName);
            
    Iterator iter = m_FromItems.values().iterator();
    while (iter.hasNext())
      Cloned.addItemToFrom((FromInfo)((FromInfo)iter.next()).createCopy());
    
    iter = m_GroupByItems.values().iterator();
    while (iter.hasNext()) {      
      ColumnInfo col = (ColumnInfo)((ColumnInfo)iter.next()).createCopy();
      Cloned.m_GroupByItems.put(col.getLogName(), col);
    }

    for (int i=0; i<Cloned.m_SelectItemsList.size(); i++)
      Cloned.addColToSelectHash((ColumnInfo)Cloned.m_SelectItemsList.get(i));
    
    return Cloned;
  }

  public String getType() {
    return m_type;
  }


  /**
   * Keys are matched ignoring case but with their exact spaces: " FROM ", " WHERE ", " HAVING ", "
   * GROUP BY " and " ORDER BY " have a space on both sides, while "SELECT " has one only at the
   * end. Any other key returns null.
   */
  public Iterator singleQueryIteratorFactory(String IteratorType) {
    if (IteratorType.equalsIgnoreCase(" FROM "))
      return getFromItemsIterator();

    if (IteratorType.equalsIgnoreCase(" WHERE "))
      return getWhereItemsIterator();

    if (IteratorType.equalsIgnoreCase("SELECT "))
      return getSelectedItemsIterator();

    if (IteratorType.equalsIgnoreCase(" HAVING "))
      return getHavingItemsIterator();

    if (IteratorType.equalsIgnoreCase(" GROUP BY "))
      return getGroupByItemsIterator();

    if (IteratorType.equalsIgnoreCase(" ORDER BY "))
       return getOrderByItemsIterator();
  
    return null;
  }

  private Iterator getSelectedItemsIterator() {
    return m_SelectItemsList.iterator();
  }

  private Iterator getFromItemsIterator() {
    return m_FromItems.values().iterator();
  }

  private Iterator getWhereItemsIterator() {
    return m_WhereItems.iterator();
  }

  private Iterator getGroupByItemsIterator() {
    return m_GroupByItems.values().iterator();
  }

  private Iterator getHavingItemsIterator() {
    return m_HavingItems.iterator();
  }

  private Iterator getOrderByItemsIterator() {
    return m_OrderByItems.iterator();
  }

  public HashMap getFromItemsHash() {
    return m_FromItems;
  }


  /**
   * Flags the select column and the group-by column found under the same name; a name found in
   * neither is ignored.
   */
  public void markColForSelection(String LogicalName) throws FocalPointException {
    ISLogger.writeLogStart();
    ColumnInfo col = getSelectColumnByName(LogicalName);
    
    if (col != null)
      col.setIsUsed(true);
    
    col = (ColumnInfo)m_GroupByItems.get(LogicalName);
    if (col != null)
      col.setIsUsed(true);
    
    ISLogger.writeLogEnd();
  }


  /**
   * The select and group-by lookups match the name exactly, while order-by and condition operands
   * match it ignoring case. Because the hash and the list share each column object, renaming it
   * through the hash also updates m_SelectItemsList.
   */
  public void replaceLogicalName(String LogicalName, String newLogicalName) {
    ISLogger.writeLogStart();
    ColumnInfo col = (ColumnInfo)m_SelectItemsHash.remove(LogicalName);
    if (col != null) {
      // A constant column is keyed by its alias, so only the alias changes for it and its logical
      // name stays as is.
      col.setAlias(newLogicalName);
      if (!col.getIsConstant())
        col.setLogName(newLogicalName);
      m_SelectItemsHash.put(newLogicalName, col);
    }

    //Update group by.
    col = (ColumnInfo)m_GroupByItems.remove(LogicalName);
    if (col != null) {
      col.setLogName(newLogicalName);
      col.setAlias(newLogicalName);
      m_GroupByItems.put(newLogicalName, col);
    }
    
    //Update Order By...
    Iterator currItr = m_OrderByItems.iterator();
    while (currItr.hasNext()) {
      col = (ColumnInfo)currItr.next();
      if (col.getLogName().equalsIgnoreCase(LogicalName)) {
        col.setLogName(newLogicalName);
        col.setAlias(newLogicalName);
      }
    }
    
    //Update Where and Having.
    replaceConditionsLogicalName(m_WhereItems, LogicalName, newLogicalName);
    replaceConditionsLogicalName(m_HavingItems, LogicalName, newLogicalName);
  }  

  /**
   * Any entry that is not a ConditionInfo is cast to ConditionGroupInfo, and each condition from
   * its iterator is renamed.
   */
  public void replaceConditionsLogicalName(ArrayList condList, String LogicalName, String newLogicalName) {
    Iterator currItr = condList.iterator();
    while (currItr.hasNext()) {
      Object condObj = currItr.next();
      if (condObj instanceof ConditionInfo) {
        ConditionInfo condInfo = (ConditionInfo)condObj;
        replaceConditionLogicalName(condInfo, LogicalName, newLogicalName);
      } else {
        ConditionGroupInfo condGroup = (ConditionGroupInfo)condObj;
        Iterator condIter = condGroup.getConditionsIterator(true);
        while (condIter.hasNext()) {
          ConditionInfo condInfo = (ConditionInfo)condIter.next();
          replaceConditionLogicalName(condInfo, LogicalName, newLogicalName);
        }
      }
    }
  }

  /**
   * Renames an operand and sets its alias to the new name when its logical name matches ignoring
   * case. The right operand is examined only inside the branch taken when the left operand is
   * simple.
   */
  public void replaceConditionLogicalName(ConditionInfo condInfo, String LogicalName, String newLogicalName) {
    if (condInfo.getLeftOperand().isSimple()) {
      if (condInfo.getLeftOperand().getLogName().equalsIgnoreCase(LogicalName)) {
        condInfo.getLeftOperand().setLogName(newLogicalName);
        condInfo.getLeftOperand().setAlias(newLogicalName);
          
      }
      if (condInfo.getRightOperand().isSimple()) {
        if (condInfo.getRightOperand().getLogName().equalsIgnoreCase(LogicalName)) {
          condInfo.getRightOperand().setLogName(newLogicalName);
          condInfo.getRightOperand().setAlias(newLogicalName);
        }
      } 
    }    
  }

  public String getName() {
    return m_QueryName;
  }

  /**
   * Stores a copy, so later changes to the caller's object do not reach this query; the same goes
   * for the other addCond methods.
   */
  public void addCondToWhere(ConditionInfo cond) {
    m_WhereItems.add(cond.createCopy());
  }

  public void addCondToWhere(ConditionGroupInfo cond) {
    m_WhereItems.add(cond.createCopy());
  }

  public void addCondToHaving(ConditionInfo cond) {
    m_HavingItems.add(cond.createCopy());
  }

  public void addCondToHaving(ConditionGroupInfo cond) {
    m_HavingItems.add(cond.createCopy());
  }

  /**
   * A second from item with the same query name replaces the first.
   */
  public void addItemToFrom(FromInfo From) {
    m_FromItems.put(From.getQueryName(), From);
  }

  /**
   * Unlike the condition adders, the column itself is stored rather than a copy.
   */
  public void addColToOrderBy(OrderByColumnInfo col) {
    m_OrderByItems.add(col);
  }

  public ColumnInfo getSelectColumnByName(String name) {
    return (ColumnInfo)m_SelectItemsHash.get(name);
  }

  public void addColToSelect(ColumnInfo col) {
    m_SelectItemsList.add(col);
    addColToSelectHash(col);
  }

  public void addColToSelectHash(ColumnInfo col) {
    if (!col.getIsConstant())
      m_SelectItemsHash.put(col.getLogName(), col);
    else
      m_SelectItemsHash.put(col.getAlias(), col);
  }

  /**
   * The "key" attribute and the "select" child are checked first, then the "source" child; if any
   * is missing, the failure is logged at SEVERE and thrown with the same message code. The other
   * sections are optional.
   */
  public void parseFromXML(Element QueryXML) throws FocalPointException {
    ISLogger.writeLogStart();
    
    m_QueryName = QueryXML.getAttributeValue("key");
    if (m_QueryName == null) {
      ISLogger.writeLogString(Level.SEVERE,
                              ISLogger.getLogString(25119L));
      throw new FocalPointException(25119,
                                    ISLogger.getLogString(25119L));
    }

    Element currElement = QueryXML.getChild("select");
    if (currElement != null) {
      String str = currElement.getAttributeValue("type");
      // An empty or absent type leaves the empty string set by the constructor.
      if (str != null && str.length() > 0)
        m_type = new String(str);
      
      
      Iterator currItr = currElement.getChildren().iterator();
      ColumnInfo col;
      while (currItr.hasNext()) {
        col = new ColumnInfo();
        col.parseFromXML((Element)currItr.next());
        addColToSelect(col);
      }
      
      currElement = QueryXML.getChild("source");
      if (currElement != null) {
        currItr = currElement.getChildren().iterator();
        while (currItr.hasNext()) {
          FromInfo From = new FromInfo();
          Element tmp = (Element)currItr.next();
          
          From.parseFromXML(tmp);
          addItemToFrom(From);
        }
      } else {
        ISLogger.writeLogString(Level.SEVERE,
                                ISLogger.getLogString(25118L));
        throw new FocalPointException(25118,
                                      ISLogger.getLogString(25118L));
      }  
           
      // Joins go in before filters, and both end up in the same where list.
      parseConditionFromXML(QueryXML.getChild("joins"), m_WhereItems);
      parseConditionFromXML(QueryXML.getChild("filter"), m_WhereItems);
      
      currElement = QueryXML.getChild("grouping");
      if (currElement != null) {
        currItr = currElement.getChildren().iterator();
        while (currItr.hasNext()) {
          col = new ColumnInfo();
          col.parseFromXML((Element)currItr.next());
          // Unlike select columns, group-by columns are always keyed by logical name, even
          // constants.
          m_GroupByItems.put(col.getLogName(), col);
        }
      } 
      
      parseConditionFromXML(QueryXML.getChild("having"), m_HavingItems);

      currElement = QueryXML.getChild("ordering");
      int i=0;
      if (currElement != null) {
        currItr = currElement.getChildren().iterator();
        while (currItr.hasNext()) {
          OrderByColumnInfo Ordercol = new OrderByColumnInfo();
          
          Ordercol.parseFromXML((Element)currItr.next());
          addColToOrderBy(Ordercol);
          i++;
        }
      } 
      ISLogger.writeLogEnd();
      
    } else {
      ISLogger.writeLogString(Level.SEVERE,
                              ISLogger.getLogString(25117L));
      throw new FocalPointException(25117,
                                    ISLogger.getLogString(25117L));
    }
  }

  /**
   * A null element adds nothing. All "predicate" children are added before any "predicates" group,
   * so in the list single conditions come ahead of groups whatever their order in the XML.
   */
  public void parseConditionFromXML(Element currElement, ArrayList List1) throws FocalPointException {
    if (currElement != null) {
      Iterator currItr = currElement.getChildren("predicate").iterator();
      while (currItr.hasNext()) {
        ConditionInfo cond = new ConditionInfo();
        cond.parseFromXML((Element)currItr.next());
        List1.add(cond);
      }

      currItr = currElement.getChildren("predicates").iterator();
      while (currItr.hasNext()) {
        ConditionGroupInfo cond = new ConditionGroupInfo();
        cond.parseFromXML((Element)currItr.next(), false, 0);
        List1.add(cond);
      }
    }
  }

  public HashMap getSelectedItems() {
    return m_SelectItemsHash;
  }
  
  public ArrayList getSelectedItemsArray() {
    return m_SelectItemsList;
  }
  
  public ArrayList getOrderByItems() {
    return m_OrderByItems;
  }

  public ArrayList getWhereItems() {
    return m_WhereItems;
  }

  public HashMap getFromItems() {
    return m_FromItems;
  }
  
  public void setDatestampAdded() {
    m_datestampAdded = true;
  }

  public boolean getDatestampAdded() {
    return m_datestampAdded;
  }

  public String dump(int Indent) {
    String tmp = Dump.getIndentStr(Indent);
    String out = new String();


    out += tmp +
        "Single Query Data: (name)=" + Dump.str(m_QueryName) + " (type)= " +  Dump.str(m_type) + "\n";

    out += tmp + "   Select Items:\n"; 
    // Walks the hash rather than the list, so columns appear in hash order, and a duplicate key
    // shows only its last column.
    if (m_SelectItemsHash != null && m_SelectItemsHash.size() > 0) {
      Iterator Iter = m_SelectItemsHash.values().iterator();
      while (Iter.hasNext()) {
        ColumnInfo Col = (ColumnInfo)Iter.next();
        out += Col.dump(Indent + 6) + "\n";
      }
    }

    out += tmp + "   From Items:\n";
    if (m_FromItems != null && m_FromItems.size() > 0) {
      // Goes through the factory, so it relies on the key " FROM " matching there.
      Iterator iter = this.singleQueryIteratorFactory(" FROM ");      
      while (iter.hasNext()) {
        FromInfo from = (FromInfo)iter.next();
        out += from.dump(Indent + 6) + "\n";
      }
    }

    out += tmp + "   Where Items:\n";
    if (m_WhereItems != null && m_WhereItems.size() > 0) {
      for (int i = 0; i < m_WhereItems.size(); i++) {
        Object cond = m_WhereItems.get(i);
        if (cond instanceof ConditionInfo)
          out += ((ConditionInfo)cond).dump(Indent + 6) + "\n";
        else
          out += ((ConditionGroupInfo)cond).dump(Indent + 6) + "\n";
      }
    }
    
    out += tmp + "   Group By Items:\n";
    if (m_GroupByItems != null && m_GroupByItems.size() > 0) {
      Iterator Iter = m_GroupByItems.values().iterator();
      while (Iter.hasNext()) {
        ColumnInfo Col = (ColumnInfo)Iter.next();
        out += Col.dump(Indent + 6) + "\n";
      }
    }
    
    out += tmp + "   Having Items:\n";
    if (m_HavingItems != null && m_HavingItems.size() > 0) {
      for (int i = 0; i < m_HavingItems.size(); i++) {
        Object cond = m_HavingItems.get(i);
        if (cond instanceof ConditionInfo)
          out += ((ConditionInfo)cond).dump(Indent + 6) + "\n";
        else
          out += ((ConditionGroupInfo)cond).dump(Indent + 6) + "\n";
      }
    }
    
    out += tmp + "   Order By Items:\n"; 
    if (m_OrderByItems != null && m_OrderByItems.size() > 0) {
      for (int i = 0; i < m_OrderByItems.size(); i++) 
        out += ((OrderByColumnInfo)m_OrderByItems.get(i)).dump(Indent + 6) + "\n";
    }

    return out;
  }
}
