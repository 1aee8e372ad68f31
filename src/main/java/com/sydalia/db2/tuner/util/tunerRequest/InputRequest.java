/*
 * Defines the contract for tuner requests built from JDOM XML: readRequest takes its input from an
 * element, and doLogic writes its results into a result element of a document, with both also
 * given an output stream. The constants give two state strings and the XML element names used by
 * requests.
 */
package com.sydalia.db2.tuner.util.tunerRequest;

import java.io.OutputStream;

import org.jdom.Document;
import org.jdom.Element;

public interface InputRequest {
	
	/**
	 * Two state strings for requests; the getState() contract does not restrict its return value
	 * to these.
	 */
	public static final String OK_AND_CONTINUE  = "ok_and_continue" ; 
	public static final String OK_AND_STOP = "ok_and_stop" ; 
	
	 /**
	  * Element names looked up in the request XML, covering connection, time frame, objects,
	  * simulation and index settings.
	  */
	 public static final String ELEMENT_CLUSTER_ID = "cluster-id";
	 public static final String ELEMENT_SERVER_PARAMS = "statement-server-parms";
	 public static final String PW_CONNECTION = "pw";
	 public static final String TIME_FRAME_PARAM = "time-frame";
	 public static final String OBJECTS_PARAMS = "objects";
	 public static final String MVIEW_OBJECTS_PARAMS = "mview-objects";
	 public static final String SIMULATION_PARAMS = "simulation";
	 public static final String INDEX_COLUMNS_PARAMS = "index-columns";
	 public static final String INCLUDE_COLUMNS_PARAMS = "include-columns";
	 public static final String COLUMN_PARAMS = "column";
	 public static final String INDEX_OBJECTS_PARAMS = "index-objects";
	 public static final String INDEX_SCHEMA_NAME_PARAM = "table-owner";
	 public static final String INDEX_TABLE_NAME_PARAM = "table-name";
	 
	 String getState();	
	 String getType();
	
	/**
	 * Reads the request from the given element.
	 * @param element
	 * @param out
	 * @throws Exception
	 */
	void readRequest(Element element, OutputStream out) throws Exception;
	/**
	 * Executes the request logic.
	 * @param doc
	 * @param result
	 * @param out
	 * @throws Exception
	 */
	void doLogic(Document doc, Element result, OutputStream out) throws Exception;
}
