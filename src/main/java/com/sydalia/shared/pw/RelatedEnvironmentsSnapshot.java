/*
 * Loads all environment relations once through the predefined "select_related_envs" query and
 * answers transitive lookups from memory. The constructor fills a map from each environment to its
 * directly related environments, plus a map of environment names. getRelatedEnvs walks the
 * relations depth-first from one environment and returns every reachable id, including the
 * starting one, with its name. The data is a snapshot: later changes need a new instance.
 */
package com.sydalia.shared.pw;

import com.sydalia.shared.retriever.QueriesBuilder;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.xml.XmlAnswer;
import com.sydalia.shared.util.xml.XmlUtility;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jdom.Document;
import org.jdom.Element;

public class RelatedEnvironmentsSnapshot {

	/**
	 * An id that only ever appears as a related environment has no entry, so the walk stops there.
	 */
	private final HashMap<String, HashSet<String>> m_envDependencies = new HashMap<String, HashSet<String>>(); // envId -> set[Sub-envs] 
	/**
	 * Only ids found in the ENV_ID column get a name; ids reached only as related ones map to null
	 * in results.
	 */
	private final HashMap<String, String> m_envNames = new HashMap<String, String>(); // envId -> env name
	public static final String RELATED_ENVS = "select_related_envs";
	public static final String COL_ENV_ID = "ENV_ID";
	public static final String COL_REL_ENV_ID = "REL_ENV_ID";
	public static final String COL_ENV_NAME = "ENV_NAME";
	
	public RelatedEnvironmentsSnapshot() throws PssInternalException {
		QueriesBuilder qb = new QueriesBuilder("hsql", true);
    	qb.addPreDefinedRequest(RELATED_ENVS, RELATED_ENVS, "ps_pw_predefined_queries.xml", null, null, null);
    	Document queryAnswer = qb.sendRequestToFocal();
    	Element rootElement = queryAnswer.getRootElement();
		// Fails on any error reported in the answer before any row is read.
		XmlAnswer.checkNoErrorAllRowsets(rootElement);
		Element rowsetElement = rootElement.getChild("rowset");
		for (Element rowElement : XmlUtility.getChildren(rowsetElement, "row")) {
			String envId = rowElement.getChildText(COL_ENV_ID);
			String relatedEnvId = rowElement.getChildText(COL_REL_ENV_ID);
			String envName = rowElement.getChildText(COL_ENV_NAME);
			// Each relation repeats its environment's row, so the name is written again for every
			// relation row.
			m_envNames.put(envId, envName);
			HashSet<String> relatedEnvsSet = m_envDependencies.get(envId);
			if (relatedEnvsSet == null) {
				relatedEnvsSet = new HashSet<String>();
				m_envDependencies.put(envId, relatedEnvsSet);
			}
			relatedEnvsSet.add(relatedEnvId);
		}
	}
	
	/**
	 * Example: with A→{B} and B→{A,C}, asking for A visits A, B and C and returns all three; an
	 * unknown id returns just that id mapped to null.
	 */
	public Map<String, String> getRelatedEnvs(String envId) {
		Set<String> envsSet = new HashSet<String>();
		
		addRelatedEnvs(envId, envsSet);
		
		Map<String, String> envsMap = new HashMap<String, String>();
		for (String loopEnvId : envsSet) {
			envsMap.put(loopEnvId, m_envNames.get(loopEnvId));
		}
		return envsMap;
	}
	
	private void addRelatedEnvs(String envId, Set<String> envsSet) {
		envsSet.add(envId);
		HashSet<String> relatedEnvsSet = m_envDependencies.get(envId);
		if (relatedEnvsSet == null) {
			return;
		}
		for (String relatedEnvId : relatedEnvsSet) {
			// The visited set also guards against cycles; without this check A→B→A would recurse
			// without end.
			if (!envsSet.contains(relatedEnvId)) {
				addRelatedEnvs(relatedEnvId, envsSet);
			}
		}
	}
	
	public static void main (String[] args) throws Exception {
	    // Takes exactly one environment id and prints its related environments; any other argument
	    // count prints the usage text.
	    if (args.length == 1) {
	    	RelatedEnvironmentsSnapshot res = new RelatedEnvironmentsSnapshot();
	    	System.out.println(res.getRelatedEnvs(args[0]));
	    } else {
	    	System.out.println("Usage: java com.sydalia.shared.pw.RelatedEnvironmentsSnapshot <env id>\n" +
	    			"Current working directory must point to i3 root folder.");
	    }
	}
}
