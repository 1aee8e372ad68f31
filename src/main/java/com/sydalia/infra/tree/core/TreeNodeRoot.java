/*
 * Builds the session's root of the instance tree. The constructor runs the instances query with
 * the show-to-user, show-in-tree and group filters. It keeps each instance the login user may load
 * that has at least one environment link, then appends the joined, non-template instances as the
 * root's objects. Nodes are found by string id through a map filled by addIdToNodeMapping, and the
 * clusters root is fetched from it as id "2". Expanding and printing the root also forward to that
 * clusters node. load() caches the root in the GUI session and rebuilds it when it is missing or
 * the cache update time has changed.
 */
package com.sydalia.infra.tree.core;

import com.sydalia.infra.actionitem.core.ActionItems;
import com.sydalia.infra.communication.services.CacheUpdate;
import com.sydalia.infra.db.DbServers;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.tree.core.technology.InstancesAdditionalParameters;
import com.sydalia.shared.util.dbms.DbField;
import com.sydalia.shared.util.dbms.I3DbResultSetQuery;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.progress.GuiApi;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.roles.core.permissions.Permission;
import com.sydalia.shared.util.roles.core.resources.Resource;
import com.sydalia.shared.util.roles.core.resources.types.ResourceTypeInstance;
import com.sydalia.shared.util.roles.core.users.User;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.shared.util.ui.UiMessageConstants;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.PrintStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;

import org.jdom.Element;

/**
 * the root is responsible to all the tree nodes to all instances, and to the loading of all the instances
 */
public class TreeNodeRoot extends TreeNodeCategories
{
	/**
	 * Icon id given to the root node in the constructor.
	 */
	public static final String ALL_ICON_ID = "180";
	
	/**
	 * Starts at 1, which is the root's own id, and getIncrementNodeId pre-increments it: the first
	 * call returns 2, the next 3.
	 */
	private int m_incrementalNodeId;
	/**
	 * Keyed by node id; a second node with the same id replaces the first.
	 */
	private HashMap<String, TreeNode> m_idToNodeMapping;
	
	//the id of the login user which is viewing the page
	private Integer m_loginUserId;
	
	private UiLanguage m_language; //the language to be used
	
	/**
	 * Only instances that passed the permission check and have environment links; getInstances
	 * builds its results from this list.
	 */
	protected LinkedList<I3Instance> m_allInstances = new LinkedList<I3Instance>();
	
	//filters passed to the instances query
	private boolean m_showToUser;
	/**
	 * Each flag is sent to the query as a DbField indication, not as a raw boolean.
	 */
	private boolean m_showInTree;
	
	//the cache update time when the instance was created
	private long m_lastCacheUpdate;
	
	/**
	 * Defaults: showToUser false, showInTree true, and an empty group name.
	 */
	public TreeNodeRoot(Integer loginUserId, UiLanguage uiLanguage, Permission requiredLoadPermission) throws PssInternalException
	{
		this(loginUserId, uiLanguage, requiredLoadPermission, false, true, "");	
	}
	
	public TreeNodeRoot(Integer loginUserId, UiLanguage uiLanguage, Permission requiredLoadPermission, boolean showToUser, boolean showInTree, String urlGroup) throws PssInternalException
	{
		// The root always has node id "1" and no parent node (null). Its name is the ALL_NODE
		// constant in the user's language.
		super("1", new UiMessageConstants(uiLanguage).getConstant("ALL_NODE"), ALL_ICON_ID, false, null, true);
		m_showToUser = showToUser;
		m_showInTree = showInTree;
		m_loginUserId = loginUserId;
		m_language = uiLanguage;
		m_incrementalNodeId = 1;
		
		//load all instances, build the rest of the tree
		loadAllInstances(requiredLoadPermission,urlGroup);
		
		m_idToNodeMapping = new HashMap<String,TreeNode>();
		addIdToNodeMapping(this);
		
		//cluster root is added after all other objects are added
		new TreeNodeClustersRoot(this);
		
		// Compared in load(); any later cache update makes this root stale, and it is rebuilt.
		m_lastCacheUpdate = CacheUpdate.getCahceUpdateTime();
	}
	
	/**
	 * also expands the cluster list node
	 */
	@Override
	public void expandChildren() throws PssInternalException
	{
		expandChildren(false);
	}
	
	/**
	 * The root passes true when it calls the clusters node. When the root itself receives true, it
	 * does not forward, so each side forwards at most once per call.
	 */
	public void expandChildren(boolean invokedFromRoot) throws PssInternalException
	{
		super.expandChildren();
		
		if (!invokedFromRoot)
		{
			// The node registered under id "2" is cast to the clusters root.
			TreeNodeClustersRoot clusters = (TreeNodeClustersRoot)getTreeNodeById("2");
			clusters.expandChildren(true);
		}
	}
	
	/**
	 * also prints the cluster list node
	 */
	@Override
	public void printTreeChildren(PrintStream output, String nodeIdToRefresh) throws PssInternalException
	{
		printTreeChildren(output, nodeIdToRefresh, false);
	}
	
	
	public void printTreeChildren(PrintStream output, String nodeIdToRefresh, boolean invokedFromRoot) throws PssInternalException
	{								
		// The root's own entry is printed before its children and before the clusters node.
		printTreeNode(output, nodeIdToRefresh);
		super.printTreeChildren(output, nodeIdToRefresh);
		
		if (!invokedFromRoot)
		{
			TreeNodeClustersRoot clusters = (TreeNodeClustersRoot)getTreeNodeById("2");
			clusters.printTreeChildren(output, nodeIdToRefresh, true);
		}
	}
	
	public static TreeNodeRoot load(Element request) throws PssInternalException
	{
		TreeNodeRoot rootNode = (TreeNodeRoot)GuiApi.getSession(request).getSessionObject(TreeNodeRoot.class, false);
		// A cached root is reused only if it was built after the latest cache update.
		if (rootNode == null || rootNode.m_lastCacheUpdate!=CacheUpdate.getCahceUpdateTime()) 
		{
			//rebuild the tree when it is missing or the cache was updated
			rootNode = new TreeNodeRoot(Integer.valueOf(getLoginUserIdFromRequest(request)), new UiLanguage(request),
					UserPermissionsManager.ADMINISTRATE_VIEW);  
			// Stored by class, so the next request in this session gets this root back.
			GuiApi.getSession(request).setSessionObjectByClass(rootNode);
		}
		
		return(rootNode);
	}
	
	public int getIncrementNodeId()
	{
		return(++m_incrementalNodeId);
	}	
	
	public void addIdToNodeMapping(TreeNode node)
	{
		m_idToNodeMapping.put(node.getNodeId(),node);
		return;
	}
	
	public TreeNode getTreeNodeById(String nodeId)
	{
		return(m_idToNodeMapping.get(nodeId));
	}
	
	/**
	 * load all instances with all parameters
	 * 
	 * @throws PssInternalException 
	 */
	private void loadAllInstances(Permission requiredLoadPermission, String urlGroup) throws PssInternalException 
	{		
		//all the parametrs of all the instance, to be used in all expands
		InstancesAdditionalParameters instancesParameters = InstancesAdditionalParameters.getInstance();
		
		// Loaded once here and shared by every instance built from the query rows.
		DbServers allServers = DbServers.loadAll(false, true);

		//load all instances tree
		String queryName = "GetInstancesList";
		
		// Off the main thread the proxy variant of the query is run instead.
		if (!MainThread.isMainThread()) 
		{
			queryName = "GetInstancesListInProxy";
		}

		Parameters parameters = new Parameters();
		parameters.setParameter("SHOW_TO_USER", DbField.toIndication(m_showToUser));
		parameters.setParameter("SHOW_IN_TREE", DbField.toIndication(m_showInTree));
		parameters.setParameter("group_name", urlGroup);
		
		I3DbResultSetQuery query = new I3DbResultSetQuery(queryName,"in_tree.xml", parameters, null);
		try
		{
			HashMap<String, String> columns;
			
			// Pending action items are read once and shared by all rows.
			ActionItems actionItems = ActionItems.getPendingItems();
			
			// getNext returns null once the rows are exhausted.
			while ((columns = query.getNext()) != null)
			{
				loadInstancesList(columns, instancesParameters, requiredLoadPermission, actionItems, allServers);
			}
		}
		finally
		{
			// Runs even when building an instance throws, so the query is always freed.
			query.free();
		}
		
		// Runs only after every row has been read, so the tree objects come from the complete
		// instance list.
		loadTreeInstances();
		
		return;
	}
	
	/**
	 * load tree instances
	 * add the 'source' instances into systems/servers/etc... tree
	 */
	private void loadTreeInstances() throws PssInternalException
	{
		// Multiple apptiers are joined and templates are left out; the results are appended to the
		// root's objects.
		getObjects().addAll(getInstances(true,false));
	}	
	
	private void loadInstancesList(HashMap<String, String> columns, InstancesAdditionalParameters instancesParameters, Permission requiredLoadPermission,
			ActionItems actionItems, DbServers allServers) throws PssInternalException
	{
		int instanceId = I3Instance.getInstanceId(columns);
		// Rows the user may not load are skipped before any I3Instance is built.
		if (hasPermissions(instanceId, requiredLoadPermission))
		{
			Parameters parameters = instancesParameters.getAdditionalParameters().get(instanceId);
			I3Instance instance = new I3Instance(columns, m_language, parameters, actionItems, allServers);
			
			// Instances with no environment links are dropped and never reach the tree.
			if (instance.getEnvironmentLinks().size()>0)
			{
				m_allInstances.add(instance);
			}
		}
	}
	
	private boolean hasPermissions(int instanceId, Permission requiredLoadPermission) throws PssInternalException
	{
		// With a null login user every instance passes.
		if (m_loginUserId == null) 
		{
			//no permission check when there is no login user
			return(true);
		}
		else
		{
			// The user is loaded again for each instance row.
			User user = User.loadById(m_loginUserId);
			Resource<?> resource = ResourceTypeInstance.getInstance().getResourceById(instanceId);
			if (user.hasPermission(resource, requiredLoadPermission)) {
				return(true);
			}
			else {
				return(false);
			}
		}
	}
	
	//the root applies no filter to new nodes
	@Override
	public void setNewNodeFilter(TreeNode newNode, String filderValue){}
	
	public static int getLoginUserIdFromRequest(Element request) throws PssInternalException
	{
		return(XmlUtility.getChildTextMandatoryAsInt(request,"login-user-id"));
	}

	public UiLanguage getLanguage()
	{
		return(m_language);
	}
	
	/**
	 * return instances that satisfy the requirements
	 */
	public I3Instances getInstances(boolean joinMultipleApptiers, boolean includeTemplate) throws PssInternalException
	{
		GetInstancesOptions options = new GetInstancesOptions(joinMultipleApptiers,includeTemplate);
		// Every stored instance is offered to the options, which decide what ends up in the
		// result.
		for (I3Instance instance : m_allInstances)
		{
			options.add(instance);
		}
		return(options.getInstances());
	}
	
	public Collection<I3Cluster> getClusters()
	{
		// Relies on the clusters root being registered under id "2".
		TreeNodeClustersRoot clusters = (TreeNodeClustersRoot)getTreeNodeById("2");
		
		return(clusters.getClusters());
	}
}
