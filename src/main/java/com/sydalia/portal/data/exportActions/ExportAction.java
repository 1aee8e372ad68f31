/*
 * Base for export steps: holds the output directory that each subclass writes into when
 * executeAction runs.
 */
package com.sydalia.portal.data.exportActions;

import com.sydalia.portal.data.utility.UtilityAction;

import java.io.File;

public abstract class ExportAction implements UtilityAction {


    protected File m_outputDir;

	public ExportAction(File outputDir) {
			m_outputDir = outputDir;
    }
    
    public abstract boolean executeAction();

}
