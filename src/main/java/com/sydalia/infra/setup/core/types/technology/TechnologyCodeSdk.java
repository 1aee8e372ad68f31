/*
 * Represents the technology code of SDK products, upper-casing the code and reading its agent type
 * and network flag from the registry tree at registry/external/<code>/etd/application/integration.
 * The registry is read in the constructor unless delayLoad is set; the agent type, network and arm
 * getters each call loadIfNeeded first, so a delayed instance loads on first use. The codes IN and
 * ADDSDK, and a code that a new TechnologyCodeSmartLink equals, skip the registry and keep a null
 * agent type and a false network flag. The focal product and the database support answers are
 * fixed values.
 */
package com.sydalia.infra.setup.core.types.technology;

import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.setup.components.types.TechnologyCodeSmartLink;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.insight.setup.components.RegisteredProductInsight;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.shared.util.string.EnhancedString;

import org.jdom.Element;

/**
 * Technology code of SDK products.
 */
public class TechnologyCodeSdk extends TechnologyCode {
    public static final String REGISTRY_EXTERNAL_PATH    = "registry/external/";
    public static final String TECHOLOGY_SDK_BASE        = "SD";
    public static final String TYPE_ARM                  = "arm";
    public static final String TYPE_FILE                 = "file";

    private static final String ETD_INTEGRATION_PATH = "/etd/application/integration";

    /**
     * Agent type from the agent-type attribute of the integration element; isArmTechnology
     * compares it with TYPE_ARM.
     */
    private String m_agentType;
    private boolean m_isNetworkDefined;
    /**
     * Set only after both attributes were read, so skipped codes leave it false and loadIfNeeded
     * runs init again on every getter call, which then only repeats the code comparisons.
     */
    private boolean m_was_loaded = false;

    public TechnologyCodeSdk(String code) throws PssInternalException {
        this(code, false);
    }

    /**
     * The code is upper-cased before it reaches the superclass, so "in" becomes "IN" and is
     * treated as a skipped code.
     */
    public TechnologyCodeSdk(String code, boolean delayLoad) throws PssInternalException {
        super(EnhancedString.upper(code));
        if (!delayLoad)
            init();
    }

    private void init() throws PssInternalException {
        if ((getCode().equals("IN")) ||
            (getCode().equals("ADDSDK"))) {
            // do nothing, no predefined values
        }
        else {
            // The outcome depends on TechnologyCodeSmartLink's equals applied to the code string.
            if ((new TechnologyCodeSmartLink()).equals(getCode())) {
                // do nothing
            }
            else {
                String techConfigPath = "registry/external/" + getCode() + ETD_INTEGRATION_PATH;
                Element integration = QuickRegistry.getTree(techConfigPath);
                m_agentType = integration.getAttributeValue("agent-type");
                // The network attribute must be present; only the exact text "yes" gives true, so
                // "YES" or "true" give false.
                m_isNetworkDefined = integration.getAttributeValue("network").equals("yes");
                // Marked as loaded only after both reads succeed, so an exception leaves the flag
                // false and the next getter call retries the read.
                m_was_loaded = true;
            }
        }
    }

    public String getSdkTechnololgyType() throws PssInternalException {
        loadIfNeeded();
        return m_agentType;
    }

    private void loadIfNeeded() throws PssInternalException {
        if (m_was_loaded)
            return;

        init();
    }

    public boolean isNetworkDefined() throws PssInternalException {
        loadIfNeeded();
        return m_isNetworkDefined;
    }

    /**
     * For codes that skip loading the agent type stays null, so this call returns
     * false.
     */
    public boolean isArmTechnology() throws PssInternalException {
        loadIfNeeded();
        return TechnologyCodeSdk.TYPE_ARM.equals(m_agentType);
    }

    @Override
    public ProductCode getFocalProductCode(DbProxy dbProxy) throws PssInternalException {
        // Every SDK code reports the same focal product, whatever proxy is passed.
        return RegisteredProductInsight.PRODUCT_CODE;
    }

    /**
     * @see com.sydalia.infra.setup.core.types.technology.TechnologyCode#isSupportForPwOracle()
     */
    @Override
    public boolean isSupportForPwOracle() throws PssInternalException {
        return true;
    }

    /**
     * @see com.sydalia.infra.setup.core.types.technology.TechnologyCode#isSupportForPwSqlServer()
     */
    @Override
    public boolean isSupportForPwSqlServer() throws PssInternalException {
        return true;
    }

    /**
     * @see com.sydalia.infra.setup.core.types.technology.TechnologyCode#isShowHistoricalDataSupported()
     */
    @Override
    public boolean isShowHistoricalDataSupported() throws PssInternalException {
        return false;
    }
}
