package com.sydalia.oracle.collector.syncer;

/**
 *  The Class FilesXmlSyncher.
 */
public class FilesXmlSyncher {
	
	/**
		Condensed list of the Xml declarations of all affected files (*.c / *.h)
	*/
	private String xmlFiles;
	
	/**
	*	Basic constructor, the xmlFilenames argument should consist of the Xml file network declarations
	*/
	public FilesXmlSyncher(String xmlFilenames) {
		// The string is stored as given, with no parsing or validation.
		this.xmlFiles = xmlFilenames;
	}

	/**
	*	This method returns the condensed list of the Xml declarations of all affected files (*.c / *.h) 
	*/
	public String getXmlFiles() {
		return this.xmlFiles;
	}
	
	/**
	*	This method will create the c files
	*/
	public void createC() {
	}
	
	/**
	*	This method will create the h files
	*/
	public void createH() {
	}
}
