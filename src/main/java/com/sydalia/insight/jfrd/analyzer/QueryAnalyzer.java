/*
 * Turns one data query of an insight request into an SqlQuery for one source. analyze runs a fixed
 * sequence of protected steps, most of them gated by a toAdd… predicate that subclasses can
 * override, and each step writes into the shared sqlQuery. Request field names are resolved
 * through the Jdictionary singleton into QueryField objects, which feed the select, group by,
 * order by and where parts. Time range, hour group, an out-of-total inline view and pattern
 * substitutions are layered on after that. currQuery, currSource, currSummaryLevel and sqlQuery
 * are reset by each analyze call and read by every step, so the steps only make sense after
 * initSqlQuery has run.
 */
package com.sydalia.insight.jfrd.analyzer;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.PsiLogMsg;
import com.sydalia.insight.commonutils.StringUtils;
import com.sydalia.insight.commonutils.TimeUtils;
import com.sydalia.insight.globalParams.Env;
import com.sydalia.insight.jfrd.Jdictionary.Jdictionary;
import com.sydalia.insight.jfrd.Jdictionary.QueryField;
import com.sydalia.insight.jfrd.request.Column;
import com.sydalia.insight.jfrd.request.DataQuery;
import com.sydalia.insight.jfrd.request.InsightRequest;
import com.sydalia.insight.jfrd.request.InsightRequestXml;
import com.sydalia.insight.jfrd.request.OrderByClause;
import com.sydalia.insight.jfrd.request.Predicate;
import com.sydalia.insight.jfrd.request.TimeRange;
import com.sydalia.insight.shared.SmartuneConstants;
import com.sydalia.shared.util.string.EnhancedString;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class QueryAnalyzer {

  protected InsightRequest insightRequest;
  /**
   * Read here only to pass on to ContextAnalyzer in setContext.
   */
  protected int sequenceNumber         = 0;
  protected DataQuery currQuery        = null;
  protected List sources               = null;
  protected String currSource          = null;
  /**
   * Filled by initSqlQuery from the request header; dividByTimeSliceNo compares it with "M".
   */
  protected String currSummaryLevel    = null;

  protected SqlQuery sqlQuery;

  public QueryAnalyzer( InsightRequest insightRequest, int sequenceNumber ) {
    this.insightRequest = insightRequest;
    this.sequenceNumber = sequenceNumber;
  }
  /**
   * Leaves insightRequest null and sequenceNumber 0, so analyze needs insightRequest assigned
   * before it is called.
   */
  public QueryAnalyzer() {

    }


  /**
   * Order matters: initSqlQuery must come first because it creates a fresh sqlQuery. The
   * out-of-total clone is taken after all where, time and hour conditions, so the inline view
   * carries the same filters. Pattern substitution runs last so it sees every fragment added
   * before it. Each call replaces the sqlQuery field and returns that same object.
   */
  public SqlQuery analyze( DataQuery currQuery, List sources, String currSource ) throws InsightException {
    this.currQuery      = currQuery;
    this.sources        = sources;
    this.currSource     = currSource;

    initSqlQuery();
        if ( toAddHints() )
          addHints();
    setSelectFields();
    setFromTables();

        if (toAddGroupBy() )
          setGroupByFields();
        if (toAddOrderBy() )
          setOrderByFields();
        if ( toAddContext() )
          setContext();
        if ( toAddWherePredicates() )
          setWherePredicates();
    if( toAddWhereCond() )
      addWhereCond();
        if( toAddHavingPredicates() )
          setHavingPredicates();
        if( toAddHourGroup() )
          setHourGroupCond();
        if( toAddTimeRange() )
          setTimeRangeCond();
    if( toAddOutOfTotal() )
      setOutOfTotal();
    setDictionaryPatterns();

    return sqlQuery;
  }

  protected void initSqlQuery() throws InsightException {
    // The cast requires insightRequest to be an InsightRequestXml; any other request type throws
    // ClassCastException here.
    sqlQuery = new SqlQuery(((InsightRequestXml)insightRequest).isV8());
    sqlQuery.setCorolation( insightRequest.doWeUseCorolation() );
    sqlQuery.setSourceSavvy( currSource );

    // The summary level is resolved per query from the header, not once per request.
    currSummaryLevel = insightRequest.getHeader().getSummaryLevel( currQuery );
    sqlQuery.setSummaryLevel( currSummaryLevel );

    sqlQuery.setQueryType( currQuery.getQueryType() );
  }

  /**
   * Hints are off by default and addHints does nothing; both are hooks for subclasses.
   */
  protected boolean toAddHints() throws InsightException {
    return false;
  }

  protected void addHints() throws InsightException {

  }

  protected void setSelectFields() throws InsightException {
    Iterator itr = currQuery.getQuery().getSelectClause().iterator();
    while( itr.hasNext() )
      addSelectField(((Column)itr.next()).getColumn());
  }

  /**
   * For OraSql queries, sql_text is skipped entirely: it is not selected and adds no special
   * params. When the header enables I3Other filtering and the dictionary flags the field, a where
   * condition excludes that marker, e.g. whatToRetrive "APP" gives "APP <> '_I3OTHER_'".
   */
  protected void addSelectField( String fieldName ) throws InsightException {
    if( currQuery.isOraSql() && fieldName.equals("sql_text") )
      return;   // we do not need this field in this case

    QueryField queryField = getDictionaryField( fieldName, currSource );
    sqlQuery.addToSpecialParams( queryField );    // adding some extras needed for the data introsection in the presentation classes

    sqlQuery.addQueryFieldToSelect( queryField );

    if ( queryField.getDictionaryField().isI3OtherFiltered && insightRequest.getHeader().getIsI3OtherFiltering() )
      sqlQuery.addToWhere( queryField.getWhatToRetrive() + " <> '_I3OTHER_'");
  }


  /**
   * No tables are added at this level; the from list is left to subclasses or to later fragments.
   */
  protected void setFromTables() throws InsightException {

  }

  protected boolean toAddGroupBy() throws InsightException {
    return true;
  }

  protected void setGroupByFields() throws InsightException {
    Iterator itr = currQuery.getQuery().getGroupClause().iterator();
    while( itr.hasNext() ) {
      addGroupByField(((Column)itr.next()).getColumn());
    }
  }

  protected void addGroupByField( String fieldName ) throws InsightException {
    QueryField queryField = getDictionaryField( fieldName, currSource );
    sqlQuery.addQueryFieldToGroupBy( queryField );
  }

  protected boolean toAddOrderBy () throws InsightException {
    // order by only for a non-inline query whose order source is the current source
    return !currQuery.isInlineQuery() && currSource.equals(currQuery.getOrderSource());
  }

  /**
   * Entries are processed in order-clause order, so the ORDER BY keeps the request's sort
   * priority.
   */
  protected void setOrderByFields() throws InsightException {
    Iterator itr = currQuery.getQuery().getOrderClause().iterator();
    while( itr.hasNext() ) {
      OrderByClause obc   = (OrderByClause)itr.next();
      String order        = obc.getMod();
      boolean sortToEnd   = obc.getRelative();
        String sortAlias    = obc.getColumn();
          addOrderByField( sortAlias, order, sortToEnd );
        }
      }

    /**
     * If the resolved field is not already in the query's select clause, the sort column is also
     * selected, under an alias with "_SORT" appended. ORDER BY then refers to that alias. Example:
     * sorting on "cpu" when it is not selected adds cpu_SORT to the select and orders by cpu_SORT.
     */
    protected void addOrderByField (String sortAlias, String order, boolean sortToEnd ) throws InsightException {
      QueryField queryField   = getOrderField( sortAlias );
      if (toAddOrderFieldToSelect ( sortAlias, queryField) ) {
        sortAlias   = sortAlias + "_SORT";
      addOrderByFieldToSelect( sortAlias, order, sortToEnd, queryField );
      }
      sqlQuery.addToOrderBy( sortAlias, order );
    }

  protected QueryField getOrderField( String fieldName ) throws InsightException {

    // "1" means the first select column. Example: with select [cpu, mem], "1" resolves to cpu.
    if( fieldName.equals( "1" ) ) {   // === "1" cause we do not looking for this field name ,
        fieldName = ((Column)currQuery.getQuery().getSelectClause().get(0)).getColumn();
      }

    QueryField queryField = getDictionaryField( fieldName, currSource );
    // checks if there is another dictionary field for _SORT
    if ( dictionaryFieldExists( fieldName + "_sort", currSource ) )
        queryField = getDictionaryField( fieldName + "_sort", currSource );

    return queryField;
  }
  protected boolean toAddOrderFieldToSelect(String fieldName, QueryField queryField) throws InsightException{
      return !currQuery.getQuery().existsInSelectClause( queryField.getName() );
  }
  // adds the sort field to the select under its sort alias
  protected void addOrderByFieldToSelect(String sortAlias, String order,boolean sortToEnd, QueryField queryField ) throws InsightException {
    // Renames the QueryField so that the column is emitted under the alias that ORDER BY uses.
    queryField.setName( sortAlias );
    sqlQuery.addQueryFieldToSelect( queryField );
  }

  protected boolean toAddWhereCond() throws InsightException {
    return true;
  }

  protected void addWhereCond() throws InsightException {
    // Applies only to overview queries on source WWINS whose from list includes WWWEB_WWINS.
    if( currQuery.isOverview() && currSource.equals("WWINS") &&
        currQuery.getQuery().existsInFromList("WWWEB_WWINS") )
    {
        // Excludes instance names that are connected both to an undeleted WWINS or WWDYN
        // installation and to an undeleted WWWEB installation.
        sqlQuery.addToWhere("ISCE_INAP_NAME NOT IN (SELECT isce.ISCE_INAP_NAME " +
                            " FROM PS_ISCE_INSTANCE isce, PS_INIC_INST_CONNECTION conweb, PS_INIC_INST_CONNECTION conins" +
                            " where conweb.INIC_INCE_ID = isce.ISCE_ID and conweb.INIC_INCE_ID = conins.INIC_INCE_ID and conins.INIC_INLL_ID = (select INLL_ID from PS_INLL_INSTALLATION where INLL_DELETED = 'F' and (INLL_INIT_CODE = 'WWINS' or INLL_INIT_CODE = 'WWDYN'))" +
                            " and conweb.INIC_INLL_ID = (select INLL_ID from PS_INLL_INSTALLATION where INLL_DELETED = 'F' and INLL_INIT_CODE = 'WWWEB'))");
    }
    }

  protected boolean toAddWherePredicates() throws InsightException {
    return true;
  }

  protected void setWherePredicates() throws InsightException {
    Iterator itr = currQuery.getQuery().getWhereClause().iterator();
    while( itr.hasNext() )
      addWherePredicate( (Predicate)itr.next() );
  }

  /**
   * The predicate text is written only when toFormatPredicate allows it. For bind-variable fields
   * with a value-based predicate, only the first value is bound, typed integer or string from the
   * dictionary's numeric flag. Whether or not text was written, the field is still registered for
   * the where part and its value may fill query patterns.
   */
  protected void addWherePredicate( Predicate predicate  ) throws InsightException {
    String fieldName      = predicate.getColumn();
    QueryField queryField = getDictionaryField( fieldName, currSource );
    if ( toFormatPredicate( predicate  ) ) {
      if ( queryField.getDictionaryField().isBindVar && predicate.isValueBased() )  {
      String fieldType = queryField.getDictionaryField().isNumeric ? "integer" : "string";
        sqlQuery.addToBindVars( predicate.getValue()[0], fieldType );
        sqlQuery.addToWhere(predicate.getFormatedPredicate( currSource, true, insightRequest.doWeUseCorolation(), false));
      }
      else {
        sqlQuery.addToWhere(predicate.getFormatedPredicate( currSource, false, insightRequest.doWeUseCorolation(), false));
      }
    }

    sqlQuery.addQueryFieldToWhere( queryField );
    setPredicatePatterns( predicate );
  }

  protected boolean toFormatPredicate( Predicate predicate ) throws InsightException {
    // In TAC correlation mode every predicate is written out. Otherwise env_id and apptier_id are
    // not, and their values only replace the ~env-id~ and ~apptier-id~ patterns. The names are
    // compared exactly, with case kept.
    if ( SmartuneConstants.getInstance().isTac(insightRequest.getHeader().getCorolationMod()) )
      return true;
    else{
      return ( !predicate.getColumn().equals( "env_id" ) && !predicate.getColumn().equals( "apptier_id" ) );
    }
  }

  protected void setPredicatePatterns( Predicate predicate ) throws InsightException {
    String currApptierId  = "";
    String currEnvId      = "";

    // env_id and root_env_id are matched case-insensitively, but apptier_id is matched exactly.
    // Only the first value of a value-based predicate is used. An empty string means no
    // replacement.
    if ( EnhancedString.lower(predicate.getColumn()).equals( "env_id" ) && predicate.isValueBased() )
      currEnvId = predicate.getValue()[0];
    else if ( EnhancedString.lower(predicate.getColumn()).equals( "root_env_id" ) && predicate.isValueBased() )
      currEnvId = predicate.getValue()[0];

    if ( predicate.getColumn().equals( "apptier_id" ) && predicate.isValueBased() )
      currApptierId = predicate.getValue()[0];

    if( !"".equals( currApptierId ) ) {
      sqlQuery.replaceQueryPattern("~apptier-id~", currApptierId);
    }

    if( !"".equals( currEnvId ) ) {
      sqlQuery.replaceQueryPattern("~env-id~", currEnvId);
    }
  }

  protected boolean toAddHavingPredicates() throws InsightException {
    return true;
  }

  /**
   * Joins all value-filter predicates into one HAVING string and adds it only when the last
   * element is reached. A null list or an empty list adds nothing.
   */
  protected void setHavingPredicates() throws InsightException {
    List currQueryHavingList = currQuery.getValueFilter();
    if ( currQueryHavingList != null ) {
      String formattedPredicate = "";
      String lastNextCondition = "";
       for (int i=0;i<currQueryHavingList.size();i++ ) {
          Predicate predicate=(Predicate)currQueryHavingList.get(i);
          formattedPredicate += lastNextCondition +
              predicate.getFormatedPredicate( currSource, false, insightRequest.doWeUseCorolation(), true );
          // A predicate's next condition joins it to the following predicate, with AND as the
          // default; the last predicate's own next condition is ignored. Example: [a next OR, b
          // next null, c] builds "a OR b AND c".
          if (predicate.getNextCondition()!= null && i+1 != currQueryHavingList.size() )
            lastNextCondition = " " + predicate.getNextCondition() + " ";
          else
            if(i+1 != currQueryHavingList.size() )
              lastNextCondition=" AND ";
            else
              addHavingPredicate( formattedPredicate);
       }
    }

  }

  protected void addHavingPredicate( String formattedPredicate ) throws InsightException {
    sqlQuery.addToHaving( formattedPredicate );
  }

  protected boolean toAddHourGroup() throws InsightException {
    // Inline-query wrappers get neither the hour-group filter nor the time-range filter.
    return !currQuery.isInlineQueriesWrapper();
  }

  protected void setHourGroupCond() throws InsightException {
    int hourGroupId         = insightRequest.getHeader().gethourGroupId();

    // -1 means the header sets no hour-group filter.
    if ( hourGroupId == -1 )
      // no where condition as we do not filter by hour group
      return;

    QueryField queryField   = getDictionaryField( "hour_group_id", currSource );
    // Uses the dictionary value rather than whatToRetrive, e.g. id 3 gives "<value> = 3".
    sqlQuery.addToWhere( queryField.getDictionaryField().value + " = " + hourGroupId );
  }


  protected boolean toAddTimeRange() throws InsightException {
    return !currQuery.isInlineQueriesWrapper();
  }

  protected void setTimeRangeCond() throws InsightException {
      TimeRange tr = insightRequest.getTimeRangeValue( currQuery.getIsOverTime(), currQuery.getQueryName() );

      // Availability-status queries move the end of the range to the header's original "to" time
      // plus 2000 in TimeUtils' long-time units.
      if (currQuery.isAvailabilityStatus() || currQuery.isPAAvailabilityStatus() ) {
          tr.setTo( TimeUtils.getDateString(  TimeUtils.getLongTime( insightRequest.getHeader().getTimeRange().getOriginalTo() ) + 2000L  ) );
      }

      addTimeRangeField( sqlQuery, "time_range", tr );
  }

    /**
     * Builds the half-open range from <= timestamp < to, with the timestamp column taken from the
     * dictionary entry for fieldName. The sqlQuery parameter shadows the field, so the condition
     * goes to whichever query is passed in.
     */
    public void addTimeRangeField( SqlQuery sqlQuery, String fieldName, TimeRange tr ) throws InsightException {
    QueryField queryField = getDictionaryField( fieldName, currSource );
        String timePredicate = StringUtils.replaceString( "~timestamp~ >= ~from-time~ AND ~timestamp~ < ~to-time~", "~timestamp~", queryField.getDictionaryField().value );
    String timeRange = Env.get( "time-range", "bindvar" );

    // The Env setting defaults to "bindvar"; any value starting with "bind" uses two ?
    // placeholders. Their bind values are added from first, then to, matching the placeholders'
    // order in the text.
    if ( timeRange.startsWith("bind") )  {
          timePredicate = StringUtils.replaceString( timePredicate, "~from-time~", "?" );
          timePredicate = StringUtils.replaceString( timePredicate, "~to-time~", "?" );
      sqlQuery.addToWhere( timePredicate );
      sqlQuery.addToBindVars( tr.getFrom(), "timestamp" );
      sqlQuery.addToBindVars( tr.getTo(), "timestamp" );
    }
    else {
            // Otherwise both bounds are written as literals through the pss to_date escape with
            // format 'YYYY-MM-DD HH24:MI:SS'.
            timePredicate = StringUtils.replaceString(timePredicate, "~from-time~", "{pss to_date('" + tr.getFrom() +
                "','YYYY-MM-DD HH24:MI:SS')}");
            timePredicate = StringUtils.replaceString(timePredicate, "~to-time~", "{pss to_date('" + tr.getTo() +
                "','YYYY-MM-DD HH24:MI:SS')}");
            sqlQuery.addToWhere(timePredicate);

    }
  }

  protected boolean toAddContext() throws InsightException {
    return true;
  }

  protected void setContext() throws InsightException {
    // A new ContextAnalyzer is built on every call; it gets the current query and source and
    // writes into sqlQuery.
    new ContextAnalyzer( insightRequest, sequenceNumber, currQuery, currSource ).setContext( sqlQuery );
  }
    protected boolean toAddOutOfTotal() throws InsightException {
        return currQuery.isOutOfTotal();
    }

    protected void setOutOfTotal() throws InsightException {
      outOfTotalQuery( sqlQuery, currSource );
    }

  protected void setDictionaryPatterns() throws InsightException {
    // ~tech~ is replaced with the current source name before the time-slice divisor is filled in.
    sqlQuery.replaceQueryPattern("~tech~", currSource);
    dividByTimeSliceNo( sqlQuery  );
  }

     /**
      * Select entries containing "_OO_" name columns whose totals are computed in an inline view
      * aliased OO. The first match clones the current query and clears its select, group by and
      * order by, keeping the other parts. No match adds nothing, and any exception is wrapped with
      * code 3010144.
      */
     protected void outOfTotalQuery(SqlQuery currentSqlQuery, String sourceSavvy) throws InsightException {

        try {
            SqlQuery ooTotalQuery = null;
            ArrayList SourceSelectList = currentSqlQuery.getSelectList();
            boolean isOutOf = false;

          for (ListIterator tmpIterator = SourceSelectList.listIterator(); tmpIterator.hasNext();) {

                String currSelectField = (String) tmpIterator.next();

                if(currSelectField.indexOf( "_OO_" ) != -1)
                  {
                    if(isOutOf == false)
                    {
                        isOutOf = true;
                        ooTotalQuery = (SqlQuery) currentSqlQuery.clone();
                        ooTotalQuery.clearSelectGroupByOrderBy();
                    }
                  String outOfSelectField;
                  if (((InsightRequestXml)insightRequest).isV8()){
                    // The name starts just after the first "_" of "_OO_". Example: "AVG_OO_CPU"
                    // gives "OO_CPU". V8 requests also drop the last character.
                    outOfSelectField = currSelectField.substring( currSelectField.indexOf( "_OO_" ) + 1, currSelectField.length() - 1 );
                  }
                  else{
                    outOfSelectField = currSelectField.substring( currSelectField.indexOf( "_OO_" ) + 1 );
                  }
                    QueryField   outOfQueryField ;
                    // Names containing "_BL" are looked up in the source name with "_BL" appended.
                    // These lookups pass the request's correlation flag, unlike
                    // getDictionaryField.
                    if(outOfSelectField.indexOf( "_BL" ) ==  -1)
                    {
                    outOfQueryField = Jdictionary.getInstance().getPatern( outOfSelectField,currQuery.getDictSource(sourceSavvy), insightRequest.doWeUseCorolation());
                    }
                    else
                    {
                    outOfQueryField = Jdictionary.getInstance().getPatern( outOfSelectField ,currQuery.getDictSource(sourceSavvy + "_BL"), insightRequest.doWeUseCorolation());
                    }
                  // adds the dictioanry whattoretrieve to the select
                  ooTotalQuery.addToSelect(outOfQueryField.getWhatToRetrive(),outOfSelectField);
                }
            }

          if(isOutOf){
            currentSqlQuery.addInlineView(ooTotalQuery, "OO");
          }
        }
        catch (Exception e) {
            throw new InsightException( new PsiLogMsg("3010144"), e );
        }

    }

    /**
     * Only the first select entry holding ~ts_num~ triggers the work, and the loop stops after one
     * replacement; any error is wrapped with code 3010145.
     */
    protected void dividByTimeSliceNo(SqlQuery currSqlQuery) throws InsightException {
      try {
        String divided = "";
        String currSelectField;
        Iterator it = currSqlQuery.getSelectList().iterator();
        while ( it.hasNext() ) {
          currSelectField = (String) it.next();
          // only the first select field holding the ts-number pattern triggers the replacement
          if(currSelectField.indexOf("~ts_num~") > -1) {
            if(currQuery.getIsOverTime()) {
              // For monthly over-time queries the divisor comes from a derived table that sums
              // PWMO_NUMBER*24*4 per month and is joined on the month timestamp.
              if(currSummaryLevel.equals("M")) {
                divided = "max(MONTH_TS_NUM)";
                currSqlQuery.addToFrom("(select {pss to_date({pss concat({pss cast(char,PWMO_YEAR)},'-',{pss cast(char,PWMO_MONTH)},'-01')},'YYYY-MM-DD HH24:MI:SS')}MONTH_TIMESTAMP," +
                                   " sum(PWMO_NUMBER)*24*4 MONTH_TS_NUM from PW_PWMO_MONTHS" +
                                   " group by {pss to_date({pss concat({pss cast(char,PWMO_YEAR)},'-',{pss cast(char,PWMO_MONTH)},'-01')},'YYYY-MM-DD HH24:MI:SS')})Month_ts_num");
                currSqlQuery.addToWhere("OSST_TIMESTAMP=MONTH_TIMESTAMP");
              }
              else {
                // Divides the slice length by 900000 ms, i.e. 15 minutes; for example, a 3600000
                // ms slice gives 4.
                divided = String.valueOf( TimeUtils.getTimeSlice( currSummaryLevel ) / 900000 ) ;
              }
            }
            else {
              // For queries not over time, the divisor is one more than the number of "T" slices
              // between the header's Julian from and to.
              divided = String.valueOf( 1L + TimeUtils.numOfSlicesInRange("T",
                  insightRequest.getHeader().getTimeRange().getJulianFrom(),
                  insightRequest.getHeader().getTimeRange().getJulianTo()) );
            }
            currSqlQuery.replaceQueryPattern("~ts_num~", divided);
            break;
          }
        }
      }
      catch (Exception e) {
            throw new InsightException( new PsiLogMsg("3010145"), e );
      }
  }

  protected QueryField getDictionaryField( String fieldName, String currSource ) throws InsightException {
    // Maps the source through currQuery.getDictSource and always passes false as the correlation
    // flag.
    return Jdictionary.getInstance().getPatern( fieldName, currQuery.getDictSource( currSource ), false );
  }

  protected boolean dictionaryFieldExists( String fieldName, String currSource ) throws InsightException {
    // Checks the name passed in directly, without the getDictSource mapping.
    return Jdictionary.getInstance().fieldsDataExists( fieldName, currSource );
}


}
