/*
 * Holds downtime rules loaded by one database query, keeping only those whose instance the user
 * may view as an administrator. The kept list then drives XML export, calendar updates and offset
 * shifts. Each load call appends to the list without clearing it.
 */
package com.sydalia.infra.downtime.rule;

import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.downtime.DTTime;
import com.sydalia.infra.downtime.DTUtils;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.roles.core.permissions.Permission;
import com.sydalia.shared.util.roles.core.resources.types.ResourceTypeInstance;

import java.util.Iterator;
import java.util.LinkedList;

import org.jdom.Element;

public class DTRules
{
    
    private LinkedList<DTRule> rules = new LinkedList<DTRule>();
    /**
     * User id used both for permission checks while loading and for the database delete and add
     * calls in updateOffest.
     */
    private int m_userId;
    
    public DTRules( int userId )
    {
    	m_userId = userId;
    }

    public void loadAll() throws PssInternalException
    {
        loadQuery( null, null );
    }
    
    public void loadByTechnology( String technologyCode ) throws PssInternalException
    {
        loadQuery( technologyCode, null );
    }
    
    public void loadByInstance( String instanceId ) throws PssInternalException
    {
        loadQuery( null, instanceId );
    }

    /**
     * A null filter is replaced before the query runs: a null technology is sent as "%" and a null
     * instance as "-1".
     */
    private void loadQuery( String technologyCode, String instanceId ) throws PssInternalException
    {
        Parameters parms = new Parameters();
        
		if( technologyCode != null )
			parms.setParameter(DTUtils.toDBName("technology-code"), technologyCode);
		else
			parms.setParameter(DTUtils.toDBName("technology-code"), "%");
        
		if( instanceId != null )
			parms.setParameter(DTUtils.toDBName("instance-id"), instanceId);
		else
			parms.setParameter(DTUtils.toDBName("instance-id"), "-1");
        
        Element main = DTUtils.runQuery( "GetDowntimeRulesByTechnologyAndInstance", parms );
        Iterator rows
         = main.getChild("rowset").getChildren("row").
         	iterator();
        while( rows.hasNext() )
        {
            Element row = (Element) rows.next();
            processRow( row );
        }
    }
    
    private void processRow( Element row ) throws PssInternalException
    {
        // Each row becomes a rule through the factory, and a permission manager is created per row
        // to check that rule's instance.
        DTRule rule = new DTRuleFactory( true ).getRule( row );
       	UserPermissionsManager user = new UserPermissionsManager(m_userId);
       	if(user.hasPermission(ResourceTypeInstance.getInstance(),rule.getInstanceId(),new Permission[]{UserPermissionsManager.ADMINISTRATE_VIEW}))
        	rules.addLast( rule );
    }
    
    public Element toXML()
    {
        Element main = new Element("rules");
        Iterator<DTRule> iter = rules.iterator();
        while ( iter.hasNext() )
        {
            DTRule rule = iter.next();
            main.addContent( rule.toXML() );
        }
        return main;
    }
    
    public void updateCalendar( DTTime toTime, DbProxy dbProxy ) throws PssInternalException
    {
        Iterator<DTRule> iter = rules.iterator();
        while ( iter.hasNext() )
        {
            DTRule rule = iter.next();
            // Only rules that match the given database proxy get their calendar extended up to
            // toTime.
            if ( rule.match( dbProxy ) )
                rule.updateCalendar( toTime );
        }
    }
    
    /**
     * Converts the offset to a DTTime once and then applies it to each rule. Each rule's stored
     * record is deleted before the shift and added again after it, so the database holds the
     * shifted values, and then its whole calendar is rebuilt.
     */
    public void updateOffest( long offset ) throws PssInternalException
    {
    	DTTime dtOffset = new DTTime(offset);
        Iterator<DTRule> iter = rules.iterator();
        while ( iter.hasNext() )
        {
            DTRule rule = iter.next();
            rule.deleteFromDB(m_userId);
            rule.updateOffest(dtOffset);
            rule.addToDB(m_userId);
            rule.buildAllCalendar(null);
        }
    }
    
    

}
