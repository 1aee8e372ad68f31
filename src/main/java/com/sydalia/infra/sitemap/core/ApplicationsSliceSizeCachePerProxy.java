package com.sydalia.infra.sitemap.core;

import com.sydalia.infra.db.DbEnvironment;
import com.sydalia.infra.db.DbEnvironments;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.shared.pw.SliceSizeDataManager;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.Requestor;
import com.sydalia.shared.util.xml.XmlUtility;

import java.util.HashMap;

import org.jdom.Element;

/**
 * Class represent all sizes of one proxy. 
 * This Class should <b>NOT</b> be accessed directly!
 * Use {@link com.sydalia.infra.sitemap.core.ApplicationsSliceSizeCache} instead.
 */
public class ApplicationsSliceSizeCachePerProxy {	
	private HashMap <Integer,Integer> m_environmentsSliceSize;
	private int m_proxyId;
			
	/**
	 * Constructor used to request all slices sizes of given proxy. 
	 * If can't get slice size, an internal error is thrown
	 * @param proxyId
	 * @throws PssInternalException
	 */
	public ApplicationsSliceSizeCachePerProxy (int proxyId) throws PssInternalException{		
		m_proxyId = proxyId;
		m_environmentsSliceSize = new HashMap<Integer,Integer>();
		sendRequest();
	}
	
	public String toString () {
		return m_environmentsSliceSize.toString();
	}
	
	/**
	 * call server.
	 * @throws PssInternalException
	 */
	private void sendRequest() throws PssInternalException{
		Requestor requestor = new Requestor("in-nrt-simple", "/proxy/"+m_proxyId);
		requestor.addRequest("get-environments-slices");
		// The timeout is 30000 ms, i.e. 30 seconds.
		requestor.setTimeout(30000);
		requestor.sendRequests();
		Element response = requestor.getFirstResponse();
		getEnvironments(response);
	}

	/**
	 * extract environments from response.
	 */
	private void getEnvironments (Element response) throws PssInternalException{
		Element environments = response.getChild("environments-slices");
		// Proxy environment ids differ from main-server ids, so the proxy's environments are
		// loaded to translate them.
		DbProxy dbProxy = DbProxy.loadById(m_proxyId, true);
		DbEnvironments dbEnvironments = DbEnvironments.loadByProxy(dbProxy);
		for (Element environment : XmlUtility.getChildren(environments)) {
			int environmentIdOnProxy = XmlUtility.getAttributeMandatoryAsInt(environment, "environment-id");
			int environmentSlice = XmlUtility.getAttributeMandatoryAsInt(environment, "slice-size");			
			addApplication(dbEnvironments, environmentIdOnProxy, environmentSlice);
		}
	}

	/**
	 * Add applications.
	 * @param dbEnvironments
	 * @param environmentIdOnProxy
	 * @param environmentSlice
	 * @throws PssInternalException
	 */
	private void addApplication (DbEnvironments dbEnvironments, int environmentIdOnProxy, int environmentSlice) throws PssInternalException {
		int environmentIdOnMain;
		// The default entry has no matching environment and is stored under its id unchanged, so
		// lookups by DEFAULT_ENVID find it.
		if (environmentIdOnProxy == SliceSizeDataManager.DEFAULT_ENVID) {
			environmentIdOnMain = environmentIdOnProxy;
		} else {
			// An id the main server cannot translate is expected to fail here and abort building
			// the whole proxy cache.
			DbEnvironment dbEnvironment = dbEnvironments.getByTrandlatedId(environmentIdOnProxy);
			environmentIdOnMain = dbEnvironment.getId();
		}
		
		m_environmentsSliceSize.put(environmentIdOnMain, environmentSlice);
	}
	
	/**
	 * get environment slice size
	 * @param environmentIdOnMain - environment id of  <b>Main</b> server
	 * @return
	 */
	public Integer getEnvironmentSliceSize (int environmentIdOnMain) {
		// Returns null for unknown environments; the caller supplies the default fallback.
		return m_environmentsSliceSize.get(environmentIdOnMain); 
	}
	

}
