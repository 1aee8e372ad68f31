package com.sydalia.shared.ddml.columns;

import com.sydalia.shared.dbms.utils.BooleanUtil;
import com.sydalia.shared.ddml.DatabaseEntity;
import com.sydalia.shared.ddml.DdmlLogger;
import com.sydalia.shared.ddml.ParametersLoader;
import com.sydalia.shared.ddml.tables.Table;

import java.util.List;

import org.apache.regexp.RE;
import org.apache.regexp.RESyntaxException;
import org.jdom.Element;

public abstract class Column extends DatabaseEntity
{
  // The mother
  protected Table   motherTable;

  // Identification
  protected String  source;
  protected String  name;
  protected String  nameWithoutShortcut;
  protected String  dataType;
  protected Integer dataLength;
  protected String  m_dataLengthUnits;
  protected int     dataScale;

  // Behavior
  protected boolean m_nullable;
  protected boolean m_notLogged;
  protected String  defaultValue;
  protected String  normalizedValue;
  protected String  baselineValue;

  // Validation

  protected RE   columnNameRegExp;
  protected String    i3other;
  protected boolean   loadToPw          = true;

  protected String m_truncateMethod = null;


  public static final String  baselineValueS            = "baseline-value";
  // Attributes
  public static final String  columnS                   = "column-definition";

  public static final String  nameS                     = "name";
  public static final String  dataTypeS                 = "data-type";
  public static final String  dataLengthS               = "data-length";
  public static final String  dataScaleS                = "data-scale";
  public static final String  dataLengthUnitsS          = "data-length-units";

  public static final String  nullableS                 = "null";
  public static final String  defaultValueS             = "default";
  public static final String  normalizedS               = "normalized";
  public static final String  createIndexS              = "create-index";

  public static final String  notLoggedS                = "not-logged";
  public static final String  i3otherS                  = "i3other";
  public static final String  integerS                  = "INTEGER";
  public static final String  numberS                   = "NUMBER";
  public static final String  identityS                 = "IDENTITY";
  public static final String  decimalS                  = "DECIMAL";
  public static final String  floatS                    = "FLOAT";
  public static final String  booleanS                  = "BOOLEAN";
  public static final String  charS                     = "CHAR";
  public static final String  varcharS                  = "VARCHAR";
  public static final String  clobS                     = "CLOB";
  public static final String  blobS                     = "BLOB"; 
  public static final String  uniqueIntegerS            = "UNIQUE INTEGER";
  public static final String  timestampS                = "TIMESTAMP";
  public static final String  varbinaryS                = "VARBINARY";
  public static final String  xmlS                      = "XML";
  public static final String  NvarcharS                 = "NVARCHAR";
  public static final String  longVarcharS              = "LONG VARCHAR";

  public static final String  notApplicableS            = "N/A";
  protected static final String  columnNameSuffixRegExpS     = "_([A-Z|0-9|_]{2,25})$";
  public static final String  NULLS                     = "NULL";
  public static final String  loadToPwS                 = "load-to-pw";
  public static final String   changeNameS              = "change-name";
  public static final String   oldNameS                 = "old-name";
  
  
  protected boolean isChangedName=false;
  private String m_oldName;

  public static final String   shouldTruncatedS         = "should-be-truncated";


  /**
   * Main constructor
   */
  public Column(Element inputColumn, Table inputMotherTable)
  {
    motherTable = inputMotherTable;

    nameWithoutShortcut = null;
    nameValidity = false;
    dataType = null;
    dataLength = null;
    dataScale = 0;
    defaultValue = null;
    m_notLogged = false;
    m_dataLengthUnits = null;

    // Creating a regular expression checker
    if (ParametersLoader.getInstance().shouldUseRE())
    {
      try
      {
        columnNameRegExp = new RE("^" + motherTable.getShortcut() + columnNameSuffixRegExpS);
      }
      catch (RESyntaxException e)
      {

        // A bad pattern leaves columnNameRegExp null; with RE checks on and a non-null shortcut,
        // setName will then throw when it calls match.
        e.printStackTrace();
      }
    }

    // Runs as the last constructor step, after motherTable and the field defaults are set, because
    // the setters read motherTable and columnNameRegExp.
    validate(inputColumn);
  }

  /**
   * Default constructor
   */
  public Column()
  {
    super();
  }

  /**
   * This method validate the current column definition
   * It checks that column has the correct attribute type, and the their values.
   *
   * @param column
   *          the xml element to validate
   */
  protected void validate(Element column)
  {
    if (!column.getName().equalsIgnoreCase(columnS))
    {
      DdmlLogger.println("Error: Encountered invalid tag: <" + column.getName() + ">." + " Expected: <" + columnS + "> tag." );
      // Validation goes on after a wrong tag, so every problem in the element is logged in one
      // pass.
      valid = false;
    }



    // Check common DatabaseEntity attributes
    super.validateEntity(column);

    // Check name attributes
    setName(column.getAttributeValue(nameS));

    // Normalized attribute
    setNormalized(column.getAttributeValue(normalizedS), column);

    // Check null attribute
    setNullable(column.getAttributeValue(nullableS));

    // Check not-logged attribute
    setNotLogged(column.getAttributeValue(notLoggedS));

    // Set the data type and length of the current column
    setDataTypeAndLength(column.getAttributeValue(dataTypeS), column.getAttributeValue(dataLengthS),
        column.getAttributeValue(dataScaleS));

    setDataLengthUnits(column.getAttributeValue(dataLengthUnitsS));

    setI3other(column.getAttributeValue(i3otherS));

    // Check the default attribute
    setDefault(column.getAttributeValue(defaultValueS));
    
    setTruncated(column.getAttributeValue(shouldTruncatedS));
    
    setBaselineValue(column.getAttributeValue(baselineValueS));

    // Check the source attribute
    setSource(column.getAttributeValue("source"));
    
    setCreateNormalizationColumnIndex(column.getAttributeValue(createIndexS));

    setIsChangedName(column.getAttributeValue(changeNameS));
    // Must come after setIsChangedName, because the missing old-name check reads isChangedName.
    setOldName(column.getAttributeValue(oldNameS));
    setLoadToPW(column.getAttributeValue(loadToPwS));

    // Column element should not contain children tags.
    if (column.getChildren().size() > 0)
    {
      DdmlLogger.println("Error: <" + columnS + "> tag should not have children.");
      valid = false;
    }
    
    String dbType = m_dbmsTag;
    // Throws NullPointerException if data-type is absent and the dbms tag is "oracle"; the dbms
    // test comes first, so the attribute is read only for Oracle tables.
    if(dbType!=null && dbType.equalsIgnoreCase("oracle") && column.getAttributeValue(dataTypeS).equalsIgnoreCase("IDENTITY")){
    	DdmlLogger.println("Error: Table "+motherTable.getName() +" of dbms type 'Oracle' cannot have an identity column" );
        valid = false;
    }

  }

  private void setOldName(String oldName)
  {
      if(oldName==null)
      {
          if(isChangedName)
          {
              DdmlLogger.println("Must supply old-name attribute if you change column name");
              valid=false;
          }
          
          return;
      }
      
      m_oldName=oldName;
      
  }



  private void setIsChangedName(String attributeValue)
  {
      if(attributeValue!=null){
          // When the attribute is absent, isChangedName keeps its false default.
          isChangedName=BooleanUtil.convertBooleanStringToBoolean(attributeValue);
      }
  }



  /**
   * Get the list of attributes that may appear in a column definition element
   *
   * @return the list of column valid attribute names
   */
  @Override
  protected List<String> getValidAttributesNames()
  {
    // The subclass list is extended in place; any attribute not listed here is taken as invalid
    // for a column element.
    List<String> addValidAttribute = super.getValidAttributesNames();
    addValidAttribute.add(nameS);
    addValidAttribute.add(dataTypeS);
    addValidAttribute.add(dataLengthS);
    addValidAttribute.add(dataScaleS);
    addValidAttribute.add(nullableS);
    addValidAttribute.add(defaultValueS);
    addValidAttribute.add(baselineValueS);
    addValidAttribute.add("source");
    addValidAttribute.add(normalizedS);
    addValidAttribute.add(createIndexS);
    addValidAttribute.add(i3otherS);
    addValidAttribute.add(changeNameS);
    addValidAttribute.add(oldNameS);
    addValidAttribute.add(loadToPwS);
    addValidAttribute.add(shouldTruncatedS);
    // Only statistic columns accept the extra "type" and "last-level" attributes.
    if (this instanceof StatisticableColumn)
    {
      addValidAttribute.add("type");
      addValidAttribute.add("last-level");
    }

    return addValidAttribute;
  }

  /**
   * This method set the value of name attribute
   *
   * @param inputName
   *          the string contain the name of the column
   */
  private void setName(String inputName)
  {

    if (inputName == null)
    {
      DdmlLogger.println("Error: Missing " + nameS + " attribute in <" + columnS + "> tag.");
      valid = false;
      return;
    }

    // The name is stored before the format checks, so an invalid name still shows up in later
    // messages and in toString.
    name = inputName;

    // The logical format of the name is not checked under limited validation
    if (!motherTable.isLimitedValidation())
    {
      // If regular expression are use the name must be valid
      if (ParametersLoader.getInstance().shouldUseRE())
      {
        // With a null shortcut, match is skipped, but getParen(1) below still reads the last match
        // result, which never ran.
        if ((motherTable.getShortcut() != null) && (!columnNameRegExp.match(name)))
        {
          DdmlLogger.println("Error: Column name " + name + " is invalid.");
          valid = false;
          return;
        }

        // Fill the column name without the shortcut
        nameWithoutShortcut = columnNameRegExp.getParen(1);
      }
      else
      {
        // Without RE checks, the first five characters are taken to be the prefix; a name shorter
        // than five characters throws StringIndexOutOfBoundsException.
        nameWithoutShortcut = name.substring(5);
      }
    }

    // The pattern is only needed while the name is checked; it is dropped once setName is done.
    columnNameRegExp = null;

    // Everything work fine
    nameValidity = true;

  }

  /**
   * Set the value of the normalized attribute specified in the column
   *
   * @param inputNormalized
   *          the string cotaining the normalized value
   */
  private void setNormalized(String inputNormalized, Element column)
  {
    // Check if the column has normalized attribute
    if (inputNormalized != null)
    {
      // Only INTEGER columns with data-length exactly "9" can be normalized; a missing data-type
      // or data-length throws NullPointerException here.
      if (column.getAttributeValue(dataTypeS).equalsIgnoreCase(integerS)
          && column.getAttributeValue(dataLengthS).equalsIgnoreCase("9"))
      {
        // The first two characters of the normalized value must match the mother table name,
        // case-insensitively; either string shorter than two characters throws.
        if (!motherTable.getName().substring(0, 2).equalsIgnoreCase(inputNormalized.substring(0, 2)))
        {
          DdmlLogger.println("Error: The " + normalizedS + " column attribute "
              + " isn't define in the same table type as the mother table");
          valid = false;
        }
        else
        {
          // The target must be a normalized table, which is recognised by the case-sensitive
          // suffix "_N".
          if (!column.getAttributeValue(normalizedS).endsWith("_N"))
          {
            DdmlLogger.println("Error : Normalized attribute name "
                + column.getAttributeValue(normalizedS) + "  must  be applied to valid normalized table name");
            valid = false;
          }
          else
          {
            normalizedValue = inputNormalized;
          }
        }
      }
      else
      {
        DdmlLogger.println("Error : Normalized attribute cann't be applied to column different than integer with length 9");
        valid = false;
      }
    }
    else
    {
      normalizedValue = null;
    }

  }

  /**
   * Set the normalization index to be created based on the set normalization value 
   *
   * @param inputValue
   *          the string contain the normalized value
   */
  private void setCreateNormalizationColumnIndex(String inputValue)
  {
    // Adds an index only when both normalized and create-index are present and normalized passed
    // validation.
    if (normalizedValue != null && inputValue != null)
    {
      Element idIndex = new Element("index-definition");
      // The index name is the first 28 characters of the value plus the last two characters of the
      // table name, at most 30 in all. Example: "IDX_X" on table "PW_FOO_T1" gives "IDX_XT1".
      idIndex.setAttribute("name", inputValue.substring(0,
          Math.min(inputValue.length(), 28))+ motherTable.getName().substring(motherTable.getName().length()-2));
      idIndex.setAttribute("unique","FALSE");
      idIndex.setAttribute("primary","FALSE");
      idIndex.setAttribute("clustered","FALSE");
      idIndex.setAttribute("columns-order", name + " " + "ASC");
      // The index element is added straight to the mother table's list and is built later with the
      // table's other indexes.
      motherTable.indexElements.add(idIndex);
    }

  }
  /**
   * Set the value of the baseline value
   *
   * @param inputValue
   *          the string containing the baseline value
   */
  private void setBaselineValue(String inputValue)
  {
      if (inputValue == null)
      {
          baselineValue=null;        
          return;
      }
      baselineValue = inputValue;
  }
  
  /**
   * Get the value specified in the baseline attribute for the current column
   *
   */
  public String getBaselineValue()
  {
    return baselineValue;

  }
  
  
  /**
   * Get the value specified in the normalized attribute
   *
   * @return the string containing the normalized value
   */
  public String getNormalizedValue()
  {
    return normalizedValue;
  }
  
  

  /**
   * Check the nullable attribute.
   *
   * @param inputNullable
   *          the string containing the value of the nullable attribute
   */
  protected void setNullable(String inputNullable)
  {
    if (inputNullable == null)
    {
      // nullable is required; if name failed to load, the message shows "null".
      DdmlLogger.println("Error: Missing " + nullableS + " attribute in <" + columnS + "> tag of " + name + ".");
      valid = false;
      return;
    }

    try
    {
      m_nullable = BooleanUtil.convertBooleanStringToBoolean(inputNullable);
    }
    catch (IllegalArgumentException e)
    {
      DdmlLogger.println("Error: Encounter invalid " + nullableS + " value: " + inputNullable + ". Expected: TRUE or FALSE.");
      valid = false;
    }
  }

  public void setNullable(boolean nullable)
  {
	// Sets nullability directly, with no attribute check and no effect on valid.
	m_nullable = nullable;
  }
  
  protected void setNotLogged(boolean notLogged) {}
  
  protected void setDataLengthUnits(String inputDataLengthUnits){}
    /**
     * Check the not-logged attribute
     *
     * @param inputNotLogged
     *          the string containing the value of the not-logged attribute
     */
  protected void setNotLogged(String inputNotLogged) {}

  
  /**
   * Returns true if the column is nullable
   */
  public boolean isNullable()
  {
    return m_nullable;
  }

  /**
   * Check the data type and data length attributes and set the values
   *
   * @param inputDataType
   *          the string containing the data type value
   * @param inputDataLength
   *          the string contian the data length attriute
   */
  protected void setDataTypeAndLength(String inputDataType, String inputDataLength, String inputDataScale) {}
      
  

	protected void setI3other(String inputI3other){
		if(inputI3other==null){
			return;
		}
		i3other = inputI3other;
	}
	
	protected void setLoadToPW(String inputLoadToPW){
      if(inputLoadToPW==null){
          // A missing load-to-pw attribute means true, and a setter call resets the value.
          loadToPw = true;
          return;
      }
      loadToPw = BooleanUtil.convertBooleanStringToBoolean(inputLoadToPW);
    }
    protected void setLoadToPW(boolean inputLoadToPW){
      loadToPw = inputLoadToPW;
    }
    
    public boolean shouldLoadToPw(){
        return loadToPw;
    }
    
    
	public String getI3other(){
		return i3other;
	}

  /**
   * Set the default value of the current column
   *
   * @param inputDefault
   *          the string contain the default value
   */
  public void setDefault(String inputDefault){}
  
  public void setTruncated(String inputTruncated)
  {
      // Stored as given, including null; there is no validation.
      m_truncateMethod = inputTruncated;
      
  }
  
  public String getTruncated()
  {
      return m_truncateMethod;
  }

  /**
   * Get the name of the column
   *
   * @return the name string.
   */
  public String getName()
  {
    return name;
  }

  /**
   * Get the name of the column with out shortcut
   *
   * @return the name without shortcut string.
   */
  public String getNameWithoutShortcut()
  {
    return nameWithoutShortcut;
  }

  /**
   * Set a boolean bit that indicate the valid of its name
   *
   * @param inputValidity
   */
  void setNameValidity(boolean inputValidity)
  {
    nameValidity = inputValidity;
  }

  /**
   * Get a boolean value indicating if curent name is valid
   *
   * @return True if the name is valid
   */
  boolean getNameValidity()
  {
    return nameValidity;
  }

  /**
   * Set the source attribute of the column
   *
   * @param inputSource
   *          the string contain the value of the source.
   */
  public void setSource(String inputSource)
  {
    // Null input keeps the current source and does not clear it.
    if (inputSource != null)
    {
      source = inputSource;
    }
  }

  /**
   * Get the data type of a column
   *
   * @return The string containing the data type
   */
  public abstract String getDataType();

  /**
   * Get the data length of a column
   *
   * @return The integer containing the data length
   */
  public Integer getDataLength()
  {
    return dataLength;
  }

  /**
   * Get the data scale of a column
   *
   * @return The int containing the data scale
   */
  public int getDataScale()
  {
    return dataScale;
  }

  /**
   * Get the value specified in the default attribute
   *
   * @return the string containing the default value
   */
  public String getDefault()
  {
    return defaultValue;
  }

  /**
   * Return a flag if the column requires the data length. True if the data type of a column requires the data length field
   *
   * @return the flag if the column requires the data length
   */
  public abstract boolean requiresDataLength();

  /**
   * Get the DDL containing only the DBMS specific part of the column
   * @param dbms
   *          The dbms name
   * @param version
   *          The dbms version
   * @return The DDL of the column
   */
  public abstract String getDBMSSpecificOnlyDataType(String dbms, String version);

  /**
   * Get the DDL containing the DBMS specific part of the column
   *
   * @param dbms
   *          The dbms name
   * @param version
   *          The dbms version
   * @return The DDL of the column
   */
  public abstract String getDBMSSpecificDataType(String dbms, String version);

  /**
   * Get the DDL containing the nullability part of the column
   * @param dbms
   *          The dbms name
   * @param version
   *          The dbms version
   * @return The DDL of the column
   */
  protected String getNullability(String dbms, String version)
  {
    String result;

    if (m_nullable)
    {
      // On "udb", a nullable column gets no clause at all; other DBMSs get an explicit " NULL".
      // Non-nullable always gives " NOT NULL".
      if (dbms.equalsIgnoreCase("udb"))
      {
        result = "";
      }
      else
      {
        result = " " + NULLS;
      }
    }
    else
    {
      result = " NOT NULL";
    }

    return result;
  }

  /**
   * Get the DDL containing the not logged attribute part of the current column
   *
   * @param dbms
   *          The dbms name
   * @param version
   *          The dbms version
   */
  protected String getDBMSSpecificNotLoggedAttr(String dbms, String version)
  {
    return "";
  }

  /**
   * Get the source as specified in the DDML
   */
  public String getSource()
  {
    return source;
  }

  /**
   * Get the DDL containing the DBMS specific default value of the current column
   * @param dbms
   *          The dbms name
   * @param version
   *          The dbms version
   * @return The DDL of the column
   */
  public abstract String getDBMSSpecificDefault(String dbms, String version);

    /**
     * Get the DDL for the current column
     *
     * @param dbms
     *          the dbms name
     * @param version
     *          the dbms version
     * @return the string containting the column DDL
     */
  public String getDDL(String dbms, String version, String installationType)
  {
    // A column tagged for another DBMS or installation type adds nothing to the DDL.
    if (m_dbmsTag != null && !m_dbmsTag.equalsIgnoreCase(dbms))
    {
      return "";
    }

    if (m_installationType != null && !m_installationType.equalsIgnoreCase(installationType))
    {
      return "";
    }

    // Clause order: name, type, default, nullability, not-logged. Each DBMS-specific part must
    // carry its own leading space.
    String result = getName() + " " + getDBMSSpecificDataType(dbms, version) + getDBMSSpecificDefault(dbms, version)
        + getNullability(dbms, version) + getDBMSSpecificNotLoggedAttr(dbms, version);

    return result;
  }

    /**
     * Get the DDL to drop the current column
     *
     * @param dbms
     *          the dbms name
     * @param version
     *          the dbms version
     * @param delimiter
     *          the string to put after generated statement
     * @param indentation
     *          the string containing characters to intend the statement
     * @param inScript
     *          the boolean to decided if generated statemtent should be put in script or not.
     * @return the string containting the column drop DDL
     */
  public String getDropDDL(String dbms, String version, String delimiter, String indentation, boolean inScript, String installationType)
    {
      // Not supported
      return "";
    }
  
  
  public String getDropDDLForUpgrade(String dbms, String version, String delimiter, String indentation, boolean inScript,
      String installationType, String tableName)
  {
    if (!isUpgradeRequired(dbms, installationType, version))
    {
      return "";
    }

    StringBuilder sqlText = new StringBuilder();
    // On SQL Server a column with a default constraint cannot be dropped until the constraint is
    // removed, so the constraint drop comes first.
    if (dbms.equalsIgnoreCase("mssql") && defaultValue != null)
    {
      sqlText.append(getDropOldConstraintNotStatistic());
      addStatementEnd(sqlText, dbms, inScript, delimiter);
    }
    sqlText.append("ALTER TABLE " + tableName + " DROP COLUMN " + getName());
    addStatementEnd(sqlText, dbms, inScript, delimiter);

    return sqlText.toString();

  }

  private Object getDropOldConstraintNotStatistic()
  {
    // T-SQL batch that drops every default constraint on this column in the mother table, matched
    // by column name and by a LIKE on the table name, inside one transaction. motherTable is
    // always used, not the tableName parameter.
    return "begin tran\n" + "declare @l_SQL VarChar(1000)\n" + "declare objects_cs cursor for\n"
        + "select \n" + "     'alter table ' + object_name(d.parent_object_id) + ' drop constraint ' + d.name from " + " sys.default_constraints d,\n"
        + "       sys.columns c,\n" + "      sys.objects o\n" + "where c.column_id = d.parent_column_id\n" + "      and c.name = '" + name + "'\n"
        + "      and c.object_id = d.parent_object_id \n" + "      and d.parent_object_id = o.object_id\n" + "      and o.name like '" + motherTable.getName()
        + "'\n" + "      and o.type_desc = 'USER_TABLE'\n" + "      and o.object_id = c.object_id\n" + "open objects_cs\n"
        + "fetch objects_cs into @l_SQL\n" + "while (@@FETCH_STATUS = 0) begin\n" + "exec (@l_SQL)\n" + "fetch objects_cs into @l_SQL\n" + "end\n"
        + "close objects_cs\n" + "deallocate objects_cs\n" + "commit\n";
  }

  public Object getUpgradeDDL(String dbms, String version, boolean usePartition, String delimiter, String indentation,
      boolean inScript, String installationType, Column oldColumn)
  {
    if (!isUpgradeRequired(dbms, installationType, version))
    {
      return "";
    }

    StringBuilder sqlText = new StringBuilder();

    // A null oldColumn means the column is new, and only an ADD is made.
    if (oldColumn == null)
    {
      sqlText.append(getAlterAddColumn(dbms, version, usePartition, delimiter, indentation, inScript, installationType, oldColumn));
      return sqlText.toString();
    }

    // check for name
	if (!getName().equals(oldColumn.getName()))
	{
      sqlText.append(getAlterName(dbms, version, usePartition, delimiter, indentation, inScript, installationType, oldColumn));
    }

    // check for datatype change
    boolean notSameDataType = dataType != null && !dataType.equals(oldColumn.dataType);

    // check for datalength change
    boolean notSameDataLength = (dataLength != null) && (oldColumn.dataLength != null) &&
                                (dataLength.intValue() != oldColumn.dataLength.intValue());

    // check for datalengthunits change
    boolean notSameDataLengthUnits = (m_dataLengthUnits != null) && (!m_dataLengthUnits.equals(oldColumn.m_dataLengthUnits));

    // check for data scale change
    boolean notSameDataScale = (dataScale != oldColumn.dataScale);
    
    // The type clause is output only when a type-related property changed, so Oracle MODIFY leaves
    // the type alone otherwise.
    String alterDataTypeS = (notSameDataType || notSameDataLength || notSameDataLengthUnits || notSameDataScale)? getDBMSSpecificDataType(dbms, version):"";

    // check for nullability
  	boolean notSameNullable = (m_nullable != oldColumn.m_nullable);

    String alterNullS=null;

    // Oracle only gets the nullability when it changed
    if(dbms.equalsIgnoreCase("oracle"))
    {
        // Oracle rejects MODIFY to the nullability a column already has, so it is added only on
        // change; SQL Server ALTER COLUMN resets nullability unless stated, so it is always given.
        alterNullS = notSameNullable? getNullability(dbms, version) : "";
    }
    else
    {
        alterNullS = getNullability(dbms, version);
    }

    // check for not logged
    boolean notSameNoLogged = m_notLogged != oldColumn.m_notLogged;
    String alterNoLogS = notSameNoLogged? getDBMSSpecificNotLoggedAttr(dbms, version) : "";

    // check for default value
    boolean notSameDefaultValue = defaultValue != null && !defaultValue.equals(oldColumn.defaultValue);
  	
    boolean isChangedSchema = notSameDataType || notSameDataLength  || notSameDataLengthUnits || notSameDataScale || notSameNullable || notSameNoLogged;
    // Only Oracle and SQL Server get type or default changes; other DBMSs get at most the rename.
    if (dbms.equalsIgnoreCase("oracle") && (isChangedSchema || notSameDefaultValue))
    {
      sqlText.append("ALTER TABLE " + motherTable.getName() + " MODIFY (" + getName() + " " + alterDataTypeS
          + getDBMSSpecificDefault(dbms, version) + alterNullS + alterNoLogS + ")");
      addStatementEnd(sqlText, dbms, inScript, delimiter);
    }
    else if (dbms.equalsIgnoreCase("mssql") && (isChangedSchema || notSameDefaultValue))
    {
      getUpgradeDdlSqlServer(dbms, version, delimiter, inScript, oldColumn, sqlText, alterNullS, alterNoLogS, isChangedSchema);
    }

    return sqlText.toString();
  }

  private void getUpgradeDdlSqlServer(String dbms, String version, String delimiter, boolean inScript,
      Column oldColumn, StringBuilder sqlText, String alterNullS, String alterNoLogS, boolean isChangedSchema
      )
  {
    // The old default is dropped before ALTER COLUMN, because SQL Server blocks altering a column
    // bound to a default, then it is re-added afterward. It is re-added only when the old column
    // had one, so a default added for the first time is not created here.
    if (oldColumn.defaultValue!=null)
    {
      sqlText.append(getDropOldConstraintNotStatistic());
      addStatementEnd(sqlText, dbms, inScript, delimiter);
    }
    if (isChangedSchema)
    {
      sqlText.append("alter table " + motherTable.getName() + " alter column " + getName() + " " + getDBMSSpecificDataType(dbms, version) + alterNullS + alterNoLogS);
      addStatementEnd(sqlText, dbms, inScript, delimiter);
    }
    if (oldColumn.defaultValue!=null)
    {
    	sqlText.append("alter table " + motherTable.getName() + " add  " + getDBMSSpecificDefault(dbms, version) + " for " + getName());
    	addStatementEnd(sqlText, dbms, inScript, delimiter);
    }
   
  }

private String getAlterName(String dbms, String version, boolean usePartition, String delimiter, String indentation,
        boolean inScript, String installationType, Column oldColumn)
  {
    StringBuilder sqlText = new StringBuilder();
    
    // check for renaming column
  	if (dbms.equalsIgnoreCase("oracle"))
    {
      // A rename is done only on Oracle and SQL Server; other DBMSs get an empty string.
      sqlText.append("alter table " + motherTable.getName() + " RENAME COLUMN " + oldColumn.getName() + " TO "
          + getName());
      addStatementEnd(sqlText, dbms, inScript, delimiter);
    }
    else if (dbms.equalsIgnoreCase("mssql"))
    {
    	sqlText.append("sp_rename '"+motherTable.getName()+"."+oldColumn.getName()+"', '"+getName() +"' ,'COLUMN'");
    	  addStatementEnd(sqlText, dbms, inScript, delimiter);
    }
    return  sqlText.toString();
  }



private String getAlterAddColumn(String dbms, String version, boolean usePartition, String delimiter,
            String indentation, boolean inScript, String installationType, Column oldColumn)
  {
    StringBuilder sqlText = new StringBuilder();
    String parenthesisOpen="";
    String parenthesisClose="";
    
    // Oracle wants parentheses around the column definition in ALTER TABLE ADD; SQL Server takes
    // none.
    if(dbms.equalsIgnoreCase("oracle"))
    {
        parenthesisOpen="(";
        parenthesisClose=")";
    }

    // new column
    sqlText.append("alter table " + motherTable.getName() + " add " + parenthesisOpen + getDDL(dbms, version, installationType)+parenthesisClose);
    addStatementEnd(sqlText, dbms, inScript, delimiter);

    return sqlText.toString();
  }

  public boolean getIsChangedName()
  {
    return isChangedName;
  }



  public String getOldName()
  {
      return m_oldName;
  }
  
  /**
   * A null new default never counts as a change, so removing a default is not detected.
   */
  private boolean checkIfNotSameDefaultValue(Column oldColumn)
  {
      // check for default value
      return defaultValue != null && !defaultValue.equals(oldColumn.defaultValue);
  }
  
  /**
   * These must stay in step with the conditions in getUpgradeDDL, or a column may be flagged as
   * changed but get no DDL, or the other way round. The dbmsTag parameter is not read.
   */
  public boolean checkIfColumnChanged(Column oldColumn, String dbmsTag, String dbms, String installationType, String version)
  {
    if (!isUpgradeRequired(dbms, installationType, version))
    {
      return false;
    }
    
    if (oldColumn == null)
    {
      return true;
    }
    
    // check for name
  if (!getName().equals(oldColumn.getName()))
	{
      return true;
    }

    // check for datatype change
    if (dataType != null && !dataType.equals(oldColumn.dataType))
    {
      return true;   
    }

    // check for datalength change
    if ((dataLength != null) && (oldColumn.dataLength != null) && (dataLength.intValue() != oldColumn.dataLength.intValue()))
    {
      return true;
    }

    // check for datalengthunits change
    if ((m_dataLengthUnits != null) && (!m_dataLengthUnits.equals(oldColumn.m_dataLengthUnits)))
    {
      return true;
    }

    // check for data scale change
    if (dataScale != oldColumn.dataScale)
    {
      return true;
    }
    
    // check for nullability
    if (m_nullable != oldColumn.m_nullable)
    {
      return true;
    }


    // check for not logged
    if (m_notLogged != oldColumn.m_notLogged)
    {
      return true;
    }
    
    if ( checkIfNotSameDefaultValue(oldColumn) )
    {
    		return true;
    }
    
    return false;
  }
  /**
   * Get the string describing this column
   *
   * @return the string containting the column name
   */
  @Override
  public String toString()
  {
    return name;
  }

}
