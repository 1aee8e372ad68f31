/*
 * Holds one query of a request: its name, type string, over-time and baseline flags, its Query,
 * value filters and the shared Header. The type tests compare queryType either exactly or by
 * substring, so one type string can satisfy several tests. Name parsing supports split queries
 * named like "q.part2.of3". The remaining getters choose between the header's two time ranges,
 * pick a source from the from clause, and map OS sources to dictionary source names from the
 * select and where columns and the header's condition fields.
 */
package com.sydalia.insight.jfrd.request;

import com.sydalia.insight.commonutils.InsightException;

import java.util.Iterator;
import java.util.List;

/**
 * Query information from input request
 */

public class DataQuery {

	protected String queryName;
	protected boolean baselineCalc;
	protected boolean isOverTime;
	protected String queryType;
	protected List valueFilter;
	protected Query query;
	protected Header header;

	/**
	 * queryName starts as "NONE" so the part tests work before any name is read; query is left
	 * null and must be assigned before checkValidity, getApptierId or getOrderSource are called.
	 */
	public DataQuery(Header header) {
		this.header = header;
		queryName = "NONE";
		baselineCalc = false;
	}

	public void checkValidity() throws InsightException {
		query.checkValidity();
	}

	public Query getQuery(){
		return query;
	}

	public String getQueryName(){
		return queryName;
	}

	public boolean getbaselineCalc(){
		return baselineCalc;
	}

	public boolean getIsOverTime(){
		return isOverTime;
	}

	public boolean isOverview(){
		return (queryType != null && queryType.equals("environment-apptiers"));
	}

	public boolean isOsLoad(){
		return (queryType != null && queryType.equals("os-load"));
	}

	public boolean isPart() {
		return queryName.indexOf(".part") >= 0 ;
	}

	/**
	 * Example: "q.part2.of3" leaves "2.of3" after ".part", and cutting at the first dot gives "2".
	 * If no dot follows the number, indexOf returns -1 and substring throws.
	 */
	public int getPartNum(){
		if (!isPart())
			return 0;
		String sPart = queryName.substring(queryName.indexOf(".part") + ".part".length());
		sPart = sPart.substring(0, sPart.indexOf('.'));
		return Integer.parseInt(sPart);
	}

	public int getLastPartNum(){
		if (!isPart())
			return 0;
		// Everything after the first ".of" must be digits: "q.part2.of3" gives 3.
		String sOf = queryName.substring(queryName.indexOf(".of") + ".of".length());
		return Integer.parseInt(sOf);
	}

	/**
	 * Names that are not split count as a last part; otherwise "q.part3.of3" is last and
	 * "q.part2.of3" is not.
	 */
	public boolean isLastPart(){
		if ( !isPart() )
			return true;
		return (this.getPartNum() >= this.getLastPartNum());
	}

	public String getCommonNameOfParts(){
		if ( !isPart() )
			return queryName;
		// "q.part2.of3" gives "q", so all parts of one split query share this name.
		return queryName.substring(0, queryName.indexOf(".part"));
	}

	public boolean isOutOfTotal(){
		return queryType != null && queryType.indexOf("out-of-total") >= 0 ;
	}

	public boolean isAvailabilityStatus(){
		return queryType != null && queryType.equals("availability-status");
	}

	public boolean isPAAvailabilityStatus(){
		return queryType != null && queryType.equals("process availability");
	}

	public boolean isBlRelative(){
		return queryType != null && queryType.indexOf("baseline-relative") >= 0;
	}

    public boolean isKeepSort(){
        return queryType != null && queryType.indexOf("keep-sort") >= 0;
    }

    public boolean isCitrix(){
        return queryType != null && queryType.indexOf("citrix") >= 0;
    }

	public boolean isOraSql() {
		return queryType != null && queryType.equals("ora-sql-text");
	}


    public boolean isLongText() {
        return queryType != null && queryType.equals("long-text");
    }

	public boolean isTree() {
		return queryType != null && queryType.equals("tree");
	}

	public boolean isSTCTree() {
		return queryType != null && queryType.equals("STC_Tree");
	}

	/**
	 * Substring tests overlap: "mainTable_inline_queries_wrapper" makes isInlineQueriesWrapper and
	 * isMainTable both true.
	 */
	public boolean isInlineQuery() {
		return queryType != null && queryType.indexOf("inline_query") >= 0;
	}

	public boolean isInlineQueriesWrapper () {
		return queryType != null && queryType.indexOf("inline_queries_wrapper") >= 0;
	}

	public boolean isMainTable() {
		return queryType != null && queryType.equals("mainTable_inline_queries_wrapper");
	}
	public boolean isInstancesTable() {
		return queryType != null && queryType.equals("STC_Instances_table");
	}

	public boolean isAvgQuery() {
		return queryType != null && queryType.equals("STC_AVG_Graph_inline_queries_wrapper");
	}

	/**
	 * Returns the first value of the first where predicate on apptier_id, or null when no
	 * predicate names that column.
	 */
	public String getApptierId() throws InsightException {
		List currQueryWhereList = query.getWhereClause();
		for(int i=0; i<currQueryWhereList.size(); i++){
            if(((Predicate)currQueryWhereList.get(i)).getColumn().equals("apptier_id")) {
            	return ((Predicate)currQueryWhereList.get(i)).getValue()[0];
            }
        }
		return null;
	}

	public String getQueryType(){
		return queryType;
	}

	public List getValueFilter(){
		return valueFilter;
	}

	/**
	 * When isOverTime is set, the header must hold an over-time range, because its summary is read
	 * without a null check.
	 */
	public String getSummaryLevel(){
		return (isOverTime) ? 
				header.getOverTimeRange().getSummery() : header.getTimeRange().getSummery();
	}

	/**
	 * Requires at least one source, since the fallback reads index size-1.
	 */
	public String getOrderSource () {
		int sourceListSize = query.getFromClause().size();
		// in case it is inline query wrapper source is the first source that isn't inline
		if (isInlineQueriesWrapper()) {
			int i;
			// The empty loop body stops at the first source whose object does not start with
			// "inline". For [inline_a, T1, T2] a wrapper returns T1. If every source is inline,
			// the code falls through to the last one, as it does for non-wrapper queries, which
			// here would get T2.
			for ( i = 0; i < sourceListSize &&
			((Source)query.getFromClause().get(i)).getObject().startsWith("inline"); i++);
			if (i < sourceListSize)
				return  ((Source)query.getFromClause().get(i)).getObject();
		}
		return  ((Source)query.getFromClause().get(sourceListSize-1)).getObject();
	}

    /**
     * Only sources starting with "OS" are mapped, and "_BL" is carried over. The checks run in
     * this order: logical_cpu in select gives LCPU; instance_id in where gives PRC if a
     * process-level column is selected, else SRV; then the first select column decides. Other
     * sources are returned unchanged.
     */
    public String getDictSource(String source){
        if (source.startsWith("OS")) {
            String post = source.endsWith("_BL") ? "_BL" : "";
            if (getQuery().existsInSelectClause("logical_cpu")) {
                return "LCPU_OS" + post;
            }
            else if (getQuery().existsInWhereClause("instance_id")) {
                return (getQuery().existsInSelectClause("user_name") ||
                        getQuery().existsInSelectClause("path") || getQuery().existsInSelectClause("program") ||
                        getQuery().existsInSelectClause("program_grouping") || getQuery().existsInSelectClause("path_grouping")) ?
                        "PRC_OS" + post : "SRV_OS" + post;
            }
            // Needs a non-empty select clause; its first column is taken as the entity being
            // queried.
            String entityName = (((Column)getQuery().selectClause.get(0)).getColumn());
            if (entityName.equalsIgnoreCase("server") || entityName.equalsIgnoreCase("server_grouping")) {
                // Citrix queries read the "OT" conditions instead; any condition field other than
                // the server fields forces the process-level source.
                for (Iterator it = header.getConditionFields(isCitrix() ? "OT" : source).iterator(); it.hasNext();) {
                    String field = (String) it.next();
                    if (!field.equalsIgnoreCase("server") && !field.equalsIgnoreCase("server_id") && !field.equalsIgnoreCase("server_grouping"))
                        return "PRC_OS" + post;
                }
                return "SRV_OS" + post;
            }
            else if (getQuery().existsInSelectClause("time_stamp")) {
                // Unlike the server branch, server_grouping here counts as a non-server field and
                // forces PRC.
                for (Iterator it = header.getConditionFields(isCitrix() ? "OT" : source).iterator(); it.hasNext();) {
                    String field = (String) it.next();
                    if (!field.equalsIgnoreCase("server") && !field.equalsIgnoreCase("server_id"))
                        return "PRC_OS" + post;
                }
                return "SRV_OS" + post;
            }
            return "PRC_OS" + post;
        }
        return source;
    }
}
