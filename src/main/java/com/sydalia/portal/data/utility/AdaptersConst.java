/*
 * String keys for navigating the adapters XML: element names of adapter types, child tags such as
 * data-sources, data-source and param, and the name attribute that identifies a data source.
 */
package com.sydalia.portal.data.utility;

public class AdaptersConst {

	public final static String XMLROOT			= "adapters";
	
	//Adapter types
	public final static String DBADAPTER		= "DBAdapter";
        public final static String I3V8 = "i3v8";
        public final static String I3V85 = "i3v85";
        public final static String I3V9 = "i3v9";
        
        /**
         * Matched against a data-source element's name attribute when the servlet fetches the i3v9
         * data-source parameters.
         */
        public final static String I3V9_DATA_SOURCE_NAME = "Precise v9";
	
	//Xml tags
	public final static String DESCRIPTION		= "description";	
	public final static String ADAPTERPARAMETERS= "adapter-parameters";
	public final static String DATASOURCES		= "data-sources";
	public final static String DATASOURCE		= "data-source";
	public final static String PARAM			= "param";			
	
	//Attributes
	public final static String NAME				= "name";
	public final static String PATH				= "path";
}
