/*
 * Writes the standard application list, built for the current user with monitor-view permission,
 * to a UTF-8 output file from the main JVM.
 */
package com.sydalia.infra.cli.drivers.environment;

import com.sydalia.infra.cli.drivers.general.DriverRunThroughMainLocally;
import com.sydalia.infra.sitemap.core.Applications;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.EnhancedFile;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.ui.UiLanguage;

import java.io.PrintStream;

public class DriverApplicationsList
  extends DriverRunThroughMainLocally {

  @Override
  protected void addValidArguments() throws PssInternalException {
    getArguments().addValidArgument("output-file");
  }

  @Override
  protected void doWorkOnMainJvm()
    throws PssInternalException {
    PrintStream out = new EnhancedFile(getOutputFile("environments")).getUtf8PrintStream(false);
    Applications applications = Applications.getStandard(getUserId(), UiLanguage.DEFAULT, UserPermissionsManager.MONITOR_VIEW);
    applications.printStandard(null, out);
    out.close();
  }

  /**
   * No permission check runs, so any caller may produce the list; the content is still limited by
   * getUserId and monitor-view permission.
   */
  @Override protected boolean isPermissionsCheckRequired() throws PssInternalException {
    return false;
  }

}
