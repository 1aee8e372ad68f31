/*
 * Defines the three modes an entry can be in, each with a string code and a checked flag, and maps
 * a stored code back to its shared instance through a table filled on first use.
 */
package com.sydalia.infra.update.core.applied;

import com.sydalia.shared.util.collection.Code;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.factory.ObjectsTable;

public class UpdateCheckedMode extends Code
{
    // NOT_APPLIED keeps the code "CLEAR"
    public static final UpdateCheckedMode NOT_APPLIED = new UpdateCheckedMode("CLEAR", false);
    public static final UpdateCheckedMode IMPLICIT = new UpdateCheckedMode("IMPLICIT", true);
    public static final UpdateCheckedMode EXPLICIT = new UpdateCheckedMode("EXPLICIT", true);
    
    private static ObjectsTable<UpdateCheckedMode> m_types = null;
    
    /**
     * False only for NOT_APPLIED among the predefined modes.
     */
    private boolean m_isChecked;

    public UpdateCheckedMode(String code, boolean checked)
    {
        super(code);
        m_isChecked = checked;
    }

    public boolean isChecked()
    {
        return m_isChecked;
    }
    
    /**
     * Builds the lookup table on the first call and publishes it only once it is filled; the
     * result for an unknown code is whatever ObjectsTable.get returns.
     */
    public static UpdateCheckedMode produce(String value) throws PssInternalException
    {
    	if(m_types == null)
    	{
    		ObjectsTable<UpdateCheckedMode> types = new ObjectsTable<UpdateCheckedMode>();
    		types.addType(UpdateCheckedMode.NOT_APPLIED);
    		types.addType(UpdateCheckedMode.IMPLICIT);
    		types.addType(UpdateCheckedMode.EXPLICIT);
    		m_types = types;
    	}
    	return m_types.get(value);
    }
}
