/*
 * Parses one foreign-key-definition element of a table into a named constraint with ordered column
 * pairs, then renders the ALTER TABLE statements that add or drop it. The constructor resets the
 * fields and runs validate, whose setters each read one attribute, log any problem and clear valid
 * instead of throwing. Name checks depend on shortcuts: the referenced table's shortcut comes from
 * setRefTable and the owning table's from motherTable. Both are pasted into the name pattern when
 * ParametersLoader enables pattern checks. The DDL methods only read the stored fields, and they
 * skip output when the DBMS tag or installation type does not match.
 */
package com.sydalia.shared.ddml.indexes;

import com.sydalia.shared.dbms.utils.BooleanUtil;
import com.sydalia.shared.ddml.DatabaseEntity;
import com.sydalia.shared.ddml.DdmlLogger;
import com.sydalia.shared.ddml.ParametersLoader;
import com.sydalia.shared.ddml.tables.Table;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.regexp.RE;
import org.apache.regexp.RESyntaxException;
import org.jdom.Element;

/**
 * Represents foreign key
 */
public  class ForeignKey extends DatabaseEntity 
{
    public ForeignKey(Element inputForeignKey, Table inputMotherTable) 
    {

        // The mother table must be set before validate, since setName and columnExists read it.
        this.motherTable = inputMotherTable;
        this.nameValidity = false;
        this.refTableShortcut = null;
        this.refTable = null;
        this.onDelete = null;
        this.onUpdate = null;
        this.columns = new ArrayList<RefColumn>();
        
		validate(inputForeignKey);
    }

    protected void validate(Element foreignKey) 
    {
        if (!foreignKey.getName().equalsIgnoreCase(foreignKeyS)) 
        {
            DdmlLogger.println("Error: Encountered invalid tag: <" + foreignKey.getName()
                    + ">. Expected: <" + foreignKeyS + "> tag.");
            this.valid = false;
        }
        super.validateEntity(foreignKey);
        // Order matters: setRefTable fills the refTableShortcut used by setName's pattern, and
        // setName fills the name used in setRefColumns' error text. setIsChangedName must also run
        // before setOldName checks isChangedName.
        setRefTable(foreignKey.getAttributeValue(refTableS));
        setName(foreignKey.getAttributeValue(nameS));
        setRefColumns(foreignKey.getAttributeValue(refColumnsS));
        setOnDelete(foreignKey.getAttributeValue(onDeleteS));
        setOnUpdate(foreignKey.getAttributeValue(onUpdateS));
        setIsChangedName(foreignKey.getAttributeValue(changeNameS));
        setOldName(foreignKey.getAttributeValue(oldNameS));
		// Any child element, even one, makes the definition invalid; all data comes from
		// attributes.
		if (foreignKey.getChildren().size() > 0) 
		{
			DdmlLogger.println("Error: <" + foreignKeyS + "> tag should not have children.");
			this.valid = false;
		}
    }

    
    private void setOldName(String oldName) 
	{
		if (oldName == null) 
		{
			// old-name is required only when change-name is true. Otherwise a missing value is
			// fine and m_oldName stays null.
			if (isChangedName) 
			{
				DdmlLogger.println("Must supply old-name attribute if you change table name");
				this.valid = false;
			}
			return;
		}
			
		m_oldName = oldName;
		
	}
	private void setIsChangedName(String attributeValue) 
	{
		if (attributeValue != null) 
		{
			isChangedName = BooleanUtil.convertBooleanStringToBoolean(attributeValue);
		}		
	}
	protected List<String> getValidAttributesNames() 
    {
        List<String> addValidAttribute = super.getValidAttributesNames();

        addValidAttribute.add(foreignKeyS);
        addValidAttribute.add(nameS);
        addValidAttribute.add(refTableS);
        addValidAttribute.add(onDeleteS);
        addValidAttribute.add(onUpdateS);
        addValidAttribute.add(refColumnsS);
        addValidAttribute.add(oldNameS);
        addValidAttribute.add(changeNameS);

        return addValidAttribute;
    }

    private void setRefTable(String inputRefTable) {
        // ref-table is required; without it, refTable and the shortcut both stay null.
        if (null == inputRefTable) {
            DdmlLogger.println("Error: Missing ref-table attribute in <" + refTableS + "> tag.");
            this.valid = false;
            return;
        }

        RE refTableNameRegExp = null;
        // The value is stored before the pattern check, so an invalid name is still kept in
        // refTable.
        this.refTable = inputRefTable;

        if (ParametersLoader.getInstance().shouldUseRE()) {
            try {
                // Expects a prefix such as MN, PS or PW, then an underscore, four letters or
                // digits, an underscore and 2 to 22 more characters. For PS_ABCD_ORDERS the second
                // group gives the shortcut ABCD; on no match the shortcut stays null.
                refTableNameRegExp = new RE(
                        "^(MN|P[S|W])_([A-Z|0-9]{4})_([A-Z|0-9|_]{2,22})$");
                if (!(refTableNameRegExp.match(this.refTable))) {
                    DdmlLogger.println("Error: Invalid table name: \"" + this.refTable
                            + "\" found in the " + refTableS + " attribute value.");
                    this.valid = false;
                    refTableNameRegExp = null;
                    return;
                }
                this.refTableShortcut = refTableNameRegExp.getParen(2);
            } catch (RESyntaxException e) {
                // Should not happen
                e.printStackTrace();
            }
        } else {
            // Names shorter than five characters are used whole.
            this.refTableShortcut = this.refTable.substring(0, Math.min(5, this.refTable.length()));
        }
        refTableNameRegExp = null;
    }

    protected void setName(String inputName)
    {
        // A null name logs an error and leaves nameValidity false.
        if(null == inputName)
        {
            DdmlLogger.println("Error: Missing name attribute in <" + foreignKeyS + "> tag.");
            this.valid = false;
            return;
        }

        RE foreignKeyNameRegExp = null;
        this.name = inputName;

        // With pattern checks off, any non-null name is accepted.
        if(ParametersLoader.getInstance().shouldUseRE())
        {
            try
            {
                // Example: a mother shortcut of ORDR and a ref shortcut of ABCD accept
                // FK_ORDR_ABCD_1. They reject FK_ORDR_WXYZ_1, and they reject any suffix longer
                // than five characters.
                foreignKeyNameRegExp = new RE("^FK_" + this.motherTable.getShortcut() + "_" + this.refTableShortcut + "_([A-Z|0-9|_]{1,5})$");
                if(!foreignKeyNameRegExp.match(this.name))
                {
                    DdmlLogger.println("Error: Foreign key name " + this.name + " is invalid.");
                    this.valid = false;
                    foreignKeyNameRegExp = null;
                    return;
                }
            }
            catch(RESyntaxException e)
            {
                //Should not happen
                e.printStackTrace();
            }
            foreignKeyNameRegExp = null;
        }

        // nameValidity becomes true only when the name exists and passes any active pattern check.
        this.nameValidity = true;
    }

    private void setOnDelete(String inputOnDelete)
    {
        if(null == inputOnDelete)
        {
            DdmlLogger.println("Error: Missing on-delete attribute in <" + onDeleteS + "> tag.");
            this.valid = false;
            return;
        }

        // Only CASCADE or NO ACTION, ignoring case, are kept, in the case written; otherwise
        // onDelete stays null.
        if((!(inputOnDelete.equalsIgnoreCase(cascadeS))) && (!(inputOnDelete.equalsIgnoreCase(noActionS))))
        {
            DdmlLogger.println("Error: Encounter invalid on-delete attribute value: \"" + inputOnDelete + "\"."
                          + " Expected: \"" + cascadeS + "\" or \"" + noActionS + "\".");
            this.valid = false;
        }
        else
        {
            this.onDelete = inputOnDelete;
        }
    }

    private void setOnUpdate(String inputOnUpdate)
    {
        // Unlike on-delete, on-update is optional: onUpdate stays null and no ON UPDATE clause is
        // emitted.
        if(null == inputOnUpdate)
        {
        	//if it's not given, ignore
            return;
        }

        if((!(inputOnUpdate.equalsIgnoreCase(cascadeS))) && (!(inputOnUpdate.equalsIgnoreCase(noActionS))))
        {
            DdmlLogger.println("Error: Encounter invalid on-update attribute value: \"" + inputOnUpdate + "\"."
                          + " Expected: \"" + cascadeS + "\" or \"" + noActionS + "\".");
            this.valid = false;
        }
        else
        {
            this.onUpdate = inputOnUpdate;
        }
    }
    
    private void setRefColumns(String inputRefColumns)
    {
        if(null == inputRefColumns)
        {
            DdmlLogger.println("Error: Missing " + refColumnsS + " attribute in <" + foreignKeyS + "> tag.");
            this.valid = false;
            return;
        }

        // Tokens are split on whitespace and read in pairs: first the referencing column of this
        // table, then the referenced column of ref-table. For example, "CUST_ID ID ORD_ID NUM"
        // gives two pairs. Only the referencing name is checked. The first bad token or an odd
        // count stops parsing, and pairs already added are kept.
        StringTokenizer st = new StringTokenizer(inputRefColumns);
        while(st.hasMoreTokens())
        {
        	String referencingColumnName = st.nextToken();
            if(!(columnExists(referencingColumnName)))
            {
                DdmlLogger.println("Error: The column " + referencingColumnName + " of foreign key "
                			  + this.name + " does not exist in the table.");
                this.valid = false;
                return;
            }
            
            // At this point a referencing name has no partner: "CUST_ID ID ORD_ID" logs this error
            // after adding the first pair.
            if(!st.hasMoreTokens())
            {
            	DdmlLogger.println("Error: Reached the end of the " + refColumnsS + " attribute value of the \""
            					   + getName() + "\" foreign key while expected the referred column name.");
            	this.valid = false;
            	return;
            }
            
            String referencedColumnName = st.nextToken();
        	this.columns.add(new RefColumn(referencingColumnName, referencedColumnName));
        }
    }

    private boolean columnExists(String inputColumnName)
    {
        // Linear scan; the name must match a column name exactly, case included.
        for(int currentColumnIndex = 0; currentColumnIndex < motherTable.getColumnsNumber(); currentColumnIndex++)
        {
            if(motherTable.getColumn(currentColumnIndex).getName().equals(inputColumnName))
            {
                return true;
            }
        }
        return false;
            
    }
    
    public String getName()
    {
        return name;
    }

    /**
     * @param dbms - the dbms type
     * @return a String for the dbms-specific delete option
     */
    protected String getDBMSSpecificOnDelete(String dbms, String version)
    {
        // Each result starts with a space because it is appended directly after the closing
        // parenthesis of the column list. A value matching neither keyword yields nothing.
        if (onDelete.equalsIgnoreCase(cascadeS))
        {
            return " ON DELETE CASCADE";
        }
        else if (onDelete.equalsIgnoreCase(noActionS))
        {
            if (dbms.equalsIgnoreCase("oracle"))
            {
                // NO ACTION is default on Oracle, so no need to specify it.
                return "";
            }
            else
            {
                return " ON DELETE NO ACTION";
            }
        }
        else
        {
            return "";
        }
    }
    
    protected String getDBMSSpecificOnUpdate(String dbms, String version)
    {
    	// An absent on-update yields no clause at all, on every DBMS.
    	if (null == onUpdate)
    		return "";
    	
        if (onUpdate.equalsIgnoreCase(cascadeS))
        {
            return " ON UPDATE CASCADE";
        }
        else if (onUpdate.equalsIgnoreCase(noActionS))
        {
            if (dbms.equalsIgnoreCase("oracle"))
            {
                // NO ACTION is default on Oracle, so no need to specify it.
                return "";
            }
            else
            {
                return " ON UPDATE NO ACTION";
            }
        }
        else
        {
            return "";
        }
    }

    /**
     * @param dbms - the dbms type
     * @param tableName - The name of the table to create this foreign key on.  If null, then use the motherTable's name.
     * @param externalTable - Is this foreign key being created on an external table?
     * @return The dbms-specific sql for creating a foreign key
     */
    public String getDBMSSpecificDDL(String dbms, String version, String delimiter, String indentation, boolean inScript, String tableName, boolean externalTable, String installationType)
    {	
    	
    	// A null DBMS tag or installation type matches any argument; a set one must equal the
    	// argument, ignoring case, or no SQL is produced.
    	if (null != m_dbmsTag && !(m_dbmsTag.equalsIgnoreCase(dbms)))
			return "";

		if (null != m_installationType && !(m_installationType.equalsIgnoreCase(installationType)))
			return "";
    	
    	
        String tableNameToCreate = null;

        int currentColumn;
        
        
        if(null != tableName)
        {
            tableNameToCreate = tableName;
        }
        else
        {
            tableNameToCreate = motherTable.getName();
        }

        StringBuilder sqlText = new StringBuilder();

        sqlText = sqlText.append("ALTER TABLE " + tableNameToCreate +  " ADD CONSTRAINT " 
        						+ getName() + delimiter + indentation
        						+ " FOREIGN KEY (");
        
        // Both column loops walk columns in the same order, so the i-th referencing column pairs
        // with the i-th referenced one.
        for(currentColumn = 0; currentColumn < columns.size(); currentColumn++)
        {
            if(currentColumn > 0)
            {
                sqlText = sqlText.append(",");
            }
            sqlText = sqlText.append(columns.get(currentColumn).getReferencing());
        }
        
        sqlText = sqlText.append(")");
        sqlText = sqlText.append(delimiter);
        sqlText = sqlText.append(indentation);
        sqlText = sqlText.append(" REFERENCES " + refTable + " (");
        
        for(currentColumn = 0; currentColumn < columns.size(); currentColumn++)
        {
            if(currentColumn > 0)
            {
                sqlText = sqlText.append(",");
            }
            sqlText = sqlText.append(columns.get(currentColumn).getReferenced());
        }
        
        // Example: table ORDERS, one pair CUST_ID/ID, ref-table PS_ABCD_CUST, on-delete CASCADE,
        // no on-update, Oracle. This gives ALTER TABLE ORDERS ADD CONSTRAINT
        // <name><delimiter><indentation> FOREIGN KEY (CUST_ID)<delimiter><indentation> REFERENCES
        // PS_ABCD_CUST (ID) ON DELETE CASCADE, followed by the statement end from addStatementEnd.
        sqlText = sqlText.append(")" + getDBMSSpecificOnDelete(dbms, version));
        sqlText = sqlText.append(getDBMSSpecificOnUpdate(dbms, version));
        
        addStatementEnd(sqlText, dbms, inScript, delimiter);
        
        return sqlText.toString();
        
    }
    
    /**
     * @return The dbms-specific sql for dropping a foreign key
     */
    public String getDBMSSpecificDropDDL(String dbms, String version, String delimiter, String indentation, boolean inScript, String installationType,String tabName)
    {	
    	
    	// Uses the same DBMS tag and installation type filter as the create method.
    	if (null != m_dbmsTag && !(m_dbmsTag.equalsIgnoreCase(dbms)))
			return "";

		if (null != m_installationType && !(m_installationType.equalsIgnoreCase(installationType)))
			return "";
    	
    	
    	StringBuilder sqlText = new StringBuilder();

        // The table comes only from tabName, not from motherTable, and the constraint is named by
        // getName.
        sqlText = sqlText.append("ALTER TABLE " + tabName +  " DROP CONSTRAINT " + getName() + delimiter);
        
        addStatementEnd(sqlText, dbms, inScript, delimiter);
        
        return sqlText.toString();        
    }
    
    
    /**
     * Null unless an old-name attribute was given.
     */
    public String getOldName() {
		return m_oldName;
	}

    public Table getMotherTable()
    {
        return this.motherTable;
    }

    protected Table motherTable;
    protected String name;
    protected String refTable;
    /**
     * The four-character group of the referenced table name, or its first five characters when
     * pattern checks are off. It is null if ref-table was missing or failed the pattern.
     */
    protected String refTableShortcut;
    protected String onDelete;
    protected String onUpdate;
    /**
     * Ordered column pairs from ref-columns; duplicates are not filtered.
     */
    protected java.util.ArrayList <RefColumn> columns;
    
    protected static final String foreignKeyS = "foreign-key-definition";
    protected static final String nameS = "name";
    protected static final String refTableS = "ref-table";
    protected static final String onDeleteS = "on-delete";
    protected static final String onUpdateS = "on-update";
    protected static final String refColumnsS = "ref-columns";
    
    /**
     * These keyword values are compared ignoring case, and the matching clauses are written into
     * the SQL.
     */
    protected static final String cascadeS = "CASCADE";
    protected static final String noActionS = "NO ACTION";
    
    /**
     * Stays false unless change-name is given; setOldName reads it.
     */
    protected boolean isChangedName = false;
    
    public static final String changeNameS = "change-name";
    public static final String oldNameS = "old-name";


    
    private String m_oldName;
}
