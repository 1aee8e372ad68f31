/*
 * Builds a one-line text summary of one web instance's parameter-collection settings: the word
 * "Collect", the rule type text, then any exception keys joined by commas. The constructor only
 * hands the request element and logger to the base class.
 */
package com.sydalia.ifweb.focalpoint.webdialogs.ConfigDialogs.parametersSettings;

import com.sydalia.ifweb.Shared.ConfigurationManager.WebInstanceInfo;
import com.sydalia.ifweb.Shared.ConfigurationManager.parametersCollectionConfig.ParametersSettings;
import com.sydalia.ifweb.focalpoint.webdialogs.ConfigDialogs.AbstractConfigEntityListBuilder;
import com.sydalia.shared.util.logger.Logger;

import java.util.List;

import org.jdom.Element;

public class ParametersConfigEntityListBuilder extends AbstractConfigEntityListBuilder {

    public ParametersConfigEntityListBuilder(Element arg_el_theRequest, Logger arg_logger) throws Exception {
        super(arg_el_theRequest, arg_logger);
    }

    /**
     * Example: rule type "None" with keys [a, b] gives "Collect None. Exceptions: a,b".
     */
    @Override
    public String getEntitiesDetails(WebInstanceInfo instInfo) {

        String detailsTxt;
        ParametersSettings parmSettings = instInfo.getCollectorSettings().getParamsSettings();
        String generalRuleType = parmSettings.getParmRuleTypeStr();
        List<String> exceptionsList = parmSettings.getParamPartExceptionKeys();
        detailsTxt = "Collect " + generalRuleType;
        // A null key list leaves only "Collect X"; an empty list still appends ". Exceptions: "
        // with nothing after it.
        if (exceptionsList != null) {
            detailsTxt += ". Exceptions: ";
            boolean firstLoop = true;
            for (String key : exceptionsList) {
                // The flag puts a comma before every key except the first, so no separator leads
                // or trails.
                if (!firstLoop)
                    detailsTxt += ",";
                detailsTxt += key;
                firstLoop = false;
            }
        }
        return detailsTxt;
    }
}
