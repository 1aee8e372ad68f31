package com.sydalia.oracle.tuner.parser.logic;

import com.sydalia.oracle.tuner.explain.entities.PreParseInfoHolder;
import com.sydalia.oracle.tuner.explain.entities.SingleStatementInformation;
import com.sydalia.oracle.tuner.explain.entities.preparse.OracleColumn;
import com.sydalia.oracle.tuner.explain.entities.preparse.OracleView;
import com.sydalia.oracle.tuner.explain.entities.preparse.PreParseObject;
import com.sydalia.oracle.tuner.parser.Debug;
import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.logic.data.LogicDataColumn;
import com.sydalia.oracle.tuner.parser.logic.data.LogicDataFromSimple;
import com.sydalia.oracle.tuner.parser.logic.data.LogicDataSelectedValue;
import com.sydalia.oracle.tuner.parser.logic.data.LogicDataSubQuery;
import com.sydalia.oracle.tuner.parser.logic.data.SelectedValueColumnData;
import com.sydalia.oracle.tuner.parser.logic.result.ParseObjects;
import com.sydalia.oracle.tuner.parser.logic.result.ResultColumn;
import com.sydalia.oracle.tuner.parser.logic.result.ResultColumnable;
import com.sydalia.oracle.tuner.parser.logic.result.ResultTable;
import com.sydalia.oracle.tuner.parser.logic.result.ResultView;
import com.sydalia.oracle.tuner.parser.logic.result.ResultWithRepresentor;
import com.sydalia.oracle.tuner.parser.logic.scanners.collectResultsScanners.ScannerCollectSqlModelData;
import com.sydalia.oracle.tuner.parser.logic.scanners.expandScanners.ScannerSetExpand;
import com.sydalia.oracle.tuner.parser.logic.scanners.expandScanners.ScannerSetOracleRfTabNo;
import com.sydalia.oracle.tuner.parser.logic.scanners.resolveColumnsSettingScanners.ScannerSetColumnDictionaryLocation;
import com.sydalia.oracle.tuner.parser.logic.scanners.resolveColumnsSettingScanners.ScannerSetColumnSequence;
import com.sydalia.oracle.tuner.parser.logic.scanners.simpleSettingScanners.ScannerContainColumns;
import com.sydalia.oracle.tuner.parser.logic.scanners.simpleSettingScanners.ScannerLocationAndClause;
import com.sydalia.oracle.tuner.parser.logic.scanners.simpleSettingScanners.ScannerSubQueriesHierarchy;
import com.sydalia.oracle.tuner.parser.physical.api.ModelScan;
import com.sydalia.oracle.tuner.parser.physical.api.Parser;
import com.sydalia.oracle.tuner.parser.physical.api.ParserObject;
import com.sydalia.oracle.tuner.parser.sqlmodel.Column;
import com.sydalia.oracle.tuner.parser.sqlmodel.FromComplex;
import com.sydalia.oracle.tuner.parser.sqlmodel.FromComplexAnsiJoin;
import com.sydalia.oracle.tuner.parser.sqlmodel.FromSimple;
import com.sydalia.oracle.tuner.parser.sqlmodel.FromSimpleTable;
import com.sydalia.oracle.tuner.parser.sqlmodel.FromSubQuery;
import com.sydalia.oracle.tuner.parser.sqlmodel.InterfaceColumnSource;
import com.sydalia.oracle.tuner.parser.sqlmodel.InterfaceReplaceItem;
import com.sydalia.oracle.tuner.parser.sqlmodel.ModelList;
import com.sydalia.oracle.tuner.parser.sqlmodel.SelectedValue;
import com.sydalia.oracle.tuner.parser.sqlmodel.SelectedValueAll;
import com.sydalia.oracle.tuner.parser.sqlmodel.SelectedValueExpression;
import com.sydalia.oracle.tuner.parser.sqlmodel.SelectedValueTableAll;
import com.sydalia.oracle.tuner.parser.sqlmodel.SubQuery;
import com.sydalia.oracle.tuner.parser.sqlmodel.Table;
import com.sydalia.oracle.tuner.parserServices.formatter.InterfaceFormatable;
import com.sydalia.oracle.tuner.parserServices.formatter.TokensFactory;
import com.sydalia.oracle.tuner.parserServices.formatter.TokensFormatter;
import com.sydalia.oracle.tuner.util.RfTabNoHolder;
import com.sydalia.oracle.tuner.util.TunerErrorCodes;
import com.sydalia.oracle.tuner.util.TunerLoggerManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.TreeSet;

/**
 * @class this class represent the expand phase, and copy view text into the current text.
 *
 */

public final class Expand {
	
	private final LogicPhase m_logic;
	private final int m_deepLevel;
	private static final int MAX_DEEP_LEVEL = 50;
	
	public Expand (LogicPhase logic, int deepLevel) {
		m_deepLevel = deepLevel;
		m_logic = logic;
	}
	
	// inserting all view definitions to model
	/**
	 * @throws ParserException 
	 * @fn expandViews	the function will expand all views found in the dictionary
	 * under root node or node. 
	 * call to expand all views in formatable tree, then fix the model tree and formatable tree, to reflect the changes.
	 * in the end recollect all results to update the phase.
	 *
	 *
	 */
	public void expandViews () throws ParserException {
		
		// If no view was expanded, the model and the results are left exactly as they are.
		if (!expandAllViewsInTableList (null, true, false)) return;  // recursively remove all view references & replace table
																		// names
		// ========== fix model
		expandFixes ();
		
		// The previous sets are captured before collectExpandResult replaces them, so the original
		// from-sequences can be carried over to the new results.
		TreeSet<ResultTable> previousTablesResults = m_logic.getObjects().getTables();
		TreeSet<ResultWithRepresentor> previousWithRepresentorsResults = m_logic.getObjects().getWithRepresentors();
		
		// collect all updated results
		ParseObjects newResults = collectExpandResult();
		
		updateTableResults(newResults.getTables(), previousTablesResults);
		updateWithRepresentorResults(newResults.getWithRepresentors(), previousWithRepresentorsResults);

		// update phase
		m_logic.setObjects(newResults);
	}
	
	/*
	 * the function will collect all expand information in the expand phase
	 * scans the model tree to set column sequences and collect all results.
	 */
	private ParseObjects collectExpandResult () throws ParserException {
		ModelScan scan = new ModelScan ();
	
		ScannerSetColumnSequence seqColumn = new ScannerSetColumnSequence ();	// update column positions
		scan.addStartScanner(seqColumn);						// set columns 
		
		ScannerCollectSqlModelData results = new ScannerCollectSqlModelData (true);
		results.setPreviousViews(getViews());
		scan.addStartScanner (results);
		scan.scan(m_logic.getParsed ());
		
		results.addGeneralResult (m_logic.getStatementType (), m_logic.getFormatter ().getFormattedText ());
		return results.getParseObjects();
	}

	/** 
	 * expandAllViewsInTableList method is responsible of checking and invoke the expanding of  
	 * of specific table source, pay attention that not only this table'r object was changed,
	 * in some cases all the table list objects changed and re evaluated and expanded.
	 * @param view					the parent view fromSimpleTable .
	 * @param isTop					A flag to indicate if this is "top view."
	 * @param fatherViewHasSchema	A flag to indicate if the parent view is expanded with a schema name.
	 * 
	 * @return               		a Boolean value as indication for the results:
	 * 							<ul>
	 * 							<li>if an view was expanded - true.</li>
	 * 							<li>if non view was expanded - false.</li></ul>	
	 *
	 */
	private boolean expandAllViewsInTableList (FromSimple view, boolean isTop, boolean fatherViewHasSchema) throws ParserException 
	{
		boolean expanded = false;
		// The view and subquery results that expandView adds go into a separate set, so iterating
		// the table set here is not disturbed by them.
		Iterator<ResultTable> items = m_logic.getObjects().getTables().iterator ();	// grab iterator of results of all tables  
		while (items.hasNext ()) 	// iterate tableList
		{
			ResultTable currentTableInfo = items.next();
			// Once an ancestor view is referenced with a schema, every table expanded beneath it
			// is marked. The mark is passed down as viewSchemaIndication.
			if(fatherViewHasSchema)
			{
				currentTableInfo.setExpandByConstSchemaView(true);
				
				LogicDataFromSimple tableLogic = (LogicDataFromSimple) currentTableInfo.getTable().getLogicData();
				tableLogic.setExpandByConstSchemaView(true);
			}

			try
			{
				if (expandView (view, currentTableInfo, isTop)) 	
				{
					currentTableInfo.setSkipMe(true);
					expanded = true;
				}
			}
			catch (ParserException e)
			{
				// 263 - recursive system views, the top view stays a simple table
				if(isTop && e.getErrorCode() == TunerErrorCodes.EC_INTERNAL_EXPAND_DEEP_LEVEL_ERROR)
				{
					String errorMessageText = "The view: " + currentTableInfo.getName() + " declared with recursive system views, It represented as simple table";
					TunerLoggerManager.getInstance().log(m_logic.getDictionary().getStatementInfo().getStatementId(), TunerLoggerManager.LOG_SEVERITY_FINER, errorMessageText);
				}
				else
				{
					throw e;
				}
			}
		}
		return expanded;
	}
	
	/**
	 * the function return the view dictionary information about specific source if exist if not return null.
	 * 
	 * @param currentTable		the particular table or view that return the dictionary information about them.
	 * 
	 * @return OracleView		return the view dictionary information about specific source if exist if not return null.
	 */
	private OracleView getViewDictionary(Table currentTable)
	{
		PreParseInfoHolder dictionaryObjectFullInfo = m_logic.getDictionary().getObject (currentTable.getStrippedTableName(), currentTable.getUsedSchemaName(), currentTable.getStrippedSchemaName());

		PreParseObject dictionaryObject = null;
		
		if(dictionaryObjectFullInfo != null)
		{
			dictionaryObject = dictionaryObjectFullInfo.getPreParseObj();
		}
		
		if (dictionaryObject == null) return null;
		// An exact class match is used, so subclasses of OracleView are not treated as views.
		if (!dictionaryObject.getClass().equals (OracleView.class)) return null; // if not view - return
		
		return (OracleView)dictionaryObject;
	}
	
	/** 
	 * expandView method is responsible of checking and invoke the expanding of an specific table or view object 
	 * only this table'r object was changed,
	 * sometime also the table list object can change and re evaluated and expanded.
	 * @param view 					table by type of fromSimpleTable the parent of the table there is in checking.
	 * @param currentTableInfo		the ResultTable of the object we doing work with him, it's contains all information of the table. 
	 * @param isTop					
	 * @throws ParserException
	 */
	private boolean expandView (FromSimple view, ResultTable currentTableInfo, boolean isTop) throws ParserException {
		if (currentTableInfo.isHintTable()) return false;
			
		FromSimpleTable fromSimpleTable = (FromSimpleTable) currentTableInfo.getTable();
		Table currentTable = fromSimpleTable.getTable();
					
		// The depth grows by one for every nested Expand created in createModelTreeForView, so a
		// view that refers back to itself ends here and does not recurse without end.
		if(m_deepLevel>MAX_DEEP_LEVEL)
		{
			throw new ParserException ("Get over the deep expand limit level (" + MAX_DEEP_LEVEL + "), maybe contain recursive sysytem view.",
									   TunerErrorCodes.EC_INTERNAL_EXPAND_DEEP_LEVEL_ERROR);
		}
		
		String schemaName = currentTable.getBaseSchemaName();
		// SYS dynamic views and fixed tables (v$, x$, v_$) are never expanded.
		if(schemaName.equalsIgnoreCase("sys"))
		{
			String tableName = currentTable.getBaseTableName().toLowerCase(Locale.ENGLISH);
			if(tableName.startsWith("v$") || tableName.startsWith("x$") || tableName.startsWith("v_$"))
			{
				return false;
			}
		}
		
		FromSimpleTable rootExpandView = getRootView((FromSimpleTable)view);
		currentTableInfo.setOriginalExpandedView(rootExpandView);
		
		OracleView dictionaryView = getViewDictionary(currentTable);
		
		if (dictionaryView == null) return false;
		
		String viewText = dictionaryView.getViewText();
		// A table with no father is the statement's own main table. It is reported as a view but
		// is not replaced in the model.
		if (currentTableInfo.getFather () == null) // skipping main table
		{
			return true;
		}
		
		SingleStatementInformation stminfo = m_logic.getDictionary().getStatementInfo();

		String currentSchema =  stminfo.getParsingSchema();

		// the view text is parsed under the schema of the view owner
		stminfo.setParsingSchema(dictionaryView.getObjectOwner());
		Parser.ParserResult subQueryOfViewResult = createModelTreeForView(currentTableInfo, viewText);
		stminfo.setParsingSchema(currentSchema);
		SubQuery subQueryOfView = (SubQuery) subQueryOfViewResult.getParsedObject();
		
		// =================================================
		// ========== LOGIC PHASE = view handling ==========
		// =================================================
		
		replaceItem (currentTableInfo.getFather (), currentTableInfo.getIndex (), subQueryOfViewResult, dictionaryView);
		int viewOffset = currentTable.getOffset ();					// current table's offset
		
		// The view's formatter now carries the bracket and alias tokens added by replaceItem. It
		// is reformatted from 0 so the text matches its new offsets.
		viewText = subQueryOfViewResult.getFormatter().reformat (0, 0);
		handleView (subQueryOfView, fromSimpleTable, viewText, viewOffset, isTop);
		
		LogicDataSubQuery logic = (LogicDataSubQuery) subQueryOfView.getLogicData();
		logic.setRepresentView ();
		
		if(isTop)
		{
			logic.setRepresentMainView ();
			stampAllColumnsAndTablesWithExpand(subQueryOfView);
		}
		return true;
	}
	
	private void handleView (SubQuery subQueryOfView, FromSimpleTable view, String viewText, int viewOffset, boolean isTop) throws ParserException {
		ResultView result = new ResultView (view, subQueryOfView, viewOffset, isTop);
		setColumnViewIndication (result);
		getObjects().addViewResult(result);
	}
	
	private static void setColumnViewIndication (ResultColumnable result) {
		Iterator<ResultColumn> iterator = result.getColumns ().iterator ();
		while (iterator.hasNext()) {
			ResultColumn column = iterator.next ();
			column.setCreateFromView();
		}
	}
	
	private static FromSimpleTable getRootView (FromSimpleTable view) {
		FromSimpleTable rootView = view;
		
		if (view == null) return null;
		
		// Follows the chain of getOriginalExpandedView links up to the outermost view that was
		// expanded.
		while (getsourceView(rootView) != null)
			rootView = getsourceView(rootView);
			
		return rootView;
	}
	

	private static FromSimpleTable getsourceView (FromSimpleTable view) {
		return ((LogicDataFromSimple)view.getLogicData ()).getOriginalExpandedView();
	}
	

	// ============= FIXING =============

	private void expandFixes () throws ParserException {
		// no need for fix columns / tables, only phase sequences and structure (for position)
		ModelScan scan = new ModelScan ();
		scan.setTextOptions (m_logic.getFormatter(), false, true);			
		LogicPhase.positionScanners (scan);
		LogicPhase.sequenceScanners (scan);
		
		ScannerSubQueriesHierarchy hierarchy = new ScannerSubQueriesHierarchy ();
		scan.addStartScanner (hierarchy);
		scan.addEndScanner (hierarchy);
		
		ScannerLocationAndClause setLocation = new ScannerLocationAndClause ();
		scan.addStartScanner (setLocation);
		scan.addEndScanner (setLocation);
		
		ScannerSetColumnDictionaryLocation seqDivtionaryLocation = new ScannerSetColumnDictionaryLocation (m_logic.getDictionary());
		scan.addStartScanner (seqDivtionaryLocation);
		
		ScannerSetOracleRfTabNo oracleRfTabNos = new ScannerSetOracleRfTabNo ();
		scan.addStartScanner(oracleRfTabNos);
		scan.addEndScanner (oracleRfTabNos);

		ScannerContainColumns countColumns = new ScannerContainColumns ();
		scan.addStartScanner(countColumns);
		scan.addEndScanner (countColumns);

		scan.scan(m_logic.getParsed(), 0);
		// The main query's numbering starts at 1.
		setOracleRfTabNo (oracleRfTabNos.getSqlList(), 1);			// main query offset is 1
	}
	
	private int setOracleRfTabNo (List<RfTabNoHolder> list, int startVal) {
		return setOracleRfTabNo (list, startVal, false);
	}
	
	/**
	 * Walks the flat holder list left to right and numbers the top-level items, giving them
	 * consecutive positions starting at startVal. While skipMode is above zero, everything inside
	 * brackets is skipped. Those nested parts are numbered later by viewsScan, after the
	 * with-representors. Returns the next unused number.
	 */
	private int setOracleRfTabNo (List<RfTabNoHolder> list, int startVal, boolean fromBlock) {
		int index = startVal;
		int skipMode = 0;
		int size = list.size();
		// Any call with startVal above 1 is a nested pass. Only nested passes treat '<' and '>' as
		// brackets, so at the top level a simple subquery does not suppress numbering.
		boolean afterFirstRun = (startVal > 1);
		LinkedList<Integer> withLocations = new LinkedList<Integer> ();
		
		// holder types: 'I' item, 'T' simple table, 'A' ansi join, '(' ')' '<' '>' nested roots, '[' ']' with representor
		for (int i = 0; i < size; i++) 
		{
		    RfTabNoHolder holder = list.get(i);
		    char holderType = holder.getType ();
		    
		    if (holderType == 'I') 
		    {
		    	if (skipMode == 0)
		    	{
		    		index ++;
		    		holder.checkOut ();
		    	}
		    }
		    else if ((holderType == '(') || ((holderType == '<') && afterFirstRun))
		    {
		    	skipMode ++;
		    }
		    else if (holderType == ')')
		    {
		    	skipMode --;
		    	boolean allowIndex;
		    	
		    	if (!fromBlock)
		    		allowIndex = true;
		    	else
		    		allowIndex = !afterFirstRun;
		    	
		    	// Closing a top-level '(' group uses up one number for the group itself. The
		    	// exception is a nested pass reached from a block list, where the group number is
		    	// not counted.
		    	if ((skipMode == 0) && allowIndex)
		    		index ++;
		    }
		    else if ((holderType == '>') && afterFirstRun)
		    {
		    	skipMode --;
		    }
		    else if (holderType == 'T')
		    {
		    	// The table receives the current number before it is incremented. For example,
		    	// with startVal 1, "I T" checks out the item as 1 and stamps the table with 2.
		    	if ((skipMode == 0) && holder.needProcessing())
		    	{
		    		holder.getDataHolder ().setOracleRfTabNo (index);		// use from holder giving table
		    		index ++;
		    		holder.checkOut ();
		    	}
		    }
		    else if (holderType == 'A')
		    {
		    	if (skipMode == 0)
		    	{
		    		index ++;
		    		holder.checkOut ();
		    	}
		    }
		    else if (holderType == ']')
		    {
		    	if (skipMode == 0)
		    	{
		    		// Only top-level ']' positions are recorded. Their with-representor contents
		    		// are numbered after the main walk, in left-to-right order.
		    		withLocations.addLast (i);
		    	}
		    }
		}
		
		// iterate with representors
		ListIterator<Integer> itr = withLocations.listIterator ();
		while (itr.hasNext()) 
		{
			Integer holder = itr.next ();
			index = viewsScan  (list, holder, index);		// update index by offset
		}
		
		// iterate all before main select		- until the main query - the last list from right!
		index = viewsScan (list, size - 1, index);
		
		return index;
	}
	
	
	// right to left
	private int viewsScan (List<RfTabNoHolder> list, int startScanningPosition, int lastUsedIndex) {
    	int skipMode = 0;
    	int withSection = 0;
    	int index = lastUsedIndex;
    	
    	RfTabNoHolder startHolder = list.get (startScanningPosition);
    	
    	LinkedList<LinkedList<RfTabNoHolder>> viewLists = null;
    	LinkedList<LinkedList<RfTabNoHolder>> simpleSqLists = null;
    	
    	// sequence: right to left, till reach with close, and then the caller from it move from right backwards
    	for (int i = startScanningPosition; i >= 0; i--) 
		{
		    RfTabNoHolder holder = list.get(i);
		    
		    if (!holder.needProcessing())
		    	continue;
		         		    
		    if (holder.getType() == ']')
		    {
		    	if (startHolder.getType() != ']')
		    		break;			// reached a with representor while not scanning one
		    	else
		    		withSection++;
		    }
		    else if (holder.getType() == '[')
		    {
		    	withSection--;
		    	
		    	if (withSection == 0)
		    		break;
		    }
		    else if ((holder.getType() == ')') || (holder.getType() == '>'))
		    {
		    	skipMode++;
		    	holder.checkOut ();
		    	
		    	LinkedList<RfTabNoHolder> viewList = new LinkedList<RfTabNoHolder> ();
		    	// Consumes holders up to the matching opener, counting nested openers and closers.
		    	// The holders in between, excluding the outer brackets, are collected in their
		    	// original left-to-right order. It relies on every closer having a matching opener
		    	// before it in the list.
		    	while (skipMode > 0) 
		    	{
		    		i--;
		    		holder = list.get(i);

		    		if ((holder.getType() == '(') || (holder.getType() == '<'))
		    			skipMode --;
		    		if ((holder.getType() == ')') || (holder.getType() == '>'))
		    			skipMode ++;
		    		
		    		if (skipMode > 0)		
		    			viewList.addFirst (holder);
		    	}
		    	holder.checkOut ();
		    	if (holder.getType () == '(')
		    	{
		    		if (viewLists == null)
		    			viewLists = new LinkedList<LinkedList<RfTabNoHolder>> ();
		    		viewLists.addLast (viewList);
		    	}
		    	else
		    	{
		    		if (simpleSqLists == null)
		    			simpleSqLists = new LinkedList<LinkedList<RfTabNoHolder>> ();
		    		simpleSqLists.addLast (viewList);
		    	}
		    }
		} 
    	
    	// scan the collected lists, updating the index counter
    	if (viewLists != null)
	    {
	    	ListIterator<LinkedList<RfTabNoHolder>> iterator = viewLists.listIterator ();
	    	while (iterator.hasNext()) {			// each returned list is by columns scanning order (left to right)
	    		LinkedList<RfTabNoHolder> viewList = iterator.next ();
	    		index = setOracleRfTabNo (viewList, index);
	    	}
	    }

    	if (simpleSqLists != null)
	    {
	    	ListIterator<LinkedList<RfTabNoHolder>> iterator = simpleSqLists.listIterator ();
	    	while (iterator.hasNext()) {			// each returned list is by columns scanning order (left to right)
	    		LinkedList<RfTabNoHolder> viewList = iterator.next ();
	    		index = setOracleRfTabNo (viewList, index, true);
	    	}
	    }
    	
    	return index;
	}
	
	/**
	 * Both sets are walked in their TreeSet order, and each surviving original table is matched to
	 * the next expanded table with the same object hash. Any expanded table that is passed over or
	 * left over gets -1, meaning it has no original from-sequence. Originals marked skipMe were
	 * replaced by views, so they are not matched.
	 */
	private static void updateTableResults(TreeSet<ResultTable> expandTablesResults, TreeSet<ResultTable> previousTablesResults)
	{
		Iterator<ResultTable> origTables = previousTablesResults.iterator();
		Iterator<ResultTable> expandTables = expandTablesResults.iterator();
		
		while(origTables.hasNext())
		{
			ResultTable origTable = origTables.next();
			if(origTable.skipMe())
			{
				 continue;
			}
			if(!expandTables.hasNext())
			{
				 break;
			}
			
			ResultTable expandTable = expandTables.next();
			while(origTable.getObjectHash() != expandTable.getObjectHash())
			{
				expandTable.setOriginalFromSequence(-1);
				if(expandTables.hasNext())
				{
					expandTable = expandTables.next();
				}
				else break;
			}
			
			expandTable.setOriginalFromSequence(origTable.getOriginalFromSequence());
		}
		
		while(expandTables.hasNext())
		{
			ResultTable expandTable = expandTables.next();
			expandTable.setOriginalFromSequence(-1);
		}
		
	}
	
	/**
	 * Uses the same ordered hash matching as updateTableResults, but also copies the original
	 * position. Here no originals are skipped.
	 */
	private void updateWithRepresentorResults(TreeSet<ResultWithRepresentor> expandWithRepresentorsResults, TreeSet<ResultWithRepresentor> previousWithRepresentorsResults)
	{
		Iterator<ResultWithRepresentor> origWithRepresentors = previousWithRepresentorsResults.iterator();
		Iterator<ResultWithRepresentor> expandWithRepresentors = expandWithRepresentorsResults.iterator();
		
		ResultWithRepresentor origWithRepresentor = null;
		
		while(origWithRepresentors.hasNext())
		{
			origWithRepresentor = origWithRepresentors.next();
			if(!expandWithRepresentors.hasNext())
			{
				 break;
			}
			
			ResultWithRepresentor expandWithRepresentor = expandWithRepresentors.next();
			while(origWithRepresentor.getObjectHash() != expandWithRepresentor.getObjectHash())
			{
				expandWithRepresentor.setOriginalFromSequence(-1);
				if(expandWithRepresentors.hasNext())
				{
					expandWithRepresentor = expandWithRepresentors.next();
				}
				else break;
			}
			
			expandWithRepresentor.setOriginalFromSequence(origWithRepresentor.getOriginalFromSequence());
			expandWithRepresentor.setOriginalPosition(origWithRepresentor.getPosition());
		}
		
		while(expandWithRepresentors.hasNext())
		{
			ResultWithRepresentor expandWithRepresentor = expandWithRepresentors.next();
			expandWithRepresentor.setOriginalFromSequence(-1);
		}
		
	}
	
	private static void stampAllColumnsAndTablesWithExpand(ParserObject subQueryOfView) throws ParserException
	{
		ModelScan scan = new ModelScan ();
		ScannerSetExpand columnsExpandStamp = new ScannerSetExpand();
		scan.addStartScanner(columnsExpandStamp);
		scan.scan(subQueryOfView);
	}
	
	// get new structure 
	private Parser.ParserResult createModelTreeForView (ResultTable tableInfo, String viewText) throws ParserException {
		// ========== update model in other phases (create for view) =========
		FromSimple view = tableInfo.getMyUsedSource ();		// view should have location
		boolean printResult = Debug.printLogicResult;
		// The flag is restored only on success. If an exception is thrown, debug printing stays
		// off.
		Debug.printLogicResult = false;							// hide debug message of the view
		Parser.ParserResult parserResult;
		
		try 
		{
			Parser parser = new Parser (viewText);										// this is parsing of query from view.txt
			
	 		parserResult = parser.parseView ();										// parse the view text as a query
																			
			LogicPhase logic = new LogicPhase (parserResult.getParsedObject(), parserResult.getFormatter(), m_logic.getDictionary ());					// parse view options

			logic.doWork();																	// all logic of view
			
			Expand expand = new Expand (logic, m_deepLevel + 1);									// expand view
			// The schema flag is passed down when either this reference names a schema or an
			// ancestor did.
			boolean viewSchemaIndication = (((FromSimpleTable)view).getTable().hasSchemaName() || tableInfo.isExpandByConstSchemaView());
			expand.expandAllViewsInTableList (view, false, viewSchemaIndication);										// expand all views in tableList - not top
			
			HashSet<ResultView> viewsResults = expand.getViews ();
			
			if (viewsResults != null)
				getViews().addAll(viewsResults);
		}
		catch (ParserException error)
		{
			if(error.getErrorCode() != TunerErrorCodes.EC_INTERNAL_EXPAND_DEEP_LEVEL_ERROR)
			{
				String errorMessageText = "Received unexcpected error while Expanding text: " + error;
				TunerLoggerManager.getInstance().log(m_logic.getDictionary().getStatementInfo().getStatementId(), TunerLoggerManager.LOG_SEVERITY_FINE, errorMessageText, error);
			}
			
			throw error;
		}
		
		Debug.printLogicResult = printResult;
		return parserResult;
	}
		
	private HashSet<ResultView> getViews () {
		return m_logic.getObjects().getViews();
	}
	private ParseObjects getObjects () {
		return m_logic.getObjects();
	}
	
	// helper for expand - expand item in model tree with view item
	private void replaceItem (InterfaceReplaceItem father, int itemId, Parser.ParserResult newSubQueryResult, OracleView dictionaryView) throws ParserException {		
		 // father -> view
		ParserObject newSubQuery = newSubQueryResult.getParsedObject();
			
		// in model structure update father's From
		if (itemId == -1)		// select from columns - ignore from structure 
			return;
		
		FromSubQuery newFromSubQuery = new FromSubQuery ();
		newFromSubQuery.setSubQuery((SubQuery) newSubQuery);

		FromSimpleTable view = father.getTableOrViewByIndex(itemId);
		
		// add () around text of view & add spacing tokens before & after, set alias		
		
		// add before the view text
		newSubQueryResult.getFormatter().addFirst (TokensFactory.get (TokensFormatter.FORMATTED_NL, ""));
		newSubQueryResult.getFormatter().addFirst (TokensFactory.get (TokensFormatter.INDENT_IN, "   "));
		
		InterfaceFormatable tok = TokensFactory.get (TokensFormatter.TEXT, "(");
		newFromSubQuery.setFormatInfo(tok.getFormatInfo());
		newSubQueryResult.getParsedObject().setFormatInfo(tok.getFormatInfo());
		newSubQueryResult.getFormatter ().addFirst (tok);
		newSubQueryResult.getFormatter().addFirst (TokensFactory.get (TokensFormatter.FORMATTED_NL, ""));
		
		// add after the view text
		newSubQueryResult.getFormatter().addLast (TokensFactory.get (TokensFormatter.INDENT_OUT, "   "));
		newSubQueryResult.getFormatter().addLast (TokensFactory.get (TokensFormatter.FORMATTED_NL, ""));
		InterfaceFormatable tok2 = TokensFactory.get (TokensFormatter.TEXT, ")");
		newSubQueryResult.getParsedObject().setEnd(tok2.getFormatInfo());
		newSubQueryResult.getFormatter().addLast (tok2);
		
		InterfaceFormatable alias; 
		if (view.getAlias() == null)	// set instance / alias name
			alias = TokensFactory.get (TokensFormatter.TEXT, ' ' + view.getTable ().getTableName ());
		else
			alias = TokensFactory.get (TokensFormatter.TEXT, ' ' + view.getAlias());	
		
		newFromSubQuery.setEnd(alias.getFormatInfo());
		newSubQueryResult.getFormatter().addLast (alias);

		// If view is a table of a join with additions add a space after the alias
		if(view.getFather().getClass() == FromComplex.class)
		{
			FromComplex complex = (FromComplex) view.getFather();
			FromComplexAnsiJoin fromJoin = (FromComplexAnsiJoin) complex.getFromsItems().get(itemId);
			if(fromJoin.hasAdditions()){
				newSubQueryResult.getFormatter().addLast (TokensFactory.get (TokensFormatter.TEXT, " "));
			}
		}

		// Expected to hold when the view reference is a single-token alias that was removed: the
		// end USN is then 0 or less, so the replaced range collapses to the start token only.
		int startUsn = view.getUSN ();
		int endUsn = view.getEndUSN () - 1;			// not including last space
		
		if (endUsn <= 0) 		// if single token alias & remove - USN is zero
			endUsn = startUsn; 
		
		// The formatter range is swapped for the whole token stream of the parsed view, which is
		// wrapped as "( view-text ) alias". Every USN held elsewhere after this point refers to
		// the new stream.
		m_logic.getFormatter().replace (startUsn, endUsn, newSubQueryResult.getFormatter());  // update format
		
		// remove "schema." patterns from all columns
		LogicDataFromSimple logic = (LogicDataFromSimple)view.getLogicData ();
		Iterator columns = logic.getResolvedColumns().iterator();
		while (columns.hasNext()) {
			Column column = (Column)columns.next();
			
			// Only columns whose prefix table carries a schema are touched, and each only once.
			// Removing two tokens at the column USN drops "schema" and ".". A non-positive result
			// from remove leaves the column unchanged.
			if ((!column.isSchemaRemoved()) && (column.getPrefixTable() != null) && (column.getPrefixTable().getSchemaName() != null)) {
				int USN = column.getFormatInfo().getUSN();
				// remove schema and point
	            int newUSN = m_logic.getFormatter ().remove (USN, 2);
	            if (newUSN > 0) {
	            	column.getFormatInfo().setUSN(newUSN);
	            	column.setAvoidSchema(true);
	            }
			}
		}
		setAliasFromView (newFromSubQuery, alias);
		
		updateSourcesFromView (newFromSubQuery, view, dictionaryView);
		father.replaceItem (itemId, newFromSubQuery);
		newFromSubQuery.setFather (father);
	}
	
	private static void setAliasFromView (FromSubQuery newFromSubQuery, InterfaceFormatable alias) {
		newFromSubQuery.setAlias (alias.getText ());
	}
	
	private void updateSourcesFromView (FromSubQuery newFromSubQueryToUpdate, FromSimpleTable view, OracleView dictionaryView) throws ParserException {

		LogicDataFromSimple viewLogicData = (LogicDataFromSimple)view.getLogicData ();
		LinkedList<InterfaceColumnSource> columnsSet = viewLogicData.getResolvedColumns();

		Iterator<InterfaceColumnSource> columns = columnsSet.iterator();
		while (columns.hasNext()) {
			Object nextObject = columns.next();
			if (!(nextObject instanceof InterfaceColumnSource)) {
				continue;
			} 
			InterfaceColumnSource viewColumn = (InterfaceColumnSource) nextObject; 		// view column
			setSourceFromView (newFromSubQueryToUpdate, viewColumn, dictionaryView);
			
		}

		// set resolved hint table 
		setHintInformation(newFromSubQueryToUpdate, viewLogicData);

	}
	
	/**
	 * setSourceFromView method is responsible of setting the view column source (from view) like the selected column from the created SubQuery while
	 * adding the it namespace of the created subQuery.
	 * @param newFromSubQueryToUpdate  		the created from sub query while expanding. 
	 * @param viewColumn					the original view column .
	 * @param dictionaryView 
	 * @throws ParserException 
	 *
	 */
	private void setSourceFromView (FromSubQuery newFromSubQueryToUpdate, InterfaceColumnSource viewColumn,
									OracleView dictionaryView) throws ParserException {
		
		int columnLocation = getColumnLocation (viewColumn, dictionaryView);
		
		// Position 0 means the column was found in the view dictionary under neither its name nor
		// its real name, so no source is mapped.
		if(columnLocation == 0)
		{
			return;
		}
		
		SubQuery subQuery = newFromSubQueryToUpdate.getSubQuery();					// new created sub query from view text
	
		ModelList subQuerySelected = subQuery.getSelectedValues().getValues(); 		// from SelectedValueExpression
		
		SelectedValue selectedVal = (SelectedValue) subQuerySelected.getFirst();
		// For a view defined as "select *", the view columns keep their existing sources.
		if (selectedVal.getClass() == SelectedValueAll.class) 								// * is only one column
		{
			// nothing replacement need  to happen here 
			return;
		}
		else if(selectedVal.getClass() == SelectedValueTableAll.class) 					//  lable.* field or tabl.* is only one column
		{
			SelectedValueTableAll currentSQValueTable = (SelectedValueTableAll) selectedVal;

			LogicDataColumn viewLogicColumn = (LogicDataColumn) viewColumn.getLogicData();
			replaceLogicSource (currentSQValueTable, viewLogicColumn, viewColumn);

		}
		else
		{
			// Dictionary positions are 1-based, while the selected list is 0-based.
			SelectedValueExpression currentSQValueExp = (SelectedValueExpression) subQuerySelected.get(columnLocation-1);
			
			LogicDataColumn viewLogicColumn = (LogicDataColumn) viewColumn.getLogicData();
			
			if (currentSQValueExp.getExpression().getClass() == Column.class)	// regular column
			{
				replaceLogicSource ((Column) currentSQValueExp.getExpression(), viewLogicColumn, viewColumn);
			}
			else																// expression column
			{
				Iterator columns = currentSQValueExp.getExpression().getAllNestedColumns().iterator();
				while (columns.hasNext())
				{
					Column currColumn = (Column)columns.next();
					replaceLogicSource (currColumn, viewLogicColumn, viewColumn);
				}
			}
		}

	}

	/**
	 * replaceLogicSource method is responsible of setting the view column source (from view) like the selected column from the created SubQuery while
	 * adding the it namespace of the created subQuery.
	 * @param currentSQValueExp 			a column from the selected list of the created subQuery. 		
	 * @param viewLogicColumn 				the original LogicDataColumn of the view's column.
	 * @param viewColumn					the original view column .
	 * @throws ParserException 
	 *
	 */
	private void replaceLogicSource (Column currentSQValueExp, LogicDataColumn viewLogicColumn,
			 						 InterfaceColumnSource viewColumn) throws ParserException
	{
			LogicDataColumn currentLogicSQColumn = (LogicDataColumn) currentSQValueExp.getLogicData();
			
			List<FromSimple> sources = currentLogicSQColumn.getSources();
			// A column with no sources is taken as local to the view's subquery, so its location's
			// father becomes the only source.
			if(sources == null)			// local column
			{
				List<FromSimple> sqSource = new ArrayList<FromSimple> ();
				sqSource.add(currentLogicSQColumn.getLocation().getFather());
				sources = sqSource;
			}
			
			viewLogicColumn.addAllSources(sources);
			viewLogicColumn.setColumnRealName(currentLogicSQColumn.getColumnRealName());
			
			// The exported name is the alias if there is one, otherwise the real column name.
			String exportName = currentLogicSQColumn.getAlias();
			if (exportName == null)
				exportName = currentLogicSQColumn.getColumnRealName();
			
			viewLogicColumn.setColumnExportedName(exportName);
			
			// like Expand replaceItem
			viewLogicColumn.setDictionaryLocation (0);
			
			if(sources != null && !sources.isEmpty())
			{
				Iterator itSources = sources.iterator();
				while(itSources.hasNext())
				{
					FromSimple fromSimple = (FromSimple) itSources.next();
					if(fromSimple.getLogicDataAlways().getClass().equals(LogicDataFromSimple.class))
					{
						LogicDataFromSimple sourceLogic = (LogicDataFromSimple) fromSimple.getLogicData();
						sourceLogic.addResolvedColumn(viewColumn);
					}
				}
			}
	}
	
	private void replaceLogicSource (SelectedValueTableAll currentSQValueTable, LogicDataColumn viewLogicColumn,
			 						 InterfaceColumnSource viewColumn) throws ParserException
	{

			LogicDataSelectedValue currentLogicSQTable = (LogicDataSelectedValue) currentSQValueTable.getLogicData();
			LogicDataColumn representedColumnLogic = currentLogicSQTable.getColumns().get(0).getColumnLogic();
			List<FromSimple> sources = representedColumnLogic.getSources();
			
			if(sources == null)
			{
				List<FromSimple> sqSource = new ArrayList<FromSimple> ();
				sqSource.add(representedColumnLogic.getLocation().getFather());
				sources = sqSource;
			}
			
			viewLogicColumn.addAllSources(sources);
			viewLogicColumn.setColumnRealName(viewColumn.getName());		// already view has upper name
			viewLogicColumn.setColumnExportedName(viewColumn.getName());
			
			// like Expand replaceItem
			viewLogicColumn.setDictionaryLocation (0);
			
			// The resolved column is registered on the first source only when there is more
			// than one source.
			if(sources != null && sources.size() > 1)
			{
				FromSimple fromSimple = sources.get(0);
				if(fromSimple.getLogicDataAlways().getClass().equals(LogicDataFromSimple.class))
				{
					LogicDataFromSimple sourceLogic = (LogicDataFromSimple) fromSimple.getLogicData();
					sourceLogic.addResolvedColumn(viewColumn);
				}
			}
	}
	
	/**
	 * the function will update the hint information of the created subQuery to reflect the hinted tables of the view. 
	 * 
	 *
	 */
	private static void setHintInformation (FromSubQuery newFromSubQueryToUpdate, LogicDataFromSimple viewLogicData) {
		LogicDataFromSimple myLogicData = (LogicDataFromSimple)newFromSubQueryToUpdate.getLogicData();
		if(myLogicData!=null)
		{
			myLogicData.setResolvedHintTables(viewLogicData.getResolvedHintsTables());
		}
	}
	
	private static int getColumnLocation (InterfaceColumnSource viewColumn, OracleView dictionaryView) {
		// The lookup tries the column name as used first, then falls back to the resolved real
		// name.
		OracleColumn oracleColumn = dictionaryView.getColumn(viewColumn.getName());
		
		if(oracleColumn==null)
		{
			LogicDataColumn logic = (LogicDataColumn)viewColumn.getLogicData();
			oracleColumn = dictionaryView.getColumn(logic.getColumnRealName());
		}
		
		if(oracleColumn==null)
		{
			return 0;
		}
		
		return oracleColumn.getPosition();
	}
}
