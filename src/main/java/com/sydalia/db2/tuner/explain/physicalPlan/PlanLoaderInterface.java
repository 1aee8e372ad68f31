/*
 * Contract for loading a plan and looking into it. loadPlanData reads the plan for a statement
 * through a connection manager and returns a Date, and the other methods give operators, general
 * plan info and each operator's predicates, objects and arguments by operator id.
 */
package com.sydalia.db2.tuner.explain.physicalPlan;

import com.sydalia.db.dblayer.DBLayerException;
import com.sydalia.db2.tuner.explain.logicalPlan.DB2ConnectionManager;

import java.util.Date;
import java.util.HashMap;

public interface PlanLoaderInterface {

	Date loadPlanData(String schemaName, String packageName, DB2ConnectionManager connectionManager, String statementText) throws DBLayerException, Exception;

	Db2Operator getOperatorById(int operatorId);

	Db2Operator[] getAllOperators();

	HashMap<Integer, Db2Operator> getAllOperatorsHashMap();

	int getNumberOfOperators();

	Db2GeneralPlanInfo getGeneralPlanInfo();

	Db2Predicate[] getPredicatesForOperator(int operatorId);

	Db2Object[] getObjectsForOperator(int operatorId);

	Db2Argument[] getArgumentsForOperator(int operatorId);

}
