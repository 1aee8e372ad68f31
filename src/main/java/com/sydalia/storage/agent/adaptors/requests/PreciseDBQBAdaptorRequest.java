/*
 * Database adaptor request for a named query that adds to the pool and redundancy settings the
 * query name, the file, section and version names that locate it, string parameters, bind
 * variables and a metadata builder. All values are stored by reference as passed, so later changes
 * a caller makes to the map or list are seen through the getters.
 */
package com.sydalia.storage.agent.adaptors.requests;

import com.sydalia.shared.retriever.BindVariable;
import com.sydalia.shared.retriever.MetaDataBuilder;
import com.sydalia.storage.agent.logger.AspectLogger;

import java.util.List;
import java.util.Map;

public class PreciseDBQBAdaptorRequest extends PreciseDBAdaptorRequest{

	/**
	 * Query and location names are kept exactly as passed; nothing here checks them for null.
	 */
	private String queryName, sectionName, versionName, fileName;
	private MetaDataBuilder metaData;
	private Map<String,String> parameters;
	private List<BindVariable> variables;
	
	
	/**
	 * Same as the full constructor with redundancy set to true.
	 */
	public PreciseDBQBAdaptorRequest(String poolName,String ID, String queryName, String fileName, 
			Map<String,String> parameters, List<BindVariable> variables, MetaDataBuilder metaData, 
			String sectionName, String versionName, String responseClass, AspectLogger.LoggerType loggerType, String loggerIdentifier){
		this(poolName, ID, queryName, fileName, parameters, variables, metaData, sectionName, versionName, responseClass, loggerType, loggerIdentifier, true);
	}
	public PreciseDBQBAdaptorRequest(String poolName,String ID, String queryName, String fileName, 
			Map<String,String> parameters, List<BindVariable> variables, MetaDataBuilder metaData, 
			String sectionName, String versionName, String responseClass, AspectLogger.LoggerType loggerType, String loggerIdentifier, boolean isRedundency){
		// Pool name, id, response class, logger settings and the redundancy flag go to
		// PreciseDBAdaptorRequest; everything else is kept in this class.
		super(poolName, ID, responseClass, loggerType, loggerIdentifier, isRedundency);
		this.queryName=queryName;
		this.fileName=fileName;
		this.parameters=parameters;
		this.variables=variables;
		this.metaData=metaData;
		this.sectionName=sectionName;
		this.versionName=versionName;
	}

	public String getQueryName() {
		return queryName;
	}

	public void setQueryName(String queryName) {
		this.queryName = queryName;
	}

	public String getSectionName() {
		return sectionName;
	}

	public void setSectionName(String sectionName) {
		this.sectionName = sectionName;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public MetaDataBuilder getMetaData() {
		return metaData;
	}

	public void setMetaData(MetaDataBuilder metaData) {
		this.metaData = metaData;
	}

	public Map<String, String> getParameters() {
		return parameters;
	}

	public void setParameters(Map<String, String> parameters) {
		this.parameters = parameters;
	}

	public List<BindVariable> getVariables() {
		return variables;
	}

	public void setVariables(List<BindVariable> variables) {
		this.variables = variables;
	}
	/**
	 * Builds a bracketed string starting with the parent's pool name and response class, then the
	 * id, then the file, query, section and version names; parameters, variables and metadata are
	 * left out.
	 */
	public String toString(){
		StringBuffer buffer = new StringBuffer();
		buffer.append("[");
		buffer.append(super.toString());
		// id is an inherited field, read directly rather than through a getter.
		buffer.append(" id = ").append(this.id);
		buffer.append("PreciseDBAdaptorRequest[");
		buffer.append("fileName = ").append(this.fileName);
		buffer.append(" queryName = ").append(this.queryName);
		buffer.append(" sectionName = ").append(this.sectionName);
		buffer.append(" versionName = ").append(this.versionName);
		buffer.append("]");
		return buffer.toString();
	}
}
