/*
 * Process-wide singleton cache of time-slice sizes, used to refuse linking a monitored STS
 * instance to an environment whose slice size differs from its current ones. The first getInstance
 * call loads every environment-instance pair and each instance's technology from the database.
 * Slice sizes per proxy are fetched lazily through ApplicationsSliceSizeCachePerProxy the first
 * time each proxy id is used, and kept until clearCache drops the whole singleton.
 * verifyStsValidity compares sizes and then records the new link, while connect and disconnect
 * keep the instance-environment map in step with changes made elsewhere.
 */
package com.sydalia.infra.sitemap.core;

import com.sydalia.infra.db.DbAppTier;
import com.sydalia.infra.db.DbEnvironment;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.infra.setup.core.product.RegisteredProducts;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.shared.pw.SliceSizeDataManager;
import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;

public class ApplicationsSliceSizeCache {
	/**
	 * Created or reset only inside the synchronized static methods; volatile so other threads see
	 * the current reference.
	 */
	private static volatile ApplicationsSliceSizeCache m_instance; 
	/**
	 * Instance id to the ids of every environment it is linked to; one instance can be in several
	 * environments.
	 */
	private HashMap<Integer, HashSet<Integer>> m_instanceEnvironments; 
	private HashMap<Integer, TechnologyCode> m_instanceTechnology; 
	/**
	 * Filled lazily by getProxySizes, one entry per proxy id asked for.
	 */
	private Map <Integer,ApplicationsSliceSizeCachePerProxy> m_proxySlices = 
		java.util.Collections.synchronizedMap(new HashMap<Integer,ApplicationsSliceSizeCachePerProxy>());

	/**
	 * Constructor
	 * @throws PssInternalException
	 */
	private ApplicationsSliceSizeCache() throws PssInternalException {
		m_instanceEnvironments = new HashMap<Integer, HashSet<Integer>>();
		m_instanceTechnology = new HashMap<Integer, TechnologyCode>();
		// Runs inside the constructor, so a query failure makes getInstance throw and leaves
		// m_instance null for the next attempt.
		loadInstances();
	}
	
	public String toString() {
		return m_proxySlices.toString();
	}
	
	private void loadInstances() throws PssInternalException {
		RegisteredProducts products = RegisteredProducts.getInstance();
		// Each row is one environment-instance pair, so an instance in three environments yields
		// three rows feeding one set.
		I3DbQuery request = new I3DbQuery("GetEnvironmentsAndInstances", "in_sts.xml");
		while(request.skipToNextRow()) {
			HashMap<String, String> row = request.getCurrentRowValues();
			Integer environmentId = Integer.parseInt(row.get("ENVIRONMENT_ID")); 
			Integer instanceId = Integer.parseInt(row.get("INSTANCE_ID")); 
			String technology = row.get("INSTANCE_TECHNOLOGY");
			TechnologyCode technologyCode = products.produceTechnology(technology);
			addToCache(environmentId, instanceId, technologyCode);
		}
	}

	private void addToCache(Integer environmentId, Integer instanceId, TechnologyCode technologyCode) {
		if (!(m_instanceEnvironments.containsKey(instanceId))){
			m_instanceEnvironments.put(instanceId, new HashSet<Integer>());
		}
		m_instanceEnvironments.get(instanceId).add(environmentId);
		// Overwritten on every row, so the last row read for an instance decides its technology.
		m_instanceTechnology.put(instanceId,technologyCode);
	}

	/**
	 *  Get a ApplicationsSliceSizeCache reference. If there is no instance, it will build one.
	 */
	public static synchronized ApplicationsSliceSizeCache getInstance() throws PssInternalException {
		// The main-thread check runs on every call, not only the one that builds the cache.
		MainThread.verifyMainThread();
		if (m_instance==null) {
			m_instance = new ApplicationsSliceSizeCache();
		}
		return m_instance;
	}

	/**
	 * this method clear all maps and cache.
	 */
	public static synchronized void clearCache() throws PssInternalException{
		// The next getInstance reloads instances and refetches every proxy's sizes; callers still
		// holding the old object keep its data.
		m_instance = null;
	}

	/**
	 * Get slice size of environment
	 * @param proxyId
	 * @param environmentIdOnMain
	 * @return
	 * @throws PssInternalException
	 */
	public int getEnvironmentSliceSize(int proxyId, int environmentIdOnMain) throws PssInternalException {
		ApplicationsSliceSizeCachePerProxy proxySizes = getProxySizes(proxyId);
		Integer sliceSize = proxySizes.getEnvironmentSliceSize(environmentIdOnMain);
		// Environments without their own entry fall back to the proxy's default entry: with
		// entries {DEFAULT_ENVID:60, 7:300}, environment 7 gives 300 and environment 9 gives 60.
		if (sliceSize == null) {
			sliceSize = proxySizes.getEnvironmentSliceSize(SliceSizeDataManager.DEFAULT_ENVID);
		}		
		return sliceSize;
	}
	
	/**
	 * Get slice size of environment
	 */
	public int getEnvironmentSliceSize(DbEnvironment dbEnvironment) throws PssInternalException {
		return getEnvironmentSliceSize(dbEnvironment.getProxy().getId(),dbEnvironment.getId());
	}	
	
	/*
	 * Get the sizes by proxy. If not exist, Builds new one
	 */
	private ApplicationsSliceSizeCachePerProxy getProxySizes (int proxyId) throws PssInternalException{
		ApplicationsSliceSizeCachePerProxy proxy = m_proxySlices.get(proxyId);
		if (proxy == null) {
			// The constructor sends a request to the proxy and parses the reply before returning,
			// so the first use of each proxy waits on that call.
			proxy = new ApplicationsSliceSizeCachePerProxy(proxyId);
			m_proxySlices.put(proxyId,proxy);
		}
		return proxy;
	}
	
	/**
	 * Check if instance is STS
	 */
	private boolean isStsInstance(int instanceId) throws PssInternalException{
		TechnologyCode technology = m_instanceTechnology.get(instanceId);
		return technology.isSts();
	}
	
	public void disconnectInstanceFromEnvironment(Integer environmentId, Integer instanceId) {
		// Unknown instances are ignored; an emptied set stays in the map and getInstanceSliceSize
		// treats it like a missing one.
		if (m_instanceEnvironments.containsKey(instanceId)){
			m_instanceEnvironments.get(instanceId).remove(environmentId);
		}		
	}

	/**
	 * Connect an instance to environment
	 * @param environmentId
	 * @param instanceId
	 * @param instanceTechnology
	 */
	public void connectInstanceToEnvironment(int environmentId, int instanceId, TechnologyCode instanceTechnology) {
		if (!m_instanceEnvironments.containsKey(instanceId)){
			m_instanceEnvironments.put(instanceId, new HashSet<Integer>());
		}
		m_instanceEnvironments.get(instanceId).add(environmentId);
		m_instanceTechnology.put(instanceId, instanceTechnology);
	}
	
	private Integer getInstanceSliceSize (DbInstance dbInstance, Integer defaultSliceSize) throws PssInternalException {
		HashSet<Integer> instanceEnvironments = m_instanceEnvironments.get(dbInstance.getId());
		
		// An instance with no environments yet gets the default, so it matches whatever size the
		// caller passed.
		if (instanceEnvironments == null || instanceEnvironments.size() == 0) {
			return defaultSliceSize;
		}
		
		// Which environment is used depends on HashSet iteration order, so the result is stable
		// only when all the instance's environments share one size.
		int environmentId = m_instanceEnvironments.get(dbInstance.getId()).iterator().next();
		return getEnvironmentSliceSize(dbInstance.getProxy().getId(),environmentId);
	}
	
	/**
	 * check if instance is valid for new environment and connect
	 * @param newEnvironmentId
	 * @param dbInstance
	 * @param newDbApptier
	 * @param isVerifySlicesRequired
	 * @throws PssInternalException
	 */
	public void verifyStsValidity (int newEnvironmentId, DbInstance dbInstance, DbAppTier newDbApptier, boolean isVerifySlicesRequired) throws PssInternalException {
		int instanceId = dbInstance.getId();
		// Unmonitored and non-STS instances return before the link is recorded in the cache.
		if (!dbInstance.getMonitored()) {
			return;
		}
		if (!isStsInstance(instanceId)){
			return;
		}	
		

		if (isVerifySlicesRequired) {
			int proxyId = dbInstance.getProxy().getId();
			
			int newEnvironmentSliceSize = getEnvironmentSliceSize (proxyId, newEnvironmentId);
			// Passing the new environment's size as the default makes a first link always pass.
			// For an instance in environment 7 (300) joining environment 9 (60), the sizes are 300
			// and 60, so error 11117 is thrown.
			int instanceSliceSize = getInstanceSliceSize (dbInstance, newEnvironmentSliceSize);		
			if (!isStsValid(dbInstance,instanceSliceSize,newEnvironmentSliceSize)) {
				InfraException e = new InfraException (11117, "instance connected to environment with different timeslice size");
				e.setParameter("instance-name",dbInstance.getName());
				e.setParameter("server-name",dbInstance.getServer().getName());
				e.setParameter("technology-code", dbInstance.getTechnologyCode());
				e.setParameter("environment", newDbApptier.getEnvironment().getName());
				e.setParameter("timeslice-size", instanceSliceSize);
				throw e;
			}			
		}
		
		// Reached when the check passed or was skipped; the link is recorded only then.
		connectInstanceToEnvironment(newEnvironmentId,instanceId, dbInstance.getTechnologyCode());		
	}
	
	
	private boolean isStsValid(DbInstance dbInstance, int instanceSliceSize, int newEnvironmentSliceSize) throws PssInternalException {
		if (instanceSliceSize == newEnvironmentSliceSize) {
			return true;
		} 
		return false;
	}

	/**
	 * verify all environments os same slice size
	 * @param proxyId
	 * @param environmentsIds
	 * @throws PssInternalException
	 */
	public void checkAllEnvironmentsSame(int proxyId, LinkedList<Integer> environmentsIds) throws PssInternalException{
		Integer  slice = null;
		for (Integer environment : environmentsIds ) {
			int environmentSize = getEnvironmentSliceSize(proxyId, environment);
			// Unboxing makes the comparison by value. With sizes 60, 60, 300, the third
			// environment throws 11118; an empty list passes.
			if (slice == null) {
				slice = environmentSize;
			} else if (slice != environmentSize ) {
				throw new InfraException (11118, "all environments must have same slice size");
			}
		}
	}
}
