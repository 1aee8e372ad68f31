/*
 * Chooses the predefined query, query file, connection pool and base table that answer a request.
 * indentifyQuery must run first. It looks up a query by the referral's sphere-entity-method key.
 * Unless that query turns scanning off, it collects into a bit set the entity type of every column
 * the request touches. It then asks the query catalogue for a table selection matching that set
 * and derives the query name from it. The getters only return fields filled in by that call;
 * before it they give empty strings or null.
 */
package com.sydalia.db.query;

import com.sydalia.db.shared.ConditionEntity;
import com.sydalia.db.shared.ConditionExpression;
import com.sydalia.db.shared.FPDictionary;
import com.sydalia.db.shared.RequestParser;
import com.sydalia.db.shared.SortColumnEntity;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.Logger;

import java.util.BitSet;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

final class SourceProcessor {
  /**
   * Suffixes added to a table query's base name: base q with method list becomes q_list, and
   * becomes q_list_improved when the improved conditions hold.
   */
  private static final String LIST_QUERY_SUFFIX     = "_list";
  private static final String DETAILS_QUERY_SUFFIX  = "_details";
  private static final String OVERTIME_QUERY_SUFFIX = "_overtime";
  private static final String IMPROVED_QUERY_SUFFIX = "_improved";

  /**
   * One bit per dictionary entity type seen in the request; this set is the key for selecting the
   * table query. It is never cleared, so repeated calls accumulate bits.
   */
  private final BitSet scannedEntities = new BitSet();
  private final RequestParser requestParser;
  private final QueryRequestProcessor requestProcessor;
  /**
   * Stays empty when neither the referral nor a table selection supplies a name, and is then
   * looked up like any other name.
   */
  private StringBuffer preDefQueryName = new StringBuffer("");
  private String preDefQueryFileName   = null;
  private String preDefQueryConnPool   = null;
  private String tableName             = "";
  private String tablePrefix           = "";
  private String tableSuffix           = "";
  private FpQueryItem predefinedQuery  = null;

  public SourceProcessor(QueryRequestProcessor myRequestProcessor) {
    requestProcessor = myRequestProcessor;
    requestParser =requestProcessor.getRequestParser();
  }

  public boolean indentifyQuery(Logger log) {
    // Checked once so that log strings, including the whole request text, are built only when FINE
    // logging is on.
    boolean isLogFine = log.isLoggerLevelEnabled(Level.FINE);
    FPDictionary pwDict = FPDictionary.getDictionary();
    FpQueries pwQueries = FpQueries.getQueries();
    // Find pre-defined query by referral
    String referralString =
      requestParser.getReferral().getSphere() + "-" +
      requestParser.getReferral().getEntity() + "-" +
      requestParser.getReferral().getMethod();
    // The key joins sphere, entity and method with hyphens, for example "s-e-list".
    String queryByReferral = pwQueries.getQueryByReferral(referralString);
    if (queryByReferral != null) {
      preDefQueryName = new StringBuffer(queryByReferral);
    }
    // Determine whether entities have to be scanned to select the base table
    List improvedQueryTargets = null;
    boolean scanEntities;
    // An unknown name, including the empty default, always leads to scanning entities.
    if (pwQueries.isQueryDefined(preDefQueryName.toString())) {
      FpQueryItem pwQuery = pwQueries.getQuery(preDefQueryName.toString());
      scanEntities = pwQuery.isScanEntities();
      improvedQueryTargets = pwQuery.improvedQueryTargetList();
    } else {
      scanEntities = true;
    }
    if (scanEntities) {
      String targetEntity;
      // For the list method the referral's entity is the target; any other method uses the
      // context's current entity. This target is also matched later against improved targets.
      if (!requestParser.getReferral().getMethod().equals("list")) {
        targetEntity = requestParser.getContext().getCurrentEntity();
      } else {
        targetEntity = requestParser.getReferral().getEntity();
      }
      int entityTypeInt = pwDict.getItem(targetEntity).getEntityType();
      scannedEntities.set(entityTypeInt);
      // filter conditions to list of entities
      ConditionExpression filterCondExpr = requestParser.getContext().getFilterCondsExpression();
      ListIterator filterItr = filterCondExpr != null? filterCondExpr.getConditionsNamesList().listIterator():
                                                       Collections.EMPTY_LIST.listIterator();
      while (filterItr.hasNext()) {
        String colName = (String) filterItr.next();
        scannedEntities.set(pwDict.getItem(colName).getEntityType());
      }
      // find conditions to list of entities
      ConditionExpression findCondExpr = requestParser.getContext().getFindCondsExpression();
      ListIterator findItr = findCondExpr != null? findCondExpr.getConditionsNamesList().listIterator():
                                                   Collections.EMPTY_LIST.listIterator();
      while (findItr.hasNext()) {
        String colName = (String) findItr.next();
        scannedEntities.set(pwDict.getItem(colName).getEntityType());
      }
      // nav conditions to list of entities
      ListIterator navItr = requestParser.getContext().getNavConditions().listIterator();
      while (navItr.hasNext()) {
        ConditionEntity navEntity = (ConditionEntity) navItr.next();
        scannedEntities.set(pwDict.getItem(navEntity.getName()).getEntityType());
      }
      // add current entity
      scannedEntities.set(pwDict.getItem(requestParser.getContext().getCurrentEntity()).getEntityType());
      // add columns
      ListIterator colsItr = requestParser.getColumnsList().listIterator();
      while (colsItr.hasNext()) {
        String colName = (String) colsItr.next();
        scannedEntities.set(pwDict.getItem(colName).getEntityType());
      }
      // sort columns
      boolean sortByAnyEntities = true; // stays true only if every sort column has entity type 0
      if (requestParser.getDisplay().getSortList().size() > 0) {
        ListIterator sortItr = requestParser.getDisplay().getSortList().listIterator();
        while (sortItr.hasNext()) {
          SortColumnEntity sortEntity = (SortColumnEntity) sortItr.next();
          int sortEntityType = pwDict.getItem(sortEntity.getName()).getEntityType();
          scannedEntities.set(sortEntityType);
          // The AND turns the flag false once any sort column has a nonzero entity type; with no
          // sort columns it stays true.
          sortByAnyEntities &= (sortEntityType == 0);
        }
      }
      if (isLogFine) {
        log.fine("scannedEntitiesSet=" + scannedEntities);
      }
      // Select table query
      QuerySelectionItem querySelection = pwQueries.selectQuery(scannedEntities);
      // With no matching table the method returns false before the query file and pool are set, so
      // those getters stay null.
      if (querySelection == null) {
        if (isLogFine) {
          log.fine("-1", "Cannot determine table to scan from, scannedEntities="+scannedEntities, null);
          log.fine("-1", "Request is:\n"+requestParser.getRequestDocString(), null);
        }
        return false;
      } else {
        tableName   = querySelection.tableName();
        tablePrefix = querySelection.tableShortName();
        if (querySelection.addSummaryLevel()) {
          // A summary level L gives suffix "_L", which getTableName appends to the table name.
          tableSuffix = "_"+requestParser.getContext().getTimeFrame().getSliceSummaryLevel();
        }
        // A name found by referral is kept together with its improved targets; only an empty name
        // is rebuilt from the table selection.
        if (preDefQueryName.length() == 0) {
          // If prefed query by referral is empty - find the query by the table selected
          preDefQueryName = new StringBuffer(querySelection.queryName());
          // Query list by default has same name as the query but with "_list" suffix
          if (requestParser.getReferral().getMethod().equals("list")) {
            preDefQueryName.append(LIST_QUERY_SUFFIX);
          } else if (requestParser.getReferral().getMethod().equals("details")) {
            preDefQueryName.append(DETAILS_QUERY_SUFFIX);
          } else if (requestParser.getReferral().getMethod().equals("overtime")) {
            preDefQueryName.append(OVERTIME_QUERY_SUFFIX);
          }
          // Methods other than list, details and overtime keep the bare base name. If the derived
          // name is undefined, the improved targets keep their earlier value.
          if (pwQueries.isQueryDefined(preDefQueryName.toString())) {
            FpQueryItem q = pwQueries.getQuery(preDefQueryName.toString());
            improvedQueryTargets = q.improvedQueryTargetList();
          }
        }
        // The improved variant is considered only when targets exist, a row limit is set (-1 means
        // none), there are no find conditions, and every sort column has entity type 0. Even then,
        // the target entity must appear in the list.
        if ((improvedQueryTargets != null) &&
            (requestParser.getDisplay().getMaxRows() != -1) &&
            ((findCondExpr == null) || (findCondExpr.getCondsList().size() == 0)) &&
            (sortByAnyEntities)
           ) {
          boolean isImprovedTarget = false;
          Iterator i = improvedQueryTargets.iterator();
          while (i.hasNext()) {
            if (i.next().equals(targetEntity)) {
              isImprovedTarget = true;
              break;
            }
          }
          if (isImprovedTarget) {
            preDefQueryName.append(IMPROVED_QUERY_SUFFIX);
          }
        }
      }
    }
    // An unknown final name, for example one with a suffix that has no definition, falls back to
    // the default query file and the "pw" pool, and leaves predefinedQuery null.
    if (pwQueries.isQueryDefined(preDefQueryName.toString())) {
      predefinedQuery = pwQueries.getQuery(preDefQueryName.toString());
      preDefQueryFileName = predefinedQuery.getQueryFile();
      preDefQueryConnPool = predefinedQuery.getConnPool();
    } else {
      preDefQueryFileName = pwQueries.getDefaultDBQueryFile();
      preDefQueryConnPool = "pw";
    }
    if (isLogFine) {
      log.fine(
        "scannedEntities="+scannedEntities+","+
        "preDefQueryName="+preDefQueryName+","+
        "tableName="+tableName+","
      );
    }
    return true;
  }

  public String getPreDefQueryName() {
    return preDefQueryName.toString();
  }

  public String getPreDefQueryFileName() {
    return preDefQueryFileName;
  }

  public String getPreDefQueryConnPool() {
    return preDefQueryConnPool;
  }

  public String getTableName() {
    // The suffix is empty unless a summary level was added, so table T with level L is returned as
    // T_L.
    return tableName+tableSuffix;
  }

  public String getTablePrefix() {
    return tablePrefix;
  }

  public FpQueryItem getPredefinedQuery() {
    return predefinedQuery;
  }
}
