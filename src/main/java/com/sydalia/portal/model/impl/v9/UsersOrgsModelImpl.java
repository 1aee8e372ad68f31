/*
 * Represents one row of the Users_Orgs link table, which joins a user id to an organization id,
 * both held as longs. copyChangedColumns casts the old v22 model, maps its string user id and then
 * its string organization id through mappers from AvailableMappersUtil, each with a new
 * CounterKeyGenerator, and stores the results. Equality and hashing delegate to a key object built
 * from both ids. compareTo orders rows by organization first and user second.
 */
package com.sydalia.portal.model.impl.v9;

import com.sydalia.portal.model.Model;
import com.sydalia.portal.model.impl.v9.primaryKeys.UsersOrgsPrimKey;
import com.sydalia.portal.model.v9.UsersOrgsModel;
import com.sydalia.portal.upgrade.util.ValueGenerator;
import com.sydalia.portal.upgrade.util.ValueMapper;
import com.sydalia.portal.upgrade.v9.util.AvailableMappersUtil;
import com.sydalia.portal.upgrade.v9.util.CounterKeyGenerator;

import java.sql.Types;

import org.apache.log4j.Logger;

/**
 * This class is implementation for Model of Users_Orgs table.
 * 
 */
public class UsersOrgsModelImpl extends V9ModelImpl implements UsersOrgsModel {

    private static final Logger m_logger = Logger.getLogger( UsersOrgsModelImpl.class.getName());
    
    public static final String TABLE_NAME = "Users_Orgs";
    /**
     * Each column name is paired with its boxed java.sql.Types code; the organizationId column is
     * held in the _orgId field.
     */
    public static final Object[][] TABLE_COLUMNS =
    {
        { "userId", new Integer( Types.BIGINT ) },
        { "organizationId", new Integer( Types.BIGINT ) }
    };
    
    private long _userId;
    /**
     * This field stores the table's organizationId column under a shorter name.
     */
    private long _orgId;
    
    public long getUserId()
    {
        return _userId;
    }
    
    public long getOrganizationId()
    {
        return _orgId;
    }
    
    public void setUserId( long userId )
    {
        _userId = userId; 
    }
    
    public void setOrganizationId( long organizationId )
    {
        _orgId = organizationId;
    }

    /**
     * Compares at first by organizationId and if equal by userId.
     * 
     * @param usersOrgs
     * @return int
     */
    public int compareTo( UsersOrgsModelImpl usersOrgs )
    {
        // Organization decides first: organizationId 2 sorts before 9 even when its userId is
        // larger.
        int value = Long.valueOf( getOrganizationId() ).compareTo( usersOrgs.getOrganizationId() );
        if ( value != 0 )
        {
            return value;
        }
        // This tie-break on userId runs only for the same organization; equal user ids then give
        // 0.
        value = Long.valueOf( getUserId() ).compareTo( usersOrgs.getUserId() );

        return value;
    }
    
    /**
     * This objects equal if their primary keys are equal (organizationId and userId)
     * 
     * @param Object obj - to be compared
     * @return boolean
     */
    public boolean equals( Object obj )
    {
        if ( obj == null ) 
        {
            return false;        
        }
        
        UsersOrgsModelImpl usersOrgs = null;
        try
        {
            // Cast failure stands for "different type", so equals returns false for any non-null
            // object outside this class hierarchy.
            usersOrgs = (UsersOrgsModelImpl) obj;
        }
        catch( ClassCastException cce )
        {
            return false;
        }
        return getPrimaryKey().equals( usersOrgs.getPrimaryKey() ); 
    }
    
    private UsersOrgsPrimKey getPrimaryKey()
    {
        // A fresh key is built on each call from the current field values, so the key is never
        // stale after a setter call.
        UsersOrgsPrimKey primKey = new UsersOrgsPrimKey();
        primKey.setUserId( getUserId() );
        primKey.setOrganizationId( getOrganizationId() );
        return primKey;
    }
    
    public UsersOrgsPrimKey getPrimaryKeyObj()
    {
        return getPrimaryKey();
    }
    
    public int hashCode()
    {
        return getPrimaryKey().hashCode(); 
    }
    
    public Object clone()
    {
        // Copies only the two ids into a newly constructed instance, which therefore equals this
        // row.
        UsersOrgsModelImpl clonedObj = new UsersOrgsModelImpl();
        clonedObj.setOrganizationId( getOrganizationId() );
        clonedObj.setUserId( getUserId() );
        return clonedObj;
    }

    
    //----------------------------------------------------------------------------//
    //                      Model Copy Methods                                    //
    //----------------------------------------------------------------------------//
    
    protected void copyChangedColumns(Model oldModel ) throws Exception
    {
        // This cast assumes a v22 UsersOrgsModel, the same type validateCompatibility tests for;
        // any other model throws ClassCastException here.
        com.sydalia.portal.model.v22.UsersOrgsModel oldUsersOrgsModel = 
            (com.sydalia.portal.model.v22.UsersOrgsModel) oldModel;
        
        // UserId
        try
        {
            ValueMapper valueMapper = AvailableMappersUtil.getUserIdMapper();
            ValueGenerator generator = new CounterKeyGenerator();
            String oldValue = oldUsersOrgsModel.getUserId();
            // The Long cast and the unboxing into setUserId fail with ClassCastException or
            // NullPointerException if the mapper returns a non-Long or null.
            Long newValue = (Long) valueMapper.getNewValue( oldValue, generator );
            this.setUserId(newValue);
        }
        catch ( Exception exc )
        {
            // Because the exception is rethrown, the organization id is not mapped after a userId
            // failure.
            m_logger.error( "Failed to create userId value", exc );
            throw exc;
        }

        // OrganizationId
        try
        {
            // The organization mapping uses a mapper of its own, separate from the user id mapper.
            ValueMapper valueMapper = AvailableMappersUtil.getOrganizationIdValueMapper();
            ValueGenerator generator = new CounterKeyGenerator();
            String oldValue = oldUsersOrgsModel.getOrganizationId();
            Object newValue = valueMapper.getNewValue( oldValue, generator );
            // The cast and the unboxing happen here rather than at the assignment, so a non-Long
            // or null result still fails inside this try and is logged.
            this.setOrganizationId( (Long)newValue );
        }
        catch ( Exception exc )
        {
            m_logger.error( "Failed to create orgId value", exc );
            throw exc;
        }
    }
    
    protected void copyUnchangedColumns( Model oldModel ) throws Exception
    {
        
    }

    protected void initializeNewColumns(Model oldModel) throws Exception 
    {
        
    }

    protected boolean validateCompatibility(Model oldModel)
    {
        boolean compatible = true;
        // Because instanceof is false for null, a null oldModel is reported as incompatible.
        if ( !(oldModel instanceof com.sydalia.portal.model.v22.UsersOrgsModel) )
        {
            compatible = false;
        }
        return compatible;
    }

    
    // Table columns data
    
    public Object[][] getTableColumns()
    {
        return TABLE_COLUMNS;
    }
    
    public String getTableName()
    {
        return TABLE_NAME;
    }  
    
} // Class UsersOrgsModelImpl
