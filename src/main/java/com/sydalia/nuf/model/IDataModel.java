/*
 * Contract for model objects that accept metadata and a string naming fields absent from a
 * response.
 */
package com.sydalia.nuf.model;

public interface IDataModel {
	public void setModelMetaData (ModelMetaData mMetaData);
	public void setMissingFieldInResponse (String missingFields); 
	
}
