package com.sydalia.shared.ddml.indexes;

import com.sydalia.shared.dbms.utils.BooleanUtil;
import com.sydalia.shared.dbms.utils.InvalidVersionException;
import com.sydalia.shared.dbms.utils.MultiLevelVersion;
import com.sydalia.shared.ddml.DatabaseEntity;
import com.sydalia.shared.ddml.DdmlFileReader;
import com.sydalia.shared.ddml.DdmlLogger;
import com.sydalia.shared.ddml.ParametersLoader;
import com.sydalia.shared.ddml.tables.EnvironmentTable;
import com.sydalia.shared.ddml.tables.StatisticsTable;
import com.sydalia.shared.ddml.tables.StsEnvironmentTable;
import com.sydalia.shared.ddml.tables.StsTable;
import com.sydalia.shared.ddml.tables.Table;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.regexp.RE;
import org.apache.regexp.RESyntaxException;
import org.jdom.Element;

/**
 * This class represents an index in a PW product.
 * It handles the various features in an index definition
 * as well as creating DBMS-specific index creation DDL.
 */
public abstract class Index extends DatabaseEntity
{
	protected String name;					// Index object name
	protected Table motherTable;			// Table to which the index is defined on
	protected String motherTableName;
	protected boolean unique;				// Is index unique ?
	protected boolean primary;				// Is index primary ?
	protected boolean clustered;			// Is index clustered (MSSQL) ?
	protected String oracleStorageClause;
	protected String mssqlAdditionalClause;
	protected String mssqlFillFactor;
	protected boolean isLocal;
	protected boolean mssqlAddtionalClasusSpecified; // was MSSQL Additional Clause specified in the DDL
	protected boolean mssqlFillFactorSpecified; // was MSSQL Fill Factor specified in the DDL
	protected int pctfree;			// PCT Free value
	protected boolean pctfreeSpecified;		// Was pctfree specified in the DDL
	protected int pctused;			// PCT Used value
	protected boolean pctusedSpecified;		// Was pctused specified in the DDL
	protected int initrans;			// Minimum number of concurrent updates that will affect a data block
	protected String maxVersion;

	protected boolean initransSpecified;	// Was initrans specified in the DDL
	protected int maxtrans;			// Maximum number of concurrent updates that will affect a data block
	protected boolean maxtransSpecified;	// Was maxtrans specified in the DDL
	protected int compress;			// Number of index columns to compress
	protected String m_tablespace;
	protected String m_tbsSize;
	protected boolean tbsAttribute = false;
	protected ArrayList<IndexColumn> columns;			// index columns
	protected ArrayList<String> additionalColumns;
	public static final String lastLevelS = "last-level";
	protected String productCode = null; // product code, for indexes in domain data tables
	
	// XML 2 Java tags
	public static final String    indexS = "index-definition";

	protected static final String nameS = "name";
	protected static final String localAttribS = "local";
	public static final String    stsEnabledS = "sts-enabled";
	
	public static final String    uniqueS = "unique";
	public static final String    primaryS = "primary";
	public static final String 	  clusteredS = "clustered";
	protected static final String pctfreeS = "pctfree";
	protected static final String pctusedS = "pctused";
	protected static final String initransS = "initrans";
	protected static final String maxtransS = "maxtrans";
	protected static final String compressS = "compress";
	protected static final String maxVersionS = "max-version";
	protected static final String tablespaceS = "tablespace";
	protected static final String tbsSizeS = "tablespace-size";
	protected static final String oracleStorageClauseS = "oracle-storage-clause";
	public static final String mssqlAddtionalClauseS = "mssql-additional-clause";
	protected static final String mssqlFillFactorS = "mssql-fillfactor";

	public static final String columnsS = "columns-order";
	public static final String ascendingS = "ASC";
	protected static final String descendingS = "DESC";
	protected static final String localS = "LOCAL";
	protected static final String autoCompressS = "AUTO";
	protected static final String additionalColumnsS = "additional-columns"; // MSSQL

	protected static final int NO_COMPRESS = -1;
	protected static final int AUTO_COMPRESS = 0;

	protected static final String MSSQL_FILE_GROUPS_REGISTRY_PATH = "registry/products/pw/ddml/filegroups/index-fg-name";
	
	protected String indexNameRegExpS = "^IS_([A-Z|0-9]{4})_([A-Z|0-9|_]{1,10})$";
	
	public static final String changeNameS = "change-name";
	public static final String oldNameS = "old-name";
	public static final String stsOnlyIndex = "sts-only-index";
	public static final String tableNameS = "table-name";
	private boolean isChangedName = false;
	protected String oldName;
	private static final String SUMMARY_ONLY_INDEX = "SUMMARY_ONLY";
	private static final String STS_ONLY_INDEX = "STS_ONLY";
	private static final String BOTH_INDEX = "BOTH";
	private String indexScope =	SUMMARY_ONLY_INDEX;

	private boolean isUpgraded = false; //only for standalone indexes

	public String getMotherTableName () {
		return motherTableName;
	}
	
	/**
	 * Creates an Index object
	 * @param inputIndex an index Element
	 * @param inputMotherTable the Table to which this index is defined over
	 */
	public Index (Element inputIndex, Table inputMotherTable)
	{
		motherTable = inputMotherTable;
		nameValidity = false;
		unique = false;
		primary = false;
		pctfreeSpecified = false;
		pctfree = 10;
		pctusedSpecified = false;
		pctused = 40;
		initransSpecified = false;
		// The defaults take effect in DDL only when the matching *Specified flag is set.
		initrans = 40;
		maxtransSpecified= false;
		isLocal = false;
		maxtrans = 40;
		compress = NO_COMPRESS;
		m_tablespace = null;
		// A table-bound index defaults to medium, while the xofs constructor uses large. Both set
		// tbsAttribute false, so the caller's size is used unless an attribute is given.
		m_tbsSize = "medium";  
		oracleStorageClause = null;

		mssqlAdditionalClause = null;
		mssqlAddtionalClasusSpecified = false;
		
		columns = new ArrayList<IndexColumn>();
		additionalColumns = new ArrayList<String>(); // MSSQL
		
		validate(inputIndex);
	}
    // this constructor is for index that used in xofs files, so we will not have a table element
    public Index (Element inputIndex, String inputMotherTableName){
    	motherTableName = inputMotherTableName;
    	nameValidity = false;
		unique = false;
		primary = false;
		pctfreeSpecified = false;
		pctfree = 10;
		pctusedSpecified = false;
		pctused = 40;
		initransSpecified = false;
		initrans = 40;
		maxtransSpecified= false;
		maxtrans = 40;
		compress = NO_COMPRESS;
		m_tablespace = null;
		m_tbsSize = "large";
		oracleStorageClause = null;

		mssqlAdditionalClause = null;
		mssqlAddtionalClasusSpecified = false;
		
		columns = new ArrayList<IndexColumn>();
		additionalColumns = new ArrayList<String>(); // MSSQL
    	validate(inputIndex);
    }
    /**
     * Validates an index Element.
     * This method is called by the DDML during the DDML XML validation phase.
     * @param index an index Element
     */
    protected void validate (Element index)
    {
		if (!index.getName().equalsIgnoreCase(indexS))  {
			DdmlLogger.println ("Error: Encountered invalid tag: <" + index.getName() + ">. " +
					 "Expected: <" + indexS + "> tag.");
			valid = false;
		}
		
		super.validateEntity(index);
		
		setProduct(index.getAttributeValue("product"));
		
		setName (index.getAttributeValue(nameS));
		setUniqueness (index.getAttributeValue(uniqueS));
		setPrimary (index.getAttributeValue(primaryS));
		setClustered(index.getAttributeValue(clusteredS));
		setPctfree (index.getAttributeValue(pctfreeS));
		setPctused (index.getAttributeValue(pctusedS));
		setInitrans (index.getAttributeValue(initransS));
		setMaxtrans (index.getAttributeValue(maxtransS));
		setCompress (index.getAttributeValue(compressS));
		// The size must be set before setTablespace, which maps it to a placeholder.
		setTablespaceSize(index.getAttributeValue(tbsSizeS));
		setTablespace();
		setOracleStorageClause(index.getAttributeValue(oracleStorageClauseS));
		
        // MSSQL
		setMssqlAdditionalClause(index.getAttributeValue(mssqlAddtionalClauseS));
		setMssqlFillFactor(index.getAttributeValue(mssqlFillFactorS));

		// Columns must be parsed before the additional columns, which are checked against them for
		// overlap.
		setColumns (index.getAttributeValue(columnsS));
		setAdditionalColumns(index.getAttributeValue(additionalColumnsS)); // MSSQL
		setVersion(index.getAttributeValue("version"));
		// Because setName runs first, the name is already known when later setters log errors.
		setMaxVersion(index.getAttributeValue(maxVersionS));
		

		setIsLocal (index.getAttributeValue(localAttribS));
		setIsChangedName(index.getAttributeValue(changeNameS));
		setOldName(index.getAttributeValue(oldNameS));
		setStsOnlyIndex(index.getAttributeValue(stsOnlyIndex));

		if (index.getChildren().size() > 0) {
			DdmlLogger.println ("Error: <" + indexS + "> tag should not have children.");
			valid = false;
		}
    }

    /**
     * Converts an string value of stsOnlyIndex attribute to appropriate index scope state 
     */
	private void setStsOnlyIndex(String attributeValue) 
	{
		if (attributeValue != null)
		{
			boolean stsLocalOnlyIndex = BooleanUtil.convertBooleanStringToBoolean(attributeValue);
			if (stsLocalOnlyIndex)	
			{
				indexScope = STS_ONLY_INDEX;
			}
			else
			{
				indexScope = BOTH_INDEX;
			}			
		}
		else
		{
			indexScope = SUMMARY_ONLY_INDEX;
		}
	}

	/**
     * Returns a List object containing the valid attributes of the index element
     * @return a List object containing the valid attributes of the index element
	 */
	protected List<String> getValidAttributesNames() 
	{
		List<String> addValidAttribute = super.getValidAttributesNames();
		
		addValidAttribute.add("index-definition");
		addValidAttribute.add("name");
		addValidAttribute.add("local");

		addValidAttribute.add(stsEnabledS);

		addValidAttribute.add("unique");
		addValidAttribute.add("primary");
		addValidAttribute.add("clustered");
		addValidAttribute.add("pctfree");
		addValidAttribute.add("pctused");
		addValidAttribute.add("initrans");
		addValidAttribute.add("maxtrans");
		addValidAttribute.add("compress");
		addValidAttribute.add("version");
		addValidAttribute.add("max-version");

		addValidAttribute.add("tablespace");
		
		addValidAttribute.add("oracle-storage-clause");
		
		addValidAttribute.add("mssql-additional-clause");
		addValidAttribute.add("mssql-fillfactor");
		
		addValidAttribute.add("columns-order");
		addValidAttribute.add("additional-columns"); // MSSQL

		addValidAttribute.add("tablespace-size");

		addValidAttribute.add("last-level");
		addValidAttribute.add("change-name");
		addValidAttribute.add("old-name");
		addValidAttribute.add("sts-only-index");
		addValidAttribute.add("product");
		
		return addValidAttribute;
	}
   
   /**
	 * Sets and validates an index name.
	 * @param inputName the index name
	 */
	protected void setName (String inputName)
	{
		if (inputName == null) {
			DdmlLogger.println ("Error: Missing " + nameS + " attribute in <" + indexS + "> tag.");
			valid = false;
			return;
		}
		RE indexNameRegExp = null;
		name = inputName;
		// Name checks run only when regex use is enabled and the table is absent or not
		// limited-validation. Group 1 of the pattern is the four-character shortcut.
		if ((ParametersLoader.getInstance().shouldUseRE())
			&&  ((motherTable == null) || ((motherTable != null) && (!motherTable.isLimitedValidation()))))
		{
			try
			{
				indexNameRegExp = new RE(this.indexNameRegExpS);
				if (!indexNameRegExp.match(this.name))
				{
					DdmlLogger.println ("Error: Index name " + this.name + " is invalid.");
					valid = false;
					indexNameRegExp = null;
					return;
				}				
				else
				{
					//Index shortcut and table shortcut must be the same
					if (! (this instanceof StandaloneIndex) &&(motherTable.getShortcut() != null) && (!motherTable.getShortcut().equals(indexNameRegExp.getParen(1)))) 
					{
						DdmlLogger.println ("Error: Index shortcut \"" + indexNameRegExp.getParen(1) + "\" is different from table shortcut \"" + motherTable.getShortcut() + "\".");
						valid = false;
						indexNameRegExp = null;
						return;
					}	
				}
			}
			catch (RESyntaxException e) {
				e.printStackTrace();
			}
		}
		indexNameRegExp = null;
		nameValidity = true;
	}
	
	/**
	 * Sets and validates an index uniqueness.
	 * @param inputUnique the index uniqueness string
	 */
	private void setUniqueness (String inputUnique)
	{
		if (inputUnique == null) {
			DdmlLogger.println ("Error: Missing " + uniqueS + " attribute in <" + indexS + "> tag.");
			valid = false;
			return;
		}
	
		try {
			unique = BooleanUtil.convertBooleanStringToBoolean (inputUnique);
		}
		catch (IllegalArgumentException e) {
			DdmlLogger.println ("Error: Encountered invalid " + uniqueS + " value: " + inputUnique +
							 ". Expected: TRUE or FALSE.");
			valid = false;
		}
	}
	
	/**
	 * Sets and validates an index primary switch.
	 * @param inputPrimary the index primary switch string
	 */
	private void setPrimary (String inputPrimary)
	{
		if (inputPrimary == null) {
			DdmlLogger.println ("Error: Missing " + primaryS + " attribute in <" + indexS + "> tag.");
			valid = false;
			return;
		}
	
		try {
			primary = BooleanUtil.convertBooleanStringToBoolean (inputPrimary);
		}
		catch (IllegalArgumentException e) {
			DdmlLogger.println ("Error: Encountered invalid " + primaryS + " value: " + inputPrimary +
							 ". Expected: TRUE or FALSE.");
			valid = false;
		}
		
		// This check reads unique, so setUniqueness must run before setPrimary in validate.
		if ((primary) && (!unique)) {
			DdmlLogger.println ("Error: Primary index \"" + getName() + "\" must be unique.");
			valid = false;
		}
	}
	/**
	 * Sets and validates an index clustered switch.
	 * @param inputClustered the index clustered switch string
	 */
	private void setClustered (String inputClustered)
	{
		if (inputClustered == null) {
			clustered = false;
			return;
		}
	
		try {
			clustered = BooleanUtil.convertBooleanStringToBoolean (inputClustered);
		}
		catch (IllegalArgumentException e) {
			DdmlLogger.println ("Error: Encountered invalid " + clusteredS + " value: " + inputClustered +
							 ". Expected: TRUE or FALSE.");
			valid = false;
		}
	}

	/**
	 * Returns the clustered attribute
	 */
	public boolean isClustered ()
	{
		return clustered;
	}
	
	/**
	 * Sets and validates an index pctfree parameter.
	 * @param inputPctfree the index pctfree string
	 */
	protected void setPctfree (String inputPctfree)
	{
		if (inputPctfree == null)
			return;
	
		try {
			pctfree = Integer.parseInt (inputPctfree);
		}
		catch (NumberFormatException e) {
			DdmlLogger.println ("Error: Encountered non numeric or non integer " + pctfreeS +
							 	" value: \"" + inputPctfree + "\".");
			valid = false;
			return;		
		}
		
		if ((pctfree < 0) || (pctfree > 99)) {
			DdmlLogger.println ("Error: " + pctfreeS + " value must be between 0 and 99.");
			valid = false;
			return;		
		}
		
		pctfreeSpecified = true;
	}
	
	/**
	 * Sets and validates an index pctused parameter.
	 * @param inputPctused the index pctused string
	 */
	protected void setPctused (String inputPctused)
	{
		if (inputPctused == null)
			return;
	
		try {
			pctused = Integer.parseInt (inputPctused);
		}
		catch (NumberFormatException e) {
			DdmlLogger.println ("Error: Encountered non numeric or non integer " + pctusedS +
							 	" value: \"" + inputPctused + "\".");
			valid = false;
			return;		
		}
		
		if ((pctused < 0) || (pctused > 99)) {
			DdmlLogger.println ("Error: " + pctusedS + " value must be between 0 and 99.");
			valid = false;
			return;		
		}
		
		pctusedSpecified = true;
	}
	
	/**
	 * Sets and validates an index initrans parameter.
	 * @param inputInitrans the index initrans string
	 */
	protected void setInitrans (String inputInitrans)
	{
	
		if (inputInitrans == null)
			return;
	
		try {
			initrans = Integer.parseInt (inputInitrans);
		}
		catch (NumberFormatException e) {
			DdmlLogger.println ("Error: Encountered non numeric or non integer " + initransS +
							 	" value: \"" + inputInitrans + "\".");
			valid = false;
			return;		
		}
		
		if ((initrans < 1) || (initrans > 255)) {
			DdmlLogger.println ("Error: " + initransS + " value must be between 1 and 255.");
			valid = false;
			return;		
		}
		
		initransSpecified = true;
	}
	
	/**
	 * Sets and validates an index maxtrans parameter.
	 * @param inputMaxtrans the index maxtrans string
	 */
	protected void setMaxtrans (String inputMaxtrans)
	{
		if (inputMaxtrans == null)
			return;
	
		try {
			maxtrans = Integer.parseInt (inputMaxtrans);
		}
		catch (NumberFormatException e) {
			DdmlLogger.println ("Error: Encountered non numeric or non integer " + maxtransS +
							 	" value: \"" + inputMaxtrans + "\".");
			valid = false;
			return;		
		}
		
		if ((maxtrans < 1) || (maxtrans > 255)) {
			DdmlLogger.println ("Error: " + maxtransS + " value must be between 1 and 255.");
			valid = false;
			return;		
		}
		
		maxtransSpecified = true;
	}
	
	/**
	 * Sets and validates an index compress parameter.
	 * @param inputCompress the index compress string
	 */
	protected void setCompress (String inputCompress)
	{
		if (inputCompress == null) {
			compress = NO_COMPRESS;
			return;
		}
	
		if (inputCompress.equalsIgnoreCase(autoCompressS)) {
			compress = AUTO_COMPRESS;
			return;
		}
		
		try {
			compress = Integer.parseInt (inputCompress);
		}
		catch (NumberFormatException e) {
			DdmlLogger.println ("Error: Encountered non numeric or non integer " + compressS +
							 	" value: \"" + inputCompress + "\"." +
							 	" Valid values are the string \""+autoCompressS+"\" or a non-negative integer.");
			valid = false;
			return;		
		}
		
		// An explicit "0" is treated as no compression, not as AUTO; only the word AUTO gives
		// AUTO_COMPRESS, which produces a bare " COMPRESS" clause.
		if (compress == AUTO_COMPRESS) {
			compress = NO_COMPRESS;
			return;
		}
		
		// Values from 1 up become "COMPRESS n" on Oracle.
		if (compress < 0) {
			DdmlLogger.println ("Error: negative " + compressS + " value is not allowed.");
			valid = false;
			return;		
		}
	}
	
	protected void setTablespace()
	{
		// Unknown sizes fall back to the large index tablespace placeholder. The placeholders are
		// filled in later, outside this class.
		if (m_tbsSize == null)
			return;
		if  (m_tbsSize.equalsIgnoreCase("large"))
		m_tablespace = "%%ind_large_tbs_name%%";
	else if (m_tbsSize.equalsIgnoreCase("medium"))
			m_tablespace = "%%ind_medium_tbs_name%%";
	else if (m_tbsSize.equalsIgnoreCase("small"))
			m_tablespace = "%%ind_small_tbs_name%%";
	else if (m_tbsSize.equalsIgnoreCase("sts"))
			m_tablespace = "%%tab_sts_tbs_name%%";
	else if (m_tbsSize.equalsIgnoreCase("infra"))
		m_tablespace = "%%tab_infra_tbs_name%%";
	else
			m_tablespace = "%%ind_large_tbs_name%%";
	}
	
	/**
	 * Same mapping as setTablespace, but it returns an empty string for null instead of leaving
	 * the field unchanged.
	 */
	protected String getTablespace(String tbsSize)
	{
		String tablespace = "";
		if  (tbsSize == null)
			return tablespace;
		if  (tbsSize.equalsIgnoreCase("large"))
			tablespace = "%%ind_large_tbs_name%%";
		else if (tbsSize.equalsIgnoreCase("medium"))
				tablespace = "%%ind_medium_tbs_name%%";
		else if (tbsSize.equalsIgnoreCase("small"))
				tablespace= "%%ind_small_tbs_name%%";
		else if (tbsSize.equalsIgnoreCase("sts"))
				tablespace = "%%tab_sts_tbs_name%%";
		else if (tbsSize.equalsIgnoreCase("infra"))
				tablespace = "%%tab_infra_tbs_name%%";
		else
				tablespace = "%%ind_large_tbs_name%%";
		return tablespace;
	}
	
	public void setTablespaceSize(String inputTbsSize)
	{
		if (inputTbsSize != null)
		{
			m_tbsSize = inputTbsSize;
			tbsAttribute = true;
		}
	}
	
	public String getTbsSize()
	{
		return m_tbsSize;
		
	}

	
	protected void setMaxVersion(String inputVersion)
		{
				maxVersion = inputVersion;
		}

	protected void setIsLocal(String localString)
	{
		if(localString == null)
			isLocal = false;
		else if(localString.equalsIgnoreCase("true"))
			isLocal = true;
		else
			isLocal = false;
	}

	protected void setOracleStorageClause(String inputOracleStorageClause)
	{
		if (inputOracleStorageClause == null)
			return;
		oracleStorageClause = inputOracleStorageClause;
	}
	
	//MSSQL
	protected void setMssqlAdditionalClause(String inputMssqlAdditionalClause)
	{
		if (inputMssqlAdditionalClause == null)
			return;
		
		mssqlAddtionalClasusSpecified = true;
		mssqlAdditionalClause = inputMssqlAdditionalClause;
	}
	
	//MSSQL
	protected void setMssqlFillFactor(String inputMssqlFillFactor )
	{
		if (inputMssqlFillFactor == null)
			return;
		
		mssqlFillFactorSpecified = true;
		mssqlFillFactor = inputMssqlFillFactor;
	}
	
	/**
	 * Extracts the index columns and their order from the XML definition file. 
	 * @param inputColumns the columns-order attribute string
	 */
	private void setColumns (String inputColumns)
	{
		if (inputColumns == null) {
			DdmlLogger.println ("Error: Missing " + columnsS + " attribute in <" + indexS + "> tag.");
			valid = false;
			return;
		}
		
		StringTokenizer st = new StringTokenizer(inputColumns);
		
		// The attribute is read as whitespace-separated name/order pairs, for example "A ASC B
		// DESC". Parsing stops at the first error, so the column list can be partial.
		while (st.hasMoreTokens()) {
			String columnName = st.nextToken();
			// Standalone indexes have no table, so the existence check is skipped for them.
			if (! (this instanceof StandaloneIndex ) && !columnExists (columnName)) {
				DdmlLogger.println ("Error: The column " + columnName + " of index " + name + " does not exist in the table.");
				valid = false;
				return;
			}
			if (!st.hasMoreTokens()) {
				DdmlLogger.println ("Error: Reached the end of the " + columnsS + " attribute value while expecting: " +
								 ascendingS + " or " + descendingS + ".");
				valid = false;
				return;									
			}
			String columnOrder = st.nextToken();
			
			if ((!columnOrder.equalsIgnoreCase(ascendingS)) &&
				(!columnOrder.equalsIgnoreCase(descendingS))) {
				DdmlLogger.println ("Error: Encountered an invalid column order: " + columnOrder + ". Expected: " +
								 ascendingS + " or " + descendingS + ".");
				valid = false;
				return;				
			}
			columns.add(new IndexColumn(columnName, columnOrder));		
		}	
	}
	
	/**
	 * Extracts the additional index columns from the XML definition file. 
	 * @param inputAdditionalColumns the additional-columns attribute string
	 */
	private void setAdditionalColumns (String inputAdditionalColumns) // MSSQL
	{
		if (inputAdditionalColumns == null)
			return;
		
		StringTokenizer st = new StringTokenizer(inputAdditionalColumns);
		ArrayList<String> indexColumns = getColumns();
		
		while (st.hasMoreTokens()) {
			String columnName = st.nextToken();
			if (! (this instanceof StandaloneIndex ) && !columnExists (columnName)) {
				DdmlLogger.println ("Error: The additional column " + columnName + " of index " + name + " does not exist in the table.");
				valid = false;
				return;
			}
			
			// A column cannot be both a key and an INCLUDE column.
			if (indexColumns.contains(columnName)) {
				DdmlLogger.println ("Error: The additional column " + columnName + " of index " + name + " cannot be used simultaneously as both key and non-key column.");
				valid = false;
				return;
			}
			
			additionalColumns.add(columnName);
		}
	}
	
	/**
	 * Checks whether a given index column exists for the table.
	 * This method is called when the index is validated and requires
	 * interacting with the motherTable object to achieve this info.
	 * @param inputColumnName the column name
	 * @return true if the column exists otherwise false
	 */
	private boolean columnExists (String inputColumnName)
	{
		// The name match is case-sensitive.
		for (int currentColumn = 0; currentColumn < motherTable.getColumnsNumber(); ++currentColumn) {
			if (motherTable.getColumn(currentColumn).getName().equals(inputColumnName))
				return true;		
		}
		
		return false;	
	}
	
	/**
	 * Returns the index name
	 * @return the index name
	 */
	public String getName()
	{
		return name;
	}

	public String getMaxVersion()
	{
		return maxVersion;
	}

	public void setProduct(String product)
	{
		productCode = product;
	}

	public String getProduct()
	{
		return productCode;
	}
	
	
	/**
	 * Returns the index columns
	 * @return the index columns
	 */
	public ArrayList<String> getColumns()
	{
		ArrayList<String> result = new ArrayList<String>();

		for (int counter = 0; counter < columns.size(); counter++)
		{
			result.add(columns.get(counter).getName());
		}
		
		return result;
	}

	public ArrayList<String> getAdditionalColumns() // MSSQL
	{
		return additionalColumns;
	}
	
	/**
	 * Indicates whether the indexed is unique.
	 * @return true if the indexed is unique otherwise false
	 */
	public boolean isUnique()
	{
		return unique;
	}
	
	/**
	 * Returns the DBMS specific unique string.
	 * Example: " UNIQUE" for a unique index, otherwise an empty string.
	 * @param dbms the DBMS name
	 * @return the DBMS specific unique string
	 */
	protected String getDBMSSpecificUniqueness (String dbms, String pVersion)
	{
		if (unique) {
				return " UNIQUE";
		}
		else {
			return "";
		}
	}
	
	/**
	 * Returns the DBMS specific clustered string for the index.
	 * Example: empty string for UDB and Oracle, " CLUSTERED" for MSSQL if clustered; " NONCLUSTERED" for MSSQL if not clustered
	 * @param dbms the DBMS name
	 * @return the DBMS specific clustered string
	 */
	protected String getDBMSSpecificFirstClustered (String dbms, String pVersion)
	{
		if (dbms.equalsIgnoreCase("mssql"))
		{
			if (clustered)
				return " CLUSTERED";
			else
				return " NONCLUSTERED";
		} 
		else
			return "";
	}

	/**
	 * Returns the DBMS specific clustered string appended after the index columns.
	 * Example: " CLUSTER" for UDB if clustered, otherwise an empty string
	 * @param dbms the DBMS name
	 * @return the DBMS specific clustered string
	 */
	protected String getDBMSSpecificSecondClustered (String dbms, String pVersion)
	{
		if (clustered && dbms.equalsIgnoreCase("udb"))
			return " CLUSTER";
		else
			return "";
	}
	
	protected String getDBMSSpecificPrimary (String dbms, String pVersion, String tableName, String indexName)
	{
		String tableNameToCreate = null;
		if (!primary)
			return "";
		if(tableName == null)
		{
			if (this instanceof StandaloneIndex)
				tableNameToCreate = motherTableName;
			else
				tableNameToCreate = motherTable.getName();
				
			// For a non-STS statistics index on MSSQL, the constraint goes on the partition name,
			// unless the caller passed a table name.
			if ((dbms.equalsIgnoreCase("mssql")))
			{
				if ((!(this instanceof StsTableIndex)) && (this instanceof StatisticsTableIndex))
					tableNameToCreate = ((StatisticsTable) motherTable).getPartitionName();
			}					
		}
		else
		{
			tableNameToCreate = tableName;
		}
		
		StringBuilder alterTableStrBuf = new StringBuilder ();
		alterTableStrBuf.append("ALTER TABLE " + tableNameToCreate + " ADD CONSTRAINT " + indexName + " PRIMARY KEY" + getDBMSSpecificFirstClustered(dbms, m_version) + " (");

		for (int currentColumn = 0; currentColumn < columns.size(); ++currentColumn) {
			if (currentColumn > 0)
				alterTableStrBuf.append(",");
			
			alterTableStrBuf.append(columns.get(currentColumn).getName());
		}

		alterTableStrBuf.append(")");

		// Before Oracle 9 the index attributes are written inline after USING INDEX; from 9 on, or
		// with an unknown version, the constraint points to the index already created with the
		// same name.
		if (dbms.equalsIgnoreCase("oracle"))
		{
			MultiLevelVersion version9 = null;
			MultiLevelVersion currentVersion = null;
			try
			{
				version9 = new MultiLevelVersion("9");
				if (m_version != null) currentVersion = new MultiLevelVersion(m_version);
			} catch (InvalidVersionException e)
			{
				e.printStackTrace();
				// An unparsable version makes this return null, and the caller then appends the
				// text "null".
				return null;
			}
			
			// before Oracle 9 the index attributes are given in the constraint itself
			if ((m_version != null) && (currentVersion != null) && (currentVersion.compareTo(version9) < 0))
			{
			alterTableStrBuf.append(" USING INDEX");
			alterTableStrBuf.append(getDBMSSpecificPctfree(dbms, m_version));
			alterTableStrBuf.append(getDBMSSpecificPctused(dbms, m_version));
			alterTableStrBuf.append(getDBMSSpecificInitrans(dbms, m_version));
			alterTableStrBuf.append(getDBMSSpecificMaxtrans(dbms, m_version));
			alterTableStrBuf.append(getDBMSSpecificTablespace(dbms, m_version, null));
			alterTableStrBuf.append(getDBMSSpecificCompress(dbms, m_version));
			alterTableStrBuf.append(getDBMSSpecificOracleStorageClause(dbms, m_version));
			}
			else
			{
				alterTableStrBuf.append(" USING INDEX " + indexName);
			}
		}

        // MSSQL
        if (dbms.equalsIgnoreCase("mssql")) {
        	alterTableStrBuf.append(getDBMSSpecificTablespace(dbms, m_version, null));
        }
		
		return alterTableStrBuf.toString();
	}
	

	public String getDBMSSpecificPctfree (String dbms, String pVersion)
	{
		// On MSSQL pctfree is written as FILLFACTOR, which getDBMSSpecificDDL places after WITH.
		if ((dbms.equalsIgnoreCase("oracle")) || (dbms.equalsIgnoreCase("udb")))
		{
			if (pctfreeSpecified)
				return " PCTFREE " + pctfree;
			else
				return "";
		}
		else if ((dbms.equalsIgnoreCase("mssql")) && (pctfreeSpecified))
			return " FILLFACTOR = " + pctfree;
		else
			return "";
	}
	
	public String getDBMSSpecificPctused (String dbms, String pVersion)
	{
		if (dbms.equalsIgnoreCase("oracle"))
		{
			if (pctusedSpecified)
				return " PCTUSED " + pctused;
			else
				return "";
		}
		else
			return "";
	}
	
	public String getDBMSSpecificInitrans (String dbms, String pVersion)
	{
		if (dbms.equalsIgnoreCase("oracle") && initransSpecified)
			return " INITRANS " + initrans;
		else
			return "";
	}
	
	public String getDBMSSpecificMaxtrans (String dbms, String pVersion)
	{
		if (dbms.equalsIgnoreCase("oracle") && maxtransSpecified)
			return " MAXTRANS " + maxtrans;
		else
			return "";
	}
	
	public String getDBMSSpecificCompress (String dbms, String pVersion)
	{
		if (dbms.equalsIgnoreCase("oracle") && compress > 0)
			return " COMPRESS " + compress;
		else if (dbms.equalsIgnoreCase("oracle") && compress == AUTO_COMPRESS)
			return " COMPRESS";
		else
			return "";
	}
	
	public String getDBMSSpecificTablespace (String dbms, String pVersion, String tbsSize)
	{
		if (dbms.equalsIgnoreCase("oracle")) {
			// if the table is Infra, all its indexes should be created in the %%tab_infra_tbs_name%%
			if (((productCode != null) && productCode.equals("IN")) ||
					((motherTable != null) && motherTable.getProduct().equals("IN")))
				tbsSize = "infra";
			else
				if (tbsSize == null)
					return "";
			// An explicit tablespace-size attribute takes precedence over the size passed by the
			// caller.
			if (!tbsAttribute)
				return " TABLESPACE " + getTablespace(tbsSize);
			else
				return " TABLESPACE " + m_tablespace;
		}
		else
			return "";
	}
	
	public String getDBMSSpecificOracleStorageClause (String dbms, String pVersion)
	{
		if (oracleStorageClause == null)
			return "";

		if (dbms.equalsIgnoreCase("oracle")) 
			return " STORAGE (" + oracleStorageClause + ")";
		else
			return "";
	}
	
	/**
	 * Returns the create index statement that is DBMS specific.
	 * @param dbms the DBMS name 
	 * @param delimiter a line delimiter
	 * @param indentation a string indicating an indentation (usually '\t') used with each column
	 * @param inScript true if the index DDL is created within a script otherwise false
	 * @param tableName - create indexes on SPECIFED table name
	 * @return a string containing the DBMS specific create index statement
	 */
	public String getDBMSSpecificDDL (String dbms, String pVersion, String delimiter,
										String indentation, boolean inScript, String tableName, 
										boolean externalTable, String installationType, String tbsSize, boolean checkIfExists)
	{
		return getDBMSSpecificDDL (dbms, pVersion, delimiter, indentation, inScript, tableName, externalTable, installationType, tbsSize, null, checkIfExists);
	}
	
	public String getDBMSSpecificDDL (String dbms, String pVersion, String delimiter,
										String indentation, boolean inScript, String tableName, 
										boolean externalTable, String installationType, String tbsSize, String event, boolean checkIfExists)
	{
		// Any of these checks can cut the DDL to an empty string; a version that cannot be parsed
		// returns null instead, so callers must handle null.
		if (!isUpgradeRequired(dbms, installationType, pVersion))
			return "";
		
		if (!checkIndexScope())
			return "";			
		
		// make sure we are in the correct version frame
		
		StringBuilder sqlText = new StringBuilder ();
		
		String tableNameToCreate = null;
		String indexName = null;
		boolean createIndexRequired = true;
		MultiLevelVersion currentVersion = null;
		MultiLevelVersion version9;
		try
		{
			version9 = new MultiLevelVersion("9");
			// The version window applies only when both the DBMS version and the index version are
			// known. With a max-version, the DBMS version must lie between the min and max bounds;
			// without one, it only has to be at least the min. Example: with version "9" and
			// max-version "10", DBMS "11" gets no DDL.
			if (m_version != null)
			{
				currentVersion = new MultiLevelVersion(m_version);
				// handle only if the index has a version
				if (getVersion() != null)
				{
					MultiLevelVersion minDdlVersion = new MultiLevelVersion(getVersion());
					if (getMaxVersion() != null)
					{
						MultiLevelVersion maxDdlVersion = new MultiLevelVersion(getMaxVersion());
						boolean res = currentVersion.isBetween (minDdlVersion, maxDdlVersion);
						if (!res)
						{
							return "";
						}
					} else {
						if (currentVersion.compareTo(minDdlVersion) < 0)
							return "";
						}	
					}
				}
		} catch (InvalidVersionException e)
		{
			e.printStackTrace();
			return null;
		}

		// primary keys for MSSQL (and Oracle before 9) are created only by the ALTER TABLE statement below
		if (primary && (dbms.equalsIgnoreCase("mssql") || (dbms.equalsIgnoreCase("oracle") && (m_version != null) && (currentVersion != null) && (currentVersion.compareTo(version9) < 0))))
		{
			createIndexRequired = false;
		}
		else
		{
				
		if(tableName == null)
		{
			if (this instanceof StandaloneIndex)
				tableNameToCreate = motherTableName;
			else
				tableNameToCreate = motherTable.getName();
			
			// For MSSQL statistics indexes the table name is taken from motherTable unless the
			// event is "UPGRADE"; with a null event or any other event this branch applies.
			if (((event == null) && (dbms.equalsIgnoreCase("mssql")) && (this instanceof StatisticsTableIndex)) || 
					(event != null) && (!event.equals("UPGRADE")) && (dbms.equalsIgnoreCase("mssql")) && (this instanceof StatisticsTableIndex))
				tableNameToCreate =motherTable.getName();
			
			indexName = getName();
		}
		else
		{
			tableNameToCreate = tableName;
			if(dbms.equalsIgnoreCase("oracle"))
			{
				// On Oracle, when an explicit table name is given, the index name is derived from
				// hashes so each target table gets its own name; Math.abs of Integer.MIN_VALUE
				// stays negative, so a '-' can appear in the name.
				indexName= "T" + Math.abs(tableNameToCreate.hashCode()) + "_" + Math.abs(getName().hashCode());
			}
			else
			{
				indexName = getName();
			}
		}
		
		// support map index creation phase
		if (dbms.equalsIgnoreCase("mssql") && checkIfExists)
		{
			sqlText.append("IF NOT EXISTS(SELECT * FROM sys.indexes i join sys.tables t\n \t\tON i.object_id = t.object_id\n" +
						   "\t\tWHERE i.name = '" + indexName+ "'\n and t.name = '" + tableNameToCreate +"')\n");
			sqlText.append(" CREATE" + getDBMSSpecificUniqueness(dbms, this.m_version) + getDBMSSpecificFirstClustered(dbms, this.m_version)+" INDEX " + indexName + " ON " + tableNameToCreate + " (" + delimiter);
		}
		else			
			sqlText.append ("CREATE" + getDBMSSpecificUniqueness(dbms, this.m_version) + getDBMSSpecificFirstClustered(dbms, this.m_version) + " INDEX " + indexName + " ON " + tableNameToCreate + " (" + delimiter);
		
		for (int currentColumn = 0; currentColumn < columns.size(); ++currentColumn) {
			if (currentColumn > 0) {
				sqlText.append(",");
				sqlText.append(delimiter);
			}

			sqlText.append (indentation);
			sqlText.append (columns.get(currentColumn).getDBMSSpecificDDL(dbms, this.m_version));
		}

		sqlText.append(")");
		
        // append the additional columns if needed
		sqlText.append(appendAdditionalColumns2CreateIndexCmd (dbms, this.m_version, delimiter, indentation));
		
		sqlText.append(getDBMSSpecificSecondClustered(dbms, this.m_version));
		
		// MSSQL - add WITH if there is a fill factor or an additional clause
		if((pctfreeSpecified || mssqlAddtionalClasusSpecified) && dbms.equals("mssql")){
			sqlText.append(" WITH ");
		}
		 
		//if fillfactor (pctfree) not specified fill factor will not be added
		sqlText.append(getDBMSSpecificPctfree(dbms, this.m_version));
		
		//add the mssql additional clause if relevant 
		if (dbms.equals("mssql") && mssqlAddtionalClasusSpecified)
		{
			// Only a fill factor written before the extra clause needs the comma.
			if (pctfreeSpecified)
				sqlText.append(" , "); //added comma if fillfactor is there
			sqlText.append(mssqlAdditionalClause + " "); // MSSQL
		}

		sqlText.append(getDBMSSpecificPctused(dbms, this.m_version));
		sqlText.append(getDBMSSpecificInitrans(dbms, this.m_version));
		sqlText.append(getDBMSSpecificMaxtrans(dbms, this.m_version));
		sqlText.append(getDBMSSpecificTablespace(dbms, this.m_version, tbsSize));
		sqlText.append(getDBMSSpecificCompress(dbms, this.m_version));
		sqlText.append(getDBMSSpecificOracleStorageClause(dbms, this.m_version));
		
		// Statistics-table indexes on Oracle become LOCAL whenever partitioning is on and the
		// table is not external; other indexes need local="true" as well.
		if (dbms.equalsIgnoreCase("oracle") && (this instanceof StatisticsTableIndex))
		{
			//no need for LOCAL clause for stats indexes in installations without partition
			if 	(DdmlFileReader.partitionEnabled && !externalTable){
				sqlText.append(" LOCAL");
			}
		}
		else
		{
			if(isLocal && DdmlFileReader.partitionEnabled && !externalTable)
			{
				sqlText.append(" LOCAL");
			}
		}	
		DatabaseEntity.addStatementEnd (sqlText, dbms, inScript, delimiter);
		}

		// Runs for both paths: after a CREATE INDEX, or on its own when createIndexRequired is
		// false. The delimiter separates the two statements only when a CREATE was written.
		if (primary)
		{
			if(createIndexRequired)
		        sqlText.append(delimiter);
			// The primary-key clause uses the index name built above, or getName() when the CREATE
			// path was skipped. tableNameToCreate is still null when the CREATE path was skipped,
			// so getDBMSSpecificPrimary then picks the table itself.
			sqlText.append(getDBMSSpecificPrimary(dbms, this.m_version, tableNameToCreate, (indexName != null) ? indexName : getName()));
			if (dbms.equals("mssql"))
			{
				
				if (mssqlFillFactorSpecified)
				{
					sqlText.append(" WITH (FILLFACTOR = ");
					sqlText.append(mssqlFillFactor + " ");
					if (mssqlAddtionalClasusSpecified)
					{
						sqlText.append(" , ");
						// A clause with no comma becomes one "X = ON" option; "A,B" becomes "A =
						// ON , B = ON ) ". The pieces are not trimmed.
						if (mssqlAdditionalClause.indexOf(",") == -1)
							sqlText.append(mssqlAdditionalClause + " = ON )");
						else
						{
							String [] result = mssqlAdditionalClause.split(",");
							for (int i = 0; i < result.length; i ++)
							{
								if (i == result.length-1)
									sqlText.append(result[i] + " = ON ) ");	
								else
									sqlText.append(result[i] + " = ON , ");									
							}	
						}
					}
					else
					{
						sqlText.append(") ");
					}
				}
				else
				{
					if (mssqlAddtionalClasusSpecified)
					{
						sqlText.append(" WITH ( ");
						if (mssqlAdditionalClause.indexOf(",") == -1)
							sqlText.append(mssqlAdditionalClause + " = ON )");
						else
						{
							String [] result = mssqlAdditionalClause.split(",");
							for (int i = 0; i < result.length; i ++)
							{
								if (i == result.length-1)
									sqlText.append(result[i] + " = ON ) ");	
								else
									sqlText.append(result[i] + " = ON , ");
							}	
						}
					}				 
				}
			}
			DatabaseEntity.addStatementEnd (sqlText, dbms, inScript, delimiter);
		}
		
		return sqlText.toString();
	}

	/**
	 * Decides whether the index belongs to this table kind. STS tables take only STS_ONLY or BOTH,
	 * statistics and environment tables take only SUMMARY_ONLY or BOTH, and every other table, or
	 * a null one, takes any scope.
	 */
	protected boolean checkIndexScope() 
	{
		boolean indexAdded = false;	
		
		//STS Tables
		if ((motherTable instanceof StsTable) || (motherTable instanceof StsEnvironmentTable))
		{
			if (indexScope.equals(STS_ONLY_INDEX) || indexScope.equals(BOTH_INDEX) )
			{
				indexAdded = true;
			}
			
		}		
		//Environment & Statistics Tables
		else if ((motherTable instanceof StatisticsTable) || (motherTable instanceof EnvironmentTable))
		{
			if (indexScope.equals(SUMMARY_ONLY_INDEX) || indexScope.equals(BOTH_INDEX) )
			{
				indexAdded = true;
				
			}
			
		}
		else 
		{
			indexAdded = true;
		}

		return indexAdded;
	}

	// append the additional (INCLUDE) columns of the index;
	// used for unique UDB indexes and non-clustered MSSQL indexes
	private String appendAdditionalColumns2CreateIndexCmd (String dbms, String pVersion,
														   String delimiter, String indentation)  {
		StringBuilder additionalColumnsCmd = new StringBuilder ();

		if (dbms.equalsIgnoreCase("oracle")) 
			return "";
		
		// INCLUDE is written only for unique UDB indexes and non-clustered MSSQL indexes with
		// extra columns; Oracle never gets it.
		if (((dbms.equalsIgnoreCase("udb")) && unique && (additionalColumns.size() > 0)) ||
            ((dbms.equalsIgnoreCase("mssql")) && (additionalColumns.size() > 0) && (! clustered)))
		{
			additionalColumnsCmd.append(delimiter);
			additionalColumnsCmd.append("INCLUDE (");
			additionalColumnsCmd.append(delimiter);
			for (int currentColumn = 0; currentColumn < additionalColumns.size(); ++currentColumn) {
				if (currentColumn > 0)
				{
					additionalColumnsCmd.append(",");
					additionalColumnsCmd.append(delimiter);
				}

				additionalColumnsCmd.append (indentation);
				additionalColumnsCmd.append(additionalColumns.get(currentColumn));
			}
			additionalColumnsCmd.append(")");
		}

		return additionalColumnsCmd.toString();
	}
	
	/**
	 * Returns the drop index statement that is DBMS specific.
	 * @param dbms the DBMS name 
	 * @param delimiter a line delimiter
	 * @param indentation a string indicating an indentation (usually '\t'),  used with each column
	 * @param tableName - used with alter script, for droping index will be used the name of temp table.
	 * @return a string containing the DBMS specific drop index statement
	 */
	public String getDBMSSpecificDropDDL (String dbms, String version, String delimiter,
										String indentation, boolean inScript, String installationType, String tableName)
	{
		if (!isUpgradeRequired(dbms, installationType, version))
			return "";
		
		// make sure we are in the correct version frame
		MultiLevelVersion currentVersion = null;
		try
		{
			if (version != null)
			{
				currentVersion = new MultiLevelVersion(version);
				// handle only if the index has a version
				if (getVersion() != null)
				{
					MultiLevelVersion minDdlVersion = new MultiLevelVersion(getVersion());
					if (getMaxVersion() != null)
					{
						MultiLevelVersion maxDdlVersion = new MultiLevelVersion(getMaxVersion());
						boolean res = currentVersion.isBetween(minDdlVersion, maxDdlVersion);
						if (!res)
						{
							return "";
						}
					} else {
						if (currentVersion.compareTo(minDdlVersion) < 0)
							return "";
						}	
					}
				}
		} catch (InvalidVersionException e)
		{
			e.printStackTrace();
			return null;
		}
		
		StringBuilder sqlText = new StringBuilder ();

		String onTableName;
		if (tableName != null)
			onTableName = tableName;
		else
			onTableName = motherTable.getName();
		
		// Primary keys are dropped as constraints. For any other DBMS only the statement end is
		// written.
		if (dbms.equalsIgnoreCase("mssql"))
		{
			if (primary)
				sqlText.append("ALTER TABLE "+onTableName+" DROP CONSTRAINT "+getName());
			else
			    sqlText.append("DROP INDEX "+onTableName+"."+getName());		
		}
		else if (dbms.equalsIgnoreCase("oracle"))
		{
			if (primary) {
				sqlText.append("ALTER TABLE " + onTableName + " DROP CONSTRAINT ");
				sqlText.append(getName());
			}
			else {
				sqlText.append("DROP INDEX ");
				sqlText.append(getName());
			}
		}
		else if (dbms.equalsIgnoreCase("udb"))
		{
			if (primary) {
				sqlText.append("ALTER TABLE " + onTableName + " DROP CONSTRAINT " + getName());
				DatabaseEntity.addStatementEnd (sqlText, dbms, inScript, delimiter);
			}
			sqlText.append("DROP INDEX " + getName());
		}
		
		DatabaseEntity.addStatementEnd (sqlText, dbms, inScript, delimiter);
		
		return sqlText.toString();
	}

	private void setIsChangedName(String attributeValue) {
		if (attributeValue != null) 
		{
			this.isChangedName = BooleanUtil.convertBooleanStringToBoolean(attributeValue);
		} 
	}

	private void setOldName (String pOldName)
	{
		if (pOldName == null) {
			if (isChangedName)
			{
				DdmlLogger.println ("Must supply old-name attribute if you change index name");
				valid = false;
			}	
			return;
		}
		oldName = pOldName;
	}

	public boolean isChangedName()
	{
		return isChangedName;
	}

	public String getOldName()
	{
		return oldName;
	}
	/**
	 * Returns the alter table upgrade statement that is DBMS specific.
	 * If upgrade is not required
	 *   return empty string
	 * For each an index that was added
	 *   return create index statement
	 * For each an index that was modified
	 *   return drop index statement
	 *   return create index statement
	 * @param dbms the DBMS name 
	 * @param delimiter a line delimiter
	 * @param indentation a string indicating an indentation (usually '\t') used with each column
	 * @param inScript true if the index DDL is created within a script otherwise false
	 * @param oldIndex previous definition on the index (null if index was added to this table)
	 * @return a string containing the DBMS specific upgrade index statement
	 */
	public String getDBMSSpecificUpgradeDDL(String dbms, String version, boolean usePartition,
												String delimiter, String indentation,
												boolean inScript, String installationType,
												Index oldIndex, boolean externalTable, String tbsSize,
												boolean needRebuildIndices)
	{
		if (!isUpgradeRequired(dbms, installationType, version))
			return "";
		
		StringBuilder sqlText = new StringBuilder("");
		
        // A new index, with no old definition and not already upgraded, is simply created. A
        // changed one is dropped (unless the old one was upgraded) and then recreated.
        if ((oldIndex == null)&&(!isUpgraded()))
        {
        	return getDBMSSpecificDDL(dbms, version, delimiter, indentation,
					  				  inScript, null, false, installationType, tbsSize, "UPGRADE", false);
        }
        else
        {
        	if ((oldIndex != null) && 
        		( needRebuildIndices || isChangedInUpgrade(oldIndex, dbms))) 
        	{
        		if(!oldIndex.isUpgraded())
        		{
        			// The drop targets motherTableName, which is null for table-bound indexes; in
        			// that case the drop falls back to the old index's table.
        			sqlText.append(oldIndex.getDBMSSpecificDropDDL(dbms, version, delimiter, indentation, inScript, installationType, this.motherTableName));
        		}
        		sqlText.append(getDBMSSpecificDDL(dbms, version, delimiter, indentation,
        				  inScript, null, false, installationType, tbsSize, "UPGRADE", false));
        				
        	}
        }
        
        return sqlText.toString();
    }
	

	/**
	 * Returns true when the regenerated DDL could differ. Tablespace and storage are compared only
	 * for Oracle, and clustering, clauses and INCLUDE columns only for MSSQL. The columns are
	 * compared in order, including ASC/DESC.
	 */
	public boolean isChangedInUpgrade(Index oldIndex, String dbms)
	{
		// compare mother table name
		if (((motherTableName != null) && (!motherTableName.equals(oldIndex.motherTableName))) ||
				((motherTableName == null) && (oldIndex.motherTableName != null))
		)
			return true; 
		// compare name
		if (((name != null) && (!name.equals(oldIndex.name))) ||
	   		((name == null) && (oldIndex.name != null))
		)
			return true;

    	if (unique != oldIndex.unique) return true;
    	if (primary != oldIndex.primary) return true;
    	
    	if (dbms.equalsIgnoreCase("oracle"))
    	{
			if (((oracleStorageClause != null) && !oracleStorageClause.equals(oldIndex.oracleStorageClause)) ||
					((oracleStorageClause == null) && (oldIndex.oracleStorageClause != null)))
			{
					return true;
			}
	    	// compare created m_tablespace
			if (((m_tablespace != null) && (!m_tablespace.equals(oldIndex.m_tablespace))) ||
			   		((m_tablespace == null) && (oldIndex.m_tablespace != null))
			)
				return true;
	    	// compare created in m_tbsSize
			if (((m_tbsSize != null) && (!m_tbsSize.equals(oldIndex.m_tbsSize))) ||
			   		((m_tbsSize == null) && (oldIndex.m_tbsSize != null))
			)
				return true;
	    	// compare tablespace attribute
			if (tbsAttribute != oldIndex.tbsAttribute) return true;
    		
    	}
    	else if (dbms.equalsIgnoreCase("mssql"))
    	{
    		if (clustered != oldIndex.clustered) return true;
    		if (mssqlAddtionalClasusSpecified != oldIndex.mssqlAddtionalClasusSpecified) return true;
    		if (((mssqlAdditionalClause != null) && !mssqlAdditionalClause.equals(oldIndex.mssqlAdditionalClause)) ||
					((mssqlAdditionalClause == null) && (oldIndex.mssqlAdditionalClause != null)))
					return true;
    		if (mssqlFillFactorSpecified != oldIndex.mssqlFillFactorSpecified) return true;
    		if (((mssqlFillFactor != null) && !mssqlFillFactor.equals(oldIndex.mssqlFillFactor)) ||
					((mssqlFillFactor == null) && (oldIndex.mssqlFillFactor != null)))
					return true;
    		if (!additionalColumns.equals(oldIndex.additionalColumns)) return true;
    	}
    		
    	if (this.isLocal != oldIndex.isLocal) return true;

    	if (pctfreeSpecified != oldIndex.pctfreeSpecified) return true;

    	if (pctfree != oldIndex.pctfree) return true;

    	if (pctusedSpecified != oldIndex.pctusedSpecified) return true;

    	if (pctused != oldIndex.pctused) return true;

    	if (initransSpecified != oldIndex.initransSpecified) return true;

    	if (initrans != oldIndex.initrans) return true;

    	if (((getVersion() != null) && (! getVersion().equals(oldIndex.getVersion()))) ||
				((getVersion() == null) && (oldIndex.getVersion() != null)))
					return true;

    	if (((maxVersion != null) && (! maxVersion.equals(oldIndex.maxVersion))) ||
				((maxVersion == null) && (oldIndex.maxVersion != null)))
					return true;

    	if (maxtrans != oldIndex.maxtrans) return true;
		
    	if (maxtransSpecified != oldIndex.maxtransSpecified) return true;

    	if (compress != oldIndex.compress) return true;

    	if (! columns.equals(oldIndex.columns)) return true;

		return false;
	}

	
	
	/**
	 * Returns the Table to which this index is defined over
	 * @return the Table to which this index is defined over
	 */
	public Table getMotherTable()
	{
		return motherTable;
	}

	// tablespace size feature (one tablespace attribute for table)
	public boolean getTbsAttribute()
	{
		return tbsAttribute;
	}

	public void setTbsAttribute(boolean attribute)
	{
		tbsAttribute = attribute;	
	}

    //implemented as inner class because we need to distinguish between ASC and DESC for each column index
    class IndexColumn
    {
    	private String m_name;
    	String order;

    	public IndexColumn(String iName, String iOrder)
    	{
    		 m_name = iName;
    		 order = iOrder;
    	}
    	public String getName()
    	{
    		return m_name;
    	}
    	
    	protected String getDBMSSpecificOrder (String dbms, String pVersion)
    	{
    		// MSSQL versions before 8 get no ASC/DESC; if the version cannot be parsed, the order
    		// is still written.
    		if (dbms.equalsIgnoreCase("mssql") && pVersion != null) {
    			try
    			{
    				MultiLevelVersion dbmsVersion = new MultiLevelVersion(pVersion);
    				if (dbmsVersion.compareTo(new MultiLevelVersion("8")) < 0) return "";
    			} catch (InvalidVersionException e)
    			{
    				e.printStackTrace();
    			}
    		}
    		if (order.equalsIgnoreCase(ascendingS))
    			return " ASC";
    		else
    			return " DESC";
    	}
    	
    	public String getDBMSSpecificDDL (String dbms, String pVersion)
    	{
    		return getName() + getDBMSSpecificOrder(dbms, pVersion);
    	}
    	
    	/**
    	 * The case-sensitive name and order comparison is what lets the upgrade comparison detect
    	 * a column change; hashCode uses the same two fields.
    	 */
    	public boolean equals(Object o)
    	{
    		if (o instanceof IndexColumn)
    		{
    			if (m_name.equals(((IndexColumn)o).m_name) && order.equals(((IndexColumn)o).order))
    				return true;
    			else 
    				return false;
    		}
    		return false;
    	}
    	
    	public int hashCode()
    	{
    		return (m_name + " " + order).hashCode();
    	}
    }
    
    public boolean isUpgraded() {
		return isUpgraded;
	}

    
	public void setIsUpgraded(boolean flag) {
		isUpgraded = flag;
	}
}
