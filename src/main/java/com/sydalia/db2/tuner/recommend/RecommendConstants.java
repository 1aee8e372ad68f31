package com.sydalia.db2.tuner.recommend;

/**
 *RecommendConstants class is a list of constants and strings for usage during the process for creation of recommendations 
 */
public class RecommendConstants {

	public static final String RECOMMEND="recommend";
	public static final String EXPLAIN = "explain";
	/**
	 * Statement names used with StatementManager, in the group named by EXPLAIN.
	 */
	public static final String GET_INDEX_RECOMMENDATIONS = "get_index_recommendations";
	public static final String INSERT_INDEX_RECOMMENDATIONS = "insert_index_recommendations";
	public final static int NO_RECOMMENDATION_FOUND_ID = 32505;
	public final static String NO_RECOMMENDATION_FOUND_MESSAGE = "No recommendations found";	
	public final static int EC_DB2_UNAUTHORIZED_FOR_RECOMMEND = 34851;
	/**
	 * A zero code, kept apart from the real error codes above.
	 */
	public final static int EC_DB2_DUMMY_RESULT_FOR_RECOMMEND = 0;	
}
