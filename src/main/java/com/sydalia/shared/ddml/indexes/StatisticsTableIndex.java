/*
 * Index definition for statistics tables, with extra naming rules and a scope check on DDL. The
 * constructor rejects a primary index whose name lacks the PK1 suffix. setName swaps in a stricter
 * naming pattern before the base check runs. DDL is produced only for indexes inside the current
 * scope and is otherwise delegated to the base generator.
 */
package com.sydalia.shared.ddml.indexes;

import com.sydalia.shared.ddml.DdmlLogger;
import com.sydalia.shared.ddml.tables.Table;
import com.sydalia.shared.util.string.StringUtil;

import org.jdom.Element;

@SuppressWarnings("unchecked")
public class StatisticsTableIndex extends Index {

	/**
	 * Names start with IW_, then a four-character shortcut, then one to eight characters, an
	 * underscore and a one-letter suffix; for example IW_ABCD_CNT_H matches.
	 */
	public static final String statisticsTableIndexNameRegExpS = "^IW_([A-Z|0-9]{4})_([A-Z|0-9|_]{1,8}_[S|T|H|D|W|M])$";

	public StatisticsTableIndex(Element inputIndex, Table inputMotherTable) {
		super(inputIndex, inputMotherTable);
        //primary index name validation
        if (this.primary && !this.name.endsWith("PK1")) {
            DdmlLogger.println("Primary key index must end with PK1.");
            valid = false;
        }
	}

	@Override
	protected void setName(String inputName) {
		// Assigned before super.setName so that the base name check runs with this pattern.
		indexNameRegExpS = statisticsTableIndexNameRegExpS;
		super.setName(inputName);
	}

    public void replaceSuffix(String inputSuffix) {
        name = StringUtil.replaceSuffix(name, inputSuffix);
        if (oldName != null) {
            oldName = StringUtil.replaceSuffix(oldName, inputSuffix);
        }
    }

    @Override
    public String getDBMSSpecificDDL(String dbms, String version, String delimiter, String indentation, 
                    boolean inScript, String tableName, boolean externalTable, String installationType , String tbsSize, boolean checkIfExists) {
        // skip indices outside the current scope
        if (!checkIndexScope()) {
            return "";
        }
        
        return super.getDBMSSpecificDDL(dbms, version, delimiter, indentation, 
                        inScript, tableName, externalTable, installationType ,tbsSize, null, checkIfExists);
    }

}
