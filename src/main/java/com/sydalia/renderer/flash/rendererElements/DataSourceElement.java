/*
 * Wraps an I3DataSource, with the selection flag and web-service name, for output as a datasource
 * element. getXmlElement sets four attributes: the source name, selected, _wsName and _wsAddress,
 * the last taken from the source's path. The remaining getters each wrap one more property of the
 * source in its own attribute.
 */
package com.sydalia.renderer.flash.rendererElements;

import com.sydalia.portal.shared.communication.I3DataSource;

import org.jdom.Attribute;
import org.jdom.Element;

public class DataSourceElement {
	//members
	private I3DataSource I3DataSourceObject;
	private String selected;
	private String webService;
	
	public DataSourceElement(I3DataSource I3DataSourceObject, String selected, String webService) {
		this.I3DataSourceObject=I3DataSourceObject;
		this.webService=webService;
		this.selected=selected;
	}
	
	/**
	 * Each call reads the I3DataSource again, so changes to that object appear in the next element
	 * built.
	 */
	public Element getXmlElement() {
		Element datasource=new Element("datasource");
		datasource.setAttribute(getDataSourceName());
		datasource.setAttribute(getSelected());
		datasource.setAttribute(getWebServiceName());
		datasource.setAttribute(getWebServiceUrl());
		return datasource;
	}
	
	
	/**
	 * @return the web service address attribute
	 */
	public Attribute getWebServiceUrl() {
		// The address comes from the data source's getPath, not from the webService string.
		return new Attribute("_wsAddress",I3DataSourceObject.getPath());
	}

	/**
	 * @return the webService
	 */
	public Attribute getWebServiceName() {
		return new Attribute("_wsName",webService);
	}


	/**
	 * @return the data source name
	 */
	public Attribute getDataSourceName() {
		return new Attribute("dataSource",I3DataSourceObject.getName());
	}


	/**
	 * @return the selected
	 */
	public Attribute getSelected() {
		return new Attribute("selected",selected);
	}


	/**
	 * @return the i3 server
	 */
	public Attribute getI3Server() {
		return new Attribute("i3Server",I3DataSourceObject.getI3server());
	}

	/**
	 * @return the i3 port
	 */
	public Attribute getI3Port() {
		return new Attribute("i3Port",I3DataSourceObject.getI3port());
	}


	/**
	 * @return the i3 user
	 */
	public Attribute getI3User() {
		return new Attribute("i3User",I3DataSourceObject.getI3user());
	}


	/**
	 * @return the i3 password
	 */
	public Attribute getI3Password() {
		return new Attribute("i3Password",I3DataSourceObject.getI3password());
	}

	
	
	
}
