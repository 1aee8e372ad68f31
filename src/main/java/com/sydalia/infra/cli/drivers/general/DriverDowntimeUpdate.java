/*
 * Shifts every loaded downtime rule by a whole number of hours, running on the main JVM. The
 * offset argument is converted from hours to milliseconds before it is passed to the rules.
 */
package com.sydalia.infra.cli.drivers.general;

import com.sydalia.infra.downtime.rule.DTRules;
import com.sydalia.shared.util.exception.PssInternalException;

public class DriverDowntimeUpdate extends DriverRunThroughMainLocally {

    /************************************************************************
     ************************************************************************
     **********************     DRIVER MANDATORY     ************************
     ************************************************************************
     ************************************************************************/
    @Override
    protected void addValidArguments() throws PssInternalException {
        super.addValidArguments();
        getArguments().addValidArgument("offset");
    }

    @Override
    protected void doWorkOnMainJvm() throws PssInternalException {
        int offset = getArguments().getArgumentAsInteger("offset", true);
        DTRules rules = new DTRules(getUserId());
        rules.loadAll();
        // The offset is converted from hours to milliseconds: 2 gives 2*60*60*1000 = 7,200,000. A
        // negative offset stays negative, and the int product overflows beyond about 596 hours.
        rules.updateOffest(offset * 60 * 60 * 1000);
    }


}
