/*
 * Represents one row of the Users_UserGroups table, which pairs a user group id with a user id,
 * both longs. copyChangedColumns converts an older v22 row with string ids by mapping the user id
 * and then the user group id in a single try block, each through its own AvailableMappersUtil
 * mapper with a new CounterKeyGenerator. A key object rebuilt from both ids backs equals, hashCode
 * and getPrimaryKeyObj. compareTo orders rows by user group first and user second.
 */
package com.sydalia.portal.model.impl.v9;

import com.sydalia.portal.model.Model;
import com.sydalia.portal.model.impl.v9.primaryKeys.UsersUserGroupsPrimKey;
import com.sydalia.portal.model.v9.UsersUserGroupsModel;
import com.sydalia.portal.upgrade.util.ValueGenerator;
import com.sydalia.portal.upgrade.util.ValueMapper;
import com.sydalia.portal.upgrade.v9.util.AvailableMappersUtil;
import com.sydalia.portal.upgrade.v9.util.CounterKeyGenerator;

import java.sql.Types;

import org.apache.log4j.Logger;

/**
 * This class is implementation for Model of Users_UserGroups table.
 * 
 */
public class UsersUserGroupsModelImpl extends V9ModelImpl implements UsersUserGroupsModel {

    private static final Logger m_logger = Logger.getLogger( UsersUserGroupsModelImpl.class.getName() );
    
    // Table data.
    
    public static final String TABLE_NAME = "Users_UserGroups";
    
    /**
     * The column order puts userGroupId before userId; each name is paired with its boxed
     * java.sql.Types code.
     */
    public static final Object[][] TABLE_COLUMNS =
    {
        { "userGroupId", new Integer( Types.BIGINT ) },
        { "userId", new Integer( Types.BIGINT ) }
    };
    
    
    /**
     * Both ids are 0 until a setter or copyChangedColumns assigns them.
     */
    private long _userId;
    
    private long _userGroupId;
    
    // Getters and Setters.
    public long getUserGroupId()
    {
        return _userGroupId;
    }
    
    public long getUserId()
    {
        return _userId;
    }
    
    public void setUserGroupId( long userGroupId )
    {
        _userGroupId = userGroupId;
    }
    
    public void setUserId( long userId )
    {
        _userId = userId;
    }
    
    // Overrided methods from Model.
    
    /**
     * This compare methods compares by the first primary key- userGroupId,
     * and if their equal, it compares by the second primary key.
     */
    public int compareTo( UsersUserGroupsModelImpl usersUserGroups )
    {
        // The user group decides first: group 7 against group 3 is positive whatever the user ids
        // are.
        int value = Long.valueOf( getUserGroupId() ).compareTo( usersUserGroups.getUserGroupId() );
        if ( value != 0 )
        {
            return value;
        }
        // This is reached only for the same user group; equal user ids then make the rows compare
        // as 0.
        value = Long.valueOf( getUserId() ).compareTo( usersUserGroups.getUserId() );

        return value;
    }
    
    /**
     * This objects equal if their primary keys are equal (userId and userGroupId)
     * 
     * @param obj object to be compared.
     */
    public boolean equals( Object obj )
    {
        if ( obj == null ) 
        {
            return false;        
        }
        
        UsersUserGroupsModelImpl usersUserGroups = null;
        try
        {
            // A ClassCastException here means the object is neither this class nor a subclass, and
            // equals returns false instead of throwing.
            usersUserGroups = (UsersUserGroupsModelImpl) obj;
        }
        catch( ClassCastException cce )
        {
            return false;
        }
        return getPrimaryKey().equals( usersUserGroups.getPrimaryKey() ); 
    }
    
    private UsersUserGroupsPrimKey getPrimaryKey()
    {
        // The key is rebuilt from the current ids on every call, so it reflects the latest setter
        // values and is independent of this row.
        UsersUserGroupsPrimKey primKey = new UsersUserGroupsPrimKey();
        primKey.setUserId( getUserId() );
        primKey.setUserGroupId( getUserGroupId() );
        return primKey;
    }
    
    public UsersUserGroupsPrimKey getPrimaryKeyObj()
    {
        return getPrimaryKey();
    }
    
    /**
     * The hash code of the object is the hash code of the primary key.
     */
    public int hashCode()
    {
        return getPrimaryKey().hashCode(); 
    }

    public Object clone()
    {
        // Builds a new instance and copies just the two ids, so the clone is equal to this row and
        // has the same hash.
        UsersUserGroupsModelImpl clonedObj = new UsersUserGroupsModelImpl();
        clonedObj.setUserGroupId( getUserGroupId() );
        clonedObj.setUserId( getUserId() );
        return clonedObj;
    }
    
        
    //----------------------------------------------------------------------------//
    //                      Model Copy Methods                                    //
    //----------------------------------------------------------------------------//
    
    protected void copyUnchangedColumns(Model oldModel) throws Exception 
    {
        
    }

    protected void copyChangedColumns(Model oldModel) throws Exception 
    {
        // The cast is unchecked; any model other than the v22 type accepted by
        // validateCompatibility throws ClassCastException here.
        com.sydalia.portal.model.v22.UsersUserGroupsModel oldUsersUserGroupsModel = (com.sydalia.portal.model.v22.UsersUserGroupsModel) oldModel;
        
        try
        {
            ValueMapper valueMapper = AvailableMappersUtil.getUserIdMapper();
            ValueGenerator generator = new CounterKeyGenerator();
            String oldValue = oldUsersUserGroupsModel.getUserId();
            // A null mapper result throws NullPointerException when it is unboxed into setUserId,
            // and a non-Long result throws ClassCastException at the cast.
            Long newValue = (Long) valueMapper.getNewValue( oldValue, generator );
            this.setUserId( newValue );
            
            // The same local variables are reused for the user group mapping. Because both
            // mappings share one try, a user id failure skips this step, and a failure here leaves
            // the new userId already set.
            valueMapper = AvailableMappersUtil.getUserGroupIdMapper();
            generator = new CounterKeyGenerator();
            oldValue = oldUsersUserGroupsModel.getUserGroupId();
            newValue = (Long) valueMapper.getNewValue( oldValue, generator );
            this.setUserGroupId( newValue );
        }
        catch ( Exception exc )
        {
            // One message covers both columns, so the logged cause is the only way to tell which
            // mapping failed; the exception is then rethrown.
            m_logger.error( "Failed to create usersUserGroups column values.", exc );
            throw exc;
        }
    }

    protected void initializeNewColumns(Model oldModel) throws Exception {

        
    }
    
    protected boolean validateCompatibility(Model oldModel) 
    {
        boolean compatible = true;
        // Because instanceof is false for null, a null oldModel is reported as incompatible.
        if ( !(oldModel instanceof com.sydalia.portal.model.v22.UsersUserGroupsModel) )
        {
            compatible = false;
        }
        return compatible;
    }

    public Object[][] getTableColumns()
    {
        return TABLE_COLUMNS;
    }
    
    public String getTableName()
    {
        return TABLE_NAME;
    } 
    
    
} // Class UsersUserGroupsModelImpl
