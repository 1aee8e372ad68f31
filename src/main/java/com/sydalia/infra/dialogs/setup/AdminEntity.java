/*
 * Holds one administrable entity of a technology, identified by a short id, as three JDOM
 * fragments. The database-access element is built at construction, while the grouping and SLA
 * elements stay null until their setters run. TechnologyAdminEntities gathers these fragments into
 * its definition files. For the ids "S" and "I" the supplied name column, table and query are
 * replaced with fixed server or instance values.
 */
package com.sydalia.infra.dialogs.setup;

import org.jdom.Element;

public class AdminEntity {
	private String m_entityId;
	private Element m_groupingDefinitions = null;
	private Element m_slaDefinitions = null;
	private Element m_dbAccessDefinition = null;
	
	public AdminEntity (String entityId, String entityName, String dBTable, String dbqueryName) {
		if (entityId.equals ("S")) {
			entityName = "INSM_NAME";
			dBTable = "";
			dbqueryName = "IN-tech-server-list";
		} else if (entityId.equals ("I")) {
			entityName = "INCE_NAME";
			dBTable = "";
			dbqueryName = "IN-tech-instance-list";
		}
			
		// The id must be stored before setDbAccessDefinition runs, because it becomes the
		// element's name.
		m_entityId = entityId;
		setDbAccessDefinition (entityName, dBTable, dbqueryName);
	}
	
	private void setDbAccessDefinition (String entityName, String dBTable, String dbQueryName) {
		// With id S this yields an element S with name="INSM_NAME" and
		// pq-name="IN-tech-server-list"; a null or empty table or query leaves out its attribute.
		m_dbAccessDefinition = new Element (m_entityId);
		m_dbAccessDefinition.setAttribute ("name", entityName);
		if (dBTable != null && !"".equals (dBTable))
			m_dbAccessDefinition.setAttribute ("table", dBTable);
		if (dbQueryName != null && !"".equals (dbQueryName))
			m_dbAccessDefinition.setAttribute ("pq-name", dbQueryName);		
	}
	
	public Element getDbAccessDefinition () {
		return m_dbAccessDefinition;
	}
	
	/**
	 * Each call replaces any earlier grouping element with ENTITY type=<id>, whose GUI_FIELDS
	 * holds ACTIVITY_TITLE and TEXTS_LENGTH as text.
	 */
	public void setGroupingDefinition (String activityTitle, int textsLength) {
		m_groupingDefinitions = new Element ("ENTITY");
		m_groupingDefinitions.setAttribute ("type", m_entityId);
		Element guiFieldsElement = new Element ("GUI_FIELDS");
		m_groupingDefinitions.addContent (guiFieldsElement);
		
		Element activityTitleElement = new Element ("ACTIVITY_TITLE");
		activityTitleElement.addContent (activityTitle);
		guiFieldsElement.addContent (activityTitleElement);
		Element textsLengthElement = new Element ("TEXTS_LENGTH");
		textsLengthElement.addContent(new Integer (textsLength).toString ());		
		guiFieldsElement.addContent(textsLengthElement);					
	}
	
	public Element getGroupingDefinitions () {
		return m_groupingDefinitions;
	}
	
	/**
	 * Each call replaces any earlier SLA element. Its GUI_FIELDS children follow a fixed order,
	 * and every int is written as decimal text.
	 */
	public void setSlaDefinition (String activityTitle, String thresHoldTitle, int thresholdLength, String thresholdUnits, int ratioToUnits, int textsLength) {
		m_slaDefinitions = new Element ("ENTITY");
		m_slaDefinitions.setAttribute ("type", m_entityId);
		Element guiFieldsElement = new Element ("GUI_FIELDS");
		m_slaDefinitions.addContent (guiFieldsElement);
	
		Element activityTitleElement = new Element ("ACTIVITY_TITLE");
		activityTitleElement.addContent (activityTitle);
		guiFieldsElement.addContent (activityTitleElement);
		
		Element thresholdTitleElement = new Element ("THRESHOLD_TITLE");
		thresholdTitleElement.addContent (thresHoldTitle);
		guiFieldsElement.addContent (thresholdTitleElement);

		Element thresholdLengthElement = new Element ("THRESHOLD_LENGTH");
		thresholdLengthElement.addContent (new Integer (thresholdLength).toString());
		guiFieldsElement.addContent (thresholdLengthElement);		

		Element thresholdUnitsElement = new Element ("THRESHOLD_UNITS");
		thresholdUnitsElement.addContent ("t13101");
		guiFieldsElement.addContent (thresholdUnitsElement);		

		Element ratioToUnitsElement = new Element ("RATIO_TO_UNITS_IN_DB");
		ratioToUnitsElement.addContent (new Integer (ratioToUnits).toString ());		
		guiFieldsElement.addContent (ratioToUnitsElement);		
		
		Element textsLengthElement = new Element ("TEXTS_LENGTH");
		textsLengthElement.addContent(new Integer (textsLength).toString());		
		guiFieldsElement.addContent(textsLengthElement);					
	}	
	
	public Element getSlaDefinitions () {
		return m_slaDefinitions;
	}	

	public String getId () { return m_entityId; }
}
