/*
 * Builds the XML request for a full load by adding one sql-query element per table to the shared
 * queries element, which the constructor tags with host and instance attributes. addCurrRequest
 * takes the table's handled columns and name, builds the fixed predicate list through
 * getConstPredicateList, and hands both to addRequest. addRequest then writes the meta-data,
 * select, source, where, groupby and orderby children in that order. Each query asks only for rows
 * newer than that table's own last loaded timestamp that also belong to this technology, server,
 * instance name and instance id.
 */
package com.sydalia.pw.loader;

import com.sydalia.pw.common.FirstArgument;
import com.sydalia.pw.common.Predicate;
import com.sydalia.pw.common.SecondArgument;
import com.sydalia.pw.common.TableFilterTable;
import com.sydalia.shared.dbms.jobHistory.JobGroup;
import com.sydalia.shared.ddml.DdmlFilesReader;
import com.sydalia.shared.ddml.columns.Column;
import com.sydalia.shared.ddml.columns.StatisticableColumn;
import com.sydalia.shared.ddml.tables.StatisticsTable;
import com.sydalia.shared.ddml.tables.Table;
import com.sydalia.shared.loader.LoaderException;
import com.sydalia.shared.util.exception.PssInternalException;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

public class FullLoadRequest extends LoadRequest {

	FullLoadRequest(
		Connection conn,
		int instanceId,
		String technology,
		String server,
		String instanceName,
		List<StatisticsTable> tables) {
		
		super(conn, instanceId, technology, server, instanceName, tables);
		
		queriesElement.setAttribute("host", server);
		queriesElement.setAttribute("instance", instanceName);			
	}

	/**
	 * adds new request element to query element
	 */
 	public void addRequest(List<String> columns, 
						   String source,
						   List<Predicate> predicates, 
						   JobGroup jobGroup) throws LoaderException, PssInternalException {	
			// The id attribute repeats the source table name, so two calls for the same table give
			// two queries with the same id.
			Element queryElement = new Element("sql-query");
		queryElement.setAttribute("id", source);	
		setMetaData(queryElement, jobGroup);
		setSelect(queryElement, columns);
		setSource(queryElement, source);
		setWhere(queryElement, predicates);
		
  
 
		DdmlFilesReader dreader = null;
		try{
		    // The table definition is read from the "pw" DDML files; a lookup failure is rethrown
		    // as LoaderException, keeping only its message.
		    dreader = DdmlFilesReader.getInstance("pw");
		}catch(PssInternalException ex){
		    throw new LoaderException(ex.getMessage());
		}
		Table sourceTable = dreader.getTable(source, true);

		List<String> groupColumns = new ArrayList<String>();
		// Only selected columns whose statistics type is IDENTIFIER go into the group-by, and each
		// column met here is cast to StatisticableColumn. If none match, an empty groupby element
		// is still written.
		for(int i=0; i<columns.size(); i++){
		    Column curCol = sourceTable.getColumn(columns.get(i));
		    if(((StatisticableColumn)curCol).getType().equals(IDENTIFIER))
			groupColumns.add(curCol.getName());
		}		
		setGroupBy(queryElement, groupColumns);   

		// The ordering columns are the table shortcut joined to fixed suffixes: with a shortcut
		// "ab" they are "ab_TIMESTAMP" and then "ab_PWII_INSTANCE_ID".
		String prefix = sourceTable.getShortcut();
		List<String> orderByColumns = new ArrayList<String>();
		orderByColumns.add(prefix + _TIMESTAMP);
		orderByColumns.add(prefix + _PWII_INSTANCE_ID);		    
		setOrderBy(queryElement, orderByColumns);

		queriesElement.addContent(queryElement);
	}
	 
	public void addCurrRequest(TableFilterTable table, 
			                   StatisticsTable ddmlTable,
			                   String loadType,
			                   String productCode) throws LoaderException {
		
		addCurrRequest(table, ddmlTable, loadType,
					   productCode, null);
	
	}
 
    public void addCurrRequest(TableFilterTable table,
			   StatisticsTable ddmlTable,
			   String loadType,
			   String productCode,
			   JobGroup jobGroup) throws LoaderException {
    	List<Predicate> pred;
		try {
			// Any failure, including a checked one from addRequest, is wrapped in LoaderException
			// with the cause kept.
			pred = getConstPredicateList(m_conn, ddmlTable, loadType, productCode);
    		addRequest(table.getHandledColumnsNames(), 
					   table.getTableName(),      
					   pred, jobGroup); 
		} catch (Exception e) {
			throw new LoaderException( e.getMessage(), e);
		} 
    }
 
	protected List<Predicate> getConstPredicateList(Connection conn, StatisticsTable table,String loadType,String productCode) throws LoaderException {
  		
		List<Predicate> list = new ArrayList<Predicate>();
		String shortCut = table.getShortcut();
		String timestamp = null;
 	    try {
	        FirstArgument fa = new FirstArgument();
			FirstArgument fa1 = new FirstArgument();
			FirstArgument fa2 = new FirstArgument();
			FirstArgument fa3 = new FirstArgument();
			FirstArgument fa4 = new FirstArgument();
			// The lower time bound is this table's own last loaded end date, or FIRST_DATE when
			// nothing has been loaded yet; environment tables are looked up under instance 0
			// rather than m_instanceId.
			timestamp = getMaxTimestampFromTable(conn, table);
			fa.setColumn(shortCut+_TIMESTAMP);
 			fa4.setColumn(shortCut+_PWII_INSTANCE_ID);
			fa3.setColumn(INSTANCE_NAME);
			fa1.setColumn(TECHNOLOGY);
			fa2.setColumn(SERVER);
			
			SecondArgument sa = new SecondArgument();
			sa.setValue(timestamp);
 			list.add(new Predicate(fa, GT, sa, AND));
			
			SecondArgument sa1 = new SecondArgument();
			sa1.setValue(m_technology);
			list.add(new Predicate(fa1, EQ, sa1, AND));
			
			SecondArgument sa2 = new SecondArgument();
			sa2.setValue(m_server);
			list.add(new Predicate(fa2, EQ, sa2, AND));
			
			SecondArgument sa3 = new SecondArgument();
			sa3.setValue(m_instanceName);
			list.add(new Predicate(fa3, EQ, sa3, AND));
			
			SecondArgument sa4 = new SecondArgument();
			sa4.setValue(String.valueOf(m_instanceId));
			// Predicates are chained with AND in list order; the last one carries a null connector
			// because nothing follows it.
			list.add(new Predicate(fa4, EQ, sa4, null));
					  
		} catch (PssInternalException e) {
			throw new LoaderException( e.getMessage());
		}			
		
		return list;
	}  
}
