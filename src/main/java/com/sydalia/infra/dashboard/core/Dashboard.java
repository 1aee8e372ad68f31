/*
 * Builds a per-session snapshot of dashboard status grouped into categories, and answers list,
 * detail and key lookups against it. The constructor creates one shared DashboardCalculation and
 * runs six category factories in a fixed order. Each produced item is loaded with the user's
 * ignored set and filed under its category, and items whose criticality is IGNORE are also filed
 * under an extra ignored category. All categories, the ignored one included, live in one map keyed
 * by category name, which listCategories, listEntities, isKeyExist and toString read.
 */
package com.sydalia.infra.dashboard.core;

import com.sydalia.infra.dashboard.core.actionitem.DashboardFactoryActionItems;
import com.sydalia.infra.dashboard.core.agents.DashboardFactoryAgents;
import com.sydalia.infra.dashboard.core.licenses.DashboardFactoryLicenses;
import com.sydalia.infra.dashboard.core.limits.DashboardFactoryLicenseLimits;
import com.sydalia.infra.dashboard.core.processes.DashboardFactoryProcess;
import com.sydalia.infra.dashboard.core.recommend.DashboardFactoryRecommends;
import com.sydalia.infra.db.DbEnvironment;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.parameters.list.ObjectWithParametersList;
import com.sydalia.infra.sitemap.core.Criticality;
import com.sydalia.shared.util.collection.EnhancedSet;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.ui.UiLanguage;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.jdom.Element;

public final class Dashboard {
  
  //|----------------------------------------------------------------------------------------------------------------------|
  //|------------------------------------------------------fields------------------------------------------------|
  //|----------------------------------------------------------------------------------------------------------------------|

  private Map<String, DashboardCategory> m_categories;                          // Collects only categories which will be displayed in GUI
  /**
   * Created by the first ignored item and stored in the category map under its localized name.
   */
  private DashboardCategoryIgnored m_categoryIgnored = null;                    // Category of ignored, this is not really a category it is used to put aside ignored items
  
  public Dashboard(UiLanguage language, UserPermissionsManager user, boolean reportOnStoppedAgent, boolean reportOnNoLoad, DbProxy dbProxy, DbEnvironment dbEnvironment)
                                        throws PssInternalException {
    m_categories = new HashMap<>();
    DashboardCalculation data = new DashboardCalculation(language, user,  reportOnStoppedAgent, reportOnNoLoad, dbProxy, dbEnvironment);
                                                                                                       // Data object used to pass informtion without the need to calculate it per every item;
    handle(new DashboardFactoryProcess(), data);                                                       // Category "Processes"
    handle(new DashboardFactoryAgents(), data);                                                        // Category "Agents"
    handle(new DashboardFactoryActionItems(), data);                                                   // Category "Action Items"
    handle(new DashboardFactoryLicenses(), data);                                                      // Category "License"
    handle(new DashboardFactoryLicenseLimits(), data);                                                 // Category "License-Limits"
    handle(new DashboardFactoryRecommends(), data);                                                    // Category "Recommend"
  }

  /**
   * Each item is loaded with the ignored set first and only then filed, because filing reads its
   * category, status and criticality.
   */
  private void handle(DashboardFactoryBase factory, DashboardCalculation data) throws PssInternalException  {
    LinkedList <DashboardItemBase> list = factory.produce(data);  
    for(DashboardItemBase item: list) {
    	item.load(data.getIgnored());
    	addToDatabase(item);
    	addToDatabaseIgnored(item, data.getLanguage());
    }                         
  }
  
  /**
   * Groups the item by its category name. The first item with a given name creates the category,
   * which takes that name and the item's detail type; later items with the same name join it.
   */
  private void addToDatabase(DashboardItemBase item) throws PssInternalException  {
    DashboardCategory category;
	String categoryName = item.getCategory();
    category = m_categories.get(categoryName);
    if(category == null) {
    	category = new DashboardCategory(item);
        m_categories.put(categoryName, category);  
    }
    // Adding also updates the category's per-status counters.
    category.add(item);
  }
  /*
   * Some items was ignored and will not be shown as part of Other Categories
   *  but should appear in separate category that is needed only for dashboard browsing 
   */
  private void addToDatabaseIgnored(DashboardItemBase item, UiLanguage language) throws PssInternalException  {
  	// addToDatabase has already filed ignored items in their own category, so this adds them a
  	// second time, to the ignored category.
  	if (!item.getCriticality().equals(Criticality.IGNORE)) return;  	// The item is not ignored, will not go into ignored section

  	if(m_categoryIgnored == null) {
  		m_categoryIgnored = new DashboardCategoryIgnored(language);
  		m_categories.put(m_categoryIgnored.getName(), m_categoryIgnored);
  	}
  	m_categoryIgnored.add(item);
  }

  /**
   * Lists all categories as parameter rows, with maxStatusValue and totalComponents passed as the
   * numeric fields and the three trailing arguments left null.
   */
  public void listCategories(Element request, PrintStream output) throws PssInternalException {
    LinkedList<String> numeric = new LinkedList<> ();
    numeric.add(DashboardCategory.MAX_STATUS_VALUE);
    numeric.add(DashboardCategory.TOTAL_COMPONENTS);
    
	ObjectWithParametersList<DashboardCategory> list = new ObjectWithParametersList<> ();
	list.addAll(m_categories.values());                                                      // Prepares for list creation
	list.handleListOrFilterRequest(request, output, numeric, null, null, null);
  }
  
  /**
   * Lists the items of one category by name. An unknown name raises an InfraException; this
   * includes the ignored category when no item was ignored.
   */
  public void listEntities(Element request, String categoryName, PrintStream output)
                                throws PssInternalException {
    DashboardCategory category;
    
    category = m_categories.get(categoryName);
    if (category == null) {
    	throw new InfraException(null, "category not found "+categoryName);
    }
    category.listEntities(request, output);
  }

  /**
   * Scans every category, the ignored one included, and returns true on the first item whose key
   * equals the given key.
   */
  public boolean isKeyExist(String key) throws PssInternalException {
	    for (DashboardCategory category: m_categories.values()) {
	      if (category.isKeyExist(key)) return true;
	    }
	    return false; 
  }
  
	@Override
	public String toString() {
		// Categories appear in no fixed order, since the map is a HashMap.
		return new EnhancedSet<DashboardCategory>(m_categories.values()).toNiceString("\n");
	}

}
