/*
 * Represents one row of the Users_Roles table as a user id and a role id, both longs.
 * copyChangedColumns fills the row from an older v22 row whose ids are strings, mapping the role
 * first and the user second, each through its mapper from AvailableMappersUtil with a new
 * CounterKeyGenerator. isDuplicateRow flags old rows whose user id is the string "admin". Equality
 * and hashing go through a key object rebuilt from the two ids, and compareTo orders rows by user
 * and then by role.
 */
package com.sydalia.portal.model.impl.v9;

import com.sydalia.portal.model.Model;
import com.sydalia.portal.model.impl.v9.primaryKeys.UsersRolesPrimKey;
import com.sydalia.portal.model.v9.UsersRolesModel;
import com.sydalia.portal.upgrade.util.ValueGenerator;
import com.sydalia.portal.upgrade.util.ValueMapper;
import com.sydalia.portal.upgrade.v9.util.AvailableMappersUtil;
import com.sydalia.portal.upgrade.v9.util.CounterKeyGenerator;

import java.sql.Types;

import org.apache.log4j.Logger;

/**
 * This class is implementation for Model of Users_Roles table.
 * 
 */
public class UsersRolesModelImpl extends V9ModelImpl implements UsersRolesModel {

    private static final Logger m_logger = Logger.getLogger( UsersRolesModelImpl.class.getName() );
    
    public static final String TABLE_NAME = "Users_Roles";
    /**
     * Each column name is paired with its boxed java.sql.Types code, and both columns are BIGINT
     * to match the long fields.
     */
    public static final Object[][] TABLE_COLUMNS =
    {
        { "userId", new Integer( Types.BIGINT ) },
        { "roleId", new Integer( Types.BIGINT ) }
    };
    
    private long _roleId;
    private long _userId;
    
    public long getRoleId()
    {
        return _roleId;
    }
    
    public long getUserId()
    {
        return _userId;
    }
    
    public void setRoleId( long roleId )
    {
        _roleId = roleId;
    }
    
    public void setUserId( long userId )
    {
        _userId = userId;
    }
    
    public int compareTo( UsersRolesModelImpl usersRoles )
    {
        // User decides first: userId 1 sorts before userId 2 whatever the role ids.
        int value = Long.valueOf( getUserId() ).compareTo( usersRoles.getUserId() );
        if ( value != 0 )
        {
            return value;
        }
        // For the same user, the role id breaks the tie, so roleId 5 against 5 gives 0.
        value = Long.valueOf( getRoleId() ).compareTo( usersRoles.getRoleId() );

        return value;
    }    

    public boolean equals( Object obj )
    {
        if ( obj == null ) 
        {
            return false;        
        }
        
        UsersRolesModelImpl usersRoles = null;
        try
        {
            // A non-null object of an unrelated type throws ClassCastException here, which equals
            // turns into false.
            usersRoles = (UsersRolesModelImpl) obj;
        }
        catch( ClassCastException cce )
        {
            return false;
        }
        return getPrimaryKey().equals( usersRoles.getPrimaryKey() ); 
    }
    
    private UsersRolesPrimKey getPrimaryKey()
    {
        // Each call builds a new key from the current ids, so the key never goes stale and
        // changing it does not change this row.
        UsersRolesPrimKey primKey = new UsersRolesPrimKey();
        primKey.setRoleId( getRoleId() );
        primKey.setUserId( getUserId() );
        return primKey;
    }
    
    public UsersRolesPrimKey getPrimaryKeyObj()
    {
        return getPrimaryKey();
    }
    
    public int hashCode()
    {
        return getPrimaryKey().hashCode(); 
    }
    
    /**
     * Overriding the super implementation to make a clone object.
     */
    public Object clone()
    {
        // Only the two ids are carried over into a newly constructed instance, so the clone equals
        // this row.
        UsersRolesModelImpl clonedObj = new UsersRolesModelImpl();
        clonedObj.setUserId( getUserId() );
        clonedObj.setRoleId( getRoleId() );      
        return clonedObj;
    }
    
    //----------------------------------------------------------------------------//
    //                      Model Copy Methods                                    //
    //----------------------------------------------------------------------------//
    
    protected void copyChangedColumns(Model oldModel) throws Exception 
    {
        // This cast is unchecked and throws ClassCastException for any model other than the v22
        // type tested in validateCompatibility.
        com.sydalia.portal.model.v22.UsersRolesModel oldUsersRolesModel = (com.sydalia.portal.model.v22.UsersRolesModel) oldModel;
        
        // RoleId
        try
        {
            ValueMapper valueMapper = AvailableMappersUtil.getRoleIdMapper();
            ValueGenerator generator = new CounterKeyGenerator();
            String roleId = oldUsersRolesModel.getRoleId();
            // The mapped Long is unboxed into setRoleId, so a null result throws
            // NullPointerException and a non-Long result throws ClassCastException; both are
            // logged below.
            Long newValue = (Long) valueMapper.getNewValue( roleId, generator );
            this.setRoleId(newValue);
        }
        catch ( Exception exc )
        {
            m_logger.error( "Failed to create roleId value", exc );
            // After a roleId failure the exception leaves the method, so the user id is never
            // mapped.
            throw exc;
        }

        //userId
        try
        {
            ValueMapper valueMapper = AvailableMappersUtil.getUserIdMapper();
            ValueGenerator generator = new CounterKeyGenerator();
            String oldValue = oldUsersRolesModel.getUserId();
            Object newValue = valueMapper.getNewValue( oldValue, generator );
            // The cast and the unboxing fail in the same ways as for roleId, and those failures
            // are caught and logged as userId failures.
            this.setUserId( (Long)newValue );
        }
        catch ( Exception exc )
        {
            m_logger.error( "Failed to create userId value", exc );
            throw exc;
        }
    }

    protected void copyUnchangedColumns(Model oldModel) throws Exception 
    {
        
    }

    protected void initializeNewColumns(Model oldModel) throws Exception 
    {
        
    }

    protected boolean validateCompatibility(Model oldModel) 
    {
        boolean compatible = true;
        // A null oldModel fails instanceof, so it counts as incompatible.
        if ( !(oldModel instanceof com.sydalia.portal.model.v22.UsersRolesModel) )
        {
            compatible = false;
        }
        return compatible;
    }

    /**
     * Rows of the old "admin" user are treated as duplicates.
     */
    protected boolean isDuplicateRow(Model oldModel) throws Exception {
        // The match is exact and case-sensitive, so "Admin" is not flagged. A null old userId
        // throws NullPointerException, because equals is called on it. The role id plays no part,
        // so every role row of that user is flagged.
        com.sydalia.portal.model.v22.UsersRolesModel oldUserRolesModel = (com.sydalia.portal.model.v22.UsersRolesModel) oldModel;
        if   ( ( oldUserRolesModel.getUserId().equals( "admin" )))
        {
            return true;
        }
        return false;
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
    
} // Class UsersRolesModelImpl
