/*
 * Holds a session protocol's class name and whether it is secured. The host transport report
 * prints the configured lists of these for each OS type through toString.
 */
package com.sydalia.autodiscovery.shared.session;

public class Protocol {
	String m_protocolClassName;
	boolean m_secured;

  	public Protocol(String protocolClassName, boolean secured){
  		m_protocolClassName = protocolClassName;
  		m_secured = secured;
  	}
  	
	public String getProtocolClassName() {
		return m_protocolClassName;
	}
	public void setProtocolClassName(String protocolClassName) {
		this.m_protocolClassName = protocolClassName;
	}
	
	public boolean isSecured() {
		return m_secured;
	}
	public void setSecured(boolean secured) {
		this.m_secured = secured;
	}
	public String toString(){
		return "class name: " + m_protocolClassName + " isSecured:" + m_secured;
	}
	
}
