/*
 * Optional collection entry, run at RECOMMEND priority, that loads the stored install
 * recommendation named by the "recommend-id" parameter. It copies each of that recommendation's
 * saved parameters into the setup defaults and marks each one as explicitly changed.
 */
package com.sydalia.infra.setup.core.recommend;

import com.sydalia.infra.db.DbInstallRecommend;
import com.sydalia.infra.parameters.Parameter;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.core.collection.defaults.Defaults;
import com.sydalia.infra.setup.core.collection.entries.CollectionEntryPriority;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryApptierRecommendParameters extends CollectionEntryNoResponse
{
   public EntryApptierRecommendParameters(SetupProcess process) throws PssInternalException
   {
      super(process);
      addScope("recommend-id");
   }

   @Override
   protected boolean isMandatory() throws PssInternalException
   {
      return false;
   }

   @Override
   protected CollectionEntryPriority getPriority() throws PssInternalException
   {
      return CollectionEntryPriority.RECOMMEND;
   }

   @Override
   protected void execute() throws PssInternalException
   {
      Defaults defaults = getDefaults();

      // The flag passed here is true, and the result is unboxed straight into an int.
      // InstallerDeleteRecommendation passes false and checks for a null Integer instead.
      int recommendId = getParameters().getParameterValueAsInteger("recommend-id", true);
      DbInstallRecommend dbInstallRecommend = DbInstallRecommend.loadById(recommendId, true);
      Parameters parameters = dbInstallRecommend.getParameters();
      for (Parameter parameter : parameters.getParameters().values())
      {
         // Each saved parameter becomes a default value. It is then flagged by name as explicitly
         // changed, so later steps see it as set rather than as a plain default.
         defaults.setDefaultValue(parameter, true);
         defaults.setExplicitChanged(parameter.getName());
      }
   }
}
