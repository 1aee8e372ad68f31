/*
 * Checks whether one combination of product, installation and feature is licensed.
 * validateByRequest reads the three codes from child elements of a request, asks LCClient once and
 * keeps the boolean answer. listValidationResult later reports an invalid result by throwing. Both
 * error paths build a readable license label from message constants instead of showing the raw
 * codes.
 */
package com.sydalia.infra.license.core.actions;

import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.license.LCClient;
import com.sydalia.shared.util.ui.UiMessage;
import com.sydalia.shared.util.ui.UiMessageConstants;

import java.io.PrintStream;

import org.jdom.Element;

public class ProductLicenseValidator
{
    private String m_productCode;
    private String m_installationCode;
    private String m_featureCode;
    private boolean m_isValid;

    /**
     * These are the names of the request's child elements that hold the three codes.
     */
    private final String FEATURE_TYPE = "feature-type";
    private final String PRODUCT_TYPE = "product-type";
    private final String INSTALLATION_TYPE = "installation-type";

    private static int RES_11269 = 11269; // no request found
    private static int RES_11270 = 11270; // incorrect or empty field
    private static int RES_11271 = 11271; // failed validating product license
    private static int RES_11272 = 11272; // INVALID product license

    public ProductLicenseValidator(Element request) throws PssInternalException
    {
        setData(request);
    }

    /**
     * Fields are read in the order product, installation, feature, so when several are missing
     * only the first one is named in the error.
     */
    private void setData(Element request) throws PssInternalException
    {
        if (request == null)
        {
            UiMessage message = new UiMessage(RES_11269);
            throw new InfraException(message);
        }

        m_productCode = getChildText(request, PRODUCT_TYPE);
        m_installationCode = getChildText(request, INSTALLATION_TYPE);
        m_featureCode = getChildText(request, FEATURE_TYPE);
    }

    private String getChildText(Element request, String childName) throws PssInternalException
    {
        String childText = request.getChildText(childName);
        // Absent and empty children are rejected alike, and the element name is passed as the
        // field parameter of the message.
        if ((childText == null) || (childText.equals("")))
        {
            UiMessage message = new UiMessage(RES_11270);
            message.setParameter("field", childName);
            throw new InfraException(message);
        }
        return childText;
    }

    public static ProductLicenseValidator validateByRequest(Element request) throws PssInternalException
    {
        ProductLicenseValidator productLicenseValidator = new ProductLicenseValidator(request);
        productLicenseValidator.validate();
        return productLicenseValidator;
    }

    /**
     * Only an InfraException from the client is wrapped with RES_11271 and the license label;
     * other exceptions propagate unchanged.
     */
    private void validate() throws PssInternalException
    {
        try
        {
            m_isValid = new LCClient(m_productCode, m_installationCode, m_featureCode).isValid();
        }
        catch (InfraException e)
        {
            String productLicense = getProductLicense();
            InfraException licensesException = new InfraException(e, "failed validating product license '" + productLicense + "'");
            licensesException.setErrorNumber(RES_11271);
            licensesException.setParameter("license", productLicense);
            throw licensesException;
        }
    }

    public void listValidationResult(PrintStream out) throws PssInternalException
    {
        // A valid license passes silently, while an invalid one becomes an InfraException carrying
        // the readable label, so callers learn the result from whether this throws.
        if (! m_isValid)
        {
            String productLicense = getProductLicense();
            UiMessage message = new UiMessage(RES_11272);
            message.setParameter("license", productLicense);
            throw new InfraException(message);
        }
    }

    /**
     * The label is three message constants joined by spaces, and the feature code gets a prefix
     * first. For example, feature code 7 is looked up as IN_LICENSE_FEATURE_CODE_7, while the
     * product and installation codes are looked up as given.
     */
    private String getProductLicense() throws PssInternalException
    {
        UiMessageConstants constants = new UiMessageConstants();
        String productLicense = constants.getConstant(m_productCode) + " " +
                                constants.getConstant(m_installationCode) + " " +
                                constants.getConstant("IN_LICENSE_FEATURE_CODE_" + m_featureCode);
        return productLicense;
    }
}
