/*
 * Common base for import steps that read from the old v22 database and write into the v9 database.
 * executeAction calls executeImport and, only when that returns true, calls
 * addRowsToGlobalRowFilters. It then returns that result.
 */
package com.sydalia.portal.data.importActions.dbImport;

import com.sydalia.portal.data.utility.UtilityAction;
import com.sydalia.portal.model.impl.v22.V22DataBaseImpl;
import com.sydalia.portal.model.impl.v9.V9DataBaseImpl;

public abstract class ModuleImporter implements UtilityAction {


    protected V22DataBaseImpl m_v22DataBase;
    protected V9DataBaseImpl m_v9DataBase;

    public ModuleImporter(V22DataBaseImpl v22DataBase, V9DataBaseImpl v9DataBase) {
        m_v22DataBase = v22DataBase;
    	m_v9DataBase = v9DataBase;
    }
    
    public boolean executeAction() {
        if (executeImport()){
            addRowsToGlobalRowFilters();
            return true;
        }else{
            return false;
        }
    }

    protected abstract boolean executeImport();
    
    protected abstract void addRowsToGlobalRowFilters();

}
