/*
 * Stores one STS setting value in the registry under a single server's directory on the proxy
 * named by "proxy-alias", then syncs that proxy's registry. Before anything is written, the
 * setting name is checked against the general settings. It must have a value there, and it must
 * not be one of the names that filter treats as global. Both error messages list the allowed
 * names, which getPossibleValues builds by walking the general tree's children and dropping the
 * global ones.
 */
package com.sydalia.infra.cli.drivers.sts;

import com.sydalia.infra.cli.CliLogger;
import com.sydalia.infra.cli.core.Arguments;
import com.sydalia.infra.cli.drivers.general.DriverRunThroughMainFromAnyProxy;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.registry.sync.RegistrySync;
import com.sydalia.infra.sts.core.StsRegistrySettingsGeneral;
import com.sydalia.infra.sts.core.StsRegistrySettingsServer;
import com.sydalia.shared.util.collection.EnhancedSet;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.QuickRegistry;

import java.util.LinkedList;

import org.jdom.Element;

public class DriverStsSettingPerServer extends DriverRunThroughMainFromAnyProxy
{
   protected void addValidArguments()
            throws PssInternalException
   {
      Arguments args = getArguments();

      args.addValidArgument("proxy-alias");
      args.addValidArgument("server");
      args.addValidArgument("sts-setting-name");
      args.addValidArgument("sts-setting-value");

      // The driver's own arguments are registered first, then the parent's.
      super.addValidArguments();
   }

   protected void doWorkOnMainJvm()
            throws PssInternalException
   {
      Arguments args = getArguments();

      String proxyAlias = args.getArgument("proxy-alias", true);
      String server = args.getArgument("server", true);
      String stsSettingName = args.getArgument("sts-setting-name", true);
      String stsSettingvalue = args.getArgument("sts-setting-value", true);

      // Validation runs before the proxy is loaded, so a bad name fails before the registry is
      // touched.
      verifySettingName(stsSettingName);

      DbProxy proxy = DbProxy.loadByAlias(proxyAlias, true);

      // The server directory is created before setValue writes under it. The value's key is the
      // server path and the setting name joined by plain concatenation.
      QuickRegistry.createDir(
               StsRegistrySettingsServer.getServerPath(server), proxy);
      QuickRegistry.setValue(
               StsRegistrySettingsServer.getServerPath(server) + stsSettingName,
               stsSettingvalue, proxy);

      // The sync is keyed by the proxy id. The message that follows tells the user to restart the
      // server's agents for the change to take effect.
      new RegistrySync(proxy.getId()).sync();

      CliLogger.infoToScreen("restart all agents on the server '" + server
               + "' for the change to take affect");
   }

   private void verifySettingName(String stsSettingName)
            throws PssInternalException
   {
      String settingValue = StsRegistrySettingsGeneral.getInstance().getSetting(
               stsSettingName, false);

      // A null result from the general settings means the name is not defined there at all.
      if (settingValue == null)
         throw new InfraException(null, "invalid setting name '" + stsSettingName
                  + "', valid settings are : " + getPossibleValues());

      // A name that exists in general settings can still be refused here if filter marks it as
      // global.
      if (filter(stsSettingName))
         throw new InfraException(null, "setting '" + stsSettingName
                  + "' is global and cannot be defined per server"
                  + ", valid settings are : " + getPossibleValues());
   }

   /**
    * Builds the names that may be set per server from each child element of the general settings
    * tree that filter accepts. For example, children "a" and "time-slice-size" yield only "a".
    */
   private String getPossibleValues()
            throws PssInternalException
   {
      LinkedList<String> values = new LinkedList<String>();

      for (Object element : StsRegistrySettingsGeneral.getInstance().getTree()
               .getChildren())
         if (!filter(((Element) element).getName()))
            values.add(((Element) element).getName());

      return EnhancedSet.toNiceString(values);
   }

   /**
    * True for the five global-only names. A name added here is both refused by verifySettingName
    * and left out of getPossibleValues.
    */
   private boolean filter(String name)
   {
      return name.equals("shutdown-wait-timeout")
            || name.equals("smartlink-tables")
            || name.equals("compress-communication")
            || name.equals("time-slice-size")
            || name.equals("smartlink-sts-processor-class");
   }
}
