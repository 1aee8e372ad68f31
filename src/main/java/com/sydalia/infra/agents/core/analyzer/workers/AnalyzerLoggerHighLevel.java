/*
 * Reports loggers of the agent's product that are set to a fine level, and does so only on FOCAL
 * installations. analyzeOnMain lists the fixed logger settings folder and keeps XML files whose
 * level is below CONFIG and whose file name maps to the agent's product code. The kept names go
 * into a set. reportError then adds a single message listing them, or no message if the set is
 * empty.
 */
package com.sydalia.infra.agents.core.analyzer.workers;

import com.javelin.util.logging.Level;
import com.sydalia.alerts.setup.components.RegisteredProductAlertsFocal;
import com.sydalia.db2.setup.components.RegisteredProductDb2;
import com.sydalia.foresight.setup.components.RegisteredProductForesight;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.core.types.InstallationCodeFocal;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.insight.setup.components.RegisteredProductInsight;
import com.sydalia.oracle.setup.components.RegisteredProductOracle;
import com.sydalia.pw.setup.components.RegisteredProductPw;
import com.sydalia.sap.setup.components.RegisteredProductSap;
import com.sydalia.shared.util.collection.EnhancedSet;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.EnhancedFile;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.ui.UiMessage;
import com.sydalia.shared.util.xml.XmlBuilder;
import com.sydalia.shared.util.xml.XmlUtility;
import com.sydalia.web.setup.components.RegisteredProductWeb;

import java.io.File;
import java.util.HashSet;

import org.jdom.Element;

public class AnalyzerLoggerHighLevel extends AbstractLocalIvpAnalyzer
{
    private HashSet<String> m_loggersNames;
    
    public AnalyzerLoggerHighLevel() 
    {
    }

    @Override
    protected void analyzeOnMain() throws PssInternalException 
    {
        // Any other installation code ends the check here with no message.
        if (!getAgent().getInstallationCode().equals(InstallationCodeFocal.FOCAL))
        {
            return;
        }
        File folder = new File("./products/i3fp/registry/products/infrastructure/logger/settings/loggers/");
        // The set is rebuilt on each call, so names from earlier runs are not reported again;
        // duplicates collapse and the listing order is not fixed.
        m_loggersNames = new HashSet<String>();
        EnhancedFile enhancedFolder = new EnhancedFile(folder);
        for (File loggerFile : enhancedFolder.listFilesJreBugBypass())
        {
            if (!new EnhancedFile(loggerFile).isXml())
            {
                continue;
            }
            Element logger = new XmlBuilder(loggerFile).getRoot();
            // The level is tested before relevance, so every XML file in the folder is parsed,
            // whichever product it belongs to.
            if (!isLoggerOn(logger))
            {
                continue;
            }
            if (!isRelevant(loggerFile.getName()))
            {
                continue;
            }
            m_loggersNames.add(loggerFile.getName());
        }
        reportError();
    }

    private boolean isRelevant(String name) throws PssInternalException
    {
        ProductCode productCode = getProductCode(name);
        if (productCode.equals(getAgent().getProductCode()))
        {
            return true;
        }
        return false;
    }
    
    /**
     * Maps a lower-cased file name by the first test that matches, so order matters: a name
     * containing both "insight" and "oracle" maps to Insight. "web" and "com.sydalia.fs" are
     * matched only as prefixes, and the other tests match anywhere in the name. A name that
     * matches none falls back to the infrastructure product.
     */
    private ProductCode getProductCode(String loggerFileName) throws PssInternalException
    {
        loggerFileName = EnhancedString.lower(loggerFileName);
        if (loggerFileName.contains("insight"))
        {
            return RegisteredProductInsight.PRODUCT_CODE;
        }
        if (loggerFileName.contains("alerts"))
        {
            return RegisteredProductAlertsFocal.PRODUCT_CODE;
        }
        if (loggerFileName.contains("db2"))
        {
            return RegisteredProductDb2.PRODUCT_CODE;
        }
        if (loggerFileName.contains("oracle"))
        {
            return RegisteredProductOracle.PRODUCT_CODE;
        }
        if (loggerFileName.contains("com.sydalia.pw"))
        {
            return RegisteredProductPw.PRODUCT_CODE;
        }
        if (loggerFileName.contains("i4sap"))
        {
            return RegisteredProductSap.PRODUCT_CODE;
        }
        if (loggerFileName.startsWith("web"))
        {
            return RegisteredProductWeb.PRODUCT_CODE;
        }
        if (loggerFileName.startsWith("com.sydalia.fs"))
        {
            return RegisteredProductForesight.PRODUCT_CODE;
        }
        return RegisteredProductInfrastructure.PRODUCT_CODE;
    }

    private void reportError() throws PssInternalException
    {
        if (m_loggersNames.size() == 0)
        {
            return;
        }
        UiMessage message = new UiMessage(11586);
        message.setParameter("loggers", new EnhancedSet(m_loggersNames).toNiceString(", "));
        addMessage(message);
    }
    
    /**
     * True when the "level" child parses to a level whose int value is below CONFIG's; CONFIG
     * itself and anything above it count as off.
     */
    public static boolean isLoggerOn(Element logger) throws PssInternalException
    {
        Level myLevel = com.sydalia.shared.util.logger.Level.parse(XmlUtility.getChildTextMandatory(logger, "level"));
        if (myLevel.intValue() < com.sydalia.shared.util.logger.Level.CONFIG.intValue())
        {
            return true;
        }
        return false;
    }
}
