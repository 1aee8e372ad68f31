/*
 * Updates every server attached to one proxy, either to the current communication encryption or to
 * the current password keys, running one task per server in a thread pool sized from the registry.
 * The per-server tasks call back into isUpdateRequired and getFailedServers. Both therefore share
 * m_failedServers, which collects the names of servers that could not be reached or updated. After
 * each pool finishes, any collected names become a single action item for a manual update. Before
 * the password update, the proxy's password keys are backed up and merged into the local password
 * settings.
 */
package com.sydalia.infra.main.core.attach;

import com.sydalia.infra.actionitem.core.ActionItem;
import com.sydalia.infra.actionitem.core.ActionItemOrigin;
import com.sydalia.infra.actionitem.core.ActionItems;
import com.sydalia.infra.cli.CliLogger;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.db.DbServers;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.core.server.actions.CheckServerUp;
import com.sydalia.shared.util.collection.EnhancedSet;
import com.sydalia.shared.util.communication.CommunicationForI3FP;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.EnhancedFile;
import com.sydalia.shared.util.files.FilesHandler;
import com.sydalia.shared.util.files.LocalFilesUtility;
import com.sydalia.shared.util.requests.progress.GuiApi;
import com.sydalia.shared.util.taskpools.RunnableListRunAndCheck;
import com.sydalia.shared.util.time.EnhancedTime;
import com.sydalia.shared.util.ui.UiMessage;
import com.sydalia.shared.util.xml.XmlBuilder;
import com.sydalia.shared.util.xml.XmlPrinter;
import com.sydalia.shared.util.xml.XmlUtility;

import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

import org.jdom.Element;

public class ProxyEncryption
{
	/**
	 * Registry path handed to RunnableListRunAndCheck for both the communication and the password
	 * task lists.
	 */
	public static final String REGISTRY_POOL="/registry/products/infrastructure/main/settings/sync-encryption-threads-pool";

	private DbProxy m_proxy;
	private String m_encryptionFolderSuppliedByUser;
	/**
	 * Used as a set keyed by server name (values are always ""); Hashtable is synchronized, which
	 * matters because pool threads write to it concurrently.
	 */
	private Hashtable<String,String> m_failedServers=new Hashtable<String,String>();
	
	public ProxyEncryption(DbProxy proxy,String encryptionFolder)
	{
		m_proxy=proxy;
		m_encryptionFolderSuppliedByUser=encryptionFolder;
	}

	public void updateCommunicatonEncryption(ActionItems actionItems) throws PssInternalException
	{
		// One ProxyEncryptionServerCommunication per server of the proxy; each decides for itself
		// whether its server needs work.
		RunnableListRunAndCheck list=new RunnableListRunAndCheck(REGISTRY_POOL);
		for (DbServer server : DbServers.loadByProxy(m_proxy,true,false))
		{
			ProxyEncryptionServerCommunication item=new ProxyEncryptionServerCommunication(this,server,m_encryptionFolderSuppliedByUser);
			list.addItem(item);
		}
		list.runAndCheck(true);
		// Runs only after the pool has finished, so it sees the failures from every task.
		addFailedServersActionItem(actionItems);
	}

	private void addFailedServersActionItem(ActionItems actionItems) throws PssInternalException
	{
		// No failures means no action item at all.
		if (m_failedServers.size()==0)
		{
			return;
		}
		UiMessage message=new UiMessage(11719,"manually update servers");
		message.setParameter("main",RegisteredProductInfrastructure.TYPE_MAIN.getInstalledDbServer().getName());
		// Names come from the key set, so a server that failed in more than one step is listed
		// once.
		message.setParameter("servers",new EnhancedSet(m_failedServers.keySet()).toNiceString());
		ActionItem actionItem=new ActionItem(RegisteredProductInfrastructure.TYPE_MAIN.getInstalledDbInstallation(),null,ActionItemOrigin.INSTALL,null,message,null);
		// The item is both stored through add() and returned to the caller through actionItems.
		actionItem.add();
		actionItems.add(actionItem);
	}

	/**
	 * Returns true only when the server's listener answers; a server already marked failed is
	 * skipped without probing it again.
	 */
	public boolean isUpdateRequired(DbServer server) throws PssInternalException
	{
		if (m_failedServers.containsKey(server.getName()))
		{
			return false;
		}
		try
		{
			// Passing a null GuiApi runs the check without interactive progress; any exception is
			// swallowed and treated as an unreachable server.
			CheckServerUp checkServerUp=new CheckServerUp((GuiApi)null,server.getFullName(),server.getPort());
			checkServerUp.invoke();
			if (checkServerUp.isCompleted())
			{
				return true;
			}
		}
		catch (Exception e)
		{
		}
		// Marking the server failed here also makes later calls for it return false immediately.
		m_failedServers.put(server.getName(),"");
		if (CommunicationForI3FP.inI3FP==false)
		{
			CliLogger.infoToScreen("Update of server "+server.getName()+" failed. Check action items for details.");
		}
		return false;
	}

	public void updatePasswordEncryption(ActionItems actionItems) throws PssInternalException
	{
		// The key merge must happen before the tasks distribute keys, so the local settings
		// already contain the proxy's keys.
		backupOld();
		
		RunnableListRunAndCheck list=new RunnableListRunAndCheck(REGISTRY_POOL);
		for (DbServer server : DbServers.loadByProxy(m_proxy,true,false))
		{
			ProxyEncryptionServerPasswords item=new ProxyEncryptionServerPasswords(this,server);
			list.addItem(item);
		}
		list.runAndCheck(true);
		addFailedServersActionItem(actionItems);
	}

	private void backupOld() throws PssInternalException
	{
		// The file name is timestamped so that repeated runs do not overwrite earlier backups.
		String localName="./products/i3fp/main/backup/"+new EnhancedTime().getTimeForFileName()+"/password_backup.xml";
		
		new EnhancedFile(localName).createFoldersForFile();
		FilesHandler filesHandler=new FilesHandler(RegisteredProductInfrastructure.TYPE_FOCAL.getInstalledDbServer(m_proxy));
		// Downloads the proxy's password settings from the TYPE_FOCAL server resolved for this
		// proxy.
		filesHandler.getFile("./infra/passwords/settings.xml",localName);
		
		mergePasswords(localName);
	}

	private void mergePasswords(String proxyPasswordFile) throws PssInternalException
	{
		// Key elements are matched by element name only, not by their content.
		List<Element> proxyKeysNodes=XmlUtility.getChildren((new XmlBuilder(proxyPasswordFile)).getRoot());

		List<Element> mainKeysNodes=XmlUtility.getChildren((new XmlBuilder("./infra/passwords/settings.xml")).getRoot());
		// The last child is taken as the current main key; the main settings file must have at
		// least one child, or get(-1) throws IndexOutOfBoundsException.
		Element currentMainKey=mainKeysNodes.get(mainKeysNodes.size()-1);
		
		Element merged=new Element("settings");
		
		LinkedList<String> keysNamesAdded=new LinkedList<String>();
		LinkedList<Element> keysElementsToAdd=new LinkedList<Element>();
		
		// Reserving the current key's name first means an equally named proxy key is skipped. For
		// example, with proxy keys a,b and main keys b,c,d, the result is a,b,c,d, with d still
		// last.
		keysNamesAdded.add(currentMainKey.getName());
		addKeys(proxyKeysNodes,keysNamesAdded,keysElementsToAdd);
		addKeys(mainKeysNodes,keysNamesAdded,keysElementsToAdd);
		// Appended last so that it stays the current key in the merged file.
		keysElementsToAdd.add(currentMainKey);
		
		for (Element keyElement : keysElementsToAdd)
		{
			// JDOM refuses to add an element that still has a parent, so each key is detached from
			// its source document first.
			keyElement.detach();
			merged.addContent(keyElement);
		}

		// Copies the existing main file before it is overwritten on the next line.
		backupMainPasswords();
		
		new XmlPrinter(merged).print("./infra/passwords/settings.xml");
	}

	private void addKeys(List<Element> nodeKeys,LinkedList<String> keysNamesAdded,LinkedList<Element> keysElementsToAdd)
	{
		for (Element keyNode : nodeKeys)
		{
			// The first list to supply a name wins, so proxy keys take precedence over main keys
			// of the same name.
			if (keysNamesAdded.contains(keyNode.getName()))
			{
				continue;
			}
			
			keysNamesAdded.add(keyNode.getName());
			keysElementsToAdd.add(keyNode);
		}		
	}

	/**
	 * Uses the same folder pattern as backupOld, but its own file name, so within the same time
	 * stamp both backups are kept.
	 */
	private void backupMainPasswords() throws PssInternalException
	{
		String localName="./products/i3fp/main/backup/"+new EnhancedTime().getTimeForFileName()+"/main_password_backup.xml";
		
		new EnhancedFile(localName).createFoldersForFile();
		new LocalFilesUtility().copyFile("./infra/passwords/settings.xml",localName);
	}

	public Hashtable<String,String> getFailedServers()
	{
		return m_failedServers;
	}
}
