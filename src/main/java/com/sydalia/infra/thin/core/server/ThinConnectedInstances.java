/*
 * Decides which responses carry the "use-smartlink" and "slice-size" parameters. They are added
 * for install requests, for headers with restart set, and for instances whose translated id is not
 * yet marked ok. setInstanceOk marks an id, while inform and informAll unmark one id or all ids
 * and clear the slice size cache so the next response recomputes it. initOnlyOnce must run before
 * getInstance, which returns null until then.
 */
package com.sydalia.infra.thin.core.server;

import com.sydalia.infra.db.DbEnvironment;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.sitemap.core.ApplicationsSliceSizeCache;
import com.sydalia.infra.thin.ThinServerLogger;
import com.sydalia.insight.smartlink.correlation.Correlation;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.HashSet;

public class ThinConnectedInstances {
	
	private static volatile ThinConnectedInstances m_instance;

	private HashSet<Integer> m_instancesOk;
	
	public ThinConnectedInstances(){
		m_instancesOk = new HashSet<>();
	}

	public static void initOnlyOnce() {
		// Calling it again replaces the instance and loses every id already marked ok.
		m_instance = new ThinConnectedInstances();
	}
	
	public static ThinConnectedInstances getInstance(){
		return m_instance;
	}
	
	/**
	 * Returns true only when the two parameters were added to the response.
	 */
	public boolean addResponseIfRequired(Parameters response, ThinInstance thinInstance,ThinPackageOld request) throws PssInternalException{
		if(!isRequired(request, thinInstance)){
			return false;
		}
		addResponse(thinInstance, response);
		return true;
	}
	
	private void addResponse(ThinInstance thinInstance,Parameters response)throws PssInternalException{
		DbInstance dbInstance= thinInstance.getExistingInstance(true);
		response.setParameter("use-smartlink",isSmartlink(dbInstance));
		response.setParameter("slice-size",getSliceSize(dbInstance));
		ThinServerLogger.getLogger().fine("inform for " + dbInstance.getNiceDescription() + " is " + response);
	}
	
	private int getSliceSize(DbInstance dbInstance) throws PssInternalException{
		// The slice size is taken for the environment of the first app tier only.
		DbEnvironment dbEnvironment=dbInstance.getAppTiers().getFirstAppTier().getEnvironment();
		return ApplicationsSliceSizeCache.getInstance().getEnvironmentSliceSize(dbEnvironment);
	}
	
	private boolean isRequired(ThinPackageOld request, ThinInstance thinInstance) throws PssInternalException{
		if(request.getType().startsWith("install")){
			return true;
		}
		if(request.getHeader().getParameterValueAsBooleanWithDefault("restart", false)){
			return true;
		}
		if (!isOk(thinInstance)){
			return true;
		}
		return false;
	}
	
	private boolean isSmartlink(DbInstance dbInstance) throws PssInternalException {
		// True as soon as any environment of the instance's app tiers has the SMT correlation
		// code; false when there are none.
		for(DbEnvironment dbEnvironment : dbInstance.getAppTiers().getApptiers().getEnvironments()){
			if(Correlation.SMT.equals(dbEnvironment.getCorrelationCode())){
				return true;
			}
		}
		return false;
	}

	public synchronized void inform(int proxyInstanceId) throws PssInternalException{
		ApplicationsSliceSizeCache.clearCache();
		m_instancesOk.remove(proxyInstanceId);
	}
	
	public synchronized void informAll() throws PssInternalException{
		ApplicationsSliceSizeCache.clearCache();
		m_instancesOk.clear();
	}
	
	public synchronized void setInstanceOk(ThinInstance thinInstance)throws PssInternalException {
		int id = thinInstance.getExistingInstanceTranslatedId();
		m_instancesOk.add(id);
	}
	
	/**
	 * Every access to m_instancesOk is in a synchronized method, because HashSet itself is not
	 * thread-safe.
	 */
	private synchronized boolean isOk(ThinInstance thinInstance)throws PssInternalException {
		if(m_instancesOk.contains(thinInstance.getExistingInstanceTranslatedId())){
			return true;
		}
		return false;
	}
}
