package com.sydalia.shared.util.setup;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.core.recommend.api.Recommendation;
import com.sydalia.infra.setup.core.recommend.api.RecommendsQueue;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.HashMap;

/**
 * This class is used to create recommendations for the installer.
 */
public class Recommend
{
	/**
	 * This wraps one installer Recommendation. Parameters set here go into that recommendation's
	 * own Parameters object.
	 */
	private Recommendation m_recommendation;
	
	public Recommend(int proxyInstanceId,String recommendName,String recommendServerName,String recommendTechnologyCode,
		int recommendReason)
	throws PssInternalException
	{
		this(proxyInstanceId,recommendName,recommendServerName,recommendTechnologyCode,recommendReason,null);
	}
	
	public Recommend(int proxyInstanceId,String recommendName,String recommendServerName,String recommendTechnologyCode,
		int recommendReason,HashMap<String,String> recommendAdditionalParameters)
	throws PssInternalException
	{
		// Without additional parameters an empty Parameters object is used, so
		// setAdditionalParameter always has a target.
		Parameters parameters = new Parameters();
		if (recommendAdditionalParameters != null)
		{
			// When a map is given, its entries are converted into the starting parameters.
			parameters = Parameters.produceFromJre14(recommendAdditionalParameters);
		}
		m_recommendation = new Recommendation(proxyInstanceId,recommendName,recommendServerName,recommendTechnologyCode,
			recommendReason,parameters);
	}
	
	public void setAdditionalParameter(String parameterName,String value) throws PssInternalException
	{
		m_recommendation.getParameters().setParameter(parameterName,value);		
	}
	
	public void setAdditionalParameter(String parameterName,int value) throws PssInternalException
	{
		m_recommendation.getParameters().setParameter(parameterName,value);		
	}
	
	/**
	 * Add the recommendation to the to-be-processed queue in the installer.
	 * @throws PssInternalException 
	 */
	public void add()
	throws PssInternalException
	{
		// By default the recommendation is queued without asking the installer to process it
		// immediately.
		add(false);
	}
	
	/**
	 * Add the recommendation to the to-be-processed queue in the installer.
	 * @param immediate Use as true in case you want the installer to process the recommendation immediately.
	 * @throws PssInternalException 
	 */
	public void add(boolean immediate)
	throws PssInternalException
	{
		RecommendsQueue.getInstance().addRecommendation(m_recommendation,immediate);
	}
}
