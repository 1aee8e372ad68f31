/*
 * Holds the product and installation codes read from the product-code and installation-code
 * children of a configuration element; handleInstallations uses them to add one installation each.
 */
package com.sydalia.infra.generator;

import org.jdom.Element;

public class Installation {
	
	private String m_productCode;
	private String m_installationCode;
	
	public Installation(Element conf){
		m_productCode = conf.getChildText("product-code");
		m_installationCode = conf.getChildText("installation-code");
		
	}

	public String getProductCode() {
		return m_productCode;
	}

	public String getInstallationCode() {
		return m_installationCode;
	}
}
