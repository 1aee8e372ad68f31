/*
 * Checks that two installed components are on the same version. It loads the unique installation
 * of each component type. Only when the PwFocal-type installation exists does it ask
 * ServersVersionsFromProxy for the version of each installation's server. Different versions fail
 * the rule and put both installations' descriptions into the status, while a missing PwFocal
 * installation passes with no comparison.
 */
package com.sydalia.shared.util.controller.verify.verifyimpl.i3fp;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.infra.db.DbInstallation;
import com.sydalia.infra.setup.components.types.ComponentInstallationTypeI3fp;
import com.sydalia.infra.update.core.version.ServersVersionsFromProxy;
import com.sydalia.infra.update.core.version.UpdateVersion;
import com.sydalia.pw.setup.components.types.ComponentInstallationTypePwFocal;
import com.sydalia.shared.util.controller.report.RuleStatus;
import com.sydalia.shared.util.controller.verify.AbstractVerifier;
import com.sydalia.shared.util.controller.verify.TaskParameters;

public class PwVersionValidation
        extends AbstractVerifier
{

    @Override
    public void init(Conf configuration)
            throws Exception
    {
        super.init(configuration);
    }

    @Override
    protected boolean doTest(RuleStatus status, TaskParameters taskParameters)
            throws Exception
    {
        DbInstallation pwDbInstallation = DbInstallation.loadByComponentInstallationTypeUnique(new ComponentInstallationTypePwFocal(), false, false);
        DbInstallation i3fpDbInstallation = DbInstallation.loadByComponentInstallationTypeUnique(new ComponentInstallationTypeI3fp(), false, false);
        if (pwDbInstallation != null)     // look only if PW installed
        {
            // get version by installation
            ServersVersionsFromProxy servers = new ServersVersionsFromProxy();

            UpdateVersion pwServerVersion = servers.getServerVersion(pwDbInstallation.getServer());
            UpdateVersion i3fpServerVersion = servers.getServerVersion(i3fpDbInstallation.getServer());
            if (!pwServerVersion.equals(i3fpServerVersion))
            {
                // The status gets each installation's toString text, not the UpdateVersion objects
                // that were compared.
                status.put("I3FP_VERSION", i3fpDbInstallation.toString());
                status.put("PW_VERSION", pwDbInstallation.toString());

                return false;
            }

        }

        // This is reached both when the versions match and when no PwFocal installation was found.
        return true;
    }
}
