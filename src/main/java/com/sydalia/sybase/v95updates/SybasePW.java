/*
 * Applies the PW side of the update. When the PW type is "mssql" and the "SY" focal point is on
 * this node, install applies a schema archive and, if the focal server is another server, stops
 * that server's agent. Whenever the focal point is on this node, it then queues a migration action
 * item, which createMigrationActionItem creates only for "mssql".
 */
package com.sydalia.sybase.v95updates;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiMessage;
import com.sydalia.shared.util.update.InterfaceUpdateClass;
import com.sydalia.shared.util.update.InterfaceUpdateClassUtilities;

import org.jdom.Element;

/**
 * install the PW part of the Sybase product - the schema update runs on MS SQL pw only
 */
public class SybasePW implements InterfaceUpdateClass
{
  public SybasePW()
  {
  }

  public long getDiskSpaceRequirements(InterfaceUpdateClassUtilities utils) throws PssInternalException
  {
    return 0;
  }

  public void initialize(Element initData) throws PssInternalException
  {
  }

  public void rollback(Throwable th, InterfaceUpdateClassUtilities utils) throws PssInternalException
  {

  }

  public void createPreActionItems(InterfaceUpdateClassUtilities utils) throws PssInternalException
  {

  }

  public void install(InterfaceUpdateClassUtilities utils) throws PssInternalException
  {
    if (utils.getPwType().equals("mssql") && utils.isFocalInstalledInCurrentNode("SY"))
    {
      utils.schemaPwUpdate("pssy_ddmls_ALL.zip", true, "SY");

      String SybaseFocalServer = utils.getFocalServerName("SY");

      // A remote stop is sent only when the focal server name differs from this server's name.
      if (!SybaseFocalServer.equals(utils.getCurrentServerName()))
      {
        utils.agentStopOnAnotherServer(true, true, SybaseFocalServer, "SY", "FP");
      }
    }

    // This repeats the node check without the PW type test; that test is applied inside
    // createMigrationActionItem, so no item is created for a PW type other than "mssql".
    if (utils.isFocalInstalledInCurrentNode("SY"))
    {
      createMigrationActionItem(utils);
    }
  }

  private void createMigrationActionItem(InterfaceUpdateClassUtilities utilities) throws PssInternalException
  {
    // create an AI for migration
    if (utilities.getPwType().equals("mssql"))
    {
      // The message carries code 8559 and a "product" parameter of "SY", and is filed for this
      // server with "PW" and "FP" as its first two arguments.
      UiMessage migrationActionItem = new UiMessage();

      migrationActionItem.setCode(8559);
      migrationActionItem.setParameter("product", "SY");

      utilities.actionItemCreateForCurrentServer("PW", "FP", migrationActionItem);
    }
  }
}
