/*
 * Base for filters keyed by a product code and an optional installation code. The codes come from
 * the product-code and installation-code attributes, or from the constructor. init resolves both
 * strings through the registered products. toXml writes them back under the subclass's tag.
 * toString(suffix) builds the shared description, to which each subclass appends its own wording.
 */
package com.sydalia.infra.update.core.filter;

import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.core.product.RegisteredProducts;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.infra.update.core.UpdateId;
import com.sydalia.shared.util.exception.PssInternalException;

import org.jdom.Element;

public abstract class UpdateFilterProductAndInstallation extends UpdateFilter {
	public static final String INSTALLATION_CODE = "installation-code";
	public static final String PRODUCT_CODE = "product-code";
    
	private ProductCode m_productCode;
	/**
	 * Null means no installation restriction; subclasses then select every installation of the
	 * product.
	 */
	private InstallationCode m_installationCode;

	public UpdateFilterProductAndInstallation(ProductCode productCode, InstallationCode installationCode) {
		m_productCode = productCode;
		m_installationCode = installationCode;
	}

	public UpdateFilterProductAndInstallation() {}

	@Override
	public void init(UpdateId updateId, Element filterElement) throws PssInternalException {
		super.init(updateId, filterElement);
		
		RegisteredProducts products = RegisteredProducts.getInstance();
		// product-code is mandatory, so a missing attribute throws before either field is set.
		String productCodeString = getFilterElementData(filterElement, PRODUCT_CODE, true);
		
		m_productCode = products.produceProduct(productCodeString);
		
		String installationCodeString = getFilterElementData(filterElement, INSTALLATION_CODE, false);
		// Without installation-code the field keeps its current value, which is null for an
		// instance made by the no-argument constructor.
		if( installationCodeString == null ) {
			return;
		}
		m_installationCode = RegisteredProducts.getInstance().produceInstallationDynamic(installationCodeString);
	}

	public Element toXml(String type) throws PssInternalException {
		Element result = new Element(type);
		
		result.setAttribute(PRODUCT_CODE, m_productCode.getCode());
		if( m_installationCode != null ) {
			result.setAttribute(INSTALLATION_CODE, m_installationCode.getCode());
		}
		
		return result;
	}

	public ProductCode getProductCode() {
		return m_productCode;
	}

	public InstallationCode getInstallationCode() {
		return m_installationCode;
	}
	
	public String toString(String suffix) {
		// The infrastructure product with no installation code prints as "All servers" and ignores
		// the suffix. Any other combination prints as "product P", then " installation I" when an
		// installation code is set, then the suffix.
		if( m_productCode.equals(RegisteredProductInfrastructure.PRODUCT_CODE) && m_installationCode == null ) {
			// All servers
			return "All servers";
		}

		String result = "product " + m_productCode;
		if( m_installationCode != null ) {
			result += " installation " + m_installationCode; 
		}
		
		return result + suffix;
	}
}
