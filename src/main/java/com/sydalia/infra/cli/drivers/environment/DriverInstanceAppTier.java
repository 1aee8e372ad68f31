/*
 * Associates or dissociates a database instance with an application tier in a named environment,
 * as a command-line driver on the main JVM. The instance is resolved from the technology, the
 * server machine name and the instance name, and copy or move is verified as allowed for it. The
 * tier arguments are then passed to Applications.updateInstanceTier. The main cache is refreshed
 * afterwards, and the "type" argument decides the direction.
 */
package com.sydalia.infra.cli.drivers.environment;

import com.sydalia.infra.cli.drivers.general.DriverRunThroughMainLocally;
import com.sydalia.infra.communication.services.CacheUpdate;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.core.product.RegisteredProducts;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.infra.sitemap.core.Applications;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.ui.UiLanguage;

public class DriverInstanceAppTier
  extends DriverRunThroughMainLocally {
  /**
   * Accepted values of "type", compared without regard to case.
   */
  public static final String ASSOCIATE = "ASSOCIATE";
  public static final String DISSOCIATE = "DISSOCIATE";

  @Override
  protected void addValidArguments() throws PssInternalException {
    getArguments().addValidArgument("proxy-alias");
    getArguments().addValidArgument("technology");
    getArguments().addValidArgument("instance-server-machine-name");
    getArguments().addValidArgument("instance-name");

    getArguments().addValidArgument("apptier-name");
    getArguments().addValidArgument("apptier-frontend");
    getArguments().addValidArgument("apptier-application");
    getArguments().addValidArgument("environment-name");
    getArguments().addValidArgument("type");
    getArguments().addValidArgument("force");
  }

  @Override
  protected void doWorkOnMainJvm() throws PssInternalException {

    // Parsed first, so an invalid type fails before any instance lookup.
    boolean connect = isConnect();

    DbInstance dbInstance = getInstance();

    Applications.verifyInstanceCopyMoveAllowed(dbInstance.getId());

    String appTierName = getArguments().getArgument("apptier-name", true);
    String environmentName = getArguments().getArgument("environment-name", true);
    String appTierFrontEndString = getArguments().getArgument("apptier-frontend", false);
    String appTierApplication = getArguments().getArgument("apptier-application", false);
    // force defaults to false when the argument is omitted.
    boolean force = getArguments().getArgumentAsBooleanWithDefault("force", false);
    // Stays null when apptier-frontend is omitted, so the update can tell "not given" from false;
    // any value other than "true" in any case parses as false, so "yes" gives false.
    Boolean frontEnd = null;
    if (appTierFrontEndString != null) {
      frontEnd = Boolean.parseBoolean(appTierFrontEndString);
    }

    Applications applications = Applications.getStandard(getUserId(), UiLanguage.DEFAULT, UserPermissionsManager.ADMINISTRATE_VIEW);

    applications.updateInstanceTier(dbInstance, connect, environmentName, appTierName, frontEnd, appTierApplication, force, null, true);
    // Refreshes the main cache so the changed association is picked up.
    CacheUpdate.updateMainStandard();
  }

  private DbInstance getInstance() throws PssInternalException {
    String technology = getArguments().getArgument("technology", true);
    String instanceName = getArguments().getArgument("instance-name", true);
    // The server may be resolved through a proxy, as the method name indicates.
    DbServer instanceServer = getArguments().getServerByArgumentUsingProxyIfRequired("instance-server-machine-name", false, true);
    TechnologyCode technologyCode = RegisteredProducts.getInstance().produceTechnology(technology);

    return DbInstance.loadByServerTechnologyAndName(instanceServer, technologyCode, instanceName, true, true);
  }

  private boolean isConnect()
    throws PssInternalException {

    String type = getArguments().getArgument("type", true);

    if (type.equalsIgnoreCase(ASSOCIATE)) {
      return true;
    }
    else if (type.equalsIgnoreCase(DISSOCIATE)) {
      return false;
    }
    // Reached for any other value, for example "attach", and lists both valid types.
    throw new InfraException(null, "type should be one of " + ASSOCIATE + "," + DISSOCIATE);
  }
}
