/*
 * Represents one row of the Users_Permissions table, which links a user id to a permission id, and
 * converts an older v22 row with string ids into this form. copyChangedColumns maps the permission
 * id first, using a PermissionIdGenerator, and then maps the user id, using a CounterKeyGenerator.
 * Each id comes from its own mapper obtained from AvailableMappersUtil. equals, hashCode and
 * getPrimaryKeyObj all work from a key object rebuilt from the two current ids. compareTo sorts by
 * userId and then by permissionId.
 */
package com.sydalia.portal.model.impl.v9;

import com.sydalia.portal.model.Model;
import com.sydalia.portal.model.impl.v9.primaryKeys.UsersPermissionPrimKey;
import com.sydalia.portal.model.v9.UsersPermissionsModel;
import com.sydalia.portal.upgrade.util.ValueGenerator;
import com.sydalia.portal.upgrade.util.ValueMapper;
import com.sydalia.portal.upgrade.v9.util.AvailableMappersUtil;
import com.sydalia.portal.upgrade.v9.util.CounterKeyGenerator;
import com.sydalia.portal.upgrade.v9.util.PermissionIdGenerator;

import java.sql.Types;

import org.apache.log4j.Logger;

/**
 * This class is implementation for Model of Users_Permissions table.
 * 
 */
public class UsersPermissionsModelImpl extends V9ModelImpl implements UsersPermissionsModel {
    
    private static final Logger m_logger = Logger.getLogger( UsersPermissionsModelImpl.class.getName() );
    
    // Table structure data.
    public static final String TABLE_NAME = "Users_Permissions";
    /**
     * The column order, userId then permissionId, differs from the field order below; each name is
     * paired with its boxed java.sql.Types code.
     */
    public static final Object[][] TABLE_COLUMNS =
    {
        { "userId", new Integer( Types.BIGINT ) },
        { "permissionId", new Integer( Types.BIGINT ) }
    };
    
    /**
     * Both ids are 0 until a setter or copyChangedColumns assigns them.
     */
    private long _permissionId;
    private long _userId;
    
    /**
     * Returns the Users_Permissions permissionId field value.
     * 
     * @return long
     */
    public long getPermissionId()
    {
        return _permissionId;        
    }
    
    /**
     *  Returns the Users_Permission userId field value.
     *  
     * @return long
     */
    public long getUserId()
    {
        return _userId;
    }
    
    /**
     * Setters for the fields.
     */
    
    
    public void setPermissionId( long permissionId )
    {
        _permissionId = permissionId;
    }
    
    public void setUserId( long userId )
    {
        _userId = userId;
    }
    
    //----------------------------------------------------------------------------//
    //                          Overriding Model Methods                          //
    //----------------------------------------------------------------------------//
    
    /**
     * Comparing this object at first by userId and if equality there compares
     * by permissionId field.
     * 
     * @param UsersPermissionsModelImpl userPermission
     * @return int
     */
    public int compareTo( UsersPermissionsModelImpl userPermission )
    {
        // User decides first: userId 4 against 6 is negative even if permission 100 is compared
        // with permission 1.
        int value = Long.valueOf( getUserId() ).compareTo( userPermission.getUserId() );
        if ( value != 0 ) 
        {
            return value;
        }
        // This is reached only for equal users, so two rows with the same user and the same
        // permission compare as 0.
        return Long.valueOf( getPermissionId() ).compareTo( userPermission.getPermissionId() );
    }
    
    /**
     * This objects equal if their primary keys are equal (userId and permissionId).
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
        UsersPermissionsModelImpl usersPermissions = null;
        try
        {
            // The cast stands in for a type check: a ClassCastException means the object is not
            // this class or a subclass, and equals reports false.
            usersPermissions = (UsersPermissionsModelImpl) obj;
        }
        catch( ClassCastException cce )
        {
            return false;
        }
        return getPrimaryKey().equals( usersPermissions.getPrimaryKey() ); 
    }
    
    
    private UsersPermissionPrimKey getPrimaryKey()
    {
        // The key is rebuilt on every call, so later setter calls are reflected, and the returned
        // key does not share state with this row.
        UsersPermissionPrimKey primKey = new UsersPermissionPrimKey();
        primKey.setPermissionId( getPermissionId() );
        primKey.setUserId( getUserId() );
        return primKey;
    }
    
    public UsersPermissionPrimKey getPrimaryKeyObj()
    {
        return getPrimaryKey();
    }
    
    public int hashCode()
    {
        return getPrimaryKey().hashCode(); 
    }
    
    public Object clone()
    {
        // A constructor-built copy that carries only the two ids, so it is equal to this row and
        // has the same hash.
        UsersPermissionsModelImpl clonedObj = new UsersPermissionsModelImpl();
        clonedObj.setUserId( getUserId() );
        clonedObj.setPermissionId( getPermissionId() );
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
        // A null oldModel fails instanceof, so it is reported as incompatible.
        if ( !(oldModel instanceof com.sydalia.portal.model.v22.UsersPermissionsModel) )
        {
            compatible = false;
        }
        return compatible;
    }
    
    protected void copyChangedColumns( Model oldModel ) throws Exception
    {
        // The cast is unchecked; a model that validateCompatibility would reject throws
        // ClassCastException here.
        com.sydalia.portal.model.v22.UsersPermissionsModel oldUsersPermissionsModel = (com.sydalia.portal.model.v22.UsersPermissionsModel) oldModel;
        
        // PermissionId
        try
        {
            ValueMapper valueMapper = AvailableMappersUtil.getPermissionIdMapper();
            // Only the permission id uses PermissionIdGenerator; the user id below uses
            // CounterKeyGenerator, the same generator type the other link tables use.
            ValueGenerator generator = new PermissionIdGenerator();
            String oldValue = oldUsersPermissionsModel.getPermissionId();
            Long newValue = (Long) valueMapper.getNewValue( oldValue, generator );
            // A non-Long mapper result throws ClassCastException at the cast, and a null result
            // throws NullPointerException when it is unboxed into the long setter.
            this.setPermissionId(newValue);
        }
        catch ( Exception exc )
        {
            m_logger.error( "Failed to create permissiionId value", exc );
            // Rethrowing after logging stops the method, so userId is not mapped when the
            // permission id fails.
            throw exc;
        }

        //userId
        try
        {
            ValueMapper valueMapper = AvailableMappersUtil.getUserIdMapper();
            ValueGenerator generator = new CounterKeyGenerator();
            String oldValue = oldUsersPermissionsModel.getUserId();
            Object newValue = valueMapper.getNewValue( oldValue, generator );
            // The cast and the unboxing into long happen inside the try, so a wrong or null mapped
            // value is logged as a userId failure.
            this.setUserId( (Long)newValue );
        }
        catch ( Exception exc )
        {
            m_logger.error( "Failed to create userId value", exc );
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

} // Class UsersPermissionsModelImpl
