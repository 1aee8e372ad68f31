/*
 * Resolves the names in one unit of a parsed SQL query tree and links each column to the FROM
 * items that supply it. resolve() first resolves every child subquery with a new resolver that
 * shares the same dictionary and WITH list. It then resolves this unit's FROM items, pulls up the
 * children's unresolved columns and FROM lists, resolves its own columns, expands its select list
 * and resolves hint tables. Column links run both ways: a column's logic data records its FROM
 * sources, and each source's logic data records the column. Each resolved WITH child is registered
 * in the dictionary as a synthetic table. The unit's location logic must already exist, or
 * getRootSubQueryLogic throws.
 */
package com.sydalia.oracle.tuner.parser.logic;

import com.sydalia.db.tuner.StringManipulation;
import com.sydalia.oracle.tuner.explain.entities.DictionaryHolder;
import com.sydalia.oracle.tuner.explain.entities.PreParseInfoHolder;
import com.sydalia.oracle.tuner.explain.entities.preparse.OracleColumn;
import com.sydalia.oracle.tuner.explain.entities.preparse.OracleColumnableObject;
import com.sydalia.oracle.tuner.explain.entities.preparse.OracleTable;
import com.sydalia.oracle.tuner.explain.entities.preparse.OracleView;
import com.sydalia.oracle.tuner.explain.entities.preparse.PreParseObject;
import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.logic.data.LogicDataBaseUnit;
import com.sydalia.oracle.tuner.parser.logic.data.LogicDataColumn;
import com.sydalia.oracle.tuner.parser.logic.data.LogicDataFromSimple;
import com.sydalia.oracle.tuner.parser.logic.data.LogicDataSelectedValue;
import com.sydalia.oracle.tuner.parser.logic.data.LogicDataSubQuery;
import com.sydalia.oracle.tuner.parser.logic.data.SelectedValueColumnData;
import com.sydalia.oracle.tuner.parser.logic.scanners.resolvingScanners.ScannerCollectFroms;
import com.sydalia.oracle.tuner.parser.logic.scanners.resolvingScanners.ScannerResolveHintsTables;
import com.sydalia.oracle.tuner.parser.logic.scanners.resolvingScanners.ScannerResolverColumns;
import com.sydalia.oracle.tuner.parser.logic.scanners.resolvingScanners.ScannerResolverFrom;
import com.sydalia.oracle.tuner.parser.physical.api.ModelScan;
import com.sydalia.oracle.tuner.parser.physical.api.ParserObject;
import com.sydalia.oracle.tuner.parser.sqlmodel.Column;
import com.sydalia.oracle.tuner.parser.sqlmodel.Expression;
import com.sydalia.oracle.tuner.parser.sqlmodel.ExpressionConstant;
import com.sydalia.oracle.tuner.parser.sqlmodel.FromSimple;
import com.sydalia.oracle.tuner.parser.sqlmodel.FromSimpleCollection;
import com.sydalia.oracle.tuner.parser.sqlmodel.FromSimpleTable;
import com.sydalia.oracle.tuner.parser.sqlmodel.FromSubQuery;
import com.sydalia.oracle.tuner.parser.sqlmodel.Froms;
import com.sydalia.oracle.tuner.parser.sqlmodel.Hints;
import com.sydalia.oracle.tuner.parser.sqlmodel.InterfaceColumn;
import com.sydalia.oracle.tuner.parser.sqlmodel.InterfaceColumnSource;
import com.sydalia.oracle.tuner.parser.sqlmodel.InterfaceHierarchialUnit;
import com.sydalia.oracle.tuner.parser.sqlmodel.ModelList;
import com.sydalia.oracle.tuner.parser.sqlmodel.OrderBy;
import com.sydalia.oracle.tuner.parser.sqlmodel.SelectedValue;
import com.sydalia.oracle.tuner.parser.sqlmodel.SelectedValueAll;
import com.sydalia.oracle.tuner.parser.sqlmodel.SelectedValueExpression;
import com.sydalia.oracle.tuner.parser.sqlmodel.SelectedValueTableAll;
import com.sydalia.oracle.tuner.parser.sqlmodel.SubQuery;
import com.sydalia.oracle.tuner.parser.sqlmodel.SubQueryWith;
import com.sydalia.oracle.tuner.parser.sqlmodel.Table;
import com.sydalia.oracle.tuner.util.TunerLoggerManager;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * HierarchialResolver is in charge of object resolving
 */

public final class HierarchialResolver 
{
	/**************************************************************************
	 * Members
	 **************************************************************************/
	
	private final InterfaceHierarchialUnit m_startUnit;
	/**
	 * Shared by the whole recursive chain of resolvers, and mutated by handleWith. A WITH table
	 * registered for one child is therefore in the dictionary before later siblings and the parent
	 * resolve.
	 */
	private DictionaryHolder m_dictionary;
	/**
	 * Handed unchanged to every child resolver. It may be null, in which case getSubQueryWith
	 * finds nothing.
	 */
	private ModelList m_withSubQueries = null;
		
	/**************************************************************************
	 * Ctor
	 **************************************************************************/
	
	public HierarchialResolver(InterfaceHierarchialUnit startSubQuery, DictionaryHolder dictionary, ModelList withSubQueries )
	{
		m_startUnit = startSubQuery;
		m_dictionary = dictionary;
		m_withSubQueries = withSubQueries;
	}
	
	/**************************************************************************
	 * Public Methods
	 **************************************************************************/
							
	public void resolve() throws ParserException
	{
		// Children go first, so their selected columns, unresolved columns and FROM lists are
		// complete before this unit reads them in handleChildren and handleWith.
		resolveChildren();
		resolveSelf();
	}
	
	/**************************************************************************
	 * Utility Methods
	 **************************************************************************/
	
	private void resolveSelf() throws ParserException
	{
		// Order matters. FROM items are resolved before any column is looked up, and child columns
		// are pulled up before this unit's own columns. The select list is expanded only after
		// columns resolve, because addToSelected and resolveColumn read the from-column sources of
		// the root logic.
		resolveFroms();
		handleChildren();
		resolveColumns((ParserObject) m_startUnit, true);
		handleSelected();
		handleHints();
	}
	
	/**
	 * Creates a limited scanner for column resolving:
	 *    do not dive into sub-queries
	 */
	
	private static ModelScan getLimitedScanner(ParserObject parsed)
	{
		// FROM collections, FROM tables, FROM subqueries and subqueries become lower limits, so
		// the scan does not descend into nested query units. Those units are handled by their own
		// resolvers.
		ModelScan scan = new ModelScan();
		
		scan.addLowerNodeType(FromSimpleCollection.class);
		scan.addLowerNodeType(FromSimpleTable.class);
		scan.addLowerNodeType(FromSubQuery.class);
		scan.addLowerNodeType(SubQuery.class);
		
		// The start node is exempted from the limit, so a scan that begins at a SubQuery or a FROM
		// node still visits its own contents.
		scan.addIgnoreLowerLimit(parsed);
		
		return scan;
	}
	
	/**
	 * Public entry point for resolving the columns under an arbitrary node. Unlike
	 * self-resolution, it does not collect FROM items.
	 */
	public void resolveColumns(ParserObject startNode) throws ParserException
	{
		resolveColumns(startNode, false);
	}
	
	private void resolveColumns(ParserObject startNode, boolean collectFroms) throws ParserException
	{
		ModelScan scan = getLimitedScanner(startNode);
		ScannerResolverColumns columns = new ScannerResolverColumns(this);
		
		scan.addStartScanner(columns);
		
		// Only resolveSelf passes true, so FROM items are collected just once, during the unit's
		// own column pass.
		if (collectFroms)
		{
			ScannerCollectFroms froms = new ScannerCollectFroms(this);
			scan.addStartScanner(froms);
		}
		
		scan.scan(startNode);
	}
	
	private void handleHints() throws ParserException
	{
		Hints hints = m_startUnit.getHints();
		
		// A unit without hints has nothing to resolve here.
		if (hints == null)
		{
			return;
		}
		
		ScannerResolveHintsTables scanner = new ScannerResolveHintsTables(this);
		ModelScan scan = new ModelScan();
		
		scan.addStartScanner(scanner);
		scan.scan(hints);
	}
	
	private void resolveFroms() throws ParserException
	{
		Froms froms = m_startUnit.getFroms();
		ModelScan scan = getLimitedScanner(froms);		// avoid dive into sub-queries
		ScannerResolverFrom fromsScanner = new ScannerResolverFrom(this);
		
		scan.addStartScanner(fromsScanner);
		scan.scan(froms);
	}
	
	/**
	 * resolve all the selected items
	 */
	
	private void handleSelected() throws ParserException
	{
		// A unit may have no select list; in that case there is nothing to expand.
		if (m_startUnit.getSelectedValues() == null)
		{
			return;
		}
		
		Iterator selected = m_startUnit.getSelectedValues().getValues().iterator();
		
		//resolve each select value (field, a.* or *)
		
		while (selected.hasNext())
		{
			SelectedValue item = (SelectedValue) selected.next();
			handleSelected(item);
		}
	}
	
	private void handleSelected(SelectedValue selected) throws ParserException
	{
		// Exact class comparison is used, so a subclass of any of these types is not matched. It
		// falls to the final branch, which logs and throws.
		Class type = selected.getClass();
		
		if (type.equals(SelectedValueAll.class))	// *
		{
			handleSelectedAll((SelectedValueAll) selected);
		}
		else if (type.equals(SelectedValueTableAll.class))	// a.*
		{
			handleSelectedTableAll((SelectedValueTableAll) selected);
		}
		else if (type.equals(SelectedValueExpression.class))
		{
			handleSelectedExpression((SelectedValueExpression) selected);
		}
		else
		{
			TunerLoggerManager.getInstance().log(m_dictionary.getStatementInfo().getStatementId(), TunerLoggerManager.LOG_SEVERITY_FINE, "handleSelected: select item class (" + selected.getClass() + ") not implemented yet");
			throw new ParserException("select item class (" + selected.getClass() + ") not implemented yet", null);
		}
	}
	
	private void handleSelectedExpression(SelectedValueExpression selected) throws ParserException
	{
		Expression selectedExp = selected.getExpression();
		
		// A bare column becomes one column source. For any other expression, each nested column
		// becomes its own source carrying the expression's alias. For example, "a + b AS x" adds
		// two sources, both aliased x, and an expression with no columns adds nothing.
		if (selectedExp.getClass() == Column.class)
		{
			ColumnSource source = getSelectedColumnSource((Column) selected.getExpression());
			addingColumn(source, selected);
		}
		else
		{
			ModelList expressions = selectedExp.getAllNestedColumns();
			
			if (expressions.size() == 1)
			{
				ColumnSource source = getSelectedColumnSource((Column) expressions.getFirst());
				addingColumn(source, selected);
			}
			else
			{
				Iterator columns = selectedExp.getAllNestedColumns().iterator(); 
				
				while (columns.hasNext())
				{
					ColumnSource source = getSelectedColumnSource((Column) columns.next());
					addingColumn(source, selected);
				}
			}
		}
	}
	
	private void addingColumn(ColumnSource source, SelectedValueExpression selected) throws ParserException
	{
		// Without an alias, produceColumnExportedName later falls back to the column's real name.
		if (selected.getAlias() != null)
		{
			source.setColumnAlias(selected.getAlias());
		}
		
		// A null table means no table filter, so the source is always added to the selected
		// columns.
		addColumnToSubQuerySelected(null, source);
	}
	
	private static ColumnSource getSelectedColumnSource(Column column)
	{
		// The table alias is taken only when the column has exactly one FROM source. With no
		// sources, or with several ambiguous ones, it stays null. The column name serves as both
		// the column name and the real name.
		LogicDataColumn logic = (LogicDataColumn) column.getLogicData();	// empty logic at least
		String tableAlias = null;
		List<FromSimple> sources = logic.getSources();
		
		if (sources != null)
		{
			if (sources.size() == 1)
			{
				tableAlias = sources.get(0).getAlias();
			}
		}
		
		ColumnSource source = new ColumnSource(sources, column.getName(), tableAlias, column.getName(), false, 0, null);
		
		source.addColumn(column);
		
		return source;
	}
	
	private void handleSelectedTableAll(SelectedValueTableAll selected) throws ParserException
	{
		Table table = selected.getTable();
		
		addToSelected(selected, table);
	}

	private void handleSelectedAll(SelectedValueAll selected) throws ParserException
	{
		addToSelected(selected, null);
	}

	private void addToSelected(SelectedValue selected, Table table) throws ParserException
	{
		// Every from-column source of the unit is offered in turn. For "*" each one is added; for
		// "a.*" only those whose table alias matches. Each added source also gets a synthetic
		// column in the select item's logic.
		LogicDataSelectedValue selectedLogic = (LogicDataSelectedValue) selected.getLogicDataAlways();								
		Iterator froms = getRootSubQueryLogic().getFromColumns().getColumnsSources().iterator();
		
		while (froms.hasNext())
		{
			ColumnSource source = (ColumnSource) froms.next();
			
			if (addColumnToSubQuerySelected(table, source) == true)
			{
				updateSelectedValueLogic(selectedLogic, source, selected);
			}
		}
	}
	
	private boolean addColumnToSubQuerySelected(Table table, ColumnSource source) throws ParserException
	{
		ColumnsSources selected = getRootSubQueryLogic().getSelectedColumns();
		boolean add = false;
		
		// Matching compares the source's table alias with the table name of the "a.*" item,
		// ignoring case. For example, "E.*" takes a source whose table alias is "e".
		if (table == null)
		{
			add = true;
		}
		else if (source.getTableAlias().equalsIgnoreCase(table.getTableName()))
		{
			add = true;
		}
		
		if (add == false)
		{
			return false;
		}
		
		selected.addColumnSource(source);
		return true;
	}
	
	private void updateSelectedValueLogic(
			LogicDataSelectedValue selectedLogic,
			ColumnSource source,
			SelectedValue selected
			) throws ParserException
	{
		// The synthetic column is recorded under its alias in the select item's logic. It is then
		// registered, together with the select item, in the logic of every FROM item that supplies
		// it, so each FROM item knows what it exports.
		LogicDataColumn columnLogic = createFictionalColumn(source);
		
		selectedLogic.addColumn(source.getColumnAlias(), columnLogic);
		
		List<FromSimple> simplesList = source.getSources();
		
		if (simplesList == null)
		{
			return;
		}
		
		Iterator<FromSimple> simples = simplesList.iterator();
		
		while (simples.hasNext())
		{
			LogicDataFromSimple simpleLogic = (LogicDataFromSimple) simples.next().getLogicDataAlways();
			
			simpleLogic.addResolvedColumn(source.getColumnAlias(), selected, columnLogic);
		}
	}
	
	private LogicDataColumn createFictionalColumn(ColumnSource source)
	{
		LogicDataColumn columnLogic = new LogicDataColumn();

		// The clause is the select list and the location is this unit. The sources and real name
		// come from the column source, and the exported name is the alias or else the real name.
		columnLogic.setClause(m_startUnit.getSelectedValues());
		columnLogic.setLocation(m_startUnit);
		columnLogic.setSources(source.getSources());
		columnLogic.setColumnRealName(source.getColumnRealName());
		
		columnLogic.setColumnExportedName(produceColumnExportedName(source));	//alias OR real name.
		
		return columnLogic;
	}

	/**************************************************************************
	 * Get/Set Methods
	 **************************************************************************/
	
	public DictionaryHolder getDictionary()
	{
		return m_dictionary;
	}
	
	public void setViewIndication()
	{
		m_dictionary.getStatementInfo().setViewIndication(true);
	}
			
	public LogicDataBaseUnit getRootSubQueryLogic() throws ParserException
	{
		// The location logic is created by a hierarchy scan. A null value means that scan has not
		// run on this unit, and no resolving can proceed.
		LogicDataBaseUnit data = (LogicDataBaseUnit) m_startUnit.getLocationLogic();
		
		if (data == null)
		{
			throw new ParserException("hierarchy scanner must be invoked before resolver", null);
		}
		
		return data;
	}
	
	/**************************************************************************
	 * Methods
	 **************************************************************************/

	private void resolveChildren() throws ParserException
	{
		LogicDataBaseUnit data = getRootSubQueryLogic();
		Iterator subs = data.getSubQueries().iterator(); 
		
		//create a new resolver for each child & resolve it (recursive)
		
		while (subs.hasNext())
		{
			SubQuery sub = (SubQuery) subs.next();
			
			// Each child is fully resolved before handleWith reads its selected columns. This
			// ensures the WITH table built from them is complete.
			new HierarchialResolver(sub, m_dictionary, m_withSubQueries).resolve();										
			handleWith(sub);
		}
	}

	private void handleChildren() throws ParserException
	{
		LogicDataBaseUnit data = getRootSubQueryLogic();
		Iterator subs = data.getSubQueries().iterator();
		
		while (subs.hasNext())
		{
			SubQuery sub = (SubQuery) subs.next();
			
			handleChild(sub);
		}
	}
	
	private void handleChild(SubQuery subQuery) throws ParserException
	{
		// The child's unresolved columns are matched against this unit's from-columns first. Any
		// still not found are queued on this unit's own unresolved list by resolveColumn, so they
		// bubble up to the ancestors. The child's FROM items are then appended to the end of this
		// unit's FROM list.
		handleChildUnresolved(subQuery);
		addChildFroms(subQuery);
	}
	
	private void addChildFroms(SubQuery subQuery) throws ParserException
	{
		LogicDataSubQuery childLogic = (LogicDataSubQuery) subQuery.getLogicData();
		LinkedList rootSubQueryFroms = getRootSubQueryLogic().getFroms();
		Iterator childFroms = childLogic.getFroms().iterator();
		
		while (childFroms.hasNext())
		{
			rootSubQueryFroms.addLast(childFroms.next());
		}
	}
	
	private void handleChildUnresolved(SubQuery subQuery) throws ParserException
	{
		LogicDataSubQuery logicData = (LogicDataSubQuery) subQuery.getLogicData();
		Iterator columns = logicData.fetchUnresolved().iterator();
		
		while (columns.hasNext())
		{
			InterfaceColumn column = (InterfaceColumn) columns.next();
				
			handleChildUnresolvedColumn(column);
		}
	}
	
	private void handleChildUnresolvedColumn(InterfaceColumn column) throws ParserException
	{
		// A false result needs no further handling here, because resolveColumn has already queued
		// the column as unresolved on this unit.
		if (resolveColumn(column) == false)
		{
			return;
		}	
	}

	public boolean resolveColumn(InterfaceColumn columnHolder) throws ParserException
	{
		Column column = columnHolder.getReferralColumn();		
		// Lookup is by the holder's referral column. Several matching sources, as with an
		// ambiguous name, are all linked; zero matches queue the holder as unresolved and return
		// false.
		ModelList sources = getRootSubQueryLogic().getFromColumns().getColumnSources(column);
		
		//column not found!
				
		if (sources.size() == 0)		
		{	
			getRootSubQueryLogic().addUnresolved(columnHolder); 				
			return false;
		}
				
		//add resolved connection links
		
		Iterator columnsSource = sources.iterator();
		
		while (columnsSource.hasNext())
		{
			ColumnSource source = (ColumnSource) columnsSource.next();
			
			addResolvedTwoWaysLinks((InterfaceColumnSource) columnHolder, source);
		}	
		
		return true;
	}
	
	public void resolveSelectedValue(SelectedValueTableAll selected) throws ParserException
	{
		// Finds the FROM table behind an "a.*" item by walking the FROM items of every from-column
		// source. The first table whose alias equals the item's table name (ignoring case) wins,
		// and the alias check comes before the table match. If nothing matches, the logic is left
		// without a source.
		ColumnsSources sources = getRootSubQueryLogic().getFromColumns();
		LogicDataSelectedValue ld = (LogicDataSelectedValue) selected.getLogicDataAlways();
		Iterator columnsSource = sources.getColumnsSources().iterator();
		
		while (columnsSource.hasNext())
		{
			ColumnSource source = (ColumnSource) columnsSource.next();
			List<FromSimple> sourcesList = source.getSources();
			Iterator<FromSimple> sourcesIt = sourcesList.iterator();
			
			while (sourcesIt.hasNext())
			{
				FromSimple fs = sourcesIt.next();
				
				if (fs.getClass() == FromSimpleTable.class)
				{
					FromSimpleTable fst = (FromSimpleTable) fs;
					
					//this is the one, compare schema,table
					
					if (fst.getAlias() != null && fst.getAlias().equalsIgnoreCase(selected.getTable().getTableName()))
					{
						setSelectedValueSource(ld, fst);
						return;
					}
					
					if (fst.getTable().match(selected.getTable()))
					{
						setSelectedValueSource(ld, fst);
						return;						
					}
				}
			}
		}
	}
	
	private void setSelectedValueSource(LogicDataSelectedValue logicData, FromSimpleTable fst)
	{
		// The source is always recorded, but the column count is recorded only for non-remote
		// tables or views found in the dictionary. The dictionary lookup's exception is swallowed,
		// so a missing object just leaves the size unset.
		logicData.setSource(fst);
		
		try
		{			
			// remote source - size is not kept
			if (fst.isRemote() == true)
			{
				return;
			}
			
			OracleColumnableObject oco = getDictionaryTable(fst.getTable());
			
			logicData.setSourceSize(oco.getNumberOfColumns());
		}
		catch (ParserException e)
		{
			// not table or view -> don't keep size
		}	
	}
	
	/**
	 * Resolves "ORDER BY n" to the n-th select item, counting from 1. Only an integer constant is
	 * handled. A column or an expression takes one position, while "*" and "a.*" take as many
	 * positions as their source has columns. Example: "SELECT a, e.*, b ORDER BY 5" with e having
	 * 3 columns gives a=1, skips e.* because 1+3 < 5 (counter becomes 4), and matches b at 5.
	 */
	public void resolveNumericOrderBy(OrderBy ob) throws ParserException
	{
		Expression e = ob.getExpression();
		
		if (e.getClass() != ExpressionConstant.class)
		{
			return;
		}
		
		ExpressionConstant ec = (ExpressionConstant) e;
		
		if (ec.isInteger() == false)
		{
			return;
		}
		
		int index = ec.getIntValue();
		int counter = 0;
		LogicDataColumn orderByLogic = (LogicDataColumn) ob.getLogicData();
		Iterator columns = orderByLogic.getLocation().getSelectedValues().getValues().iterator();
		
		while (columns.hasNext())
		{			
			ParserObject currentObj = (ParserObject) columns.next();
			Class objClass = currentObj.getClass(); 
			
			if (objClass == Column.class)
			{
				Column col = (Column) currentObj;
				LogicDataColumn logicColumn = (LogicDataColumn) col.getLogicData();
				
				counter++;
				
				if (checkAndResolveMatchIndex(index, counter, ob, orderByLogic, logicColumn) == true)
				{
					return;
				}
			}
			else if (objClass == SelectedValueExpression.class)
			{
				SelectedValueExpression sve = (SelectedValueExpression) currentObj;
				Expression exp = sve.getExpression();
				
				if (exp.getClass() == Column.class)
				{
					LogicDataColumn logicColumn = (LogicDataColumn) exp.getLogicData();
					
					counter++;
					
					if (checkAndResolveMatchIndex(index, counter, ob, orderByLogic, logicColumn) == true)
					{
						return;
					}
				}
				else
				{
					// An expression that is not a plain column still takes a select position, but
					// it has no column logic to copy.
					counter++;
				}
			}
			else if (objClass == SelectedValueAll.class || objClass == SelectedValueTableAll.class )
			{
				LogicDataSelectedValue valueLogic;
				int sourceTableSize;
				
				if (objClass == SelectedValueAll.class)
				{
					SelectedValueAll sva = (SelectedValueAll) currentObj;
					valueLogic = (LogicDataSelectedValue) sva.getLogicData();
					sourceTableSize = valueLogic.getSourceSize();
				} 
				else
				{
					SelectedValueTableAll svta = (SelectedValueTableAll) currentObj;
					valueLogic = (LogicDataSelectedValue) svta.getLogicData();
					sourceTableSize = valueLogic.getSourceSize(); 					
										
					// The whole "a.*" block is skipped only when the target index lies strictly
					// beyond it. For example, with a counter of 1, a size of 3 and an index of 3,
					// 1+3 is not less than 3, so the block's columns are counted one by one and
					// the match lands at 3.
					if (counter + sourceTableSize < index)
					{
						//just adjust counter!
						
						counter += sourceTableSize;
						continue;
					}
				}
				
				// Logic by orderNum
				// iterate on columns, if order num match set data
				// and break...
											
				Iterator selected = valueLogic.getColumns().iterator();
				int blockStart = counter;
				
				// Stops after sourceTableSize counted columns. Dummy columns are skipped without
				// using up a position.
				while (selected.hasNext() && counter - blockStart != sourceTableSize)
				{
					SelectedValueColumnData sv = (SelectedValueColumnData) selected.next();
					
					if (StringManipulation.isDummyColumn(sv.getColumnName()))
					{
						continue;
					}
					
					LogicDataColumn logicSelected = sv.getColumnLogic();
					
					counter++;
					
					if (checkAndResolveMatchIndex(index, counter, ob, orderByLogic, logicSelected) == true)
					{
						return;
					}
				}
			}
		}
	}
	
	private static boolean checkAndResolveMatchIndex(
			int index,
			int currentIndex,
			InterfaceColumnSource orderBy, 
			LogicDataColumn logic, 
			LogicDataColumn logicColumn
			)
	{
		// On a match, the resolved attributes of the select item's column are copied into the
		// ORDER BY logic, which is marked numeric and given the ORDER BY offset. The ORDER BY item
		// is also registered with each FROM item behind the column. A non-match changes nothing.
		List<FromSimple> sources = logicColumn.getSources();
		
		if (index == currentIndex)
		{			
			logic.setSources(sources);									
			logic.setNumericOrderBy(true);
			logic.setColumnExportedName(logicColumn.getColumnExportedName());
			logic.setColumnRealName(logicColumn.getColumnRealName());
			logic.setColumnType(logicColumn.getColumnType());
			logic.setDictionaryLocation(logicColumn.getDictionaryLocation());
			logic.setOriginalOffset(orderBy.getOffset());
			
			if (sources != null)
			{
				Iterator<FromSimple> sourcesIt = sources.iterator();
				
				while (sourcesIt.hasNext())
				{
					LogicDataFromSimple fromLogic = (LogicDataFromSimple) sourcesIt.next().getLogicData();
					
					fromLogic.addResolvedColumn(orderBy);
				}
			}
			
			return true;
		}
	
		return false;
	}
	
	private void addResolvedTwoWaysLinks(
			InterfaceColumnSource columnHolder,	
			ColumnSource source
			) throws ParserException
	{
		LogicDataColumn columnLogic = (LogicDataColumn) columnHolder.getLogicDataAlways();
		
		// Sources accumulate across calls, so a column resolved against several sources keeps all
		// of them.
		columnLogic.addAllSources(source.getSources());
		
		String realName = columnLogic.getColumnRealName();
		
		// On the first resolution the source's real name is taken. If a real name is already set,
		// it is replaced by the holder's own name.
		if (realName == null)
		{
			columnLogic.setColumnRealName(source.getColumnRealName());
		}
		else
		{
			columnLogic.setColumnRealName(columnHolder.getName());	// already has a real name - take the holder's name
		}
		
		columnLogic.setColumnExportedName(produceColumnExportedName(source));	//alias OR real name.
										
		List<FromSimple> sourcesList = source.getSources();
		
		if (sourcesList == null)
		{
			return;
		}
		
		Iterator<FromSimple> sourcesIt = sourcesList.iterator();
		
		while (sourcesIt.hasNext())
		{
			FromSimple fromSimple = sourcesIt.next();
			LogicDataFromSimple fromLogic = (LogicDataFromSimple) fromSimple.getLogicDataAlways();
		
			fromLogic.addResolvedColumn(columnHolder);
			
			// The type is looked up for each FROM table source. With several table sources the
			// last lookup wins, even when it returns 0.
			if (fromSimple.getClass() == FromSimpleTable.class)
			{	
				columnLogic.setColumnType(getColumnType((FromSimpleTable) fromSimple, columnLogic));
			}
		}		
	}
	
	/**
	 * Returns 0 when there is no table, when the dictionary object is not a table or view, or when
	 * the column's real name is not found in it.
	 */
	private int getColumnType(FromSimpleTable fromSimpleTable, LogicDataColumn columnLogic)
	{
		Table table = fromSimpleTable.getTable();
		
		if (table != null)
		{
			OracleColumnableObject oco;
			
			try
			{
				oco = getDictionaryTable(table);
			}
			catch (ParserException e)
			{
				return 0;
			}
			
			String columnRealName = columnLogic.getColumnRealName();
			OracleColumn orColumn = oco.getColumn(columnRealName);
			
			if (orColumn != null)
			{
				return orColumn.getType();
			}
		}
		
		return 0;
	}
	
	private OracleColumnableObject getDictionaryTable(Table table) throws ParserException
	{
		// The lookup uses the base table name, the base schema and the stripped schema name. Only
		// objects of exactly OracleTable or OracleView class are accepted; a missing object, or
		// any other class, is logged at fine level and throws.
		PreParseInfoHolder dictionaryObjectFullInfo = m_dictionary.getObject(table.getBaseTableName(), table.getBaseSchemaName(), table.getStrippedSchemaName());
		PreParseObject dictionaryObject = null;
		
		if (dictionaryObjectFullInfo != null)
		{
			dictionaryObject = dictionaryObjectFullInfo.getPreParseObj();
		}
		
		if (dictionaryObject == null || dictionaryObject.getClass() != OracleTable.class)
		{
			if (dictionaryObject == null || dictionaryObject.getClass() != OracleView.class)
			{
				TunerLoggerManager.getInstance().log(m_dictionary.getStatementInfo().getStatementId(), TunerLoggerManager.LOG_SEVERITY_FINE, "getDictionaryTable: the object (" + table + ") is not a table or view");
				throw new ParserException("the object (" + table + ") is not a table or view", null);
			}
		}

		return (OracleColumnableObject) dictionaryObject;
	}

	/**
	 * The alias is preferred over the real name. The result is null if the source has neither.
	 */
	private static String produceColumnExportedName(ColumnSource source)
	{
		String exportedName  = source.getColumnAlias();		// if exists - take alias
		
		if (exportedName == null)
		{
			exportedName = source.getColumnRealName();		// if not exists - take the real name
		}
		
		return exportedName;
	}
	
	private void handleWith(SubQuery query) throws ParserException
	{
		LogicDataSubQuery subQueryData = (LogicDataSubQuery) query.getLogicData();
		
		// Only children that represent a WITH clause are registered. Their synthetic table takes
		// the upper-cased WITH name and the parsing schema, so later dictionary lookups can find
		// it by name.
		if (subQueryData.isRepresentingWith())
		{
			SubQueryWith with = subQueryData.getRepresentedWith();
			OracleTable withTable = new OracleTable(0L, with.getName().toUpperCase(Locale.ENGLISH), m_dictionary.getStatementInfo().getParsingSchema());
			
			withTable.addColumn("ROWID",  2, 0, 0, false, 0);

			Iterator columns = subQueryData.getSelectedColumns().getColumnsSources().iterator();
			int columnPos = 1;
			
			while (columns.hasNext())
			{
				ColumnSource currColumn = (ColumnSource)columns.next();
				String columnName = currColumn.getColumnAlias();
				
				if (columnName == null)
				{
					columnName = currColumn.getColumnRealName();
				}
				
				// Names are upper-cased before the duplicate check, so a later duplicate is
				// dropped and does not use up a position. For example, selected columns x, X and y
				// give X at position 1 and Y at position 2.
				if (withTable.getColumn(columnName.toUpperCase(Locale.ENGLISH)) == null) // check for duplication
				{
					withTable.addColumn(columnName.toUpperCase(Locale.ENGLISH), 0, 0, 0, true, columnPos);
					columnPos++;
				}
			}

			m_dictionary.addObject(withTable);
		}
	}
	
	/**
	 * Matches WITH names without regard to case, using English upper-casing, and returns the first
	 * match. It returns null when there is no WITH list or no name matches.
	 */
	public SubQueryWith getSubQueryWith(String withName)
	{
		if (m_withSubQueries != null)
		{
			Iterator itr = m_withSubQueries.iterator();
			
			while (itr.hasNext())
			{
				SubQueryWith currWith = (SubQueryWith)itr.next();
				
				if (currWith.getName().toUpperCase(Locale.ENGLISH).equals(withName.toUpperCase(Locale.ENGLISH)))
				{
					return currWith;
				}
			}
		}
		
		return null;
	}
}
