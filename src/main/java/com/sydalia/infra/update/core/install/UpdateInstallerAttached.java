package com.sydalia.infra.update.core.install;

import com.sydalia.infra.files.core.distribution.DistributionSource;
import com.sydalia.infra.update.core.UpdateId;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.EnhancedFile;
import com.sydalia.shared.util.jre.EnhancedJar;

import java.io.File;
import java.util.HashMap;

import org.jdom.Element;

/**
 * Loads the update class from the update.jar of the update's distribution folder, copied into a
 * per-update subfolder of the temporary folder.
 */
public class UpdateInstallerAttached extends UpdateInstaller
{

	protected Class<?> loadClass(String className, UpdateId updateId, final String temporyFolder) throws Throwable
	{
		return loadClassLocal( className, updateId, temporyFolder );
	}

	private static volatile String lastFolder = null;
	private static volatile HashMap<UpdateId, Class<?>> m_updatesClasses;

	public static final String UPDATE_JAR = "update.jar";

	/**
	 * Synchronized so the shared cache and folder checks are not raced. Classes are cached per
	 * update id and dropped together when the temporary folder changes, e.g. "/tmp/a" then
	 * "/tmp/b" empties the cache.
	 */
	private static synchronized Class<?> loadClassLocal( String className, UpdateId updateId, final String temporyFolder ) throws Throwable
	{
		// if folder has changed since last update, clear cached classes
		if ((lastFolder == null) || !lastFolder.equals( temporyFolder ))
		{
			m_updatesClasses = new HashMap<UpdateId, Class<?>>();
			lastFolder = temporyFolder;
		}

		Class<?> cls = m_updatesClasses.get( updateId );
		if (cls != null)
		{
			return cls;
		}

		// The folder returned must end with a separator, since the jar name is appended directly.
		String source = DistributionSource.getInstance().getFolderUpdate(updateId) + UPDATE_JAR;

		// create the cache structure folder for class load
		String target = temporyFolder + "/" + updateId;
		new File( target ).mkdirs();

		// create the cache structure for class load
		String targetFile = target + "/" + UPDATE_JAR;
		new EnhancedFile( source ).copyToFile( targetFile );

		// create the class loader and initiate the class
		EnhancedJar loader = new EnhancedJar( targetFile );
		cls = loader.loadClass( className );

		// add to updates class cache
		m_updatesClasses.put( updateId, cls );

		return cls;
	}

   public Element toXml() throws PssInternalException
   {
      Element scriptTag = super.toXml();
      scriptTag.setAttribute( "type", "attached");
      
      return scriptTag;
   }
}
