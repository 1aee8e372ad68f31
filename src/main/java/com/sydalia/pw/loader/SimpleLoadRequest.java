/*
 * Builds a simple-load request, which asks for the whole LOAD INFO source in a single sql-query
 * with id 500 instead of one query per table. The first addCurrRequest call computes the
 * predicates and adds that query, and later calls change nothing, so the table arguments they pass
 * are ignored. The time bound comes from all tables given to the constructor rather than from the
 * table of the first call.
 */
package com.sydalia.pw.loader;

import com.sydalia.pw.common.FirstArgument;
import com.sydalia.pw.common.Predicate;
import com.sydalia.pw.common.SecondArgument;
import com.sydalia.pw.common.TableFilterTable;
import com.sydalia.shared.dbms.jobHistory.JobGroup;
import com.sydalia.shared.ddml.tables.StatisticsTable;
import com.sydalia.shared.loader.LoaderException;
import com.sydalia.shared.util.exception.PssInternalException;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

/**
 * The Simple Loader Request manager / interface.
 */
public class SimpleLoadRequest extends LoadRequest {

	public static final String INSTANCE_ID = "INSTANCE_ID";
	public static final String TIMESTAMP   = "TIMESTAMP";
	public static final String LOAD_INFO   = "LOAD INFO";
	public static final String ASTERISK    = "*";

 	/**
 	 * Set to false on the first addCurrRequest, before the predicates are built, so even a failed
 	 * first call stops later calls from adding a query.
 	 */
 	protected boolean firstTime = true;

 	/**
	 * The simple Constructor.
	 */
	public SimpleLoadRequest(Connection conn, int instanceId,String technology, String server, String instanceName,List<StatisticsTable> tables) { 
		super(conn, instanceId, technology, server, instanceName, tables);  
	}
 
	/**
	 * adds the load info request element to the queries element
	 */
	public void addRequest(List<Predicate> predicates, JobGroup jobGroup) {

		Element queryElement = new Element("sql-query");
   		queryElement.setAttribute("id", "500");	 
   		setMetaData(queryElement, jobGroup);
		List<String> columnsList = new ArrayList<String>(1);
		columnsList.add("*");
		setSelect(queryElement, columnsList);
		setSource(queryElement, LOAD_INFO);
		setWhere(queryElement, predicates);
	 
		queriesElement.addContent(queryElement);
	}
  
	/**
	 * Columns and source are ignored; the query always selects * from LOAD INFO.
	 */
	public void addRequest(List<String> columns, String source, List<Predicate> predicates, JobGroup jobGroup)  {
		addRequest(predicates, jobGroup);
	}
	
	public void addCurrRequest(TableFilterTable table,
							   StatisticsTable ddmlTable,
							   String loadType,
							   String productCode) throws LoaderException {
			   
		addCurrRequest( table, ddmlTable, loadType, productCode, null);						   
				
	}
	
	public void addCurrRequest(TableFilterTable table,
							   StatisticsTable ddmlTable,
							   String loadType,
							   String productCode,
							   JobGroup jobGroup) throws LoaderException {
		 
		if(firstTime) {
			firstTime = false;
 			try {
				List<Predicate> pred;
				pred = getConstPredicateList(m_conn, ddmlTable, loadType, productCode);
				addRequest(null, null, pred, jobGroup);
			} catch (PssInternalException px) {
				throw new LoaderException("Unable to get predicate list for table: " + ddmlTable.getName(), px);
			}
 		} 
	}


	protected List<Predicate> getConstPredicateList(Connection conn, StatisticsTable table, String loadType,String productCode) throws LoaderException {

		List<Predicate> list = new ArrayList<Predicate>();
  
		String timestamp = null;

		try {
				FirstArgument fa = new FirstArgument();
    			FirstArgument fa1 = new FirstArgument();
    			FirstArgument fa2 = new FirstArgument();
    			FirstArgument fa3 = new FirstArgument();
				FirstArgument fa4 = new FirstArgument();
    			
				// The lower bound is the earliest of the tables' last loaded end dates, so no
				// table misses rows. If one table was loaded further than another, the earlier end
				// date wins, and a table that was never loaded brings it down to FIRST_DATE. For
				// product code IS, compared ignoring case, FIRST_DATE is used directly without
				// reading the tables.
				timestamp = getMinTimestamp(conn, m_tables, productCode);

				// Unlike the full request, the time and instance id columns here are the plain
				// TIMESTAMP and INSTANCE_ID, with no table shortcut prefix.
				fa.setColumn(TIMESTAMP);
 				fa4.setColumn(INSTANCE_ID);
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
				// Only this last predicate has a null connector; the four before it are joined
				// with AND.
				list.add(new Predicate(fa4, EQ, sa4, null));

		} catch (PssInternalException e) {
				throw new LoaderException( e.getMessage(), e);
		} 		
		return list;
	}
  
 	
}
