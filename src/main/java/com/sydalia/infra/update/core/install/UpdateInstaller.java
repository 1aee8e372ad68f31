/*
 * Drives one update class, named in the update's XML with its parameters, through the phase chosen
 * by the mode in UpdatesApplyParameters. invoke checks the update, removes packages when needed,
 * and decides whether only staging applies. It then runs the update class, which a subclass's
 * loadClass supplies and which is created once. Last it registers and collects action items. A
 * failure inside the update class may trigger a rollback, is written to the history log, and is
 * rethrown as an InfraException carrying an error number and message parameters; invoke wraps
 * every failure once more. Subclasses choose how the class is found and tag toXml with a type.
 */
package com.sydalia.infra.update.core.install;

import com.sydalia.infra.actionitem.core.ActionItems;
import com.sydalia.infra.communication.services.CacheUpdate;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.files.core.distribution.DistributionSource;
import com.sydalia.infra.i3focalpoint.I3FocalPointMain;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.update.UpdateLogger;
import com.sydalia.infra.update.core.Update;
import com.sydalia.infra.update.core.UpdateId;
import com.sydalia.infra.update.core.api.UpdateClassUtilities;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.jre.EnhancedClass;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.ui.UiMessage;
import com.sydalia.shared.util.update.InterfaceUpdateClass;
import com.sydalia.shared.util.update.InterfaceUpdateClassRestart;

import org.jdom.Element;

public abstract class UpdateInstaller implements Cloneable
{
   /**
    * Error numbers set by throwWrappedError: the first when no rollback was done, the second when
    * rollback finished, and the third when rollback itself threw.
    */
   public static final int		ERROR_FAILED_WITHOUT_ROLLBACK	= 21313;
   public static final int		ERROR_FAILED_AND_ROLLBACK_OK  = 21323;
   public static final int     ERROR_FAILED_AND_ROLLBACK_FAILED = 21324;

	
   private String					m_className;
   private Element				m_parameters;

	/**
	 * Created on the first runUpdateClass call and reused by later invocations of this installer.
	 */
	private InterfaceUpdateClass	m_updateClassInstance	= null;

   /**
    * Subclasses resolve the class; temporyFolder is only for those that need to copy files before
    * loading.
    */
   protected abstract Class<?> loadClass(String className, UpdateId updateId, final String temporyFolder)
         throws Throwable;

   /**
    * updateId is accepted but not kept; only the class name and parameters are stored.
    */
   public void initalize(String className, Element parameters, UpdateId updateId) throws PssInternalException
   {
      m_className = className;
      m_parameters = parameters;
   }

	/**
	 * Any loading or instantiation failure is wrapped with the class name. initialize runs outside
	 * the try, once, right after creation, so its exceptions propagate unwrapped.
	 */
	private void createUpdateClassInstance(Update update, final String temporyFolder) throws PssInternalException
	{
		if (m_updateClassInstance != null)
			return;

		try
		{
			@SuppressWarnings("unchecked")
			Class<? extends InterfaceUpdateClass> c = (Class<? extends InterfaceUpdateClass>)loadClass( m_className, update.getId(), temporyFolder);
			m_updateClassInstance = (InterfaceUpdateClass) new EnhancedClass<>(c).newInstance();
		}
		catch (Throwable e)
		{
			throw new InfraException(e, "failed loading class " + m_className);
		}

		m_updateClassInstance.initialize( m_parameters );
	}

   public String toString()
   {
      return m_className;
   }

   /**
    * Produces <update-class name="..."> holding a detached copy of the parameters, so the stored
    * element is not moved into the new tree.
    */
   public Element toXml() throws PssInternalException
   {
      Element scriptTag = new Element("update-class");
      scriptTag.setAttribute( "name", m_className);

      if (m_parameters != null)
         scriptTag.addContent( ( (Element) m_parameters.clone() ).detach() );

      return scriptTag;
   }

	public Element getParameters()
	{
		return m_parameters;
	}
	
	/**
	 * Writes a CONFIG-level history entry with the update id and "server(alias)". The bundle key
	 * depends on whether fatalError is null, and extra data is added only when the utilities
	 * return some.
	 */
	private void logUpdate(Update update, DbServer server, UpdateClassUtilities utilities, Throwable fatalError) throws PssInternalException
	{
		String bundleKey;
		
		if (fatalError == null)
			bundleKey = "1002053";
		else
			bundleKey = "1002054";
		Object[] addtionalLogged = null;
		String addtionalLoggedData = utilities.getAddtionalForLog();
		if (addtionalLoggedData != null)
			addtionalLogged = new Object[]{addtionalLoggedData};
		
		UpdateLogger.getHistoryLogger().log(Level.CONFIG, bundleKey, "update history", new Object[]{update.getId().toString(), server.getName() + "(" + server.getProxy().getAlias() + ")"}, addtionalLogged, fatalError);
	}

   /**
    * Every throwable, including the InfraException built by throwWrappedError, is wrapped again
    * with the update and server names.
    */
   public ActionItems invoke( UpdatesApplyParameters parameters, Update update, DbServer focalMachine ) throws PssInternalException
   {
	   try
	   {
		   return invokeWorker( parameters, update, focalMachine );
	   }
	   catch (Throwable e)
	   {
		   InfraException ex = new InfraException( e, "error applying update " + update + " on server " + focalMachine.getName() );
		   throw ex;
	   }
   }
   
	private ActionItems invokeWorker( UpdatesApplyParameters parameters, Update update, DbServer focalMachine ) throws PssInternalException, com.sydalia.shared.util.exception.InfraException
	{
		// Checked first, so a DVD-included update causes no package removal and no class loading.
		if (update.isIncludedAsPartOfDvd())
		{
			throw new InfraException( null, "update is already included as part of the installed DVD version" );
		}

		// One utilities object per invocation; its action items are what this method returns.
		UpdateClassUtilities updateClassUtilities = new UpdateClassUtilities( parameters, update, focalMachine );

		handlePackagesRemoval( parameters, update, focalMachine );

		// When only staging applies, the update class is skipped, but the PREPARE, invokeAdd and
		// INSTALL steps below still run.
		if (!handleStagingOnly( parameters, update, focalMachine ))
		{
			runUpdateClass( parameters, update, focalMachine, updateClassUtilities );
		}
		
		if (parameters.getMode().equals(UpdateClassMode.PREPARE))
		{
		   DistributionSource.getInstance().addUpdate( focalMachine.getProxy(), update.getId() );
		   updateClassUtilities.getActionItems().setSetupParameter("pre-update-action-item", true);
		}
		
		updateClassUtilities.getActionItems().invokeAdd();

		// Only in INSTALL mode are the collected items recorded against this server for recovery.
		if (parameters.getMode().equals(UpdateClassMode.INSTALL))
		{
			parameters.getRecoverActionItems().add( updateClassUtilities.getActionItems(), focalMachine );
		}
		
		return updateClassUtilities.getActionItems();
	}

	private void runUpdateClass( UpdatesApplyParameters parameters, Update update, DbServer focalMachine, UpdateClassUtilities updateClassUtilities ) throws PssInternalException
	{
		createUpdateClassInstance( update, parameters.getTempFolder() );

		try
		{
			// Branch order: DISK_SPACE, RESTART, RESTART_INSTALL, PREPARE; any other mode, INSTALL
			// included, takes the install branch. In DISK_SPACE a result of 0 is not logged but is
			// still reported.
			if (parameters.getMode().equals(UpdateClassMode.DISK_SPACE))
			{
				long required = m_updateClassInstance.getDiskSpaceRequirements(updateClassUtilities);
				if (required != 0 )
					UpdateLogger.fine( "required disk space of update " + update + " is " + required );

				parameters.getDiskSpace().reportRequired(focalMachine, required);
			}
			else if (parameters.getMode().equals(UpdateClassMode.RESTART))
			{
				// Both restart modes require the class to implement InterfaceUpdateClassRestart; a
				// class that does not throws ClassCastException, which the catch below handles
				// like any apply error.
				InterfaceUpdateClassRestart restartClass = (InterfaceUpdateClassRestart) m_updateClassInstance;
				restartClass.restart(updateClassUtilities);
			}
			else if (parameters.getMode().equals(UpdateClassMode.RESTART_INSTALL))
			{
				InterfaceUpdateClassRestart restartClass = (InterfaceUpdateClassRestart) m_updateClassInstance;
				restartClass.install(updateClassUtilities);
			}
			else if (parameters.getMode().equals(UpdateClassMode.PREPARE))
			{
			   m_updateClassInstance.createPreActionItems(updateClassUtilities);      
				CacheUpdate.updateMainStandard();
			}
			else
			{
			   // The distribution cache is cleared before install. Brand and cache refresh,
			   // history logging and packagesRollbackRemoveIfRequired follow, so that last call
			   // runs only when every step before it succeeded.
			   DistributionSource.clearCache();
				m_updateClassInstance.install( updateClassUtilities );

				I3FocalPointMain.updateBrand();

				CacheUpdate.updateMainStandard();
				CacheUpdate.updateListener(focalMachine, null, true);

				logUpdate(update, focalMachine, updateClassUtilities, null);
				
				updateClassUtilities.packagesRollbackRemoveIfRequired();
			}
		}
     catch (Throwable e)
	   {
	      // handleApplyError always ends by throwing, so no failure here returns normally.
	      handleApplyError( parameters, update, focalMachine, updateClassUtilities, e );
	   }
	}

   /**
    * A rollback is attempted only in INSTALL mode with manifest rollback support. A rollback
    * failure is caught instead of thrown, so the history log and the wrapped error still follow;
    * the log records fatalError, not the rollback error.
    */
   private void handleApplyError( UpdatesApplyParameters parameters, Update update, DbServer focalMachine, UpdateClassUtilities updateClassUtilities, Throwable fatalError )
         throws PssInternalException
   {
      boolean isRollback = false;
      Throwable rollbackError = null;
      
      try
      {
         if (parameters.getMode().equals(UpdateClassMode.INSTALL) && update.getManifest().isRollbackSupport())
         {
            m_updateClassInstance.rollback( fatalError, updateClassUtilities );
            updateClassUtilities.packagesRollbackRemoveIfRequired();
            // Set only after both rollback steps succeed.
            isRollback = true;
         }
      }
      catch (Throwable e)
      {
         rollbackError = e;
      }

      logUpdate(update, focalMachine, updateClassUtilities, fatalError);

      throwWrappedError( parameters, fatalError, update, focalMachine, isRollback, rollbackError );
   }

	/**
	 * Removes packages only in INSTALL mode and only on a server where the focal product is
	 * installed.
	 */
	private void handlePackagesRemoval( UpdatesApplyParameters parameters, Update update, DbServer focalMachine ) throws PssInternalException
	{
		if (!parameters.getMode().equals(UpdateClassMode.INSTALL))
			return;
			
		if (!RegisteredProductInfrastructure.TYPE_FOCAL.isInstalled(focalMachine, false))
			return;
			
		update.handlePackagesRemoval( focalMachine.getProxy() );
	}

	/**
	 * Returns true, meaning skip the update class, only when the manifest is auto-staging, focal
	 * is installed, and the server is not in the filtered server list. In INSTALL mode all
	 * packages are downloaded once the first two checks pass, even when the update class later
	 * runs.
	 */
	private boolean handleStagingOnly( UpdatesApplyParameters parameters, Update update, DbServer focalMachine ) throws PssInternalException
	{
		if (!update.getManifest().isAutoStaging())
			return false;
			
		if (!RegisteredProductInfrastructure.TYPE_FOCAL.isInstalled(focalMachine, false))
			return false;
		
		if (parameters.getMode().equals(UpdateClassMode.INSTALL))
			update.getManifest().getPackages().downloadAll(parameters.getGuiApi(), false);
			
		if (update.getServersByFilter(false, false).contains( focalMachine ))
			return false;
		
		return true;
	}
   
   /**
    * A rollback error takes precedence over isRollback when choosing the error number. Missing
    * descriptions become "None", and the rollback stack is added only to the log text.
    */
   private void throwWrappedError( UpdatesApplyParameters parameters, Throwable fatalError, Update update, DbServer focalMachine, boolean isRollback, Throwable rollbackError ) throws PssInternalException
	{
		InfraException updateError = new InfraException( fatalError, "error in update" );
		int errorNumber;
		
		if (rollbackError != null)
		{
			errorNumber = ERROR_FAILED_AND_ROLLBACK_FAILED;
		
			UiMessage msg = PssInternalException.getError( rollbackError );
			updateError.setParameter( "rollback-error-code", msg.getCode() );

			String desc = msg.getText();
			if (desc == null)
				desc = "None";
			updateError.setParameter( "rollback-error-desc", desc );

			updateError.addLogAdditionalParameter( "\nrollback stack:\n" + PssInternalException.getMessageStackTrace( rollbackError, true ) + "\n" );
		}
		else if (isRollback)
		{
			errorNumber = ERROR_FAILED_AND_ROLLBACK_OK;
		}
		else
		{
			errorNumber = ERROR_FAILED_WITHOUT_ROLLBACK;
		}
		
		updateError.setErrorNumber( errorNumber );
		
		// set attributes that builds the message
		updateError.setParameter( "update-error-code", PssInternalException.getError(fatalError).getCode() );
		
		// The update error text is taken in the run's language, whereas the rollback text uses
		// getText.
		String desc = PssInternalException.getError(fatalError).getTextSafe(parameters.getLanguage());
		if (desc == null)
			desc = "None";
		
		updateError.setParameter( "update-error-desc", desc );		
		updateError.setParameter( "update", update.toString() );
		updateError.setParameter( "server", focalMachine.getName() );

		throw updateError;
	}
   
   /**
    * Uses Object.clone through Cloneable, which copies field references, so the clone shares the
    * parameters element and any update-class instance already created.
    */
   public UpdateInstaller deepClone() throws PssInternalException
   {
      try
      {
         UpdateInstaller clone = (UpdateInstaller)clone();
         
         return clone;
      }
      catch (Exception e)
      {
         throw new InfraException( e, "clone failed" );
      }
   }
   
}
