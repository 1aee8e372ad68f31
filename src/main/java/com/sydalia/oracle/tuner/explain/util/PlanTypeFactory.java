package com.sydalia.oracle.tuner.explain.util;

import com.sydalia.oracle.tuner.explain.ActualExplain.ActualPhysicalExplain;
import com.sydalia.oracle.tuner.explain.ActualExplain.ActualPlanUpgrade;
import com.sydalia.oracle.tuner.explain.ActualExplain.ActualStorePlan;
import com.sydalia.oracle.tuner.explain.EstimatedExplain.EstimatedPhysicalExplain;
import com.sydalia.oracle.tuner.explain.EstimatedExplain.EstimatedPlanUpgrade;
import com.sydalia.oracle.tuner.explain.EstimatedExplain.EstimatedStorePlan;
import com.sydalia.oracle.tuner.explain.PhysicalExplain;
import com.sydalia.oracle.tuner.explain.PlanUpgrade;
import com.sydalia.oracle.tuner.explain.StorePlan;
import com.sydalia.oracle.tuner.explain.entities.PlanInformation;
import com.sydalia.oracle.tuner.explain.entities.PreviousPlanInformation;
import com.sydalia.oracle.tuner.explain.entities.actualEntities.ActualPlanInformation;
import com.sydalia.oracle.tuner.explain.entities.actualEntities.ActualPreviousPlanInformation;
import com.sydalia.oracle.tuner.explain.entities.estimatedEntities.EstimatedPlanInformation;
import com.sydalia.oracle.tuner.explain.entities.estimatedEntities.EstimatedPreviousPlanInformation;

/**
 * this class is a specific factory for the plan type element. 
 *
 */

public class PlanTypeFactory {
	/**
	 * this method get a {@link PhysicalExplain} with a specific plan type 
	 * (A = Actual,E = Estimated).
	 * @param planType  A = Actual,E = Estimated.
	 * @param statementId the identifier of the current sql statement
	 * @param connectionManager the connection manager to use
	 * @return {@link PhysicalExplain} object
	 * @throws ExplainException if the plan type is not supported or the object cannot be created
	 */
	public static PhysicalExplain getPhysicalExplain(char planType, long statementId, ExplainConnectionManager connectionManager, 
													 Long planId, Long planHashValue,
													 Long hashValue) 
															throws ExplainException
	{
		// Only 'A' and 'E' are accepted, and matching is case sensitive. The actual variant needs
		// the plan and hash ids, while the estimated one ignores them, so those may be null for
		// 'E'.
		if (planType == 'A')
			return new ActualPhysicalExplain(statementId, connectionManager, planId,
					planHashValue, hashValue);
		else if (planType == 'E')
			return new EstimatedPhysicalExplain(statementId, connectionManager);
		else
			throw new ExplainException("Unsupported plan type: " + planType + " for statement: " + statementId);
	}
	
	/**
	 * this method get a {@link StorePlan} with a specific plan type 
	 * (A = Actual,E = Estimated).
	 * @param planType  A = Actual,E = Estimated.
	 * @param planInfo {@link PlanInformation} object
	 * @param prePlanInfo {@link PreviousPlanInformation} object
	 * @return {@link StorePlan} object
	 * @throws ExplainException if the plan type is not supported or the object cannot be created
	 */
	public static StorePlan getStorePlan(char planType, PlanInformation planInfo, PreviousPlanInformation prePlanInfo,
			 							 long planInformationId, ExplainConnectionManager connectionManager) throws ExplainException {
		// Both variants take the same arguments. Only the plan type decides the class.
		if (planType == 'A')
			return new ActualStorePlan(planInfo, prePlanInfo, planInformationId, connectionManager);
		else if (planType == 'E')
			return new EstimatedStorePlan(planInfo, prePlanInfo, planInformationId, connectionManager);
		else
			throw new ExplainException("Unsupported plan type: " + planType + ", planInformationId: " + planInformationId);
		
	}
	
	/**
	 * this method get a {@link PlanInformation} with a specific plan type 
	 * (A = Actual,E = Estimated).
	 * @param planType  A = Actual,E = Estimated.
	 * @return {@link PlanInformation} object
	 * @throws ExplainException if the plan type is not supported or the object cannot be created
	 */
	
	public static PlanInformation getPlanInformation (char planType, ExplainConnectionManager connectionManager)
																							 throws ExplainException {
		// Any char other than 'A' or 'E' ends in ExplainException, never null.
		if (planType == 'A')
			return new ActualPlanInformation(connectionManager);
		else if (planType == 'E')
			return new EstimatedPlanInformation(connectionManager);
		else
			throw new ExplainException("Unsupported plan type: " + planType + ".");
	}
	
	/**
	 * this method get a {@link PreviousPlanInformation} with a specific plan type 
	 * (A = Actual,E = Estimated).
	 * @param planType  A = Actual,E = Estimated.
	 * @return {@link PreviousPlanInformation} object
	 * @throws ExplainException if the plan type is not supported or the object cannot be created
	 */
	public static PreviousPlanInformation getPreviousPlanInformation (char planType, long statementId, 
															Long planHashValue, Long planId, 
															ExplainConnectionManager connectionManager) throws ExplainException {
		// planHashValue and planId are passed only to the actual variant. The estimated one is
		// built from the statement id alone.
		if (planType == 'A')
			return new ActualPreviousPlanInformation(statementId, planHashValue, planId, connectionManager);
		else if (planType == 'E')
			return new EstimatedPreviousPlanInformation(statementId, connectionManager);
		else
			throw new ExplainException("Unsupported plan type: " + planType + " for statement: " + statementId);
	}

	/**
	 * this method get a {@link PlanUpgrade} with a specific plan type 
	 * (A = Actual,E = Estimated). 
	 * @param planType  A = Actual,E = Estimated.
	 * @return {@link PlanUpgrade} object
	 * @throws ExplainException if the plan type is not supported or the object cannot be created
	 */
	public static PlanUpgrade getPlanUpgrade(char planType, long planId, long statementId, 
					ExplainConnectionManager connectionManager) throws ExplainException{
		
		// The same 'A'/'E' dispatch as the other factory methods, so a new plan type has to be
		// added to each of them.
		if(planType == 'A')
			return new ActualPlanUpgrade(planId, statementId, connectionManager);
		else if(planType == 'E')
			return new EstimatedPlanUpgrade(planId, statementId, connectionManager);
		else
			throw new ExplainException("Unsupported plan type: " + planType + " for statement: " + statementId);
	}
}
