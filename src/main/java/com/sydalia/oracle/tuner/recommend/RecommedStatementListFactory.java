/*
 * Builds, for one object recommend, the list of statements to analyze. It runs a named SQL
 * statement from the object_recommend statement file and turns each row into a StatementParseInfo.
 * initialize must run before getInstance, which otherwise throws. Only FullTableScanRecommend is
 * mapped, to the access type "Full Table Access"; other recommends get null. A DBLayerException
 * during the query is printed and also yields null.
 */
package com.sydalia.oracle.tuner.recommend;

import com.sydalia.db.dblayer.DBConnectionManager;
import com.sydalia.db.dblayer.DBLayerException;
import com.sydalia.db.dblayer.RowSet;
import com.sydalia.db.dblayer.batch.SQLBatchFactory;
import com.sydalia.db.dblayer.batch.SQLStatement;
import com.sydalia.oracle.fp.FpMain;
import com.sydalia.oracle.tuner.recommend.entities.db.StatementParseInfo;
import com.sydalia.oracle.tuner.recommend.objectrecommend.FullTableScanRecommend;
import com.sydalia.oracle.tuner.recommend.objectrecommend.ObjectRecommend;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

/**
 * This class is responsible to build statement list per recommend. <br>
 * The relationship between the recommend and detached statement list is 1 to 1 <br>
 * This class is a singleton, created by {@link #initialize(DBConnectionManager)}
 * 
 *
 */
public class RecommedStatementListFactory {

	private static final String ACCESS_TYPE_PLAN_LIST_STMT = "access-type-finding-stmt-list";
	/**
	 * Set only by initialize; each call replaces the earlier instance and its connection manager.
	 */
	private static RecommedStatementListFactory m_instance;
	
	private SQLBatchFactory m_factory;
	private DBConnectionManager m_connectionManager;
	
	private RecommedStatementListFactory(DBConnectionManager cm){
		m_connectionManager = cm;
		m_factory = SQLBatchFactory.getInstance();
		// Points the shared SQLBatchFactory at the product root plus the relative XML location,
		// which is joined with the platform file separator.
		m_factory.setFileLocation(FpMain.getI3RootDir() + TunerStaticParams.ORACLE_XML_FILE_LOCATION);
		
	}
	
	public static void initialize(DBConnectionManager cm){
		m_instance = new RecommedStatementListFactory(cm);
	}
	
	public static boolean isInitialized(){
		return (m_instance != null);
	}
	
	public static RecommedStatementListFactory getInstance(){
		if(m_instance == null){
			// Throws with a message rather than returning null when initialize has not run.
			throw new NullPointerException("RecommedStatementListFactory not initialized.");
		}
		
		return m_instance;
	}
	
	public List<StatementParseInfo> getObjectRecommedStatements(ObjectRecommend recommend,int instanceId,Date fromTime,Date toTime){
		List<StatementParseInfo> stmtList = null;
		
		if(recommend instanceof FullTableScanRecommend){
			stmtList = getAccessTypeList("Full Table Access", recommend, instanceId, fromTime, toTime);
		}
	
		
		return stmtList;
	}
	
	private List<StatementParseInfo> getAccessTypeList(String accessType,ObjectRecommend recommend,int instanceId,Date fromTime,Date toTime){
		List<StatementParseInfo> stmtList = null;
		
		try{
			// The key is file name, dot, statement name, giving
			// "object_recommend.access-type-finding-stmt-list".
			SQLStatement accessTypesStmt = m_factory.getStatement(TunerStaticParams.DICTIONARY_DS_STMT_FILE + "." + ACCESS_TYPE_PLAN_LIST_STMT);
			// Bind values are positional, so this order must match the statement: instance id
			// twice, from/to, instance id twice, from/to twice, instance id, then the access type
			// as the last of twelve.
			ArrayList<Object> binds = new ArrayList<Object>();
			binds.add(Integer.valueOf(instanceId));
			binds.add(Integer.valueOf(instanceId));
			binds.add(fromTime);
			binds.add(toTime);
			binds.add(Integer.valueOf(instanceId));
			binds.add(Integer.valueOf(instanceId));
			binds.add(fromTime);
			binds.add(toTime);
			binds.add(fromTime);
			binds.add(toTime);
			binds.add(Integer.valueOf(instanceId));
			binds.add(accessType);
			
			// The recommend's table and index ids, names and owners go to execute under these
			// fixed keys, separate from the binds.
			Properties props = new Properties();
			props.put("table-name-id", recommend.getTableNameId());
			props.put("table-owner-id", recommend.getTableOwnerNameId());
			props.put("index-name-id", recommend.getIndexNameId());
			props.put("index-owner-id", recommend.getIndexOwnerNameId());
			props.put("table-name", recommend.getTableName());
			props.put("index-name", recommend.getIndexName());
			props.put("table-owner-name", recommend.getTableOwnerName());
			props.put("index-owner-name", recommend.getIndexOwnerName());
			
			RowSet result = accessTypesStmt.execute(m_connectionManager, props, binds.toArray(), false);
			// Reached only if execute succeeds; otherwise stmtList stays null.
			stmtList = createStmtList(result, accessType);
			
		}catch(DBLayerException dble){
			// TODO :: need to take care from crashing here !!!!
			dble.printStackTrace();
		}
		
		
		return stmtList;
	}
	
	private List<StatementParseInfo> createStmtList(RowSet rowSet,String finding) throws DBLayerException{
		List<StatementParseInfo> stmtList = new ArrayList<StatementParseInfo>();
		while(rowSet.next()){
			// Columns 1 and 2 build the statement, and column 3 is stored under the finding name,
			// e.g. "Full Table Access". No rows gives an empty list, not null.
			StatementParseInfo stmt = new StatementParseInfo(rowSet.getInt(1),rowSet.getInt(2));
			stmt.setFindingInOracle(finding, rowSet.getInt(3));
			stmtList.add(stmt);
		}
		return stmtList;
	}
	
	
}
