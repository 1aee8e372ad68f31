/*
 * Represents one row of the Users_Groups link table as a pair of long ids, and fills that row from
 * an older v22 row whose ids are strings. copyChangedColumns maps each old string id to a new long
 * through a mapper from AvailableMappersUtil, passing each mapper a fresh CounterKeyGenerator, and
 * stores the results through the setters. validateCompatibility applies the instanceof test for
 * the same v22 type that copyChangedColumns casts to. Equality, hashing and the primary-key object
 * are all built from the same two ids, while compareTo orders rows by groupId first and userId
 * second.
 */
package com.sydalia.portal.model.impl.v9;

import com.sydalia.portal.model.Model;
import com.sydalia.portal.model.impl.v9.primaryKeys.UsersGroupsPrimKey;
import com.sydalia.portal.model.v9.UsersGroupsModel;
import com.sydalia.portal.upgrade.util.ValueGenerator;
import com.sydalia.portal.upgrade.util.ValueMapper;
import com.sydalia.portal.upgrade.v9.util.AvailableMappersUtil;
import com.sydalia.portal.upgrade.v9.util.CounterKeyGenerator;

import java.sql.Types;

import org.apache.log4j.Logger;

/**
 * This class is implementation for Model of Users_Groups table.
 * 
 */
public class UsersGroupsModelImpl extends V9ModelImpl implements  UsersGroupsModel {
    
    private static final Logger m_logger = Logger.getLogger( UsersGroupsModelImpl.class.getName() );
    
    // Table structure data.
    public static final String TABLE_NAME = "Users_Groups";
    /**
     * Each entry pairs a column name with its java.sql.Types code boxed as an Integer; both
     * columns are BIGINT, which matches the two long fields below.
     */
    public static final Object[][] TABLE_COLUMNS =
    {
        { "userId", new Integer( Types.BIGINT ) },
        { "groupId", new Integer( Types.BIGINT ) },
    };
    
    /**
     * Both ids are 0 until a setter or copyChangedColumns assigns them.
     */
    private long _userId;
    private long _groupId;
    
    /**
     * Returns the Users_Groups userId field value
     * @return primitive long
     */
    public long getUserId()
    {
        return _userId;
    }
    
    /**
     * Returns the Users_Groups groupId field value
     * @return primitive long
     */
    public long getGroupId() 
    {
        return _groupId;
    }
    
    public void setUserId( long userId )
    {
        _userId = userId;
    }
    
    public void setGroupId( long groupId )
    {
        _groupId = groupId; 
    }
    
    /**
     * Comparing object at first by groupId and if equality there '
     * compares by userId field.
     * 
     * @param UsersGroupsModelImpl usersGroups
     * @return int
     */
    public int compareTo( UsersGroupsModelImpl usersGroups )
    {
        // The group id decides first: groupId 3 against 5 gives a negative result whatever the
        // user ids are.
        int value = Long.valueOf( getGroupId() ).compareTo( usersGroups.getGroupId() );
        if ( value != 0 )
        {
            return value;
        }
        // This is reached only for equal group ids; userId 10 against 7 then gives a positive
        // result, and equal user ids give 0.
        value = Long.valueOf( getUserId() ).compareTo( usersGroups.getUserId() );

        return value;
    }
    
    /**
     * This objects equal if their primary keys are equal (groupId and userId).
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
        
        UsersGroupsModelImpl usersGroups = null;
        try
        {
            // A non-null object that is neither this class nor a subclass fails the cast, so
            // equals returns false instead of throwing.
            usersGroups = (UsersGroupsModelImpl) obj;
        }
        catch( ClassCastException cce )
        {
            return false;
        }
        // Comparing key objects makes equals rest on the same two ids that hashCode uses.
        return getPrimaryKey().equals( usersGroups.getPrimaryKey() ); 
    }
    
    private UsersGroupsPrimKey getPrimaryKey()
    {
        // A new key is built on every call, so it reflects the latest setter values, and changing
        // the returned key does not change this row.
        UsersGroupsPrimKey primKey = new UsersGroupsPrimKey();
        primKey.setUserId( getUserId() );
        primKey.setGroupId( getGroupId() );
        return primKey;
    }
    
    public UsersGroupsPrimKey getPrimaryKeyObj()
    {
        return getPrimaryKey();
    }
    
    public int hashCode()
    {
        return getPrimaryKey().hashCode(); 
    }
    
    public Object clone()
    {
        // Builds the copy through the constructor rather than Object.clone and copies only the two
        // ids, so the copy equals this row.
        UsersGroupsModelImpl clonedObj = new UsersGroupsModelImpl();
        clonedObj.setGroupId( getGroupId() );
        clonedObj.setUserId( getUserId() );
        return clonedObj;
    }

    
    //----------------------------------------------------------------------------//
    //                      Model Copy Methods                                    //
    //----------------------------------------------------------------------------//
    
    protected void copyUnchangedColumns(Model oldModel ) throws Exception
    {
        
    }
    
    protected void initializeNewColumns(Model oldModel) throws Exception 
    {
        
    }
    
    protected boolean validateCompatibility(Model oldModel)
    {
        boolean compatible = true;
        // A null oldModel also fails instanceof, so null is reported as incompatible.
        if ( !(oldModel instanceof com.sydalia.portal.model.v22.UsersGroupsModel) )
        {
            compatible = false;
        }
        return compatible;
    }
    
    protected void copyChangedColumns( Model oldModel ) throws Exception
    {
        // This cast is unchecked, so any model other than the v22 type that validateCompatibility
        // accepts throws ClassCastException here.
        com.sydalia.portal.model.v22.UsersGroupsModel oldUsersGroupsModel = (com.sydalia.portal.model.v22.UsersGroupsModel) oldModel;
        
        // UserId
        try
        {
            ValueMapper valueMapper = AvailableMappersUtil.getUserIdMapper();
            ValueGenerator generator = new CounterKeyGenerator();
            String oldValue = oldUsersGroupsModel.getUserId();
            // The mapper takes the old string id and returns an Object. A result that is not a
            // Long throws ClassCastException, and a null result throws NullPointerException when
            // it is unboxed into the long setter.
            Long newValue = (Long) valueMapper.getNewValue( oldValue, generator );
            this.setUserId(newValue);
        }
        catch ( Exception exc )
        {
            // The exception is rethrown after logging, so a userId failure also stops the groupId
            // mapping and the groupId keeps its previous value.
            m_logger.error( "Failed to create userId value", exc );
            throw exc;
        }

        //GroupId
        try
        {
            ValueMapper valueMapper = AvailableMappersUtil.getGroupIdMapper();
            ValueGenerator generator = new CounterKeyGenerator();
            String oldValue = oldUsersGroupsModel.getGroupId();
            Object newValue = valueMapper.getNewValue( oldValue, generator );
            // The cast and the unboxing fail in the same ways as for userId, and those failures
            // are caught and logged below.
            this.setGroupId( (Long)newValue );
        }
        catch ( Exception exc )
        {
            m_logger.error( "Failed to create groupId value", exc );
            throw exc;
        }
    }


    @Override
    public Object[][] getTableColumns()
    {
        return TABLE_COLUMNS;
    }
    
    public String getTableName()
    {
        return TABLE_NAME;
    }

} // Class UsersGroupsModelImpl
