/*
 * Collects the dashboard items of one category, counts them by status as they are added, and
 * exposes the category as a parameter row for list and filter requests. The counters drive both
 * the worst-status icon and a single sortable status value. listEntities hands the stored items to
 * the same list code for the detail view.
 */
package com.sydalia.infra.dashboard.core;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.parameters.list.InterfaceObjectWithParameters;
import com.sydalia.infra.parameters.list.ObjectWithParametersList;
import com.sydalia.shared.util.collection.EnhancedList;
import com.sydalia.shared.util.exception.PssInternalException;

import java.io.PrintStream;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import org.jdom.Element;

/**
 * <p>Description: Contain multiple components as part of the database - tells about their current
 * status </p>
 */
public class DashboardCategory implements InterfaceObjectWithParameters {
  
  public static final String NAME = "name";
  public static final String TOTAL_COMPONENTS = "totalComponents";
  public static final String MAX_STATUS_ICON_NAME = "max-icon-name";
  public static final String MAX_STATUS_VALUE = "maxStatusValue";
  public static final String HIGH_STATUS = "highStatus";
  public static final String MEDIUM_STATUS = "mediumStatus";
  public static final String DETAIL_TYPE = "detailType";
  
  /**
   * Kept in insertion order. Every added item is stored whatever its status, so totalComponents
   * counts OK items too.
   */
  private List<DashboardItemBase> m_items = new LinkedList<DashboardItemBase> ();           // Items that belong to this category 
  private String m_name;
  private int m_highStatus = 0;
  private int m_mediumStatus = 0;
  private int m_lowStatus = 0;
  private int m_downtimeStatus = 0;
  private DashboardDetailType m_detailType;
  
  /**
   * Takes the category name and detail type from the first item filed under it.
   */
  public DashboardCategory(DashboardItemBase item) throws PssInternalException  {
	  this(item.getCategory(), item.getDetailType());
  }
  
  protected DashboardCategory(String name, DashboardDetailType detailType) {
	    m_name = name;
	    m_detailType = detailType;	  
  }
  
  /**
   * 
   * @param item item to add and count by its status
   */
  public void add(DashboardItemBase item) throws PssInternalException
  {
    m_items.add(item);
    Status status = item.getStatus(); 
    // OK items are stored but counted nowhere; a status outside the five checked values is also
    // stored without a count.
    if (status==Status.OK ) {
      return;
    } else if (status==Status.LOW) {
      m_lowStatus++;
    } else if (status==Status.MEDIUM) {
      m_mediumStatus++;
    } else if (status==Status.HIGH) {
      m_highStatus++;
    } else if (status == Status.DOWNTIME) {
    	m_downtimeStatus++;
    }
    
  }
  
  /**
   * 
   * @return result status
   */
  protected Status getMaxStatus() {
    // Picks the worst counted status in the order HIGH, MEDIUM, LOW, DOWNTIME, and OK when nothing
    // was counted, so downtime outranks only OK.
    if (m_highStatus > 0) {
      return Status.HIGH;
    } else if (m_mediumStatus > 0) {
       return Status.MEDIUM;
    } else if (m_lowStatus > 0) {
      return Status.LOW;
    } else if(m_downtimeStatus > 0) {
    	return Status.DOWNTIME;
    } else return Status.OK;
  }
  
  
  /**
   * Generate one big value from all different values
   * returned: positive means item exist, otherwise item does not exist but has to be taken into account
   * using highest priority - will be shown as image at top of image
   * @return combined status value
   */
  protected int getStatusValue() {
	  // Weights each level by powers of a thousand: 2 high, 3 medium and 4 low give 2003004. With
	  // none of these, the downtime count is returned as a negative number, so 5 downtime gives -5
	  // and an all-OK category gives 0. This order holds only while medium and low counts stay
	  // below 1000.
	  int result = m_highStatus * 1000000 + m_mediumStatus * 1000 + m_lowStatus;
	  if(result > 0) return result;
	  else return -m_downtimeStatus;    
  }
  
  public Parameters getParameters(Object configuration) throws PssInternalException  {
    Parameters parameters = new Parameters();
    parameters.setParameter(DETAIL_TYPE, m_detailType.toString());
    parameters.setParameter("maxStatusIcon", getMaxStatus().getIconId());
    parameters.setParameter(MAX_STATUS_ICON_NAME, getMaxStatus().getCode());
    parameters.setParameter(MAX_STATUS_VALUE, getStatusValue());
    parameters.setParameter(NAME, m_name);
    parameters.setParameter(TOTAL_COMPONENTS, m_items.size());
    parameters.setParameter(MEDIUM_STATUS, m_mediumStatus);
    parameters.setParameter(HIGH_STATUS, m_highStatus);
    // Low counts are not part of totalErrors, only high and medium.
    parameters.setParameter("totalErrors", m_highStatus+m_mediumStatus);
    return parameters;
  }

  public void listEntities(Element request, PrintStream output) throws PssInternalException {
    // These item fields are written as CDATA so their free text is not parsed as markup.
    HashSet <String> cdataElements = new HashSet<String> ();
    cdataElements.add("errorMsg");
    cdataElements.add("status");
    cdataElements.add("text");
    cdataElements.add("SOURCE_DESCRIPTION");
    cdataElements.add("description");
    
    ObjectWithParametersList<DashboardItemBase> list = new ObjectWithParametersList<DashboardItemBase> ();
    list.addAll(m_items);
    list.handleListOrFilterRequest(request, output, null, cdataElements, null, null);
  }

  public String toString() {
    return "\n------------------\n" + getName() + "\n" + new EnhancedList<DashboardItemBase>(m_items).toNiceString("\n");
  }

public String getName() {
	return m_name;
}
  
/**
 * Linear scan over the stored items, comparing keys with equals.
 */
public boolean isKeyExist(String key) throws PssInternalException {
    for (DashboardItemBase itemBase: m_items) {
      if(itemBase.getKey().equals(key)) return true;
    }
    return false;
}
  
}
