/*
 * Installer step that, during install, deletes the stored install recommendation named by the
 * optional "recommend-id" parameter; uninstall, delete and edit do nothing. It runs at
 * POST_COMMIT_INSTALL_NORMAL priority and reports a nonzero time estimate only for install.
 */
package com.sydalia.infra.setup.core.recommend;

import com.sydalia.infra.db.DbInstallRecommend;
import com.sydalia.infra.setup.core.installers.InstallerPriority;
import com.sydalia.infra.setup.core.installers.InstallerProcessOnce;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class InstallerDeleteRecommendation extends InstallerProcessOnce
{
   /**
    * Time estimate returned for install; the edit and uninstall estimates are zero.
    */
   private final static int TIME = 1;

   public InstallerDeleteRecommendation(SetupProcess process) throws PssInternalException
   {
      super(process);
   }

   @Override
   protected void doInstall() throws PssInternalException
   {
      Integer recommendId = getParameters().getParameterValueAsInteger("recommend-id", false);
      // Without a recommend-id there is nothing to delete, so the install step ends quietly.
      if (recommendId == null) return;

      DbInstallRecommend myRecommend = DbInstallRecommend.loadById(recommendId, false);
      // A record that can no longer be loaded by its id is skipped rather than treated as an
      // error.
      if (myRecommend == null) return;

      myRecommend.delete();
   }

   @Override
   protected void doUninstall() throws PssInternalException
   {
   }

   @Override
   protected void doDelete() throws PssInternalException
   {
   }

   @Override
   protected void doEdit() throws PssInternalException
   {
   }

   @Override
   protected InstallerPriority getPriority() throws PssInternalException
   {
      return InstallerPriority.POST_COMMIT_INSTALL_NORMAL;
   }

   @Override
   protected int getTimeEstimationEdit() throws PssInternalException
   {
      return 0;
   }

   @Override
   protected int getTimeEstimationInstall() throws PssInternalException
   {
      return TIME;
   }

   @Override
   protected int getTimeEstimationUninstall() throws PssInternalException
   {
      return 0;
   }
}
