/*
 * Builds, writes or deletes a technology's admin definition files: database access, grouping, SLA
 * and an English UI-resource file, each at a path built from the technology code. The constructor
 * creates the empty root elements. Callers then register AdminEntity objects and required agents
 * and call add, which merges every entity's fragments into the roots and prints each root to its
 * file. removeAdminEntities creates an instance only to compute the same paths, then deletes those
 * files.
 */
package com.sydalia.infra.dialogs.setup;

import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.xml.XmlPrinter;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.jdom.Element;

public class TechnologyAdminEntities {
    private String m_techCode;
    private Element m_dbAccessDefinitions;    
    private Element m_groupingDefinitions;
    private Element m_slaDefinitions;
    private Element m_serverSideRequirement;
    private Element m_uiConstants;
    
    /**
     * Holds at most one entity per id, because setAdminEntity replaces by id.
     */
    private List <AdminEntity> m_entities = new LinkedList <AdminEntity> ();
    
    private String m_groupingFilePath;
    private String m_sla_FilePath;
    private String m_dbAccessFilePath;

    
    public TechnologyAdminEntities (String techCode, 
            String connectionPool,
            String predefinedQueryFile,
            String focal,
            TechnologyAdminUIConstants uiConstants) {
        m_techCode = techCode;
        
        // The three definition paths share one pattern: a fixed directory plus the code passed
        // through EnhancedString.lower, plus a fixed suffix.
        m_groupingFilePath = "./products/i3fp/dialogs/etc/grouping/" + EnhancedString.lower (m_techCode) + "_grouping" + ".xml";
        m_sla_FilePath = "./products/i3fp/dialogs/etc/sla/service/" + EnhancedString.lower (m_techCode) + "_service_time_sla" + ".xml";
        m_dbAccessFilePath = "./products/i3fp/dialogs/etc/db/" + EnhancedString.lower (m_techCode) + "_db_access" + ".xml";
        
        initDbDefinitions (connectionPool, predefinedQueryFile, focal);
        m_groupingDefinitions    = new Element ("TECHNOLOGY");
        m_groupingDefinitions.setAttribute ("type", m_techCode);     
        
        m_slaDefinitions    = new Element ("TECHNOLOGY");
        m_slaDefinitions.setAttribute ("type", m_techCode);
        
        m_serverSideRequirement = new Element ("SERVER_SIDE_DATA");
        
        // uiConstants may be null, as it is when removeAdminEntities only needs the paths.
        if (uiConstants != null)
        		m_uiConstants = uiConstants.toXml();               
    }
    
    /**
     * Each call appends one more CONNECTED_AGENT; repeated agents are not merged.
     */
    public void setRequiredAgent (String product, String agent) {
        Element connectedAgent = new Element ("CONNECTED_AGENT");
        connectedAgent.setAttribute ("product", product);
        connectedAgent.setAttribute ("installation", agent);
        m_serverSideRequirement.addContent (connectedAgent);
    }
    
    /**
     * Every entity with the same id is removed before the new one is appended, so the latest
     * registration wins and moves to the end of the write order.
     */
    public void setAdminEntity (AdminEntity newEntity) {
        //remove old entity
    	Iterator<AdminEntity> iterator = m_entities.iterator();
    	while (iterator.hasNext()) {
    		AdminEntity existingEntity = iterator.next();
    		if (existingEntity.getId ().equals (newEntity.getId ()))
    				iterator.remove();    	
    	}	
    		
        m_entities.add (newEntity);
    }
    
    /**
     * Fragments are merged into the roots before any file is written. A second call would try to
     * re-attach elements that already have a parent, which JDOM rejects.
     */
    public void add () throws PssInternalException {
        prepareDefinitionFiles ();
        addFile (m_dbAccessDefinitions, m_dbAccessFilePath);
        addFile (m_groupingDefinitions, m_groupingFilePath);
        addFile (m_slaDefinitions,      m_sla_FilePath);
        // assumes english
        addFile (m_uiConstants,getResourcesFileName("en"));
    }
    
    private String getResourcesFileName(String lanugauge){    	
    	String path="./products/gui/website/webapps/i3/Admin/language/" + 
    			lanugauge + "/resSDK" + m_techCode + ".xml";    			
    	return path;
    }
    
    private void initDbDefinitions (String connectionPool, 
            String predefinedQueryFile, 
            String focal) {
        // The database-access root is named after the technology code, and its entities child is
        // filled later by prepareDefinitionFiles.
        m_dbAccessDefinitions = new Element (m_techCode);
        
        Element connectionPoolElement = new Element ("connection-pool").addContent (connectionPool);
        m_dbAccessDefinitions.addContent (connectionPoolElement);
        
        Element predefinedQueryFileElement = new Element ("pq-file").addContent (predefinedQueryFile);
        m_dbAccessDefinitions.addContent (predefinedQueryFileElement);
        
        Element focalElement = new Element ("focal").addContent (focal);
        m_dbAccessDefinitions.addContent (focalElement);
        
        Element entities = new Element ("entities");
        m_dbAccessDefinitions.addContent (entities);            
    }
        
    private void prepareDefinitionFiles () throws PssInternalException {
    	Iterator<AdminEntity> iterator = m_entities.iterator();
    	while (iterator.hasNext()) {
    		AdminEntity entity = iterator.next();
    		Element groupingDefinition = entity.getGroupingDefinitions ();
    		// Grouping and SLA fragments are optional per entity, but every entity contributes a
    		// database-access element.
    		if (groupingDefinition != null)
    			m_groupingDefinitions.addContent (groupingDefinition );
    		
    		Element slaDefinition = entity.getSlaDefinitions ();
    		if (slaDefinition != null)
    			m_slaDefinitions.addContent (slaDefinition);
    		
    		m_dbAccessDefinitions.getChild ("entities").addContent (entity.getDbAccessDefinition());
    	}    	
    	
    	// SERVER_SIDE_DATA is written only when at least one agent was registered. The SLA root
    	// takes the element itself and grouping gets a clone, because a JDOM element can have only
    	// one parent.
    	if (m_serverSideRequirement.getChildren ().size () > 0) {
    		m_slaDefinitions.addContent (m_serverSideRequirement);
    		m_groupingDefinitions.addContent ((Element)m_serverSideRequirement.clone ());
    	}
    }
    
    public static void removeAdminEntities (String techCode) throws PssInternalException {
        // Empty pool, query file and focal, plus null UI constants, are enough here, since only
        // the file paths are used.
        TechnologyAdminEntities entities = new TechnologyAdminEntities (techCode, "", "", "", null);
        
        entities.remove ();
    }

    private void remove () throws PssInternalException {    	
    	removeFile (m_dbAccessFilePath);
    	removeFile (m_groupingFilePath);
    	removeFile (m_sla_FilePath);
    	// assumes english
    	removeFile(getResourcesFileName("en"));
    }    

    
    /**
     * Returns quietly when the file does not exist.
     */
    protected void removeFile (String fileName) throws PssInternalException {
    	File file = new File (fileName);
    	if(file.exists ()) {
    		file.delete ();
    	}
    }
    
    /**
     * Any exception from XmlPrinter is wrapped in an InfraException that names the file.
     */
    private void addFile (Element fileContent, String fileName) throws PssInternalException {
    	
        try {
            new XmlPrinter (fileContent).print (fileName);
        }
        catch(Exception e) {
            throw new InfraException(e," error creating file " + fileName);
        }        
    }
}
