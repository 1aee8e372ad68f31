/*
 * Turns one ddl-definition XML element into a raw SQL statement tied to an installation event,
 * then emits that statement for a requested event, DBMS and installation type. The constructor
 * runs validate, which reads the attributes into the fields. Each check that fails logs an error
 * and clears valid rather than throwing, so parsing goes on to the end. getDBMSSpecificDDL then
 * reads the fields and returns either the statement with its end added or an empty string.
 */
package com.sydalia.shared.ddml.ddls;

import com.sydalia.shared.dbms.utils.BooleanUtil;
import com.sydalia.shared.ddml.DatabaseEntity;
import com.sydalia.shared.ddml.DdmlLogger;
import com.sydalia.shared.util.string.EnhancedString;

import java.util.List;

import org.jdom.Element;

public class Ddl extends DatabaseEntity 
{

    public Ddl(Element inputDdl) 
    {
    	// These defaults hold until validate overrides them, and statement stays null when its
    	// attribute is missing.
    	statement = null;
    	event = EVENT_INSTALL;
        validate(inputDdl);
    }

    protected void validate(Element ddl) 
    {
        // A wrong tag name only marks the entity invalid; the attributes are still read so every
        // error is logged in one pass.
        if(!ddl.getName().equalsIgnoreCase(ddlS))
        {
            DdmlLogger.println("Error: Encountered invalid tag: <" + ddl.getName() + ">. Expected: <" + ddlS + "> tag.");
            this.valid = false;
        }
        super.validateEntity(ddl);
    	setStatement(ddl.getAttributeValue(statementS));

        setVersion(ddl.getAttributeValue("version"),
                   ddl.getAttributeValue("version-greater"),
                   ddl.getAttributeValue("version-less"),
                   ddl.getAttributeValue("version-greater-equal"));
        setEvent(ddl.getAttributeValue(eventS));
        setNewDDl(ddl.getAttributeValue(newDDlS));
    }

    private void setNewDDl(String attributeValue) 
    {
    	// Without the attribute, isNewDDl keeps its false default.
    	if (attributeValue != null){
    		this.isNewDDl = BooleanUtil.convertBooleanStringToBoolean(attributeValue);
    	}
	}
    
	protected List<String> getValidAttributesNames()
    {
    	// Adds this element's attribute names to the list returned by the superclass.
    	List<String> addValidAttribute = super.getValidAttributesNames();
    	                
    	addValidAttribute.add(ddlS); 
    	addValidAttribute.add(statementS);
    	addValidAttribute.add("version");
    	addValidAttribute.add("version-greater");
    	addValidAttribute.add("version-less");
    	addValidAttribute.add("version-greater-equal");
    	addValidAttribute.add(eventS);
    	addValidAttribute.add(newDDlS);
    
    	return addValidAttribute;
    }
    
    protected void setStatement(String inputStatement)
    {
    	if(null == inputStatement)
    	{
    		DdmlLogger.println("Error: Missing statement attribute in <" + ddlS + "> tag.");
    		this.valid = false;
    		return;
    	}
    
    	statement = inputStatement;
    }
    
    private void setEvent(String inputEvent)
    {
    	if(null == inputEvent)
        {
    		event = EVENT_INSTALL;
    		return;
        }
    	// The accepted values, ignoring case, are INSTALL, PREINSTALL, UNINSTALL, PREUNINSTALL and
    	// UPGRADE; JAVA is not among them. A rejected value leaves event at INSTALL.
    	if( !(inputEvent.equalsIgnoreCase(EVENT_INSTALL))
    		&& !(inputEvent.equalsIgnoreCase(EVENT_PREINSTALL))
    		&& !(inputEvent.equalsIgnoreCase(EVENT_UNINSTALL))
    		&& !(inputEvent.equalsIgnoreCase(EVENT_PREUNINSTALL))
    	    && !(inputEvent.equalsIgnoreCase(EVENT_UPGRADE)))
    	{
    		DdmlLogger.println("Error: unsupported event attribute: \"" + inputEvent + "\".");
    		this.valid = false;
    		return;
    	}
    	
    	event = EnhancedString.upper(inputEvent);
    }
    
    
    public String getStatement()
    {
        return statement;
    }

    public String getEvent()
    {
        return event;
    }

    public String getDBMSSpecificDDL(String inputEvent, String dbms, String version, String delimiter, String indentation, boolean inScript, String installationType)
    {
    	if (!isUpgradeRequired(dbms, installationType, version))
    		return "";
    		
    	// The event match is case-sensitive. A new-ddl statement is also emitted for UPGRADE: with
    	// event INSTALL and new-ddl true, both INSTALL and UPGRADE requests return it, while with
    	// new-ddl false only INSTALL does.
    	if (!inputEvent.equals(event) && !(inputEvent.equals(EVENT_UPGRADE) && isNewDDl)){
    		return "";
    	}
        StringBuilder sqlText = new StringBuilder();
        
        // A null DBMS tag or installation type matches any value; a set one must equal the
        // argument, ignoring case.
        if (((null != m_dbmsTag) && !m_dbmsTag.equalsIgnoreCase(dbms)) || ((null != m_installationType) && !m_installationType.equalsIgnoreCase(installationType))){
        	return "";
        }
        
        sqlText = sqlText.append(statement);
        
        addStatementEnd(sqlText, dbms, inScript, delimiter);
        return sqlText.toString();
    }

    protected String statement;
    protected String event;

    protected boolean isNewDDl = false;
    
    protected static final String statementS = "statement";
    protected static final String eventS = "event";
    protected static final String newDDlS = "new-ddl";
    
    public static final String ddlS = "ddl-definition";
    public static final String EVENT_INSTALL = "INSTALL";
    public static final String EVENT_UNINSTALL = "UNINSTALL";
    public static final String EVENT_PREINSTALL = "PREINSTALL";
    public static final String EVENT_PREUNINSTALL = "PREUNINSTALL";
    public static final String EVENT_UPGRADE = "UPGRADE";
    public static final String EVENT_GENERATE_JAVA = "JAVA";

}
