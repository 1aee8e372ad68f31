/*
 * Wraps a parsed hint as a located result and turns its table and index specifications into
 * HintTableInfo and IndexData lists, both for callers and for a readable dump. The capability
 * checks use the runtime type of the hint: query-block-table hints carry tables, and the indexes
 * subtype carries indexes. getHintTablesData walks each table spec, resolves it to its FROM table
 * when it can, and attaches a freshly built index list to each table it adds. toString prints the
 * location, type and parallel degree, then that nested table and index list.
 */
package com.sydalia.oracle.tuner.parser.logic.result;

import com.sydalia.oracle.tuner.parser.logic.data.LogicData;
import com.sydalia.oracle.tuner.parser.logic.data.LogicDataHintTable;
import com.sydalia.oracle.tuner.parser.logic.structures.HintTableInfo;
import com.sydalia.oracle.tuner.parser.logic.structures.IndexData;
import com.sydalia.oracle.tuner.parser.physical.api.ParserObject;
import com.sydalia.oracle.tuner.parser.sqlmodel.FromSimple;
import com.sydalia.oracle.tuner.parser.sqlmodel.FromSimpleTable;
import com.sydalia.oracle.tuner.parser.sqlmodel.Hint;
import com.sydalia.oracle.tuner.parser.sqlmodel.HintQueryBlockTable;
import com.sydalia.oracle.tuner.parser.sqlmodel.HintQueryBlockTableIndexes;
import com.sydalia.oracle.tuner.parser.sqlmodel.HintQueryBlockTables;
import com.sydalia.oracle.tuner.parser.sqlmodel.HintSpecIndex;
import com.sydalia.oracle.tuner.parser.sqlmodel.HintSpecTable;
import com.sydalia.oracle.tuner.parser.sqlmodel.ModelList;
import com.sydalia.oracle.tuner.parser.sqlmodel.Table;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ResultHint extends ResultLocation {

	private final Hint m_hint;
	
	public ResultHint(Hint hint, ParserObject offset, String name) {
		super(hint.getLogicData(), offset, name);
		m_hint = hint;
	}
	
	//Hint methods
	public String getHintType(){
		return m_hint.getName();
	}
	
	/**
	 * Uses instanceof, so any subclass of HintQueryBlockTable also counts as having tables.
	 */
	public boolean hasTables(){
		return (m_hint instanceof HintQueryBlockTable); 
	}
	
	public boolean hasIndexes(){
		return (m_hint instanceof HintQueryBlockTableIndexes);
	}
	
	/**
	 * Reads the location sequence from the hint's own logic data, not from the location stored by
	 * the base class.
	 */
	public int getHintLocation(){
		LogicData logic = m_hint.getLogicData();
		return logic.getLocation().getLocationSequence();
	}
	
	/**
	 * Returns null for hints without indexes, and getHintIndexesData treats that as an empty list.
	 */
	private ModelList getHintIndexs(){
		if(hasIndexes()){
			HintQueryBlockTableIndexes hint = (HintQueryBlockTableIndexes)m_hint;
			ModelList indexes = hint.getIndexes();
			
			return indexes;
		}
		
		return null;
	}
	
	/**
	 * Numbers the entries from 1 in list order, so indexes A and B give (A,1) and (B,2); the list
	 * is empty when the hint has no indexes.
	 */
	private LinkedList getHintIndexesData(){
		LinkedList hintsData = new LinkedList();
		
		ModelList indexes = getHintIndexs();
		if(indexes != null){
			Iterator indexesIt = indexes.iterator();
			int indexSequence = 0;
			while(indexesIt.hasNext()){
				HintSpecIndex index = (HintSpecIndex)indexesIt.next();
				String indexName = index.getIndex().getName();
				IndexData indexData = new IndexData(indexName, ++indexSequence);
				hintsData.add(indexData);
			}
		}
		
		return hintsData;
	}
	
	/**
	 * HintQueryBlockTables is checked first, so a hint of both types takes that branch; any other
	 * hint type gives null.
	 */
	private List getHintTables(){
		if(m_hint instanceof HintQueryBlockTables){
			return ((HintQueryBlockTables)m_hint).getTablesSpec() ;
		}else if(m_hint instanceof HintQueryBlockTable){
			return ((HintQueryBlockTable)m_hint).getTablesSpec() ;
		}
		
		return null;
	}
	
	public LinkedList getHintTablesData(){
		LinkedList hintsData = new LinkedList();
		List tables = getHintTables();
		if(tables != null)
		{
			Iterator tablesIt = tables.iterator();
			while(tablesIt.hasNext()){
				HintSpecTable hintTable = (HintSpecTable)tablesIt.next();
				LogicData hintLogic = hintTable.getLogicData();
				// Specs with no logic data are skipped and produce no entry.
				if(hintLogic == null){
					continue;
				}
				int sequence =  hintLogic.getSequence();
				// The cast assumes that a hint table spec's logic is a LogicDataHintTable; its
				// FROM source may still be null.
				FromSimple fromSimple = ((LogicDataHintTable)hintLogic).getFrom();
				
				FromSimpleTable fromTable = null;
				// The class must match exactly, so subclasses of FromSimpleTable fall through to
				// the spec-based branch.
				if((fromSimple != null) && (fromSimple.getClass() == FromSimpleTable.class))
				{
					fromTable = (FromSimpleTable)fromSimple;
				}
				
				HintTableInfo tableInfo ;
				if(fromTable != null)
				{
					// Resolved to a FROM table: the name and owner come from the table, the alias
					// from the FROM clause, and the sequence from the FROM item's logic.
					Table table = fromTable.getTable();
					tableInfo = new HintTableInfo(table.getTableName(), table.getUsedSchemaName(), fromTable.getAlias(),
							fromTable.getLogicData().getSequence(), getHintIndexesData());
				}
				else
				{
					// Unresolved: the table name also serves as the alias, and the sequence is the
					// hint spec's own.
					tableInfo = new HintTableInfo(hintTable.getTable().getTableName(), 
						hintTable.getTable().getUsedSchemaName(),
						hintTable.getTable().getTableName(),
						sequence,
						getHintIndexesData());
				}
				
				// Each table receives its own new index list, built from the same hint indexes, so
				// all tables in one hint carry identical index data.
				hintsData.add(tableInfo);
			}
		}
		
			
		return hintsData;
	}
	
	/**
	 * Only PARALLEL hints are read, and the first extra data item is taken as the degree. DEFAULT,
	 * missing extra data or another hint type yields 0. A non-numeric value makes parseInt throw
	 * NumberFormatException, and the cast assumes a PARALLEL hint is a HintQueryBlockTable.
	 */
	public int getHintParallelDegree(){
		if(getHintType().equalsIgnoreCase("PARALLEL")){
			HintQueryBlockTable hint = (HintQueryBlockTable)m_hint;
			Iterator i = hint.getExtraData().iterator();
			if(i.hasNext()){
				String pDegree = (String)i.next();
				if (!pDegree.equalsIgnoreCase("DEFAULT"))
				{
					return Integer.parseInt(pDegree);
				}	
			}
		}
		
		return 0;
	}
	
	@Override
	public String toString(){
		StringBuffer result = new StringBuffer();
		result.append("offset(").append(getOffset()).append(") name(").append(getName()).append(") location(")
			.append(getHintLocation()).append(") type(").append(getHintType()).append(") parallel degree(")
			.append(getHintParallelDegree())
			.append(')');
		
		// Tables and their indexes are each numbered from 1 in the dump.
		LinkedList tables = getHintTablesData();
		if(	(tables != null) && (tables.size() > 0))
		{
			result.append("\n   Index Tables:\n");
			Iterator iterator = tables.iterator();
			int i = 0;
			while(iterator.hasNext())
			{
				HintTableInfo tableInfo = (HintTableInfo)iterator.next();
					
				result.append("     ").append(++i).append(")HintTableName(").append(tableInfo.getName()).append(") Owner(")
						.append(tableInfo.getOwner()).append(") Alias(").append(tableInfo.getAlias()).append(") Sequence(")
						.append(tableInfo.getSequence()).append(")\n");
				
				LinkedList indexes = tableInfo.getIndexes();
				if((indexes != null) && (indexes.size() > 0))
				{
					result.append("     Indexes:\n");
					Iterator indexesIterator = indexes.iterator();
					int j = 0;
					while(indexesIterator.hasNext())
					{
						IndexData indexData = (IndexData)indexesIterator.next();
						result.append("       ").append(++j).append(")IndexName(").append(indexData.getName()).append(") Sequence(")
								.append(indexData.getSequence()).append(")\n");
					}
				}
			}
		}
		
		return result.toString();
	}
}
