/*
 * Loads an XML defaults file into a RegistryElement and writes it into the registry under a
 * proxy-specific path. setToRegistry maps the path, merges the values already stored there into
 * the loaded tree, then replaces the subtree and syncs its file to the proxy. Stored values
 * therefore win over defaults, and stored entries missing from the defaults are kept.
 */
package com.sydalia.infra.setup.core.registry;

import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.registry.sync.QuickRegistryFileSync;
import com.sydalia.infra.registry.sync.RegistryProxySpecificFiles;
import com.sydalia.shared.util.communication.SiteConfigParms;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.EnhancedFile;
import com.sydalia.shared.util.files.FilesHandler;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.shared.util.registry.RegistryElement;
import com.sydalia.shared.util.xml.XmlBuilder;

import java.io.InputStream;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

public class RegistryDefaultFile
{
	public static String DEFAULTS_FOLDER = "products/i3fp/install/defaults/";
	private RegistryElement m_data;
	
	/**
	 * @param pathUnderDefaultsFolder path relative to the defaults folder
	 * @throws PssInternalException 
	 */
	public RegistryDefaultFile(String pathUnderDefaultsFolder) throws PssInternalException
	{
		String path = DEFAULTS_FOLDER + pathUnderDefaultsFolder;
		
		try
		{
			InputStream in;
			// The file source depends on the machine type; any failure, such as a missing file,
			// becomes an InfraException naming the full path.
			if( new SiteConfigParms().isI3fpMachine() )
				in = new EnhancedFile(path).getInputStream();
			else
				in = new FilesHandler().getFileInputStream(path);
			
			m_data = new RegistryElement(new XmlBuilder(in).getRoot());
		}
		catch(Exception e)
		{
			throw new InfraException(e, "unable to get defaults file " + path);
		}
	}
	
	public void setToRegistry(String registryPath, DbProxy proxy) throws PssInternalException
	{
		registryPath = RegistryProxySpecificFiles.changeToSpecificPath(registryPath, proxy);
		
		// Merging must come first, because updateData replaces the whole subtree.
		mergeWithOldData(registryPath);
		updateData(registryPath, proxy);
	}
	
	private void updateData(String registryPath, DbProxy proxy) throws PssInternalException
	{
		// Splits off the last segment, e.g. a/b/c/ gives parent a/b and name c; the loaded root is
		// renamed to c so setTree places it under a/b.
		if(registryPath.endsWith("/"))
			registryPath = registryPath.substring(0, registryPath.length()-1);
		int lastSlash = registryPath.lastIndexOf('/');
		String pathStart = registryPath.substring(0, lastSlash);
		String lastElement = registryPath.substring(lastSlash+1);
		m_data.setName(lastElement);
		QuickRegistry.setTree(pathStart, m_data);
		QuickRegistryFileSync.syncFileToProxyByPath(registryPath, proxy.getId(), false);
	}

	private void mergeWithOldData(String registryPath) throws PssInternalException
	{
		//keeps all the elements in the registry and not in the internal elements, in order not to delete old data
		Element oldData;
		try
		{
			// A failed read means nothing to merge, so the defaults are written as loaded.
			oldData = QuickRegistry.getTree(registryPath);
		}
		catch( PssInternalException e )
		{
			// no data
			return;
		}
		mergeWithOldData(m_data, oldData);
	}

	private void mergeWithOldData(Element newData, Element oldData) throws PssInternalException
	{
		List<?> oldChildrenList = oldData.getChildren();
		// At leaf level the stored text replaces the default, compared after trimming, e.g.
		// default 5 and stored 10 give 10.
		if( (oldChildrenList.size() == 0) && (newData.getChildren().size() == 0) )
		{
			String newText = newData.getText().trim();
			String oldText = oldData.getText().trim();
			
			if( !newText.equals(oldText) )
				newData.setText(oldText);
			return;
		}
		
		for( Iterator<?> iterator = oldChildrenList.iterator() ; iterator.hasNext() ; )
		{
			Element oldChild = (Element) iterator.next();
			Element newChild = newData.getChild(oldChild.getName());
			
			// A stored child absent from the defaults is detached from the old tree before being
			// moved over, since a JDOM element may have only one parent; otherwise it is merged
			// recursively with the first same-named new child.
			if( newChild == null )
			{
				iterator.remove();
				newData.addContent(oldChild);
			}
			else
			{
				mergeWithOldData(newChild, oldChild);
			}
		}
	}
}
