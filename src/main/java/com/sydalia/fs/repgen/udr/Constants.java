package com.sydalia.fs.repgen.udr;

public interface Constants
{
	String userDefined = "user_defined";
	
	String groupNodeElem = "group";
	String objectNodeElem = "object";
	String objrefNodeElem = "objref";
	String alterElem = "alt";
	/** alterncaive's dependency conditions **/
	String dependencyElem = "dependency";

	/** tables elements **/
	String tableElem = "table";
	String joinElem = "join";
	String relatedElem = "related";
	String treeElem = "tree";
	
	String selectionElem = "selection";
	String filterElem = "filter";
	String conditionElem = "condition";
	String expressionElem = "expression";
	
	String orderElem = "order";
	String fillHolesElem = "fill_holes";
	
	String timeframeElem = "timeframe";
	String subreportElem = "subreport";
	String queryElem = "query";
	String reportElem = "report";
	
	/** generic name attribute (used throughout all XML schema) **/
	String nameAttr = "name";
	/** generic short description **/
	String descrAttr = "desc";
	/** applies to to high level container. Determines if it should be visible in app tier group model **/
	String isApptierAttr = "isApptier";
	
	/** technology tag, shows technology specific object families**/
	String techAttr = "tech";
	String installCodeAttr = "installCode";
	String installAppAttr = "installApp";
	/** includeQ attribute of objref element **/
	String includeQAttr = "includeQ";
	
	String selectAttr = "select";
	String tableAttr = "table";
	String conditionAttr = "cond";
	
	String dependencyAttr = "depend";
	
	String idAttr = "id";
	String typeAttr = "type";
	String dataTypeAttr = "data_type";
	String xlsFormatAttr = "xls_format";
	String summLvlsAttr = "summary_levels";
	String poolAttr = "pool";
	
	String toTableAttr = "toTable";

	String otherTablesAttr = "otherTables";
	
	String normFieldAttr = "normalization_field";
	String sumLvlAttr = "sum_level";

	String timeFieldAttr = "time_field";
	String gmtTimeAttr = "gmt_time";
	
	String operatorAttr = "operator";
	String operand1Attr = "operand1";
	String operand2Attr = "operand2";
	String updatedManuallyAttr = "updated_manually";
	
	/** order attribute for condition element describes the order of the specified columns **/
	String orderAttr = "order";
	/** fill attribute describes the fill columns for missing data **/
	String fillAttr = "fill";
	/** empty string value for fill attribute **/
	String constAttr = "const";

	/**
	 * These are character classes for String.split: each single space, tab or newline is a
	 * separator.
	 */
	String spaceDelimiters = " \t\n";
	/**
	 * Same as spaceDelimiters, with comma added as a separator.
	 */
	String listDelimiters = " \t\n,";
	String otherTablesListDelimiters = ",";
	
	/** values of apply_levels attribute of time varying table element **/
	char timeSliceLvl = 'T'; // actual time slice 
	char hourLvl = 'H'; //hour level
	char fourHoursLvl = 'G'; //four hours level
	char dayLvl = 'D'; // day level
	char weekLvl = 'W'; // week level
	char monthLvl = 'M'; // month level
}
