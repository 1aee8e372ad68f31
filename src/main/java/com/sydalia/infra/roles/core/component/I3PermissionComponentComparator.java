/*
 * Orders permission components by key, ignoring case, as used when sorting components by
 * identifier.
 */
package com.sydalia.infra.roles.core.component;

import java.util.Comparator;

public class I3PermissionComponentComparator implements Comparator<I3PermissionComponent>
{

    @Override
    public int compare(I3PermissionComponent i3PermissionComponent1, I3PermissionComponent i3PermissionComponent2) throws ClassCastException
    {
        String key1 = i3PermissionComponent1.getKey();
        String key2 = i3PermissionComponent2.getKey();
        
        return key1.compareToIgnoreCase(key2);
    }
    
    @Override
    public boolean equals(Object o1)
    {
        // Every instance counts as equal, matching the constant hash code below, since the
        // comparator holds no state.
        if(o1 instanceof I3PermissionComponentComparator)
        {
            return true;
        }
        
        return false;
    }

    @Override
    public int hashCode()
    {
        return 1;
    }

}
