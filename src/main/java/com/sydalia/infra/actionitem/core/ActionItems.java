/*
 * Keeps an ordered list of action items and the operations run over it as a batch. Items come from
 * a database query, from PmdbManager when it supplies them, from the session, from an update
 * manager or from an environment's instances and clusters. Most filters return a new ActionItems
 * that holds the same item objects and leaves this one unchanged. Before items are performed or
 * executed, their dependencies are verified and the list is re-sorted through a DependencyNode
 * tree, and progress and prompts go through GuiApi. Listing writes XML rowsets whose filtering,
 * sorting and paging come from an EnhancedList built over the items.
 */
package com.sydalia.infra.actionitem.core;

import com.sydalia.infra.actionitem.core.dependency.DependencyNode;
import com.sydalia.infra.actionitem.core.field.ActionItemRequiredFieldConnections;
import com.sydalia.infra.actionitem.core.registry.ActionItemRegistry;
import com.sydalia.infra.cluster.core.CalculationData;
import com.sydalia.infra.cluster.core.servers.ClusterServers;
import com.sydalia.infra.db.DbCluster;
import com.sydalia.infra.db.DbClusters;
import com.sydalia.infra.db.DbEnvironment;
import com.sydalia.infra.db.DbInstallation;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbInstances;
import com.sydalia.infra.db.DbProxies;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.db.manage.PmdbManager;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.core.product.RegisteredProducts;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.infra.setup.core.types.mode.SetupMode;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.infra.update.core.UpdateManager;
import com.sydalia.shared.util.collection.Code;
import com.sydalia.shared.util.collection.EnhancedList;
import com.sydalia.shared.util.dbms.I3DbResultSetQuery;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.progress.GuiApi;
import com.sydalia.shared.util.requests.progress.GuiApiProgress;
import com.sydalia.shared.util.requests.progress.user.notify.NotifyRequest;
import com.sydalia.shared.util.requests.progress.user.notify.NotifyRequestMessageNotification;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.session.Session;
import com.sydalia.shared.util.streams.DynamicBufferPrintStream;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.sync.core.SyncSingleTable;
import com.sydalia.shared.util.ui.ButtonType;
import com.sydalia.shared.util.ui.UiButtons;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.shared.util.ui.UiMessage;
import com.sydalia.shared.util.ui.UiMessages;
import com.sydalia.shared.util.xml.XmlBuilder;
import com.sydalia.shared.util.xml.XmlPrinter;
import com.sydalia.shared.util.xml.XmlStreamWriter;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;

import org.jdom.Element;

public class ActionItems 
{
	/**
	 * Name of the wrapper element: the Element constructor reads it and toXml writes it, so the
	 * two use the same outer tag.
	 */
	private static final String ITEMS = "items";
	/**
	 * Backing list shared with callers: getItems returns it directly, the list constructor adopts
	 * its argument without copying, and dependenciesSort replaces it with a new list.
	 */
	private LinkedList<ActionItem> m_items = new LinkedList<ActionItem>();
	/**
	 * Next display order to hand out, starting at 1; it only advances when add is called with
	 * setOrder true, and each new instance (every filter result included) starts again at 1.
	 */
	private int m_order = 1;

	/**
	 * Uses the caller's list as the backing list, so later changes through either reference are
	 * seen by both.
	 */
	public ActionItems(LinkedList<ActionItem> items) 
	{
		m_items = items;
	}
	
	public ActionItems()
	{
	}
	
	/**
	 * Only the ID of each row is read; the items themselves are reloaded as pending items, so IDs
	 * that are not pending are dropped. Example: items/rowset/row/ID=5 loads pending item 5. A
	 * missing items or rowset element leaves the collection empty, and so does a PmdbManager that
	 * is not ready.
	 */
	public ActionItems(Element xml) throws PssInternalException
	{		
		Element items = xml.getChild(ITEMS);
		if(items==null) return;
		Element rowset = items.getChild("rowset");
		if(rowset==null) return;
		
		LinkedList<Integer> ids = new LinkedList<Integer>();
		for(Element row : XmlUtility.getChildren(rowset, "row"))
		{
			int id = XmlUtility.getChildTextMandatoryAsInt(row,"ID");
			ids.add(id);
		}
		
		add(getPendingItemsBySequence(ids));
	}
	
	public static ActionItems getAllItems() throws PssInternalException
	{
		ActionItems items = new ActionItems();
		items.loadAll();
		
		return items;
	}
	
	/**
	 * Pending items are matched to the environment's instances, then each cluster's server items
	 * are appended with addOnlyIfNotExists, so an id already present is not added twice. One
	 * CalculationData is shared across all clusters of the environment.
	 */
	public static ActionItems getEnvironmentItems(DbEnvironment dbEnvironment) throws PssInternalException
	{
		CalculationData data = new CalculationData();
		DbInstances dbInstances = DbInstances.loadByEnvironment(dbEnvironment, true);
		ActionItems pending = getPendingItems();
		
		ActionItems result = pending.filterByInstances(dbInstances);
		
		for(DbCluster dbCluster : DbClusters.loadByEnvironment(dbEnvironment))
		{
			ClusterServers clusterServers = new ClusterServers(dbCluster, data);
			result.add(clusterServers.getActionItems(), true);
		}
		
		return result;
	}
	
	public static ActionItems getPendingItems() throws PssInternalException
	{
		ActionItems items = new ActionItems();
		items.loadPending();
		
		return items;
	}
	
	/**
	 * Unlike the no-argument getPendingItems, this returns an empty collection without loading
	 * anything while PmdbManager is not ready.
	 */
	public static ActionItems getPendingItems(int resourceId) throws PssInternalException
	{
		ActionItems items = new ActionItems();
		if (PmdbManager.getInstance().isReady())
		{
			items.loadPending(resourceId);
		}
		
		return items;
	}
	
	public static ActionItems getPendingItemsBySequence(LinkedList<Integer> sequenceIds) throws PssInternalException
	{
		ActionItems items = new ActionItems();
		if (PmdbManager.getInstance().isReady())
		{
			items.loadPendingBySequence(sequenceIds);
		}
		
		return items;
	}
	
	/**
	 * Picks the source by precedence: the get-by-session flag first, then a non-empty
	 * update-action-items, then environment-name, otherwise all items. Example: a request with
	 * both environment-name and get-by-session=true is served from the session. Execute results
	 * are then fetched, and the set is narrowed to the rows ids if the request has any.
	 */
	private static ActionItems getAllRelatedItems(Element request, Session session) throws PssInternalException 
	{
		String updateActionItems = request.getChildText("update-action-items");
		String environment = request.getChildText("environment-name");
		
		ActionItems items;
		
		if (XmlUtility.getChildTextAsBooleanWithDefault(request, "get-by-session", false))
		{
			items = getItemsFromSession(session);
		} 
		else if (!new EnhancedString(updateActionItems).isEmptyOrNull())
		{
			// The update manager comes from the session that GuiApi resolves from the request, not
			// from the session parameter.
			UpdateManager manager = UpdateManager.getFromSession(GuiApi.getSession(request));
			items = manager.getActionItems();
		} 
		else if (!new EnhancedString(environment).isEmptyOrNull())
		{
			DbEnvironment dbEnvironment = DbEnvironment.loadByName(environment, true);
			
			items = getEnvironmentItems(dbEnvironment);
		} 
		else
		{
			items = getAllItems();
		}
		
		ExecuteAddedActionItems.fetchExecuteResults(items, session);
		items = items.filterBySequenceIdsFromRequest(request);
		
		return items;
	}

	/**
	 * Fails if no ActionItems object is stored in the session. Otherwise the stored items are
	 * reloaded against current data, so deleted ones disappear, narrowed to pending items and put
	 * in dependency order in the default language.
	 */
	private static ActionItems getItemsFromSession(Session session)	throws PssInternalException, InfraException
	{
		ActionItems items;
		items = loadFromSession(session, false);		
		if (items==null)
		{
			throw new InfraException(null, "action items not found in session "+session.getId());
		}
		
		items = items.reload(); 
		items = items.filterByPending(true);
		items.dependenciesSort(UiLanguage.DEFAULT);
		return items;
	}

	/**
	 * With exactIds the filter, sort, paging and dependency expansion steps are skipped and only
	 * the permission filter applies. Otherwise a first pass filters and pages without the status
	 * filter, dependencies are expanded, and a second pass with status and added-by-dependency
	 * filters runs over the larger set.
	 */
	public static ActionItems getItemsByRequest(Element request, boolean exactIds, UserPermissionsManager permissions) throws PssInternalException 
	{
		Session session = GuiApi.getSession(request);
		UiLanguage language = UiLanguage.fromSession(session, request);
		ActionItems items = getAllRelatedItems(request, session);
		
		if (!exactIds)
		{
			ActionItemField itemField = new ActionItemField(language, permissions);
			
			// The list given to EnhancedList is the collection's own backing list, and the return
			// value of the call below is not read. Whatever the call does to that list is
			// therefore what items holds afterwards.
			EnhancedList<ActionItem> enhancedList = new EnhancedList<ActionItem>(items.m_items, itemField);
			
			//status filter is applied only after the dependencies are expanded
			enhancedList.setDisabledFilters("STATUS");
			enhancedList.handleFilterSortAndPaging(request, true, false, false);
			
			// Expansion can add dependencies that the first pass did not return, which is why the
			// status filter waits for the second pass.
			items = items.getExpandedDependencies(language);
			
			//status filter is handled now again
			enhancedList = new EnhancedList<ActionItem>(items.m_items, itemField);
			enhancedList.setEnabledFilters("STATUS", "ADDED_BY_DEPENDENCY");
			
			enhancedList.setNumericFields("ORDER", "RESOURCE_ID");
			
			enhancedList.handleFilterSortAndPaging(request, true, true, false);
		}
		
		// The permission filter runs last, so items brought in by dependency expansion are checked
		// as well.
		items = items.filterByUser(permissions);
		return items;
	}
	
	public ActionItems filterByUser(Element request) throws PssInternalException
	{
		int userId = XmlUtility.getChildTextMandatoryAsInt(request, "login-user-id");
		return filterByUser(userId);
	}
	
	/**
	 * Builds a new collection of the permitted items in the same order; this collection is left
	 * unchanged.
	 */
	public ActionItems filterByUser(int userId) throws PssInternalException
	{
		ActionItems items = new ActionItems();
		for(ActionItem item : m_items)
		{
			if(item.hasViewPermissions(userId))
			{
				items.add(item);
			}
		}
		
		return items;
	}
	
	public ActionItems filterByUser(UserPermissionsManager permissions) throws PssInternalException {
		ActionItems items = new ActionItems();
		for(ActionItem item : m_items)
		{
			if(item.hasViewPermissions(permissions))
			{
				items.add(item);
			}
		}
		
		return items;
	}
	
	/**
	 * When the request has no rows element, this same instance is returned rather than a copy.
	 */
	private ActionItems filterBySequenceIdsFromRequest(Element request) throws PssInternalException 
	{
		LinkedList<Integer> ids = getItemsIds(request);
		if(ids==null) return this;
		
		return filterBySequenceIds(ids);
	}
	
	
	
	/**
	 * Returns null when there is no rows element, but an empty list when rows exists with no
	 * children, and the two cases lead to different results later: the whole set versus nothing.
	 * Child element names are not checked. Each child's text must parse as an int or parseInt
	 * throws. Example: rows with children holding 3 and 7 gives [3, 7].
	 */
	public static LinkedList<Integer> getItemsIds(Element request) throws PssInternalException 
	{
		Element idsElement = request.getChild("rows");
		if(idsElement==null) return null;
		
		LinkedList<Integer> ids = new LinkedList<Integer>();
		for(Element idXml : XmlUtility.getChildren(idsElement))
		{
			ids.add(Integer.parseInt(idXml.getText()));
		}
		
		return ids;
	}

	/**
	 * When PmdbManager reports that it loaded the items, the query is skipped. It receives the
	 * same arguments here as in loadPending, so on that path both load the same thing.
	 */
	private void loadAll() throws PssInternalException 
	{		
		if (PmdbManager.getInstance().actionItemsLoad(this, null))
			return;
		
		I3DbResultSetQuery query = new I3DbResultSetQuery("LoadAll", "in_action_item.xml");
		
		load(query);
	}
	
	private void loadPending() throws PssInternalException 
	{
		if (PmdbManager.getInstance().actionItemsLoad(this, null))
			return;
		
		Parameters parameters = new Parameters();
		
		I3DbResultSetQuery query = new I3DbResultSetQuery("LoadByPending", "in_action_item.xml", parameters, null);
		
		load(query);
	}
	
	/**
	 * Only this variant passes a resource id to PmdbManager, and the query is filtered by the same
	 * RESOURCE_ID.
	 */
	private void loadPending(int resourceId) throws PssInternalException 
	{
		if (PmdbManager.getInstance().actionItemsLoad(this, resourceId))
			return;
		
		Parameters parameters = new Parameters();
		parameters.setParameter("RESOURCE_ID", resourceId);
		
		I3DbResultSetQuery query = new I3DbResultSetQuery("LoadByPendingAndResourceId", "in_action_item.xml", parameters, null);
		
		load(query);
	}
	
	private void loadPendingBySequence(LinkedList<Integer> sequenceIds) throws PssInternalException 
	{
		// An empty id list loads nothing, on both the PmdbManager path and the query path.
		if (sequenceIds.size() == 0)
			return;
		
		// This call passes no resource id and no sequence ids. Whatever it loads in place of the
		// query is therefore narrowed to the given ids here.
		if (PmdbManager.getInstance().actionItemsLoad(this, null))
		{
			// The filter result holds the same object references as m_items, so retainAll keeps
			// exactly the items whose sequence id matched.
			m_items.retainAll(filterBySequenceIds(sequenceIds).getItems());
			return;
		}
		
		Parameters parameters = new Parameters();
		// All ids go into one parameter value, built from the list's toNiceString form.
		parameters.setParameter("SEQUENCE_IDS", new EnhancedList<Integer>(sequenceIds).toNiceString());
		
		I3DbResultSetQuery query = new I3DbResultSetQuery("LoadByPendingAndSequenceIds", "in_action_item.xml", parameters, null);
		
		load(query);
	}
	
	/**
	 * Rows are appended in query order. Proxies are loaded only on the main thread; elsewhere each
	 * ActionItem is built with a null proxy set. The finally block frees the query even if reading
	 * a row or building an item throws.
	 */
	private void load(I3DbResultSetQuery query) throws PssInternalException
	{
		try
		{
			DbProxies dbProxies = null;
			
			if (MainThread.isMainThread())
			{
				dbProxies = DbProxies.loadAll(false);
			}
			
			while(true)
			{
				HashMap<String,String> row = query.getNext();
				if(row==null) break;
				
				add(new ActionItem(row, dbProxies));
			}
		}
		finally
		{
			query.free();
		}
	}
	
	/**
	 * Appends with no duplicate check and no display order.
	 */
	public void add(ActionItem item) throws PssInternalException 
	{
		add(item, false, false);
	}
	
	/**
	 * Each given item removes every entry with the same id, so matching is by id and not by object
	 * identity.
	 */
	public void remove(ActionItems items) throws PssInternalException
	{
		for(ActionItem item : items.getItems())
		{
			remove(item);
		}
	}
	
	public void remove(ActionItem item) throws PssInternalException
	{
		Iterator<ActionItem> iterator = m_items.iterator();
		while(iterator.hasNext())
		{
			ActionItem existing = iterator.next();
			if(existing.getId()==item.getId())
			{
				iterator.remove();
			}
		}
	}
	
	/**
	 * With addOnlyIfNotExists, a linear scan by id skips duplicates silently, and a skipped item
	 * does not use up a display order number.
	 */
	public void add(ActionItem item, boolean setOrder, boolean addOnlyIfNotExists) throws PssInternalException 
	{
		if(addOnlyIfNotExists)
		{
			for(ActionItem existing : m_items)
			{
				if(existing.getId()==item.getId())
				{
					return;
				}
			}
		}
		
		getItems().addLast(item);
		
		if(setOrder)
		{
			// Example: on a new collection the first ordered add gets 1 and the second gets 2.
			item.setDisplayOrder(m_order);
			m_order++;
		}
	}
	
	public void add(ActionItems items) throws PssInternalException 
	{
		add(items, false); 
	}
	
	/**
	 * Source items are appended in their order, and their display order is left untouched.
	 */
	public void add(ActionItems items, boolean addOnlyIfNotExists) throws PssInternalException 
	{
		for(ActionItem item: items.getItems())
		{
			add(item, false, addOnlyIfNotExists);
		}
	}
	
	/**
	 * Dependencies are looked up among all pending items, freshly loaded, not just among the items
	 * in this collection.
	 */
	public ActionItems getExpandedDependencies(UiLanguage language) throws PssInternalException 
	{
		ActionItems allPending = getPendingItems();
		
		return getExpandedDependencies(language, allPending);
	}
	
	/**
	 * toExpand works as a queue whose head is handed to the root node each round. The loop only
	 * ends when handle has emptied it. Each false result uses one unit of a budget equal to the
	 * starting size plus 100, and when the budget runs out the remaining queue is reported as
	 * circular. Example: 3 items give a budget of 103.
	 */
	private ActionItems getExpandedDependencies(UiLanguage language, ActionItems allActions) throws PssInternalException
	{
		DependencyNode root = new DependencyNode(null, language);
		
		ActionItems toExpand = new ActionItems();
		// Working on a copy means the expansion does not consume this collection's own list.
		toExpand.getItems().addAll(getItems());
		
		int dependencies= toExpand.getSize()+100;
		while(toExpand.getSize()>0)
		{
			ActionItem currentForExpand = toExpand.getItems().getFirst();
			
			if(root.handle(currentForExpand, toExpand, allActions))
			{
				continue;
			}
			
			dependencies--;
			if(dependencies<=0)
			{
				throw new InfraException(null, "circular dependencies assumed:\n"+toExpand.toString());
			}
		}
		
		return root.getSortedList();
	}
	

	public int getSize()
	{
		return getItems().size();
	}

	
	/**
	 * Returns the live list, not a copy.
	 */
	public LinkedList<ActionItem> getItems() {
		return m_items;
	}

	/**
	 * One message per item, built from the item's resource.
	 */
	public String getTextOldFormat(UiLanguage uiLanguage, boolean isHtml) throws PssInternalException {
		UiMessages messages = new UiMessages();
		
		for(ActionItem item : getItems())
		{
			messages.add(item.getResource());
		}
		
		return messages.getText(uiLanguage, isHtml);
	}
	
	/**
	 * The listing has no request, so no filter or paging applies, and it uses the default
	 * language. IOException is wrapped in an InfraException that names the file.
	 */
	public void list(String fileName, UserPermissionsManager permissions) throws PssInternalException
	{
		try
		{
			FileOutputStream out = new FileOutputStream(fileName);
			PrintStream print = new PrintStream(out);
			
			list(null, UiLanguage.DEFAULT, print, permissions);
			
			print.flush();
			out.flush();
			
			print.close();
			out.close();
		}
		catch (IOException e)
		{
			throw new InfraException(e, "error saving data to file "+fileName);
		}
	}
	
	public void list(Element request, PrintStream out, UserPermissionsManager permissions) throws PssInternalException 
	{
		UiLanguage language = new UiLanguage(request);
		
		list(request, language, out, permissions);
	}
	
	public void listLines(Element request, PrintStream out, UserPermissionsManager permissions) throws PssInternalException 
	{
		UiLanguage language = new UiLanguage(request);		
		listLines(language, out, permissions);
	}
	
	/**
	 * All items share a single rowset/row/TEXT wrapper, and each item writes its own HTML inside
	 * it.
	 */
	public void listHtml(UiLanguage language, PrintStream out, UserPermissionsManager permissions) throws PssInternalException
	{
		XmlStreamWriter.printXmlTagStart(out, "rowset", null);
		
		XmlStreamWriter.printXmlTagStart(out, "row", null);
		
		XmlStreamWriter.printXmlTagStart(out, "TEXT", null);
		
		for(ActionItem item : getItems())
		{
			item.listHtml(language, out, permissions);
		}
		
		XmlStreamWriter.printXmlTagEnd(out, "TEXT");
		
		XmlStreamWriter.printXmlTagEnd(out, "row");
		XmlStreamWriter.printXmlTagEnd(out, "rowset");
		
		out.flush();
	}
	
	/**
	 * The request may be null, as from the file and toXml paths. The returned rowset information
	 * is printed after the rows. Because m_items itself is wrapped, the loop walks the same list
	 * that the filter, sort and paging call worked on.
	 */
	private void list(Element request, UiLanguage language, PrintStream out, UserPermissionsManager permissions) throws PssInternalException 
	{
		XmlStreamWriter.printXmlTagStart(out, "rowset",null);
		
	    ActionItemField itemField = new ActionItemField(language, permissions);
		EnhancedList<ActionItem> enhancedList = new EnhancedList<ActionItem>(m_items, itemField);
		Element rowsetInfo = enhancedList.handleFilterSortAndPaging(request, false, false, true);
		
		for(ActionItem item : getItems())
		{
			item.list(language, out, permissions);
		}
		
		new XmlPrinter(rowsetInfo).print(out);
		
		XmlStreamWriter.printXmlTagEnd(out, "rowset");
		
		out.flush();
	}
	
	/**
	 * Filtering runs on a copy of the list, so unlike list this leaves the collection unchanged.
	 * Only the named field is printed.
	 */
	private void listFilter(OutputStream out, String fieldName, Element request, UserPermissionsManager permissions) throws PssInternalException
	{
		UiLanguage language = new UiLanguage(request);
		
		LinkedList<ActionItem> actionItemList = new LinkedList<ActionItem>();
		actionItemList.addAll(m_items);
		
	    EnhancedList<ActionItem> enhancedList = new EnhancedList<ActionItem>(actionItemList, new ActionItemField(language, permissions));
		enhancedList.handleFilterSortAndPaging(request, true, false, false);
		
		enhancedList.printList(out, fieldName, language, false);
	}
	
	public void listByColumnName(OutputStream out, Element request, String columnName, UserPermissionsManager permissions) throws PssInternalException 
	{
		listFilter(out, columnName, request, permissions);
	}
	
	/**
	 * One line per item inside a rowset, with no filtering.
	 */
	private void listLines(UiLanguage language, PrintStream out, UserPermissionsManager permissions) throws PssInternalException 
	{
		XmlStreamWriter.printXmlTagStart(out, "rowset",null);
		
		for(ActionItem item : getItems())
		{
			item.listLine(language, out, permissions);
		}
		
		XmlStreamWriter.printXmlTagEnd(out, "rowset");
		
		out.flush();
	}
	
	/**
	 * The progress range is 1 plus 50 per item, so 4 items give 201. The items are sorted first,
	 * the manual schema step runs next, and every item is then performed even if an earlier one
	 * fails. The proxies are synced afterwards, and a single failure notice follows if any item
	 * failed.
	 */
	public void invokePerformed(boolean batchMode, GuiApi guiApi, UiLanguage language, int userId, boolean rerunRequired) throws PssInternalException 
	{
		GuiApiProgress.updateProgress(guiApi, 0, 1+ getItems().size() * 50, "initialize progress");
		verifyDependenciesAndSort(language);
		
		handleManualSchema(batchMode, userId, guiApi, language, rerunRequired);
		
		boolean allOk = true;
		for(ActionItem item : getItems())
		{
			if(!item.performed(batchMode, userId, guiApi, language, false, rerunRequired))
			{
				allOk = false;
			}
		}
		
		syncToProxies();
		
		if(!allOk)
		{
			provideSomeFailedError(batchMode, guiApi);
		}
		
		GuiApiProgress.updateProgressCompleted(guiApi);
	}
	
	/**
	 * Runs only while PmdbManager is not ready. The first item is performed alone, then every
	 * item, that one included, is reloaded and dropped if the reload fails. Items that survive,
	 * the first one among them, are performed again in invokePerformed's loop.
	 */
	private void handleManualSchema(boolean batchMode, int userId, GuiApi guiApi, UiLanguage language, boolean rerunRequired) throws PssInternalException 
	{
		if (PmdbManager.getInstance().isReady() )
			return;
		
		if(m_items.size()==0) return;
		
		ActionItem item = m_items.getFirst();
		item.performed(batchMode, userId, guiApi, language, false, rerunRequired);
		
		//reload the items, dropping those that can no longer be reloaded
		Iterator<ActionItem> items = m_items.iterator();
		while(items.hasNext())
		{
			ActionItem reloadItem = items.next();
			
			if(!reloadItem.reloadDbActionItem())
			{
				items.remove();
			}
		}
	}

	/**
	 * A set collects the distinct proxy ids, so each proxy table is synced once. Example: items on
	 * proxies 2, 2 and 5 lead to two syncs.
	 */
	private void syncToProxies() throws PssInternalException 
	{
		HashSet<Integer> proxies = new HashSet<Integer>();
		
		for(ActionItem item : m_items)
		{
			proxies.add(item.getProxyId());
		}
		
		for(Integer proxyId : proxies)
		{
			new SyncSingleTable("PS_INAI_ACTION_ITEM", proxyId, true, true, false, false).sync();
		}
	}

	/**
	 * Shown only in GUI mode with batchMode set, as one notification with an OK button.
	 */
	private void provideSomeFailedError(boolean batchMode, GuiApi guiApi) throws PssInternalException {
		if(!GuiApi.isGuiMode(guiApi)) return;
		if(!batchMode) return;
		
		UiMessage message = new UiMessage(11618);
		
		UiButtons buttons = new UiButtons();
		buttons.add(ButtonType.OK);

		NotifyRequest userRequest = new NotifyRequestMessageNotification(buttons, message);
		guiApi.signalUserAction(userRequest, null);
	}
	
	/**
	 * Order: verify and sort, default the parameters, show the global warning (which may abort),
	 * then in GUI mode gather fields from the user. The progress range is 1 plus 100 per item, and
	 * the step message counts items from 1 up to the total.
	 */
	public void invokeExecute(boolean batchMode, GuiApi guiApi, UiLanguage language, int userId, Parameters existing) throws PssInternalException
	{
		verifyDependenciesAndSort(language);
		
		if(existing==null) existing = new Parameters();
		
		globalGeneralWarning(batchMode, guiApi, language);
		
		if(GuiApi.isGuiMode(guiApi)) {
			// In GUI mode the given or defaulted parameters are replaced entirely by what the user
			// supplies.
			existing = getAllFieldsFromUser(batchMode, guiApi, language, userId);
		}
		
		GuiApiProgress.updateProgress(guiApi, 0, 1+ getItems().size() * 100, "initialize progress");
		
		boolean allOk = true;
		
		int current=1;
		int total = getItems().size();
		
		for(ActionItem item : getItems())
		{
			UiMessage message = new UiMessage(11616, "current out of");
			message.setParameter("current", current);
			message.setParameter("total", total);
			GuiApiProgress.updateProgressMessage(guiApi, message);
			
			if(!item.execute(batchMode, userId, guiApi, language, existing))
			{
				allOk = false;
			}
			current++;
		}
		
		if(!allOk)
		{
			provideSomeFailedError(batchMode, guiApi);
		}
		
		GuiApiProgress.updateProgressCompleted(guiApi);
	}
	
	/**
	 * Only in GUI mode with batchMode set, and only when at least one item has a general warning.
	 * All warnings are merged into one message with ABORT and OK buttons, and choosing ABORT
	 * signals a process abort with the message text.
	 */
	private void globalGeneralWarning(boolean batchMode, GuiApi guiApi, UiLanguage language) throws PssInternalException {
		if(!GuiApi.isGuiMode(guiApi)) return;
		if(!batchMode) return;
		
		UiMessages messages = new UiMessages();
		for(ActionItem item : getItems())
		{
			Integer resource = item.getGeneralWarning();
			if(resource==null) continue;
			
			messages.add(new UiMessage(resource.intValue()));
		}
		
		if(messages.size()==0) return;
		
		UiMessage globalMessage = new UiMessage(11614);
		globalMessage.setParameter("messages", messages.getText(language, false));
		
		UiButtons buttons = new UiButtons();
		buttons.add(ButtonType.ABORT);
		buttons.add(ButtonType.OK);
		
		NotifyRequest userRequest = new NotifyRequestMessageNotification(buttons, globalMessage);
		ButtonType response = guiApi.signalUserAction(userRequest, null).getButton();
		
		if(response.equals(ButtonType.ABORT)) {
			InfraException e = new InfraException(null, "warning message:"+globalMessage.getText());
			guiApi.signalProcessAbort(e);
		}
	}
	
	/**
	 * Each item registers its required fields on one shared connections object, so the user gets
	 * one combined request rather than one per item.
	 */
	private Parameters getAllFieldsFromUser(boolean batchMode, GuiApi guiApi, UiLanguage language, int userId) throws PssInternalException 
	{
		ActionItemRequiredFieldConnections connections = new ActionItemRequiredFieldConnections();
		
		for(ActionItem item : getItems())
		{
			item.updateRequiredFields(connections);
		}
		
		return connections.getAllFieldsFromUser(batchMode, guiApi, language, userId);
	}

	/**
	 * Verification runs before sorting so that missing dependencies are reported before the order
	 * is built.
	 */
	private void verifyDependenciesAndSort(UiLanguage language) throws PssInternalException 
	{
		dependenciesVerify(language);
		dependenciesSort(language);
	}
	
	/**
	 * Sorting only draws on this collection, not on all pending items, and it replaces m_items
	 * with a new list. A list obtained earlier from getItems no longer reflects this collection
	 * afterwards.
	 */
	public void dependenciesSort(UiLanguage language) throws PssInternalException
	{
		ActionItems sorted = getExpandedDependencies(language, this);
		m_items = sorted.getItems();
	}

	/**
	 * The reference set is every pending item not in this collection, removed through equals, and
	 * each item checks its dependencies against it.
	 */
	public void dependenciesVerify(UiLanguage language) throws PssInternalException
	{
		ActionItems allPending = getPendingItems();
		allPending.getItems().removeAll(getItems());
		
		for(ActionItem item : getItems())
		{
			item.verifyDependencies(allPending, language);
		}
	}
	
	public ActionItems filter(DbInstallation dbInstallation) throws PssInternalException 
	{
		return filterByInstallationId(dbInstallation.getId()); 
	}
	
	/**
	 * Like the other filters below, this keeps the current order and shares item objects with the
	 * new collection.
	 */
	public ActionItems filterByInstallationId(int id) throws PssInternalException {
		ActionItems items = new ActionItems();
		
		for(ActionItem item : getItems())
		{
			if(item.isMatchByInstallationId(id))
			{
				items.add(item);
			}
		}
		
		return items;
	}
	
	public ActionItems filterByInstanceServer(DbProxy dbProxy, String serverName) throws PssInternalException
	{
		ActionItems items = new ActionItems();
		
		for(ActionItem item : getItems())
		{
			if(item.isMatchByInstanceServer(dbProxy, serverName))
			{
				items.add(item);
			}
		}
		
		return items;
	}
	
	
	public ActionItems filterByInstances(DbInstances dbInstances) throws PssInternalException 
	{
		ActionItems items = new ActionItems();
		
		for(ActionItem item : getItems())
		{
			if(item.isMatchByInstances(dbInstances))
			{
				items.add(item);
			}
		}
		
		return items;
	}
	
	public ActionItems filterByInstallationServer(DbProxy dbProxy, String serverName) throws PssInternalException 
	{
		ActionItems items = new ActionItems();

		for(ActionItem item : getItems())
		{
			if(item.isMatchByInstallationServer(dbProxy, serverName))
			{
				items.add(item);
			}
		}
		
		return items;
	}
	
	public ActionItems filterByInstallationServer(DbServer server) throws PssInternalException {
		ActionItems items = new ActionItems();

		for(ActionItem item : getItems())
		{
			if(item.isMatchByInstallationServer(server))
			{
				items.add(item);
			}
		}
		
		return items;
	}
	
	public ActionItems filterByInstallationServerGlobal(String serverName) throws PssInternalException {
		ActionItems items = new ActionItems();
		
		for(ActionItem item : getItems())
		{
			if(item.isMatchByInstallationServerGlobal(serverName))
			{
				items.add(item);
			}
		}
		
		return items;
	}
	
	public ActionItems filterByInstallationProduct(ProductCode productCode) throws PssInternalException
	{
		ActionItems items = new ActionItems();
		
		for(ActionItem item : getItems())
		{
			if(item.isMatchByInstallationProduct(productCode))
			{
				items.add(item);
			}
		}
		
		return items;
	}
	
	public ActionItems filterByInstallationType(InstallationCode installationCode) throws PssInternalException 
	{
		ActionItems items = new ActionItems();
		
		for(ActionItem item : getItems())
		{
			if(item.isMatchByInstallationType(installationCode))
			{
				items.add(item);
			}
		}
		
		return items;
	}
	
	public ActionItems filterByOrigin(ActionItemOrigin principle) throws PssInternalException 
	{
		ActionItems items = new ActionItems();
		
		for(ActionItem item : getItems())
		{
			if(item.isMatchByOrigin(principle))
			{
				items.add(item);
			}
		}
		
		return items;
	}

	public ActionItems filterByResourceId(int  id) throws PssInternalException
	{
		ActionItems items = new ActionItems();
		
		for(ActionItem item : getItems())
		{
			if(item.isMatchByResourceId(id))
			{
				items.add(item);
			}
		}
		
		return items;
	}
	
	public ActionItems filterByResourceParameter(String name, int value) throws PssInternalException {
		return filterByResourceParameter(name, Integer.toString(value));
	}
	
	public ActionItems filterByResourceParameter(String name, Code code) throws PssInternalException {
		return filterByResourceParameter(name, code.toString());
	}
	
	public ActionItems filterByResourceParameter(String name, String value) throws PssInternalException
	{
		ActionItems items = new ActionItems();
		
		for(ActionItem item : getItems())
		{
			if(item.isMatchByResourceParameter(name, value))
			{
				items.add(item);
			}
		}
		
		return items;
	}
	
	public ActionItems filterBySetupParameter(String name, String value) throws PssInternalException
	{
		ActionItems items = new ActionItems();
		
		for(ActionItem item : getItems())
		{
			if(item.isMatchBySetupParameter(name, value))
			{
				items.add(item);
			}
		}
		
		return items;
	}

	/**
	 * The result follows this collection's order, not the order of ids. The break stops an item
	 * being added twice when ids repeat: [4, 4] yields item 4 once.
	 */
	public ActionItems filterBySequenceIds(LinkedList<Integer> ids) throws PssInternalException
	{
		ActionItems items = new ActionItems();
		
		for(ActionItem item : getItems())
		{
			for(Integer id : ids)
			{
				if(item.isMatchBySequenceId(id))
				{
					items.add(item);
					break; //avoiding multiple inclusion
				}
			}
		}
		
		return items;
	}
	
	public ActionItems filterBySequenceId(int id) throws PssInternalException
	{
		ActionItems items = new ActionItems();
		
		for(ActionItem item : getItems())
		{
			if(item.isMatchBySequenceId(id))
			{
				items.add(item);
			}
		}
		
		return items;
	}
	
	public ActionItems filterByInstanceServer(DbServer dbServer) throws PssInternalException {
		ActionItems items = new ActionItems();
		
		for(ActionItem item : getItems())
		{
			if(item.isMatchByInstanceServer(dbServer))
			{
				items.add(item);
			}
		}
		
		return items;
	}
	
	public ActionItems filterByDisplayServer(DbServer dbServer) throws PssInternalException 
	{
		ActionItems items = new ActionItems();
		
		for(ActionItem item : getItems())
		{
			if(item.isMatchByDisplayServer(dbServer))
			{
				items.add(item);
			}
		}
		
		return items;
	}
	
	public ActionItems filterByInstanceName(String instanceName) throws PssInternalException 
	{
		ActionItems items = new ActionItems();
		
		for(ActionItem item : getItems())
		{
			if(item.isMatchByInstanceName(instanceName))
			{
				items.add(item);
			}
		}
		
		return items;
	}
	
	public ActionItems filterByUpdate(String updateId) throws PssInternalException
	{
		ActionItems items = new ActionItems();
		
		for(ActionItem item : getItems())
		{
			if(item.isMatchByUpdate(updateId))
			{
				items.add(item);
			}
		}
		
		return items;
	}
	
	public ActionItems filterByTechnology(String technologyCode) throws PssInternalException 
	{	
		// The code string is resolved through RegisteredProducts before filtering.
		return filterByTechnology(RegisteredProducts.getInstance().produceTechnology(technologyCode));
	}
	
	public ActionItems filterByTechnology(TechnologyCode technologyCode) throws PssInternalException 
	{	
		ActionItems items = new ActionItems();
		
		for(ActionItem item : getItems())
		{
			if(item.isMatchByTechnology(technologyCode))
			{
				items.add(item);
			}
		}
		
		return items;
	}
	
	public ActionItems filter(DbInstance dbInstance) throws PssInternalException 
	{
		ActionItems items = new ActionItems();
		
		for(ActionItem item : getItems())
		{
			if(item.isMatch(dbInstance))
			{
				items.add(item);
			}
		}
		
		return items;
	}
	
	/**
	 * Installation items with no instance come first, followed by those matching the given
	 * instance.
	 */
	public ActionItems filter(DbInstallation dbInstallation, DbInstance dbInstance) throws PssInternalException 
	{
		ActionItems installationItems = filter(dbInstallation);
		
		ActionItems items = new ActionItems();
		
		items = installationItems.filter((DbInstance)null);
		
		items.add(installationItems.filter(dbInstance));
		
		return items;
	}
	
	public ActionItems filterByPending(boolean pending) throws PssInternalException 
	{
		ActionItems items = new ActionItems();
		
		for(ActionItem item : getItems())
		{
			if(item.isMatchByPending(pending))
			{
				items.add(item);
			}
		}
		
		return items;
	}
	
	public ActionItems filterByIgnoreForAgentStart(boolean ignore) throws PssInternalException
	{
		ActionItems items = new ActionItems();
		
		for(ActionItem item : getItems())
		{
			if(item.isMatchByIgnoreForAgentStart(ignore))
			{
				items.add(item);
			}
		}
		
		return items;
	}
	
	public ActionItems filterByRun(boolean run) throws PssInternalException 
	{
		ActionItems items = new ActionItems();
		
		for(ActionItem item : getItems())
		{
			if(item.isMatchByRun(run))
			{
				items.add(item);
			}
		}
		
		return items;
	}
	
	public ActionItems filterByBlocking(boolean blocking) throws PssInternalException 
	{
		ActionItems items = new ActionItems();
		
		for(ActionItem item : getItems())
		{
			if(item.isMatchByBlocking(blocking))
			{
				items.add(item);
			}
		}
		
		return items;
	}
	
	public ActionItems filter(ActionItemOrigin origin, boolean equalToOrigin) throws PssInternalException 
	{
		ActionItems items = new ActionItems();
		
		for(ActionItem item : getItems())
		{
			if(item.isMatch(origin, equalToOrigin))
			{
				items.add(item);
			}
		}
		
		return items;
	}
	
	/**
	 * Every item is reloaded against one snapshot of all items. Items with no reload result are
	 * dropped, and reloads that share an id are kept once.
	 */
	public ActionItems reload() throws PssInternalException
	{
		ActionItems items = new ActionItems();
		ActionItems all = getAllItems();
		
		for(ActionItem item : getItems())
		{
			ActionItem reloaded = item.reload(all);
			if(reloaded!=null)
			{
				items.add(reloaded, false, true);
			}
		}
		return items;
	}
	
	public void invokeDelete() throws PssInternalException
	{
		for(ActionItem item : getItems())
		{
			item.delete();
		}
	}
	
	public void invokeAdd() throws PssInternalException
	{
		for(ActionItem item : getItems())
		{
			item.add();
		}
	}
	

	/**
	 * One item per line; the circular-dependency error message uses this text.
	 */
	@Override
	public String toString() {
		String result = "";
		
		for(ActionItem item : getItems())
		{
			result += item.toString()+"\n";
		}
		
		return result;
	}

	public void invokeDeletePerEvent(SetupMode dbManager) throws PssInternalException
	{
		for(ActionItem item : getItems())
		{
			item.deletePerEvent(dbManager);
		}
	}

	/**
	 * The timeout is read once from the registry setting and passed to every item.
	 */
	public void invokePurge() throws PssInternalException {
		long timeout = ActionItemRegistry.getInstance().getSettingLong("purge-timeout");
		
		for(ActionItem item : getItems())
		{
			item.purge(timeout);
		}
	}

	/**
	 * Items with no instance are skipped, and the set merges instances shared by several items.
	 */
	public HashSet<Integer> getInstancesIds() throws PssInternalException {
		HashSet<Integer> ids = new HashSet<Integer>();
		
		for(ActionItem item : getItems())
		{
			DbInstance dbInstance = item.getDbInstance();
			if(dbInstance!=null) {
				ids.add(dbInstance.getId());
			}
		}
		
		return ids;
	}

	
	/**
	 * Stored under the class, so a session holds at most one ActionItems, and loadFromSession
	 * reads it back.
	 */
	public void saveToSession(GuiApi guiApi) throws PssInternalException
	{
		guiApi.setSessionObjectByClass(this);
	}
	
	/**
	 * Returns null when the session holds no ActionItems. With addExecuteResult set, execute
	 * results are fetched even in that case.
	 */
	public static ActionItems loadFromSession(Session session, boolean addExecuteResult) throws PssInternalException 
	{
		ActionItems items =  (ActionItems)session.getSessionObject(ActionItems.class, false);
		
		if(addExecuteResult)
		{
			ExecuteAddedActionItems.fetchExecuteResults(items, session);
		}
		
		return items;
	}

	public void setSetupParameter(String name, boolean value) throws PssInternalException {
		for(ActionItem item : getItems())
		{
			item.setSetupParameter(name, value);
		}
	}
	
	public ActionItems filterByProxy(DbProxy dbProxy) throws PssInternalException 
	{
		ActionItems items = new ActionItems();
		
		for(ActionItem item : getItems())
		{
			if(item.isMatchByProxyId(dbProxy.getId()))
			{
				items.add(item);
			}
		}
		
		return items;
	}

	public ActionItems filterByStatus(ActionItemStatus status) throws PssInternalException 
	{
		ActionItems items = new ActionItems();
		
		for(ActionItem item : getItems())
		{
			if(item.isMatchByStatus(status))
			{
				items.add(item);
			}
		}
		
		return items;
	}
	
	/**
	 * Being a set, the result loses the item order and merges repeated ids.
	 */
	public Collection<Integer> getSequenceIds() throws PssInternalException 
	{
		HashSet<Integer> ids = new HashSet<Integer>();
		
		for(ActionItem item : getItems())
		{
			ids.add(item.getId());
		}
		
		return ids;
		
	}

	/**
	 * The listing is rendered into a buffer without a request, parsed back into an Element and
	 * wrapped in the element that the Element constructor looks for.
	 */
	public Element toXml(UserPermissionsManager permissions) throws PssInternalException
	{
		DynamicBufferPrintStream out = new DynamicBufferPrintStream();
		list(null, out.getPrint(), permissions);
		
		Element result = new XmlBuilder(out.getResultInputStream()).getRoot();
			
		Element root = new Element(ITEMS);
		
		root.addContent(result);
		return root;
	}

	/**
	 * The environment's instances are loaded once and reused for every item.
	 */
	public ActionItems filterByEnvironment(DbEnvironment dbEnvironment) throws PssInternalException 
	{
		ActionItems items = new ActionItems();
		
		DbInstances instances = dbEnvironment.getInstances(true);
		
		for(ActionItem item : getItems())
		{
			if(item.isEnvironmentRelated(instances))
			{
				items.add(item);
			}
		}
		
		return items;
	}
}
