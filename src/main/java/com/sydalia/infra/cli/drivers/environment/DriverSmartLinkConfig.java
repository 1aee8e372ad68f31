/*
 * Turns smartlink on or off for a named environment from the main JVM. Enabling is refused unless
 * the environment has at least one app tier whose technology supports smartlink.
 */
package com.sydalia.infra.cli.drivers.environment;

import com.sydalia.infra.applications.core.ApplicationSmartlink;
import com.sydalia.infra.cli.drivers.general.DriverRunThroughMainLocally;
import com.sydalia.infra.db.DbAppTier;
import com.sydalia.infra.db.DbAppTiers;
import com.sydalia.infra.db.DbEnvironment;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

public class DriverSmartLinkConfig
    extends DriverRunThroughMainLocally {

  @Override
  protected void addValidArguments() throws PssInternalException {
    getArguments().addValidArgument("enable");
    getArguments().addValidArgument("environment-name");
    super.addValidArguments();
  }

  @Override
  protected void doWorkOnMainJvm()
    throws PssInternalException {
    String environmentName = getArguments().getArgument("environment-name", true);
    boolean enable = getArguments().getArgumentAsBoolean("enable", true);

    DbEnvironment environment = DbEnvironment.loadByName(environmentName, true);
    // Disabling skips the check, so smartlink can always be turned off.
    if (enable)
      checkEnvironment(environment);

    ApplicationSmartlink.setEnvironmentSmartlink(environment, enable, true);
  }

  /**
   * Returns at the first qualifying tier; an environment with no such tier, including one with no
   * tiers at all, gets error 11281.
   */
  private void checkEnvironment(DbEnvironment dbEnvironment) throws PssInternalException {
    for (DbAppTier dbAppTier : DbAppTiers.loadByEnvironmentSortedByOrder(dbEnvironment)) {
      if (dbAppTier.getTechnologyCode().isSmartlinkForEnvironment())
        return;
    }

    throw new InfraException(11281, "must have web/j2ee/.net");

  }

}
