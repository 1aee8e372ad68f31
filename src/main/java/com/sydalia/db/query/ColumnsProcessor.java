/*
 * Turns the requested columns into query variables in two phases. buildParameters collects the
 * inner select list, an ordered outer column set, and inner and outer join tables and phrases from
 * dictionary entries; completeParametersSetting then replaces the two select lists with SQL text.
 * The variables live on the request processor, so collections that an earlier builder already
 * stored are extended rather than replaced.
 */
package com.sydalia.db.query;

import com.sydalia.db.shared.DictionaryItem;
import com.sydalia.db.shared.FPDictionary;
import com.sydalia.db.shared.RequestParser;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;

final class ColumnsProcessor implements QueryParametersBuilder  {
	  
  public static final String innerSelectListVar = "inner-select-list";
  public static final String outerSelectListVar = "outer-select-list";

  public void buildParameters(QueryRequestProcessor reqProcessor) {
	
    FPDictionary pwDict = FPDictionary.getDictionary();
	RequestParser requestParser = reqProcessor.getRequestParser();
    
	// outer select list
    LinkedHashSet outerSelectList = (LinkedHashSet)reqProcessor.getQueryVariable(outerSelectListVar);
    if (outerSelectList == null)
    {
      outerSelectList = new LinkedHashSet();
      reqProcessor.setQueryVariable(outerSelectListVar,outerSelectList);
    }
      
    HashSet innerJoinTablesSet = (HashSet)reqProcessor.getQueryVariable("inner-join-tables");
    HashSet innerJoinPhraseSet = (HashSet)reqProcessor.getQueryVariable("inner-join-phrase");
    
    // The phrase set is created only together with the tables set, so an existing tables set
    // implies that its phrase set exists too.
    if (innerJoinTablesSet == null)
    {
      innerJoinTablesSet = new HashSet();
      reqProcessor.setQueryVariable("inner-join-tables",innerJoinTablesSet);
      innerJoinPhraseSet = new HashSet();
      reqProcessor.setQueryVariable("inner-join-phrase",innerJoinPhraseSet);
    }

    //inner select list
    InnerSelectList innerSelectList = 
    		(InnerSelectList)reqProcessor.getQueryVariable(innerSelectListVar);
    if (innerSelectList == null) {
      innerSelectList = new InnerSelectList();
      reqProcessor.setQueryVariable(innerSelectListVar, innerSelectList);
    }
    
    HashSet outerJoinTablesSet = (HashSet)reqProcessor.getQueryVariable("outer-join-tables");
    HashSet outerJoinPhraseSet = (HashSet)reqProcessor.getQueryVariable("outer-join-phrase");
    
    if (outerJoinTablesSet == null)
    {
      outerJoinTablesSet = new HashSet();
      reqProcessor.setQueryVariable("outer-join-tables",outerJoinTablesSet);
      outerJoinPhraseSet = new HashSet();
      reqProcessor.setQueryVariable("outer-join-phrase",outerJoinPhraseSet);
    }

    for (int i=0;i < requestParser.getColumnsList().size();i++)
    {
      String currColumnName = (String)requestParser.getColumnsList().get(i);
      DictionaryItem currColumnItem = pwDict.getItem(currColumnName);
      innerSelectList.addColumn(currColumnItem);
      // A LinkedHashSet keeps first-seen order, so a repeated column appears once in the outer
      // list.
      outerSelectList.add(currColumnName);

      if (currColumnItem.isNormTable()) 
      {
        if (currColumnItem.isInnerJoinOnly()) {
          innerJoinTablesSet.add(currColumnItem.getNormTableName());
          // The phrase keeps the left key as a !name! placeholder: left name CUST_ID, table CUST
          // and right column ID give !CUST_ID! = CUST.ID. Identical phrases from columns that
          // share a table collapse into one entry in the set.
          innerJoinPhraseSet.add("!" + currColumnItem.getNormTableIdLeftLogicalName() + "!" + 
          		" = " + currColumnItem.getNormTableName() + "."+ 
          		currColumnItem.getNormTableIdRightActualName());
        } else {
          outerJoinTablesSet.add(currColumnItem.getNormTableName());
          outerJoinPhraseSet.add("!" + currColumnItem.getNormTableIdLeftLogicalName() + "!" + 
          		" = " + currColumnItem.getNormTableName() + "."+ currColumnItem.getNormTableIdRightActualName());
          Iterator ci = currColumnItem.getEntityNormTableOuterJoinCondList().iterator();
          while (ci.hasNext()) {
            outerJoinPhraseSet.add(ci.next());
          }
          // The left join key is also added to the outer select list; because it is a set, the key
          // is added once however many columns use this table.
          outerSelectList.add(currColumnItem.getNormTableIdLeftLogicalName());
        }
      }
    }
  }

  /**
   * Must run once, after buildParameters: it overwrites both select-list variables with strings,
   * so a second call would fail the cast back to LinkedHashSet.
   */
  public void completeParametersSetting(QueryRequestProcessor reqProcessor) {
    
    reqProcessor.setQueryVariable(innerSelectListVar, 
    	reqProcessor.getQueryVariable(innerSelectListVar).toString());

    String outerSelectSqlString = "";
    LinkedHashSet outerSelectList = 
      (LinkedHashSet)reqProcessor.getQueryVariable(outerSelectListVar);
    Iterator i = outerSelectList.iterator();
    while (i.hasNext()) {
      String column = (String)i.next();
      // Each column becomes a quoted alias, comma-separated except after the last: columns a and b
      // give !a! as "a", !b! as "b" followed by a space.
      outerSelectSqlString += "!"+column+"!"+" as \""+column+ (i.hasNext() ? "\", " : "\" ");
    }
    reqProcessor.setQueryVariable(outerSelectListVar, outerSelectSqlString);
  }
}
