package com.sydalia.oracle.tuner.parser.sqlmodel;

import com.sydalia.oracle.tuner.parser.logic.data.LogicData;

/**
 * Description : InterfaceTable   
 * interface for object implemented with a table 
 *
 */
public interface InterfaceTable {
	/**
	 * return the table object implemented 
	 * @return Table
	 */
	public Table getTable();
	
	/**
	 * return logicData of the implemented object 
	 */
	public LogicData getLogicData();
	
	/**
	 * return index (for known implementations: FromSimpleTable)
	 * @return
	 */
	public int getIndex();

	/**
	 * in rule optimization, each table is a potential rule optimization point,
	 * FromSimpleTable manifests a table referral at the sql statement, the
	 * father provides information of the table position in the possibly joined-froms list.
	 * This data is used both for rule optimization canidate selection and for resolving
	 * the optimized object to remove from the sql statements. 
	 */
	public InterfaceReplaceItem getFather();
	/**
	 * returns true if the schema name is explicitly used as part of the table name..
	 * @return true if the tabel name or view name use schema qualifier.
	 */
	public boolean hasSchemaName();
}
