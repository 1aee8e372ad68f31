/*
 * Turns an EnvContainer and a selection flag into an env element with the environment id, name,
 * proxy id and selected attributes, in that order.
 */
package com.sydalia.renderer.flash.rendererElements;

import com.sydalia.portal.shared.communication.EnvContainer;

import org.jdom.Attribute;
import org.jdom.Element;

public class EnvElement {
	private EnvContainer envContainer;
	private String selected;
	
	public EnvElement(EnvContainer envContainer,String selected){
		this.envContainer = envContainer;
		this.selected = selected;
	}
	
	/**
	 * The container is read on every call, so the element reflects its state at that moment.
	 */
	public Element getXmlElement() {
		Element datasource=new Element("env");
		datasource.setAttribute(getEnvId());
		datasource.setAttribute(getEnvName());
		datasource.setAttribute(getProxyId());
		datasource.setAttribute(getSelected());
		return datasource;
	}
	
	public Attribute getEnvId() {
		return new Attribute("envId",envContainer.getEnvId());
	}
	
	public Attribute getEnvName() {
		return new Attribute("envName",envContainer.getEnvName());
	}
	
	public Attribute getProxyId() {
		return new Attribute("proxyId",envContainer.getProxyId());
	}
	
	public Attribute getSelected() {
		return new Attribute("selected",selected);
	}
}
