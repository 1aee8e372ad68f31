package com.sydalia.shared.ddml.tables;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.shared.dbms.utils.BooleanUtil;
import com.sydalia.shared.dbms.utils.InvalidVersionException;
import com.sydalia.shared.dbms.utils.MultiLevelVersion;
import com.sydalia.shared.ddml.DatabaseEntity;
import com.sydalia.shared.ddml.DdmlFileReader;
import com.sydalia.shared.ddml.DdmlFilesReader;
import com.sydalia.shared.ddml.DdmlLogger;
import com.sydalia.shared.ddml.ParametersLoader;
import com.sydalia.shared.ddml.columns.Column;
import com.sydalia.shared.ddml.columns.ColumnsFactory;
import com.sydalia.shared.ddml.indexes.ForeignKey;
import com.sydalia.shared.ddml.indexes.ForeignKeysFactory;
import com.sydalia.shared.ddml.indexes.Index;
import com.sydalia.shared.ddml.indexes.IndicesFactory;
import com.sydalia.shared.ddml.statistics.Statistics;
import com.sydalia.shared.ddml.statistics.StatisticsFactory;
import com.sydalia.shared.partition.PartitionUtilitySQLServer;
import com.sydalia.shared.util.collection.EnhancedList;
import com.sydalia.shared.util.dbms.PwDbFreeQuery;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.string.StringUtil;
import com.sydalia.shared.util.xml.XmlUtility;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.regexp.RE;
import org.apache.regexp.RESyntaxException;
import org.jdom.Element;

/**
 * This class represents steady database table.
 *
 *
 */
public abstract class Table extends DatabaseEntity
{
    public static final String STAGING = "_STAGING";

    /**
     * m_prevName is used for table name replace.
     * When it saves the table name after replaced.
     */
    private String m_prevName = null;
    protected String m_shortcut = null;
    protected String m_short_description = null;
    protected String m_source = null;
    protected String m_havingClause = null;
    protected Table m_sourceTable = null;
    protected String m_join = null;
    protected String m_snapshotRefreshRate = null;
    protected String m_fullText = null;
    protected String m_groupBy = null;
    protected String m_whereClause = null;
    protected boolean truncate = false;
    protected boolean temp = false;
    protected String compression;
    protected String onCommit = null;
    protected String tablespace = null;

    /** Possible values: small, medium, large, sts, infra. */
    protected String tbsSize = null;
    protected String oracleStorageClause = null;
    protected String oracleAdditionalClause = null;
    protected String partitionColumn = null;
    protected String partitionBy = null;

    protected String m_summaryRank = null;
    protected String m_rankTreeColumns = null;
    protected String m_rankTreePredicate = null;
    protected String m_rankTreeQuery = null;

    protected int pctfree;
    protected boolean pctfreeSpecified;
    protected int pctused;
    protected boolean pctusedSpecified;
    protected int initrans;
    protected boolean initransSpecified;
    protected int maxtrans;
    protected boolean maxtransSpecified;

    protected boolean limitedValidation = false;
    protected ArrayList<Column> m_columns = null;
    protected ArrayList<Index> m_indices = null;
    protected ArrayList<Statistics> statisticsList = null;
    protected ArrayList<ForeignKey> foreignKeys = null;
    protected ArrayList<DDLStatement> dbmsStatements = null;
    protected ArrayList<Element> foreignKeyElements = null;
    protected boolean analyzeDaily = false;
    protected boolean isChangedName = false;
    private String m_oldName = null;

    protected String m_name = null;
    private String m_insertOrderBy = null;
    private String productCode = null;

    /**
     * Data type of the table.
     */
    private int m_dataType = 0;

    public static String eos = null;
    public ArrayList<Element> indexElements = null;
    public ArrayList<Element> statisticsElements = null;

    public static final String ORACLE = "oracle";
    public static final String UDB = "udb";
    public static final String MSSQL = "mssql";
    public static final String MYSQL = "mysql";
    public static final String HSQL = "hsql";
    public static final String ASA = "asa";

    public static final String TYPE_INTERNAL = "INTERNAL";
    public static final String TYPE_HISTORY = "HISTORY";
    public static final String TYPE_TUNER = "TUNER";
    public static final String TYPE_EVENTS = "EVENTS";
    public static final String TYPE_PWOTHER = "PWOTHER";
    public static final String TYPE_STATISTICS = "STATISTICS";
    public static final String TYPE_ENVIRONMENT = "ENVIRONMENT";
    public static final String TYPE_AVAILABILITY = "AVAILABILITY";
    public static final String TYPE_NORMALIZE = "NORMALIZED";
    public static final String TYPE_FREE = "FREE";
    public static final String TYPE_DIMENSION = "DIMENSION";

    public static final String tableS = "table-definition";
    public static final String productS = "product";
    public static final String nameS = "name";
    public static final String typeS = "type";
    public static final String sizeS = "size";
    public static final String tempS = "temp";
    public static final String onCommitS = "on-commit";
    public static final String compressionS = "compression";
    public static final String partitionColumnS = "partition-column";
    public static final String partitionByS = "partition-by";
    public static final String tablespaceS = "tablespace";
    public static final String tbsSizeS = "tablespace-size";
    public static final String insertOrderByS = "insert-order-by";
    public static final String sourceS = "source";
    public static final String havingClauseS = "having-clause";
    public static final String joinedS = "joined-by";
    public static final String oracleStorageClauseS = "oracle-storage-clause";
    public static final String oracleAddtionalClauseS = "oracle-additional-clause";
    public static final String pctfreeS = "pctfree";
    public static final String pctusedS = "pctused";
    public static final String initransS = "initrans";
    public static final String maxtransS = "maxtrans";
    public static final String columnS = "column-definition";
    public static final String indexS = "index-definition";
    public static final String statisticsS = "statistics-definition";
    public static final String foreignKeyS = "foreign-key-definition";
    public static final String ignoreOnLoadS = "ignore-on-load";
    public static final String fullTextSelectS = "full-text-select";
    public static final String snapshotRefreshRateS = "snapshot-refresh-rate";
    public static final String groupByS = "group-by";
    public static final String whereClauseS = "where-clause";
    public static final String truncateS = "truncate";
    public static final String normalizedS = "normalized";
    public static final String analyzeDailyS = "analyze-daily";
    public static final String summaryRankS = "summary-rank";
    public static final String RANK_TREE_COLUMNS = "rank-tree-columns";
    public static final String RANK_TREE_PREDICATE = "rank-tree-predicate";
    public static final String RANK_TREE_QUERY = "rank-tree-query";
    public static final String clearDeletedInstanceDataS = "clear-deleted-instance-data";
    public static final String changeNameS = "change-name";
    public static final String oldNameS = "old-name";

    public static final String[] refreshRateValues = {"LOAD"};

    public static final String allTableNameRegExpS = "^(MN|P[S|W])_([A-Z|0-9]{4})_([A-Z|0-9|_]{2,22})$";
    public String tableNameRegExpS = "^(MN|PS)_([A-Z|0-9]{4})_([A-Z|0-9|_]{2,22})$";
    public String excludeTableNameRegExpS = null;

    public static final String mssqlDBName = "%%databaseName%%";

    public static final String SMALL = "small";
    public static final String MEDIUM = "medium";
    public static final String LARGE = "large";
    public static final String STS = "sts";
    public static final String INFRA = "infra";

    protected static final String MSSQL_FILE_GROUPS_REGISTRY_PATH = "registry/products/pw/ddml/filegroups/";

    private boolean needRebuildIndices = false;
    protected Table m_oldTable = null;

    public static final String TRUE = "TRUE";


    /**
     * A Table corresponds to a table in the data dictionary. Each Table consists
     * of Columns, Index-definitions, Statistics and Foreign-Key definitions.
     *
     * @param inputTable
     *        The &lt;table-definition&gt; element from which all information
     *        about the table should be gathered.
     */
    public Table(Element inputTable)
    {
        nameValidity = false;
        onCommit = null;
        tablespace = null;
        tbsSize = null;
        oracleStorageClause = null;
        oracleAdditionalClause = null;
        pctfreeSpecified = false;
        pctfree = 0;
        pctusedSpecified = false;
        // These defaults only take effect in generated DDL when the matching *Specified flag is
        // set. The upgrade comparisons read them as well.
        pctused = 80;
        initransSpecified = false;
        initrans = 5;
        maxtransSpecified = false;
        maxtrans = 7;
        limitedValidation = false;
        m_columns = new ArrayList<Column>();
        m_indices = new ArrayList<Index>() ;
        statisticsList = new ArrayList<Statistics>();
        foreignKeys = new ArrayList<ForeignKey>();
        dbmsStatements = new ArrayList<DDLStatement>();
        indexElements = new ArrayList<Element>();
        statisticsElements = new ArrayList<Element>();
        foreignKeyElements = new ArrayList<Element>();
        partitionColumn = null;
        partitionBy = null;
        // Every list and default above must be set before validate() runs. validate() fills those
        // lists and calls setters that read the defaults.
        validate(inputTable);
    }

    /** Returns a list of the columns in this table
    *
    * @return The columns of this table.
    */
   public ArrayList<Column> getColumns() {
       return m_columns;
   }

   /**
    * Sets a column of a certain action according to its index.
    * @param index The column index
    * @param newColumn The new column object to be set
    */
   protected void setColumn(int index, Column newColumn) {
       m_columns.set(index, newColumn);
   }


   private boolean loadLevelTab = true;



    /**
     * Sets the loadLevelTab flag to given value.
     *
     * @param val
     *        The value the loadLevelTab flag will be set to.
     */
    public void setLoadLevelTab(boolean val)
    {
        loadLevelTab = val;
    }

    /**
     * Gets the value of the loadLevelTab flag.
     *
     * @return Value of the loadLevelTab flag.
     */
    public boolean getIsLoadLevelTab()
    {
        return loadLevelTab;
    }
    /**
     * Checks whether the supplied table is valid, and tells DdmlReader in case
     * something is wrong.
     *
     * @param table
     *        The table to validate.
     */
    @Override
    @SuppressWarnings("unchecked")
    protected void validate(Element table)
    {

        // A wrong tag only marks the table invalid. Parsing carries on, so further errors in the
        // same element are reported too.
        if (!table.getName().equalsIgnoreCase(tableS))
        {
           DdmlLogger.println("Error: Encountered invalid tag: <" +
               table.getName() + ">. Expected: <" + tableS + "> tag.");
           valid = false;
        }

        super.validateEntity(table);
        // The product must be set before setTablespaceSize, which reads productCode without a null
        // check. A table-definition with no product attribute throws there.
        setProduct(table.getAttributeValue(productS));
        // setName runs before the setters that use m_name in messages or suffix logic, such as
        // setOldName and setSnapshotRefreshRate.
        setName(table.getAttributeValue(nameS));

        setVersion(table.getAttributeValue("version"),
            table.getAttributeValue("version-greater"),
            table.getAttributeValue("version-less"),
            table.getAttributeValue("version-greater-equal"));

        // The temp flag must be set before setTablespaceSize, because a tablespace-size given
        // together with temp is rejected.
        setTemp(table.getAttributeValue(tempS));
        setOnCommit(table.getAttributeValue(onCommitS));
        setCompression(table.getAttributeValue(compressionS));
        setPctfree(table.getAttributeValue(pctfreeS));
        setPctused(table.getAttributeValue(pctusedS));
        setInitrans(table.getAttributeValue(initransS));
        setMaxtrans(table.getAttributeValue(maxtransS));
        // The size must be set before setTablespace, which maps the size to a placeholder.
        setTablespaceSize(table.getAttributeValue(tbsSizeS));
        setTablespace();
        setOracleStorageClause(table.getAttributeValue(oracleStorageClauseS));
        // isChangedName must be known before setOldName, which requires old-name when the
        // change-name flag is true.
        setIsChangedName(table.getAttributeValue(changeNameS));
        setOldName(table.getAttributeValue(oldNameS));
        setOracleAdditionalClause(table.getAttributeValue(oracleAddtionalClauseS));
        // The source must be set before setSnapshotRefreshRate, which defaults the rate to LOAD
        // only when a source exists.
        setSource(table.getAttributeValue(sourceS));
        setHavingClause(table.getAttributeValue(havingClauseS));
        setInsertOrderBy(table.getAttributeValue(insertOrderByS));
        setSnapshotRefreshRate(table.getAttributeValue(snapshotRefreshRateS));
        setJoin(table.getAttributeValue(joinedS));
        setGroupBy(table.getAttributeValue(groupByS));
        setWhereClause(table.getAttributeValue(whereClauseS));
        setTruncate(table.getAttributeValue(truncateS));
        setFullText(table.getAttributeValue(fullTextSelectS));
        setAnalyzeDaily(table.getAttributeValue(analyzeDailyS));
        setPartitionColumn(table.getAttributeValue(partitionColumnS));
        setPartitionMethod(table.getAttributeValue(partitionByS));
        setClearDeletedInstanceData(table.getAttributeValue(
            clearDeletedInstanceDataS));
        setSummaryRank(table.getAttributeValue(summaryRankS));
        setRankTreeColumns(table.getAttributeValue(RANK_TREE_COLUMNS));
        setRankTreePredicate(table.getAttributeValue(RANK_TREE_PREDICATE));
        setRankTreeQuery(table.getAttributeValue(RANK_TREE_QUERY));

        /* Handle the children of the current table. */
        List<Element> children = XmlUtility.getChildren(table);
        Iterator<Element> iterator = children.iterator();
        while (iterator.hasNext())
        {
            Element child = iterator.next();
            // Columns are built as soon as they are seen. Index, statistics and foreign-key
            // elements are only collected here and are built after this loop.
            handleChild(child, table);
        }

        //indices, statistics and foreign keys are created only
        //after all the columns were processed by handleChild
        if (!(this instanceof BaselineTable))
        {
            iterator = indexElements.iterator();
            while (iterator.hasNext())
            {
                Element child = iterator.next();
                Index ind = IndicesFactory.createIndex(child, this);
                // A null result from the factory is skipped silently and does not invalidate the
                // table. The foreign-key loop below treats null as an error.
                if (ind == null)
                {
                    continue;
                }
                m_indices.add(ind);
                if(!ind.isValid())
                {
                    valid = false;
                }
            }
        }
        // The element lists are cleared once they are consumed, so a later re-validation cannot
        // build the same children twice.
        indexElements.clear();

        String dbms = DdmlFileReader.dbms;
        // Statistics are built only for SQL Server. On any other DBMS, the collected statistics
        // elements are left in place.
        if (dbms.equalsIgnoreCase(MSSQL))
        {
            if (!(this instanceof BaselineTable))
            {
                for (int currentStatistics = 0; currentStatistics <
                    statisticsElements.size(); ++currentStatistics)
                {
                    Statistics stat = StatisticsFactory.createStatistics(
                        statisticsElements.get(currentStatistics), this);
                    if (null != stat)
                    {
                        statisticsList.add(stat);
                        if (!stat.isValid())
                        {
                            valid = false;
                        }
                    }
                }
            }
            statisticsElements.clear();
        }

        for (int currentForeignKey = 0; currentForeignKey < foreignKeyElements.
            size(); ++currentForeignKey)
        {
            ForeignKey fk = ForeignKeysFactory.createForeignKey(
                foreignKeyElements.get(currentForeignKey), this);
            if (fk != null)
            {
                foreignKeys.add(fk);
                if (!fk.isValid())
                {
                    valid = false;
                }
            }
            else
            {
                DdmlLogger.println("Error: Unable to create foreign key.");
                valid = false;

            }
        }
        foreignKeyElements.clear();
    }


    /**
     * Get a name of a temporary table
     *
     * @param dbmsType
     *            Relevant DBMS
     * @return temporary table name
     */
    public String getTmpTableName(String dbmsType) {
        return getTmpTableName(dbmsType, true);
    }

    /**
     * Get a name of a temporary table
     *
     * @param dbmsType
     *            Relevant DBMS
     * @param usePrevName
     *            Whether to use previous name of the table
     * @return temporary table name
     */
    public String getTmpTableName(String dbmsType, boolean usePrevName) {

        // Use the previous table name
        String tableName = getName();
        // The previous name is preferred because a name swap can replace m_name while the
        // temporary table must keep the name derived before the swap. A null previous name means
        // no swap happened.
        if (usePrevName) {
            tableName = getPrevName();
            if (tableName == null) {
                tableName = getName();
            }
        }

        // Worked example for "PS_ABCD_FOO": the prefix "PS_" is dropped and up to 20 characters
        // are taken from offset 3, so "ABCD_FO" is copied and the final "O" is appended, giving
        // "TMP_ABCD_FOO". The last character is always kept, whatever the length of the name. A
        // name shorter than four characters gives a negative count and throws.
        String tmpTab = "TMP_" + String.valueOf(tableName.toCharArray(), 3,
                Math.min(24, tableName.length() - 3) - 1)
                + tableName.substring(tableName.length() - 1);
        if (dbmsType.equalsIgnoreCase(MSSQL)) {
            // On SQL Server the "#" prefix makes the table a session-local temporary table.
            tmpTab = "#" + tmpTab;
        }
        return tmpTab;
    }

    /**
     * Build the request for temporary table creation
     * 
     * @param dbmsType
     *            DBMS type for which the script will be generated
     * @param dbmsVer
     *            DBMS version for which the script will be generated
     * @return temporary table creation DDL request
     * @throws PssInternalException
     */
    public String generateTemporaryTableRequest(String dbmsType, String dbmsVer)
            throws PssInternalException {
        StringBuilder sqlText = new StringBuilder();
        String tableName = getTmpTableName(dbmsType);

        // Set the first words
        if (dbmsType.equalsIgnoreCase(ORACLE)) {
            sqlText.append("CREATE GLOBAL TEMPORARY TABLE " + tableName
                    + " (");
        } else if (dbmsType.equalsIgnoreCase(MSSQL)) {
            sqlText.append("CREATE TABLE " + tableName + " (");
        } else if (dbmsType.equalsIgnoreCase(HSQL)) {
            // HSQLDB takes the columns from the table itself
            return "CREATE GLOBAL TEMPORARY TABLE " + tableName + " AS (SELECT * FROM " + getName()
                    + ") WITH NO DATA ON COMMIT DELETE ROWS";
        } else {
            throw new InfraException(null, "Unsupported DBMS found: "
                    + dbmsType);
        }

        // Print all the columns with their types
        for (int currentColumn = 0; currentColumn < getColumnsNumber(); ++currentColumn) {

            // Once the text reaches 1000 characters, start a new line before each column
            if (sqlText.length() >= 1000) {
                sqlText.append("\n");
            }

            if (currentColumn > 0) {
                sqlText.append(",");
            }
            Column currColumn = getColumn(currentColumn);
            sqlText.append(currColumn.getName() + " "
                    + currColumn.getDBMSSpecificDataType(dbmsType, dbmsVer)
                    + " " + currColumn.getDBMSSpecificDefault(dbmsType, dbmsVer));
        }

        sqlText.append(")");
        // This check is case-sensitive, unlike the opening check above. A dbmsType of "ORACLE"
        // therefore gets the global temporary header but no ON COMMIT clause.
        if (dbmsType.equals(ORACLE)) {
            sqlText.append(" ON COMMIT DELETE ROWS");
        }
        return sqlText.toString();
    }


    /**
     * Sets isChangedName field. The value of this field determines if the
     * Element was renamed in upgrade.
     *
     * @param attributeValue
     *        Value of the "change-name" attribute. Possible values are TRUE and
     *        FALSE.
     */
    private void setIsChangedName(String attributeValue)
    {
        // A missing attribute leaves isChangedName at its current value, which starts as false.
        if(attributeValue != null)
        {
            isChangedName = BooleanUtil.convertBooleanStringToBoolean(attributeValue);
        }
    }

    /**
     * Sets the clearDeletedInstanceData to given value.
     *
     * @param attributeValue
     *        The value the clearDeletedInstanceData will be set to.
     */
    protected void setClearDeletedInstanceData(String attributeValue)
    {
    }

    /**
     * Sets the partitionColumn.
     *
     * @param partCol
     *        Value of the partitioning column.
     */
    protected void setPartitionColumn(String partCol)
    {
    }

    /**
     * Gets the partitioningColumn.
     * @return String representation of the partitioning column.
     */
    public String getPartitionColumn()
    {
    	return partitionColumn;
    }

    /**
     * Gets the partitionBy.
     * @return String representation of the partitionBy clause.
     */
    public String getPartitionMethod()
    {
    	return partitionBy;
    }

    /**
     * Sets the partitionBy clause in table.
     *
     * @param partBy
     *        method of partitioning
     */
    protected void setPartitionMethod(String partBy)
    {
    }



    /**
     * Returns a list of valid attributes for this class
     *
     * @return valid attribute names belonging to this class
     */
    @Override
    protected List<String> getValidAttributesNames() {
       List<String> addValidAttribute = super.getValidAttributesNames();
       addValidAttribute.add("name");
       addValidAttribute.add("type");
       addValidAttribute.add("tablespace");
       addValidAttribute.add("tablespace-size");
       addValidAttribute.add("oracle-storage-clause");
       addValidAttribute.add("pctfree");
       addValidAttribute.add("pctused");
       addValidAttribute.add("initrans");
       addValidAttribute.add("maxtrans");
       addValidAttribute.add("ignore-on-load");
       addValidAttribute.add("joined-by");
       addValidAttribute.add("source");
       addValidAttribute.add("having-clause");
       addValidAttribute.add("insert-order-by");
       addValidAttribute.add("snapshot-refresh-rate");
       addValidAttribute.add("group-by");
       addValidAttribute.add("where-clause");
       addValidAttribute.add("truncate");
       addValidAttribute.add("analyze-daily");
       addValidAttribute.add("table-data-type");
       addValidAttribute.add("dbms");
       addValidAttribute.add("version");
       addValidAttribute.add("temp");
       addValidAttribute.add("on-commit");
       addValidAttribute.add("compression");
       addValidAttribute.add("summary-rank");
       addValidAttribute.add("rank-tree-columns");
       addValidAttribute.add("rank-tree-predicate");
       addValidAttribute.add("rank-tree-query");
       addValidAttribute.add("version");
       addValidAttribute.add("version-greater");
       addValidAttribute.add("version-less");
       addValidAttribute.add("version-greater-equal");
       addValidAttribute.add("change-name");
       addValidAttribute.add("old-name");
       addValidAttribute.add("product");
       addValidAttribute.add("oracle-additional-clause");
       return addValidAttribute;
    }

   /** Sets the table name and derives its shortcut and short description.
    *
    * @param inputName The table name from the ddml file.
    */
   protected void setName(String inputName)
   {
      // A missing name returns early, before nameValidity is set to true. m_name stays null, and
      // later calls to getSuffix, getTechnology or getTmpTableName would throw on it.
      if (inputName == null) {
         DdmlLogger.println("Error: Missing name attribute in <table-definition> tag.");
         valid = false;
         return;
      } else {
          RE tableNameRegExp = null;
          RE excludeTableNameRegExp = null;
          m_name = inputName;
          // The strict regular-expression path also captures the shortcut and short description
          // from groups 2 and 3. Example: "PS_ABCD_FOO" gives "ABCD" and "FOO".
          if (ParametersLoader.getInstance().shouldUseRE() && !isLimitedValidation())
          {
                try {
                    //create a regular expression object.
                    tableNameRegExp = new RE(tableNameRegExpS);
                    if (!tableNameRegExp.match(m_name))
                    {
                       DdmlLogger.println("Error: Table name " + m_name + " is invalid.");
                       valid = false;
                       tableNameRegExp = null;
                       return;
                    }
                    else
                    {
                       m_shortcut = tableNameRegExp.getParen(2);
                       m_short_description = tableNameRegExp.getParen(3);
                    }
                 } catch (RESyntaxException e) {
                    // A malformed pattern is only printed. The name is then still accepted, and
                    // the shortcut stays null.
                    e.printStackTrace();
                 }

                try {
                    //check if the name of the table is valid for a table of another type.
                    if (excludeTableNameRegExpS != null)
                       excludeTableNameRegExp = new RE(excludeTableNameRegExpS + "\n");
                    if (excludeTableNameRegExp != null)
                    {
                       if (excludeTableNameRegExp.match(m_name)) {
                          DdmlLogger.println("Error: Table name " + m_name +
                             " matches a table name of a different type.");
                          nameValidity = false;
                          valid = false;
                          excludeTableNameRegExp = null;
                          return;
                       }
                    }
                 } catch (RESyntaxException e) {
                    e.printStackTrace();
                 }

          } else {
              // Without the regular expression, a fixed layout is assumed. Example: "PS_ABCD_FOO"
              // gives the shortcut "ABCD" (characters 3 to 6) and the short description "FOO"
              // (from character 8 on). A name of 7 characters or fewer is used whole for both.
              if (m_name.length() > 7) {
                 m_shortcut = m_name.substring(3, 7);
                 m_short_description = m_name.substring(8);
              }
              else
                   m_shortcut = m_short_description = m_name;
          }
         // nameValidity becomes true only on success. Every error path above returns before
         // reaching this line.
         nameValidity = true;
         tableNameRegExp = null;
         excludeTableNameRegExp = null;
      }
   }

   /**
    * @return true if the object uses limited validation
    */
   public boolean isLimitedValidation() {
      return limitedValidation;
   }

   /** Sets the tablespace placeholder according to the tablespace size.
    */
   protected void setTablespace()
   {
      // A null size leaves the tablespace null, and getTablespace then emits nothing. In practice
      // setTablespaceSize always sets a size or returns after an error.
      if (tbsSize == null)
         return;

      if(tbsSize.equalsIgnoreCase(LARGE))
      {
         tablespace = "%%tab_large_tbs_name%%";
      }
      else if (tbsSize.equalsIgnoreCase(MEDIUM))
      {
         tablespace = "%%tab_medium_tbs_name%%";
      }
      else if (tbsSize.equalsIgnoreCase(SMALL))
      {
         tablespace = "%%tab_small_tbs_name%%";
      }
      else if (tbsSize.equalsIgnoreCase(STS))
      {
         tablespace = "%%tab_sts_tbs_name%%";
      }
      else if (tbsSize.equalsIgnoreCase(INFRA))
      {
         tablespace = "%%tab_infra_tbs_name%%";
      }
      else
      {
         // Any unrecognised size falls back to the large tablespace placeholder.
         tablespace = "%%tab_large_tbs_name%%";
      }

      return;
   }

   /** Sets the tablespace size of this table.
    * For the "IN" product the tablespace size is always INFRA,
    * otherwise it is set to "small" by default, unless it is specified by the
    * user, in which case the input value is taken.
    *
    * @param inputTbsSize
    *        The tablespace size to set the table to.
    */
   protected void setTablespaceSize(String inputTbsSize)
   {
      // The "IN" product always uses the infra size, even if temp is set or another size is given.
      if ((productCode).equals("IN")) {
         tbsSize=INFRA;
      } else if (inputTbsSize == null || inputTbsSize.equals("")) {
         tbsSize=SMALL;
      } else if (getTemp())
      {
         DdmlLogger.println("Error: tablespace-size attribute cannot be specified with temp attribute.");
         valid = false;
         return;
      } else {
        tbsSize = inputTbsSize;
      }
   }


   /**
    * Retrieves the short description associated with this table.
    *
    * @return The short description associated with this table.
    */
   protected String getShortDescription()
   {
      return m_short_description;
   }

   /**
    * Sets the OracleStorageClause to given value.
    *
    * @param inputOracleStorageClause
    *        The value the OracleStorageClause will be set to.
    */
   protected void setOracleStorageClause(String inputOracleStorageClause)
   {
      if (inputOracleStorageClause == null)
      {
         oracleStorageClause = (" FREELISTS 4 ");
      }
      // This assignment always runs, so the FREELISTS default set just above never survives. A
      // null input leaves the clause null, and no STORAGE clause is generated.
      oracleStorageClause = inputOracleStorageClause;
   }

   protected void setOracleAdditionalClause(String  inputOracleAddtionalClause){
	   // A null input keeps the earlier value, which starts as null.
	   if(inputOracleAddtionalClause==null)
	   {
		   return;
	   }
	   oracleAdditionalClause = inputOracleAddtionalClause;
   }


   /**
    * Sets the old Name of the table
    * @param oldName from the ddml file.
    */
   private void setOldName(String oldName)
   {
       if (oldName == null) {
           if (isChangedName) {
               DdmlLogger.println("Must supply old-name attribute if you change table name");
               valid = false;
           }
           return;
       }
       // The old name gets the level suffix of the current name, so a renamed table keeps matching
       // its level variant.
       String replacedOldName = StringUtil.replaceSuffix(oldName, StatisticsTable.getLevelLiteral(m_name));
       m_oldName = replacedOldName;

   }


   /**
    * Sets the source table from which this snapshot table was created.
    * @param inputSource
    */
   protected void setSource(String inputSource)
   {
      if (inputSource != null)
         m_source = inputSource;
   }

   /**
    * Sets the having clause of this snapshot table.
    * @param inputSource
    */
   protected void setHavingClause(String inputSource)
   {
      if (inputSource != null)
         m_havingClause = inputSource;
   }


   /**
    * Sets source table of current query table
    *
    * @param sourceTabName
    *        Name of the source table
    */
   protected void setSourceTable(Table sourceTabName) {
      m_sourceTable = sourceTabName;
   }

   /**
    * Gets source table of current query table
    *
    * @return Source table object.
    */
   protected Table getSourceTable() {
      return m_sourceTable;
   }



   /**
    * Sets the rate at which the snapshot table should be refreshed. Only
    * 'LOAD' is allowed; it is the default when a source is set.
    * @param inputRefresh
    */
   private void setSnapshotRefreshRate(String inputRefresh)
   {
      boolean ok = false;
      if (inputRefresh != null)
      {
           for (int i = 0; i < refreshRateValues.length; i++) {
              // endsWith accepts any value that ends in "LOAD".
              if (inputRefresh.endsWith(refreshRateValues[i]))
                 ok = true;
           }
           if (!ok)
           {
              DdmlLogger.println("Error: Snapshot Table: " + m_name + " refresh rate is illegal. only allowed : " +
                                       "LOAD");
              valid = false;
              return;
           }
           m_snapshotRefreshRate = inputRefresh;
           return;
      }
      else {
           // With no refresh rate given, a table that has a source defaults to LOAD. This branch
           // also sets valid back to true, which clears any earlier validation error.
           if (m_source != null)
           {
              m_snapshotRefreshRate = "LOAD";
              valid = true;
              return;
           }
           else return;
      }
   }


   /**
    * Sets the value of full text select.
    * @param inputText
    */
   private void setFullText(String inputText)
   {
      if (inputText != null)
         m_fullText = inputText;
      else return;
   }


   /**
    * Sets the value of join
    * @param inputJoin
    */
   private void setJoin(String inputJoin)
   {
      if (inputJoin != null)
         m_join = inputJoin;
      else return;
   }


   /**
    * Sets the value of groupBy clause.
    * @param inputGroupby
    */
   protected void setGroupBy(String inputGroupby)
   {
      if (inputGroupby != null)
         m_groupBy = inputGroupby;
   }

   /**
    * Sets the value of whereClause.
    * @param inputWhereClause
    */
   protected void setWhereClause(String inputWhereClause)
   {
      if (inputWhereClause != null)
         m_whereClause = inputWhereClause;
   }

   /**
    * Sets the truncate flag to true or false.
    *
    * @param inputTruncate
    *        Value that the truncate flag is set to.
    */
   private void setTruncate(String inputTruncate)
   {
       if (inputTruncate != null)
       {
           /* Convert the attribute's value to Boolean value. */
           truncate = BooleanUtil.convertBooleanStringToBoolean(inputTruncate);
       }
   }

   /**
    * Sets the temp flag to true or false.
    *
    * @param inputTemp
    *        Value that Temp flag is set to.
    */
   protected void setTemp(String inputTemp)
   {
      if (inputTemp != null)
      {
         /* Convert the attribute's value to Boolean value. */
    	 temp = BooleanUtil.convertBooleanStringToBoolean(inputTemp);
      }
   }

   protected void setSummaryRank(String summaryRank)
   {
   		m_summaryRank = summaryRank;
   }

   protected void setRankTreeColumns(String columns) {
       m_rankTreeColumns = columns;
   }

   protected void setRankTreePredicate(String predicate) {
       m_rankTreePredicate = predicate;
   }

   protected void setRankTreeQuery(String query) {
       m_rankTreeQuery = query;
   }

   public String getRankTreeQuery() {
       return m_rankTreeQuery;
   }

   /**
    * Sets the on-commit option (DELETE or PRESERVE).
    *
    * @param inputOnCommit
    *        Value that onCommit is set to.
    */
   protected void setOnCommit(String inputOnCommit)
   {
      if (inputOnCommit != null)
      {
          // An empty value is accepted and later reported as PRESERVE by getOnCommit.
          if (!(inputOnCommit.equalsIgnoreCase("DELETE") || inputOnCommit.equalsIgnoreCase("PRESERVE") || inputOnCommit.equalsIgnoreCase("")))
          {
             // An illegal value is logged but does not invalidate the table. It is stored as ""
             // and so also falls back to PRESERVE.
             onCommit = "";
         DdmlLogger.println("Error: Encountered illegal on-commit option value: \"" + inputOnCommit + "\".");
          } else
        onCommit = EnhancedString.upper(inputOnCommit);
      }
   }

   /**
    * Sets the compress flag to true or false.
    *
    * @param inputCompression
    *        Value that compression is set to.
    */
   protected void setCompression(String inputCompression)
   {
      if (inputCompression != null)
      {
          // The value is stored in upper case because getDDL compares it to "TRUE" exactly.
          compression = EnhancedString.upper(inputCompression);
      } else compression = "";
   }

   public String getCompression() {
       // compression is left null until setCompression runs, so callers always get a non-null
       // string from this getter.
       if (compression == null)
           return "";
       else
           return compression;
   }
   /**
    * Sets the pctfree value
    *
    * @param inputPctfree
    *        The pertentage.
    */
   protected void setPctfree(String inputPctfree)
   {
       if(inputPctfree == null)
           return;

       try {
           // An out-of-range value is still stored here. The specified flag stays false, so no
           // clause is generated from it.
           pctfree = Integer.parseInt(inputPctfree);
       } catch (NumberFormatException e) {
          DdmlLogger.println("Error: Encountered non numeric or non integer pctfree value: \"" +
              inputPctfree + "\".");
          valid = false;
          return;
       }

       // The accepted range is 0 to 99 inclusive.
       if (pctfree < 0 || pctfree > 99)
       {
           /* Check that the input percentage is valid. */
          DdmlLogger.println("Error: pctfree value must be between 0 and 99.");
          valid = false;
          return;
       }
       pctfreeSpecified = true;
   }

   /**
    * Sets the pctused value.
    *
    * @param inputPctused
    *        The percentage.
    */
   protected void setPctused(String inputPctused)
   {
       if(inputPctused == null)
	   	   return;

       try {
           pctused = Integer.parseInt(inputPctused);
       } catch (NumberFormatException e) {
           DdmlLogger.println("Error: Encountered non numeric or non integer pctused value: \"" +
              inputPctused + "\".");
          valid = false;
          return;
       }

       // The accepted range is 0 to 99 inclusive. Out-of-range values stay stored but unflagged.
       if (pctused < 0 || pctused > 99)
       {
           /* Check that the input percentage is valid. */
          DdmlLogger.println("Error: pctused value must be between 0 and 99.");
          valid = false;
          return;
       }
       pctusedSpecified = true;
   }

   /**
    * Sets the initrans parameter that indicates the initial number of
    * transaction entries pre-allocated.
    *
    * @param inputInitrans
    *        Number of concurrent transaction entries pre-allocated.
    */
   protected void setInitrans(String inputInitrans)
   {
       if(inputInitrans == null)
	   	   return;

       try {
           initrans = Integer.parseInt(inputInitrans);
       } catch (NumberFormatException e) {
           DdmlLogger.println("Error: Encountered non numeric or non integer initrans value: \"" +
              inputInitrans + "\".");
          valid = false;
          return;
       }

       // The accepted range is 1 to 255 inclusive.
       if (initrans < 1 || initrans > 255)
       {
           /* Check that the input initrans is valid. */
          DdmlLogger.println("Error: initrans value must be between 1 and 255.");
          valid = false;
          return;
       }
       initransSpecified = true;
   }

   /**
    * Sets the maxtrans parameter that indicates the limit to the number of
    * transaction entries pre-allocated.
    *
    * @param inputMaxtrans Number of concurrent transaction entries pre-allocated.
    */
   protected void setMaxtrans(String inputMaxtrans)
   {
       if (inputMaxtrans == null) {
	   	   return;
       }

       try {
           maxtrans = Integer.parseInt(inputMaxtrans);
       } catch (NumberFormatException e) {
           DdmlLogger.println("Error: Encountered non numeric or non integer maxtrans value: \"" +
              inputMaxtrans + "\".");
          valid = false;
          return;
       }

       // The accepted range is 1 to 255 inclusive.
       if (maxtrans < 1 || maxtrans > 255) {
           /* Check that the input maxtrans is valid. */
          DdmlLogger.println("Error: maxtrans value must be between 1 and 255.");
          valid = false;
          return;
       }
       maxtransSpecified = true;
   }

   /**
    * Handles a child of the current &lt;table-definition&gt; tag. This should usually
    * be the statements that are child of the table element.
    *
    * @param inputChild
    *        The child to handle. Should be &lt;column-definitions&gt; or
    *        &lt;index-definitions&gt;.
    * @param table
    *        The table of the current child
    * @return parameter determining if the handling succeeded or not This determines if
    * one of the possible types was used, in which case it should always succeed.
    */
   protected boolean handleChild(Element inputChild, Element table)
   {
      // The tag names are compared case-sensitively here, unlike the table-definition tag.
      if (inputChild.getName().equals(columnS))
      {
         /* Get the column object. */
         try {
            Column col = ColumnsFactory.createColumn(inputChild, this);
            if (col != null)
            {
               m_columns.add(col);
               if (!col.isValid())
                  valid = false;
            }
         } catch (PssInternalException e) {
            DdmlLogger.println("Error: column is invalid. " + e.getMessage());
            valid = false;
         }
         // A column that fails to be created still counts as handled. The error has already marked
         // the table invalid.
         return true;
      }
      if (inputChild.getName().equals(indexS))
      {
        indexElements.add(inputChild);
        return true;
      }

      if (inputChild.getName().equals(statisticsS))
      {
        statisticsElements.add(inputChild);
        return true;
      }

      if (inputChild.getName().equals(foreignKeyS))
      {
        foreignKeyElements.add(inputChild);
        return true;
      }

      // false tells an overriding subclass that the tag is not one of the base types, so the
      // subclass can handle it.
      return false;
   }

   public String getName()
   {
      return this.m_name;
   }

   /**
    * The getter below is used to determine if table names were replaced
    * (i.e TMP_ prev name), therefore previous name should be kept even when replacing
    * If the method returns null means that no replace occurred.
    *
    * @return the previous name of the table
    */
   public String getPrevName() {
       return this.m_prevName;
   }

   /**
    * Set table previous name (the name before swaping procedure)
    * @param prevName
    */
   protected void setPrevName(String prevName) {
       this.m_prevName = prevName;
   }

   /**
    * Get old Name
    * @return the old name of the table
    */
   public String getOldName()
   {
       return m_oldName;
   }

   public String getSuffix()
   {
      // The suffix is the last single character of the name. An empty name would throw.
      return m_name.substring(m_name.length() - 1, m_name.length());
   }

   /**
    * Get the short name (acronym of the table)
    * @return the shortcut of the table name
    */
   public String getShortcut()
   {
      return m_shortcut;
   }

   /**
    * Get the source of the table
    * @return the source string of the table
    */
   public String getSource()
   {
      return m_source;
   }

   /**
    * @return having Clause for snapshot
    */
   public String getHavingClause()
   {
      return m_havingClause;
   }

   /**
    * @param orderBy the orderBy to set
    */
   public void setInsertOrderBy(String orderBy) {
      m_insertOrderBy = orderBy;
   }

   /**
    * @return the orderBy
    */
   public String getInsertOrderBy() {
      return m_insertOrderBy;
   }

 /**
	 * isAnalyzeDaily.
	 *
	 * @return Is analyze daily
	 */
   public boolean isAnalyzeDaily()
   {
	   return analyzeDaily;
   }

   /**
    * Get the refresh rate of the table (LOAD when set).
    * @return refresh rate of the table
    */
   public String getSnapshotRefreshRate()
   {
      return m_snapshotRefreshRate;
   }

   /**
    * @return String representing summaryRank property
    */
   public String getSummaryRank()
   {
  		return m_summaryRank;
  		
   }

    /** return string representing RankTreeColumns property */
    public String getRankTreeColumns() {
        return m_rankTreeColumns;
    }

    /**
     * Get rankTreePredicate member
     *
     * @return String representing RankTreePredicate property
     */
    public String getRankTreePredicate() {
        return m_rankTreePredicate;
    }

   /**
    * Get the full text select of the table
    * @return fullText select of the table
    */
   public String getFullText()
   {
      return m_fullText;
   }

   /**
    *
    * Get the join. of the table
    * @return join string of the table
    */
   public String getJoin()
   {
      return m_join;
   }

   /**
    * Get the truncate boolean
    * @return truncate boolean of the table
    */
   public boolean getTruncate()
   {
     return truncate;
   }


   public boolean getTemp()
   {
     return temp;
   }

   /**
    * Get the onCommit
    * @return onCommit
    */
   public String getOnCommit()
   {
     // This is a reference comparison with "". It matches the "" literal assigned by setOnCommit,
     // but not an empty string built any other way.
     if ((onCommit != null) && (onCommit != "")) {
        return onCommit;
     } else return (new String("PRESERVE"));
   }


   /**
    * Get the the sql "group by" statement
    * @return String of the groupBy statement
    */
   public String getGroupBy()
   {
     return m_groupBy;
   }

   /**
    * Get the the sql "where" statement
    * @return String of the where statement
    */
   public String getWhereClause()
   {
     return m_whereClause;
   }


   /********************** Virtual Method - to be overridden in the apropriate class***********/
   protected boolean clearDeletedInstanceData()
   {
      return false;
   }


   /**
    * Get the number of columns in the table.
    *
    * @return The number of columns in the table.
    */
   public int getColumnsNumber()
   {
      return m_columns.size();
   }


   /**
    * Get the column by index.
    *
    * @param index
    *        Index of the column to get.
    *
    * @return The column of the specified index.
    * */
   public Column getColumn(final int index)
   {
      return m_columns.get(index);
   }

   /**
   * Get the column by name
   *
   * @param columnName
   *
   * @return The column of the specified name. null if not found.
   * */
  public Column getColumn(final String columnName)
  {
     // The name match is exact and case-sensitive. The first match wins.
     for(int currentColumn = 0; currentColumn < getColumnsNumber(); ++currentColumn) {
        if(getColumn(currentColumn).getName().equals(columnName)) {
           return getColumn(currentColumn);
        }
     }
     return null;
  }

  /**
   * Add DBMS Specific statement.
   *
   * @param statementStr
   *        The statement string to execute.
   * @param dbms
   *        The DBMS.
   * @param minVersion
   *        Minimum version.
   * @param maxVersion
   *        Maximum version.
   * @param installationType
   *        Installation type.
   */
  public void addDBMSStatement(String statementStr, String dbms, String minVersion, String maxVersion, String installationType)
  {
     dbmsStatements.add(new DDLStatement(statementStr, dbms, minVersion, maxVersion, installationType));
  }

   /**
    * This sets a static field, so it affects every Table instance.
    */
   public static void patchEndOfStatementIndicator(String inputEos) { eos = inputEos; }
   /************************ Scripting section *****************************************************/
   /**
    * Returns the pctfree attribute, if the dbms is ORACLE.
    *
    * @param dbms
    *        Specifies the DBMS for which it creates the statement.
    * @param version
    *        Version of the DBMS.
    *
    * @return String representation of the pctfree value.
    */
   public String getPctfree(final String dbms, final String version)
   {
      /* If the dbms is oracle specify the free percentage. */
       if (dbms.equalsIgnoreCase(ORACLE) && pctfreeSpecified)
           return " PCTFREE " + pctfree;
       else return "";
   }

   /**
    * Returns the pctused attribute, if the dbms is ORACLE.
    *
    * @param dbms
    *        Specifies the DBMS for which it creates the statement.
    * @param version
    *        Version of the DBMS.
    *
    * @return String representation of the pctused value.
    */
   public String getPctused(final String dbms, final String version)
   {
      /* If the dbms is oracle specify the pctused percentage. */
      if (dbms.equalsIgnoreCase(ORACLE) && pctusedSpecified)
           return " PCTUSED " + pctused;
       else return "";
   }

   /**
    * Sets the value of analyzeDaily variable.
    *
    * @param source
    *        The value the analyzeDaily will be set to.
    */
   protected void setAnalyzeDaily(String source)
   {
       if (source != null)
           analyzeDaily = BooleanUtil.convertBooleanStringToBoolean(source);
   }


   /**
    * Returns the initrans attribute, if the dbms is ORACLE.
    *
    * @param dbms
    *        Specifies the DBMS for which it creates the statement.
    * @param version
    *        Version of the DBMS.
    *
    * @return String representation of the initrans value.
    */
   public String getInitrans(String dbms, String version)
   {
      /* If the dbms is oracle specify the initial number of concurrent
         transations that may be allocated entries in the header.
         if initrans is not specified, don't create the clause.
      */
       if (dbms.equalsIgnoreCase(ORACLE) && initransSpecified)
           return " INITRANS " + initrans;
       else return "";
   }

   /**
    * Returns the maxtrans attribute, if the dbms is ORACLE.
    *
    * @param dbms
    *        Specifies the DBMS for which it creates the statement.
    * @param version
    *        Version of the DBMS.
    *
    * @return String representation of the maxtrans value.
    */
   public String getMaxtrans(String dbms, String version)
   {
      /* If the dbms is oracle specify the maximum number of concurrent
         transations that may be allocated entries in the header.
         if maxtrans is not specified, don't create the clause.
      */
       if (dbms.equalsIgnoreCase(ORACLE) && maxtransSpecified)
           return " MAXTRANS " + maxtrans;
       else return "";
   }

   /**
   * Returns the tablespace attribute
   *
   * @param dbms
   *        Specifies the DBMS for which it creates the statement.
   * @param version
   *        Version of the DBMS.
   *
   * @return String representation of the tablespace value.
   */

   public String getTablespace(String dbms, String version, boolean usePartitioning)
   {
       // The tablespace is null unless setTablespace ran with a size.
       if(tablespace == null)
           return "";

       if (dbms.equalsIgnoreCase(ORACLE))
           return " TABLESPACE " + tablespace;

       if (dbms.equalsIgnoreCase(UDB))
           return " IN " + tablespace;

       if (dbms.equalsIgnoreCase(MSSQL))
           return getSpecificFileGroupClause(usePartitioning);

       return "";
   }

   /**
    * Returns fileGroup name if specified at reg:<name>. otherwise "".
    * @param usePartitioning
    *           True if partitioning in use of SQL Server.
    * @return the name and if not specified - "" .
    */
   protected String getSpecificFileGroupClause(boolean usePartitioning)
   {
      String fileGroupName = null;
      // The file group is looked up first in the DdmlFilesReader cache and then in the registry.
      // The result is cached, with "" meaning no file group.
      fileGroupName = DdmlFilesReader.getFileGroupName(MSSQL_FILE_GROUPS_REGISTRY_PATH + getTableTypeElementName());
      if(fileGroupName == null)
      {
         try {
            fileGroupName = QuickRegistry.getValue(MSSQL_FILE_GROUPS_REGISTRY_PATH + getTableTypeElementName());
            if(fileGroupName == null)
               fileGroupName = "";
            //cache the name for later calls
            DdmlFilesReader.setFileGroupName(MSSQL_FILE_GROUPS_REGISTRY_PATH + getTableTypeElementName(), fileGroupName);
         } catch (PssInternalException e) {
            //so the tablespace will be empty if the file group name is illegal!
         }
      }
      // "DEFAULT" and the empty string both mean no explicit ON clause.
      if(fileGroupName != null && !fileGroupName.equals("DEFAULT") && !fileGroupName.equals(""))
         return  " ON [" + fileGroupName + "]";
      else
         return "";
   }

   /**
    * Protected method to get the table type as a string element in the DDML registry.
    * Should be overriden by the specific table type class if there is a specific
    * filegroup to be chosen for it.
    *
    * @return A string containing the table type name which corresponds to a DDML registry element path.
    */
   protected String getTableTypeElementName()
   {
      return "";
   }

   /**
   * Returns the oracleStorageClause attribute if the dbms is oracle.
   *
   * @param dbms
   *        Specifies the DBMS for which it creates the statement.
   * @param version
   *        Version of the DBMS.
   *
   * @return String representation of the oracleStorageClause value.
   */
   public String getOracleStorageClause(String dbms, String version)
   {
       if(oracleStorageClause == null)
           return "";
       if (dbms.equalsIgnoreCase(ORACLE)) {
            // Unlimited maxextents are appended unless the clause already sets maxextents. The
            // check ignores case.
            if (EnhancedString.lower(oracleStorageClause).indexOf("maxextents") > -1) {
               return " STORAGE (" + oracleStorageClause + ")";
            } 

            return " STORAGE (" + oracleStorageClause + " maxextents unlimited" + ")";
       }

       return "";
   }

   /**
    * Return String that consists of partitioning info
    *
    * @param dbms
    *            Specifies the DBMS for which it creates the statement.
    * @param version
    *            Version of the DBMS.
    *
    * @return An empty string.
    */
   public String getPartitioning(String dbms, String version,
                                 boolean usePartition)
   {
      return "";
   }

   /**
    * Returns the text that creates this table in the DBMS.
    *
    * @return The text that should be used to create this table.
    */
   public String getDDL(String dbms, String version, boolean usePartition,
                        String delimiter, String indentation, boolean inScript,
                        String tableName, boolean externalTable, String installationType)
   {
      // When no upgrade is required for this DBMS, installation type and version, no DDL is
      // produced at all.
      if (!isUpgradeRequired(dbms, installationType, version))
      {
        return "";
      }
      StringBuilder sqlText = new StringBuilder();
      String tableNameToCreate = null;
      // An explicit tableName overrides the table's own name, for example when a staging or
      // temporary copy is created.
      tableNameToCreate = tableName != null ? tableName : getName();

      // Create an 'IF OBJECT_ID()' clause
      if (getTemp())
      {
         if (dbms.equalsIgnoreCase(ORACLE) || dbms.equalsIgnoreCase(UDB))
         {
            sqlText.append("CREATE GLOBAL TEMPORARY TABLE ");
         }
         else
            if(dbms.equalsIgnoreCase(MSSQL))
            {
               sqlText.append("CREATE TABLE #");
            }
            else
            {
               sqlText.append("CREATE TABLE ");
            }
      }
      else
         if  (dbms.equalsIgnoreCase(MSSQL))
         {
            // Non-temporary SQL Server tables are created only when absent, so the script can be
            // run again.
            sqlText.append("IF OBJECT_ID('"+ tableNameToCreate + "') IS NULL\n" +
            " " + "  CREATE TABLE ");
         }
         else
         {
         sqlText.append("CREATE TABLE ");
         }


      sqlText.append(tableNameToCreate + " (" + delimiter);
      for (int currentColumn = 0; currentColumn < m_columns.size();
           currentColumn++)
      {
          sqlText.append(indentation);
          String columnStr = m_columns.get(currentColumn).getDDL(dbms, version, installationType);
          sqlText.append(columnStr);
          // Columns whose DDL is empty get no separator. The last column never gets one, so an
          // empty last column can leave a trailing comma.
          if (currentColumn != m_columns.size() - 1 && !columnStr.equalsIgnoreCase(""))
          {
              sqlText.append(",");
              sqlText.append(delimiter);
          }
      }


      if (dbms.equalsIgnoreCase(ORACLE)) {
          // Oracle places the primary key inside the column list, so it must be added before the
          // closing parenthesis.
          sqlText.append(addPrimaryKey(dbms, version, tableNameToCreate));
      }

      sqlText.append(")");

      // ON COMMIT applies only to global temporary tables. These exist only on Oracle and UDB.
      if (getTemp() && ((dbms.equalsIgnoreCase(ORACLE))
        ||(dbms.equalsIgnoreCase(UDB))))
      {
         sqlText.append(" ON COMMIT ");
         sqlText.append(getOnCommit());
         sqlText.append(" ROWS");
      }
        if(dbms.equalsIgnoreCase(ORACLE) && oracleAdditionalClause != null){
        	sqlText.append(" " + oracleAdditionalClause+ " ");
        }
      /* Adds the clause used by index organized tables */
      sqlText.append(addOrganizationIndex(dbms, version));

      /* Add all table clauses. */
      sqlText.append(getPctfree(dbms, version));
      sqlText.append(getPctused(dbms, version));
      sqlText.append(getInitrans(dbms, version));
      sqlText.append(getMaxtrans(dbms, version));
      sqlText.append(getTablespace(dbms, version, usePartition));
      sqlText.append(getOracleStorageClause(dbms, version));

      if (!externalTable)
      {
        sqlText.append(getPartitioning(dbms, version, usePartition));
      }

      // write the end of statement
      DatabaseEntity.addStatementEnd(sqlText, dbms, inScript, delimiter);
      
        // write the add index statement for materialized views
        if  (dbms.equalsIgnoreCase(MSSQL))
        {
           String addIndex = addIndexForSummary(dbms, version, tableNameToCreate);
           sqlText.append(addIndex);
           if (!addIndex.isEmpty()) {
               //write the end of the statement
               DatabaseEntity.addStatementEnd(sqlText, dbms, inScript, delimiter);
           }
            // This matches any version string that starts with "10", not just 10.x. The
            // compression flag is honoured only inside this branch.
            if (version.startsWith("10")) { // DBMS version 10 only
                sqlText.append("ALTER TABLE "+ tableNameToCreate +" SET (LOCK_ESCALATION = AUTO) ");
                DatabaseEntity.addStatementEnd(sqlText, dbms, inScript, delimiter);

                /* add page compression when requested */
                if (compression != null && compression.equals("TRUE"))
                {
                    sqlText.append("ALTER TABLE "+ tableNameToCreate +" REBUILD WITH (DATA_COMPRESSION = PAGE )");
                    DatabaseEntity.addStatementEnd(sqlText, dbms, inScript, delimiter);
                }
            }
        }

      /* Add all indices for the table. */
      for(final Index index : m_indices) {
         sqlText.append(delimiter);
         // Indices are given tableName, which may be null, and not tableNameToCreate. Each index
         // resolves the null case itself.
         sqlText.append(index.getDBMSSpecificDDL(dbms, version, delimiter, indentation, inScript, tableName, externalTable, installationType, tbsSize, true));
      }

      /* Add all Foreign key for the table. */
      for(int currentForeignKey = 0; currentForeignKey < foreignKeys.size();
              currentForeignKey++) {
         sqlText.append(delimiter);
         sqlText.append(foreignKeys.get(currentForeignKey).
                        getDBMSSpecificDDL(dbms, version, delimiter, indentation , inScript, tableName, externalTable, installationType));
      }

      /* Add all Statistics for the table if DBMS is MSSQL = statistics only supported in MSSQL */
      if (dbms.equalsIgnoreCase(MSSQL))
      {
         for(int currentStatistics = 0; currentStatistics < statisticsList.size(); currentStatistics++) {
            sqlText.append(delimiter);
            sqlText.append(statisticsList.get(currentStatistics).getDBMSSpecificDDL(dbms, version, delimiter, indentation, inScript, installationType, tableName));
         }
      }

      if (!externalTable)
      {
         /* add DBMS Specific statements tied to this table. */
         for(int currentDBMSStatement = 0; currentDBMSStatement < dbmsStatements.size(); currentDBMSStatement++) {
            DDLStatement statement = dbmsStatements.get(currentDBMSStatement);
            // The DBMS match here is case-sensitive. A null installation type accepts statements
            // of every installation type.
            if (dbms.equals(statement.getDBMS()) && ((installationType == null) || (installationType.equals(statement.getInstallationType())))) {
               if(version == null) {
                  sqlText.append(delimiter);
                  sqlText.append(statement.getStatement());
               } else {
                  try {
                     MultiLevelVersion dbmsVersion = new MultiLevelVersion(version);
                     if (dbmsVersion.isBetween(statement.getMinVersion(), statement.getMaxVersion())) {
                        sqlText.append(delimiter);
                        sqlText.append(statement.getStatement());
                     }
                  } catch (InvalidVersionException exp) {
                  }
               }
            }
         }
      }

      /* Make sure you add the end of statement indicator. */
      sqlText.append(delimiter);
      return sqlText.toString();
   }


   /**
    * Returns the clause used by index organized tables.
    *
    * @param dbms
    *            the target db name
    * @param version
    *            the target db version
    * @return extra string
    */
   protected String addOrganizationIndex(String dbms, String version) {
       return "";
   }


   /**
    * Get the drop-table DDL.
    *
    * @return The drop-table DDL.
    */
   public String getDropDDL(String dbms, String version, String delimiter,
                            String indentation, boolean inScript, String installationType)
   {
      if (!isUpgradeRequired(dbms, installationType, version))
      {
        return "";
      }
      StringBuilder sqlText = new StringBuilder();
      for(int currentColumn = 0; currentColumn < getColumnsNumber(); ++currentColumn)
      {
         sqlText.append(getColumn(currentColumn).getDropDDL(dbms, version, delimiter, indentation, inScript, installationType));

      }
      if (dbms.equalsIgnoreCase(MSSQL))
      {
        // Foreign keys from other tables that point at this table are dropped first, so the DROP
        // TABLE does not fail on references.
        sqlText.append(checkForConstraintsFromOtherTables(m_name, dbms));
        DatabaseEntity.addStatementEnd(sqlText, dbms, inScript, delimiter);
        sqlText.append(" IF OBJECT_ID('" + m_name + "') IS NOT NULL DROP TABLE " + m_name);
      }
      else if (dbms.equalsIgnoreCase(ORACLE))
      {
        sqlText.append(checkForConstraintsFromOtherTables(m_name, dbms));
        DatabaseEntity.addStatementEnd(sqlText, dbms, inScript, delimiter);
        sqlText.append("DROP TABLE " + m_name + " CASCADE CONSTRAINTS");
      }

      DatabaseEntity.addStatementEnd(sqlText, dbms, inScript, delimiter);
      /* Add code that will drop the staging table, if it exists. */
      if (dbms.equalsIgnoreCase(MSSQL))
      {
      	String stagingTable = m_name + STAGING;
      	sqlText.append(" IF OBJECT_ID('" + stagingTable + "') IS NOT NULL " + " DROP TABLE " + stagingTable);
        /* partition scheme / partition function drop statements */
        PartitionUtilitySQLServer.getPSDropStmt(dbms, version, m_name, delimiter, indentation, inScript);
        PartitionUtilitySQLServer.getPFDropStmt(dbms, version, m_name, delimiter, indentation, inScript);
      }

      DatabaseEntity.addStatementEnd(sqlText, dbms, inScript, delimiter);
      return sqlText.toString();
   }

   /**
    * Get the drop-table DDL used in upgrade.
    *
    * @return The drop-table DDL.
    */
   public String getDropDDLUpgrade(String dbms, String version,
                                   String delimiter, String indentation,
                                   boolean inScript, String installationType)
   {
      if (!isUpgradeRequired(dbms, installationType, version))
      {
        return "";
      }
      StringBuilder sqlText = new StringBuilder();
      for (int currentColumn = 0; currentColumn < getColumnsNumber();
           ++currentColumn)
      {
         sqlText.append(getColumn(currentColumn).getDropDDL(dbms, version,
            delimiter, indentation, inScript, installationType));
      }

      if (dbms.equalsIgnoreCase(MSSQL))
      {
         /* Add code that will drop the table only if it already exists.
            By adding the before code, we prevent the running of
            "DROP TABLE TABLE_NAME" if the table does not really exist.
          */
         sqlText.append(checkForConstraintsFromOtherTables(m_name, dbms));
         DatabaseEntity.addStatementEnd(sqlText, dbms, inScript, delimiter);
         sqlText.append(" IF OBJECT_ID('" + m_name +
            "') IS NOT NULL DROP TABLE " + m_name);
      }
      else
      if (dbms.equalsIgnoreCase(ORACLE))
      {
         sqlText.append(checkForConstraintsFromOtherTables(m_name, dbms));
         DatabaseEntity.addStatementEnd(sqlText, dbms, inScript, delimiter);
         sqlText.append("DROP TABLE " + m_name + " CASCADE CONSTRAINTS");
      }

      DatabaseEntity.addStatementEnd(sqlText, dbms, inScript, delimiter);
      /* Add code that will drop the staging table, if it exists. */
      if (dbms.equalsIgnoreCase(MSSQL))
      {
         String stagingTable = m_name + STAGING;
         sqlText.append(" IF OBJECT_ID('" + stagingTable +
            "') IS NOT NULL " + " DROP TABLE " + stagingTable);

         /* partition scheme / partition function drop statements */
         PartitionUtilitySQLServer.getPSDropStmt(dbms, version, m_name, delimiter, indentation, inScript);
         PartitionUtilitySQLServer.getPFDropStmt(dbms, version, m_name, delimiter, indentation, inScript);
      }

      DatabaseEntity.addStatementEnd(sqlText, dbms, inScript, delimiter);
      return sqlText.toString();
   }

   protected String checkForConstraintsFromOtherTables(String name, String dbms)
   {
      String str;
      if(dbms.equalsIgnoreCase(MSSQL))
         str =
         "begin tran\n" +
         "declare @l_SQL VarChar(1000)\n" +
         "declare objects_cs cursor for\n" + 
         "select 'alter table ' + OBJECT_NAME(parent_object_id)  + ' drop constraint '" +
         " + OBJECT_NAME(object_id)  from sys.foreign_keys  where referenced_object_id = OBJECT_ID('"+name+"')" + " \n" +
         "open objects_cs\n" +
         "fetch objects_cs into @l_SQL\n" +
         "while (@@FETCH_STATUS = 0) begin\n" +
         "exec (@l_SQL)\n" +
         "fetch objects_cs into @l_SQL\n" +
         "end\n" +
         "close objects_cs\n" +
         "deallocate objects_cs\n" +
         "commit\n";
      else // oracle
         str =

         " BEGIN \n" +
         " FOR t IN \n" +
         " (select table_name, constraint_name \n" +
         " from all_constraints \n" +
         " where constraint_type='R' \n" +
         " and table_name != '" +  name + "'\n" +
         " and r_constraint_name in (select constraint_name from all_constraints \n" +
         " where constraint_type in ('P','U') and table_name = '" +  m_name + "')) \n" +
         " LOOP \n"
         + " execute immediate 'alter table ' || t.table_name || ' drop constraint '||t.constraint_name; \n" +
         " END LOOP; \n" +
         " END; \n" ;
      return str;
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
    * Function added to reflect different tag names to the objects.
    * @return the table type specific tag name
    */
   public abstract String getTableType();

   /**
    * @return the dataType related to this table
    */
   public int getDataType()
   {
      return m_dataType;
   }

   /**
    * @param dataType sets the dataType of the table
    */
   public void setDataType(int dataType)
   {
      this.m_dataType = dataType;
   }

   public List<ArrayList<String>> getColumnsOfUniqueIndices()
   {
      List<ArrayList<String>> al = new ArrayList<ArrayList<String>>();
      ArrayList<String> columns = null;
      for (int counter = 0 ; counter < m_indices.size() ; counter++ )
      {
         if (m_indices.get(counter).isUnique())
         {
            columns = m_indices.get(counter).getColumns();
            //need to create a new array (old might cause trouble
            ArrayList<String> currColumns = new ArrayList<String>(columns.size());
            for (int colCount = 0 ; colCount < columns.size() ; colCount++)
            {
               //need to remove unique integer columns
               if (!getColumn(columns.get(colCount)).getDataType().equals("UNIQUE INTEGER"))
               {
                  currColumns.add(columns.get(colCount));
               }
            }
            // Indices whose columns were all removed are omitted from the result.
            if (currColumns.size() > 0)
            {
               al.add(currColumns);
            }
         }
      }
      return al;
   }

   /**
    * Creates primary keys for table in scripts. Oracle-only feature for now.
    *
    * @param dbms
    *            the target db name
    * @param version
    *            the target db version
    * @param tableNameToCreate
    *            name of the table to create indexes on
    * @return extra string
    */
   public String addPrimaryKey(String dbms, String version, String tableNameToCreate)
   {
       return "";
   }

   /**
    * Creates indexes for table in scripts.
    * @param version
    *            the target db version
    * @param tableNameToCreate
    *            name of the table to create indexes on
    *
    * @return extra string
    */
   public String addIndexForSummary(String dbms, String version, String tableNameToCreate)
   {
      return "";
   }

   /**
    *
    * @return 2 chars that represent the technology to which the table is related to.
    */
   public String getTechnology()
   {

      // This is the two characters after the three-character prefix, for example "AB" in
      // "PS_ABCD_FOO". It needs a name of at least five characters.
      return m_name.substring(3,5);
   }

   /**
    * @return the indices of the table
    */
   public ArrayList<Index> getTableIndexes()
   {
      return m_indices;
   }

   /**
    * @return the tbsSize of the table
    */
   public String getTablespaceSize()
   {
      return this.tbsSize;
   }

   /**
    *  Get the upgrade table DDL.
    *
    * @return The upgrade-table DDL.
    */
   public String getUpgradeDDL(String dbms, String version, boolean usePartition,
                                  String delimiter, String indentation, boolean inScript,
                                  String installationType, boolean externalTable, Table oldTab, ArrayList<Index> indices) throws PssInternalException
   {
      // The old table is stored before any other step, because all the helper methods read
      // m_oldTable.
      m_oldTable = oldTab;
      if (!isUpgradeRequired(dbms, installationType, version))
      {
          return "";
      }

      StringBuilder sqlText = new StringBuilder();



      // With no old table, the full create DDL is returned and no upgrade steps are made.
      if(m_oldTable == null)
      {
         //There is no old Table. Normal creating.
         return getDDL(dbms, version, usePartition, delimiter, indentation, inScript, null, externalTable, installationType);
      }

      // The rename must come first, because the later ALTER statements use the new name.
      if (isChangedName) {
          sqlText.append(upgradeChangeName(dbms, version, usePartition, delimiter, indentation, inScript,
                                  null, externalTable, installationType));
      }
      // Columns are upgraded before the storage attributes and indices. Column upgrades record
      // which old indices were already handled.
      sqlText.append(upgradeColumns(dbms, version, usePartition,delimiter,  indentation, inScript, installationType));

      sqlText.append(getPctfreeUpgrade(dbms, version, inScript, delimiter));
      sqlText.append(getPctusedUpgrade(dbms, version, inScript, delimiter));
      sqlText.append(getInitransUpgrade(dbms, version, inScript, delimiter));
      sqlText.append(getMaxtransUpgrade(dbms, version, inScript, delimiter));
      // The tablespace step sets needRebuildIndices, so it must run before upgradeIndices reads
      // that flag.
      sqlText.append(getTablespaceUpgrade(dbms, version, inScript, delimiter));
      if (!(this instanceof BaselineTable))
      {
         sqlText.append(upgradeIndices(dbms, version, usePartition, delimiter, indentation, inScript, installationType, externalTable));
      }

      return sqlText.toString();
   }

   /**
    * Renames the table from its old name to its current name.
    */
   protected String upgradeChangeName(final String dbms, final String version, boolean usePartition, String delimiter, String indentation, boolean inScript, Object object, boolean externalTable, final String installationType) throws PssInternalException
   {
       StringBuilder sqlText = new StringBuilder();
       if (dbms.equalsIgnoreCase(ORACLE)) {
           sqlText.append("alter table "+getOldName()+" rename to "+getName());
       } else if (dbms.equalsIgnoreCase(MSSQL)) {
           sqlText.append("sp_rename '"+getOldName()+"', '"+ getName() +"' ,'OBJECT'");
       }
       DatabaseEntity.addStatementEnd(sqlText, dbms, inScript, delimiter);
       return sqlText.toString();
   }



   /**
    * This is a method performing general indices upgrade, using specific
    * index upgrade method.
    */
   private String upgradeIndices(String iDbms, String version,
                                   boolean usePartition, String delimiter,
                                   String indentation, boolean inScript,
                                   String installationType, boolean externalTable)
   {
      String indexName;
      Index oldIndex = null;
      StringBuilder sqlText = new StringBuilder();

      Iterator<Index> index = m_indices.iterator();
      while (index != null && index.hasNext())
      {
         //the first part of the loop creates indices that should exist in the target object
         //that possibly exists in  the source
         Index thisIndex = index.next();

          if (thisIndex.isChangedName()) {
            indexName = thisIndex.getOldName();
          } else {
              indexName = thisIndex.getName();
          }

         // Old indices are looked up by their old name when they were renamed. The DBMS of the new
         // index selects among same-named variants.
         oldIndex = m_oldTable.getIndex(indexName, thisIndex.getDbms());
         //gets the specific index upgrade text
         sqlText.append(thisIndex.getDBMSSpecificUpgradeDDL(iDbms, version,
             usePartition, delimiter, indentation, inScript, installationType,
                                                    oldIndex, externalTable,  tbsSize, this.needRebuildIndices));

         //tell the old index it took part in the whole upgrade process
         if(oldIndex != null)
         {
            // Clearing this flag on the old index keeps the second loop from dropping it.
            oldIndex.setOldTableToBeDroppedInUpgrade(false);
         }
      }

      //in the second part of the loop we'll try and drop the remaining indices that
      //were taken on the source object (but did not apply on the target)
      Iterator<Index> oldIndices = m_oldTable.m_indices.iterator();
      while(oldIndices != null && oldIndices.hasNext())
         {
         Index oldext = oldIndices.next();
         // Old indices that were already dropped for changed columns are marked upgraded and are
         // skipped here.
         if(oldext.getOldElementToBeDroppedInUpgrade() == true && !oldext.isUpgraded())
         {
            sqlText.append(oldext.getDBMSSpecificDropDDL(iDbms, version, delimiter, indentation, inScript, installationType, installationType));

         }
      }

      return sqlText.toString();
   }

   /**
    * This is a method performing general columns upgrade, using specific
    * column upgrade method.
    */
   private String upgradeColumns(String dbms, String version,
                                    boolean usePartition, String delimiter,
                                    String indentation, boolean inScript,
                                    String installationType)
   {
      StringBuilder sqlText = new StringBuilder();
      HashMap<String, Column> changedColumns = null;
      HashMap<String, Index> indicesToBeRecreate = null;
      HashMap<String, Index> indicesToBeDropped = null;
      HashMap<String, Column> droppedColumns = null;
      HashMap<String, Index> indicesToBeDroppedForDroppedColumns = null;

      if (!(this instanceof BaselineTable))
      {
         // This loop also clears the drop flag on every old column that is matched.
         // secondColumnsLoop depends on that and must run after it.
         changedColumns = firstColumnsLoop(dbms, installationType, version);

         //Since we currently support statistics only on mssql, drop only this part
         if(dbms.equalsIgnoreCase(MSSQL) && this instanceof StatisticsTable)
         {
            sqlText.append(dropStatisticsInUpgrade(changedColumns, dbms, version, delimiter, indentation , inScript, installationType));
         }
         // Indices on changed columns are dropped before the ALTER and recreated after it. Indices
         // that only the old table has are dropped without being recreated.
         indicesToBeRecreate = getIndicesToBeRecreateOnchangedColumn(changedColumns, dbms);
         indicesToBeDropped = getIndicesToDropForChangedColumn(changedColumns, indicesToBeRecreate, dbms);

         droppedColumns = secondColumnsLoop();

         if(dbms.equalsIgnoreCase(MSSQL) && this instanceof StatisticsTable)
         {
            sqlText.append(dropStatisticsInUpgrade(droppedColumns, dbms, version, delimiter, indentation , inScript, installationType));
         }

         indicesToBeDroppedForDroppedColumns = getIndicesToDropForChangedColumn(droppedColumns, indicesToBeRecreate, dbms);
         sqlText.append(dropIndicesInUpgrade(indicesToBeRecreate, dbms, version, usePartition, delimiter, indentation, inScript, installationType));
         sqlText.append(dropIndicesInUpgrade(indicesToBeDropped, dbms, version, usePartition, delimiter, indentation, inScript, installationType));
         sqlText.append(dropIndicesInUpgrade(indicesToBeDroppedForDroppedColumns, dbms, version, usePartition, delimiter, indentation, inScript, installationType));
      }

      // The column ALTERs come after all dependent index and statistics drops and before they are
      // recreated.
      upgradeColumnsAlter(dbms, version, usePartition, delimiter, indentation, inScript, installationType, sqlText);
      upgradeColumnsDrop(dbms, version, delimiter, indentation, inScript, installationType, sqlText);

      if(dbms.equalsIgnoreCase(MSSQL) && this instanceof StatisticsTable)
      {
         // The returned text is discarded, so this call adds no DDL.
         addIndexForSummary(dbms, version, this.m_name);
      }

      if (!(this instanceof BaselineTable))
      {
         sqlText.append(createIndicesInUpgrade(indicesToBeRecreate, dbms, version, usePartition, delimiter, indentation, inScript, installationType));
      }

      if(dbms.equalsIgnoreCase(MSSQL) && this instanceof StatisticsTable)
      {
         sqlText.append(createStatisticsInUpgrade(changedColumns, dbms, version, delimiter, indentation , inScript, installationType));
      }

      return sqlText.toString();
   }

   /**
    * Appends the drop DDL of the old columns that have no counterpart in this table.
    */
   private void upgradeColumnsDrop(String dbms, String version, String delimiter, String indentation, boolean inScript, String installationType, StringBuilder sqlText)
   {
      for (Column oldColumn : m_oldTable.m_columns)
      {
         if(!oldColumn.getOldElementToBeDroppedInUpgrade())
            continue;

         sqlText.append(oldColumn.getDropDDLForUpgrade(dbms, version, delimiter, indentation, inScript, installationType, m_name));

      }
   }

   /**
    * Appends the upgrade DDL of each column of this table.
    */
   private void upgradeColumnsAlter(String dbms, String version,
                               boolean usePartition, String delimiter,
                               String indentation, boolean inScript,
                               String installationType, StringBuilder sqlText)
   {

       for (Column newColumn : m_columns)
       {
           String columnName;
           if (newColumn.getIsChangedName()) {
               columnName = newColumn.getOldName();
           } else {
               columnName = newColumn.getName();
           }
         Column oldColumn = m_oldTable.getColumn(columnName);

         sqlText.append(newColumn.getUpgradeDDL(dbms, version, usePartition, delimiter, indentation, inScript, installationType, oldColumn));
         
         //tell the old column it took part in the whole upgrade process
         if(oldColumn != null)
         {
            oldColumn.setOldTableToBeDroppedInUpgrade(false);
         }
      }
   }

   protected Column getRowidColumnForUpgrade(String dbms){
       return null;
   }


   private String createIndicesInUpgrade(HashMap<String, Index> indicesToBeRecreate, final String dbms,
                                           final String version, boolean usePartition, String delimiter, String indentation,
                                           boolean inScript, String installationType)
   {
      StringBuilder sqlText = new StringBuilder();
      Iterator<Index> indIter = indicesToBeRecreate.values().iterator();
      while (indIter != null && indIter.hasNext())
      {
         Index ind = indIter.next();
         sqlText.append(ind.getDBMSSpecificDDL(dbms, version, delimiter, indentation, inScript, null, false, installationType, tbsSize,"UPGRADE", false));
      }

      return sqlText.toString();
   }

   private HashMap<String, Index> getIndicesToDropForChangedColumn(HashMap<String, Column> changedColumns,
                                                  HashMap<String, Index> indicesToBeRecreate, String dbms)
   {
      HashMap<String, Index> indicesToBeDropped = new HashMap<String, Index>();

      for(Index currentIndex : m_oldTable.getIndices())
      {
         ArrayList<String> columns = currentIndex.getColumns();
         if (dbms.equalsIgnoreCase(MSSQL))
         {
            // getColumns may return the index's own list. In that case addAll would change it
            // permanently and grow it on every call.
            columns.addAll(currentIndex.getAdditionalColumns());
         }
         for (String colName : columns)
         {
            // Only old indices still marked for drop are considered. An old index that is already
            // in the recreate set is not dropped twice.
            if (changedColumns.get(colName) != null && currentIndex.getOldElementToBeDroppedInUpgrade() == true)
            {
               if(!indicesToBeRecreate.containsKey(currentIndex.getName()))
               {
                  indicesToBeDropped.put(currentIndex.getName(), currentIndex);
                  currentIndex.setIsUpgraded(true);
               }
               break;
            }
         }
      }

      return indicesToBeDropped;

   }

	private ArrayList<Index> getIndices()
	{
		return m_indices;
	}

   private String createStatisticsInUpgrade(HashMap<String, Column> changedColumns, String dbms, String version,
   										 String delimiter, String indentation, boolean inScript,
   										 String installationType)
   {
       if (statisticsList.isEmpty() || changedColumns.isEmpty()) {
           return "";
       }

       StringBuilder sqlText = new StringBuilder();
       Iterator<Statistics> statIter = statisticsList.iterator();

       while (statIter.hasNext())
       {
           Statistics stat = statIter.next();
           // the statistics name is a 5 character prefix followed by the column name
           String columnName = stat.getName().substring(5);
           if (changedColumns.containsKey(columnName)) {
               sqlText.append(stat.getDBMSSpecificDDL(dbms, version, delimiter, indentation, inScript, installationType, m_name));
           }
       }
       return sqlText.toString();
   }

   private String dropStatisticsInUpgrade(HashMap<String, Column> changedColumns, String dbms, String version,
   										 String delimiter, String indentation, boolean inScript,
   										 String installationType)
   {
       if (statisticsList.isEmpty() || changedColumns.isEmpty()) {
           return "";
       }

      StringBuilder sqlText = new StringBuilder();
      Iterator<Statistics> statIter = statisticsList.iterator();

      while (statIter.hasNext())
      {
         Statistics stat = statIter.next();
         String columnName = stat.getName().substring(5);
         if (changedColumns.containsKey(columnName))
         {
            sqlText.append(stat.getDBMSSpecificDropDDL(dbms, version, delimiter,
               indentation, inScript, installationType, m_name));
         }
      }
      return sqlText.toString();
   }

   private String dropIndicesInUpgrade(HashMap<String, Index> indicesToBeDropped, final String dbms,
           final String version, boolean usePartition, String delimiter, String indentation,
           boolean inScript, String installationType)
   {
      StringBuilder sqlText = new StringBuilder();
      Iterator<Index> indIter = indicesToBeDropped.values().iterator();
      while (indIter != null && indIter.hasNext())
      {
         Index ind = indIter.next();
         sqlText.append(ind.getDBMSSpecificDropDDL(dbms, version, delimiter, indentation, inScript, installationType, m_name));
      }

      return sqlText.toString();
   }

   private HashMap<String, Index> getIndicesToBeRecreateOnchangedColumn(
           HashMap<String, Column> changedColumns, String dbms)
   {
      HashMap<String, Index> indicesToBeDropped = new HashMap<String, Index>();

      for(Index currentIndex : m_indices)
      {
         ArrayList<String> columns = currentIndex.getColumns();
         if (dbms.equalsIgnoreCase(MSSQL))
         {
            // This has the same possible aliasing of the index column list as in
            // getIndicesToDropForChangedColumn.
            columns.addAll(currentIndex.getAdditionalColumns());
         }

         for (String colName : columns)
         {
            if (changedColumns.get(colName) != null)
            {
                indicesToBeDropped.put(currentIndex.getName(), currentIndex);
                currentIndex.setIsUpgraded(true);
                break;
            }
         }
      }
      return indicesToBeDropped;
   }

   /**
    * Collects the columns whose definition differs from the old table, keyed by their old name.
    */
   private HashMap<String, Column> firstColumnsLoop(String dbms, String insallationType, String version)
   {
      HashMap<String, Column> changedColumns = new HashMap<String, Column>();
      for (int currentColumn = 0; currentColumn < m_columns.size();
                currentColumn++)
     {

         Column newColumn = m_columns.get(currentColumn);
         String columnName;
            if (newColumn.getIsChangedName()) {
                 columnName = newColumn.getOldName();
            } else {
                columnName = newColumn.getName();
            }
         Column oldColumn = m_oldTable.getColumn(columnName);

         if(newColumn.checkIfColumnChanged(oldColumn, m_dbmsTag, dbms, insallationType, version))
         {
            // The key is the column's old name, so the old-table indices, which use old names, can
            // be matched against it.
            changedColumns.put(columnName, newColumn);
         }

         if (oldColumn != null)
         {
            oldColumn.setOldTableToBeDroppedInUpgrade(false);
         }
      }
      return changedColumns;
   }

   private HashMap<String, Column> secondColumnsLoop()
   {
      HashMap<String, Column> droppedColumns = new HashMap<String, Column>();

      for (int currentColumn = 0; currentColumn < m_oldTable.m_columns.size(); currentColumn++)
      {
         //collects the old columns that were not matched by a column of this table
         //in firstColumnsLoop
         Column oldColumn = m_oldTable.m_columns.get(currentColumn);

         if(oldColumn.getOldElementToBeDroppedInUpgrade() == true)
         {
            droppedColumns.put(oldColumn.getName(), oldColumn);
         }
      }
      return droppedColumns;
   }

   private String getTablespaceUpgrade(String dbms, String version, boolean inScript, String delimiter)
   {
      StringBuilder sqlText = new StringBuilder("");
      if(tablespace == null)
      {
         return "";
      }
      if(dbms.equalsIgnoreCase(ORACLE))
      {
          // Moving a table to another tablespace leaves its indices unusable in Oracle. The flag
          // makes the index upgrade rebuild them.
          if (!tablespace.equals(m_oldTable.tablespace)) {
              needRebuildIndices = true;
              sqlText.append("ALTER TABLE "+getName()+" MOVE TABLESPACE "+tablespace);
              DatabaseEntity.addStatementEnd(sqlText, dbms, inScript, delimiter);
          }
      }
      return sqlText.toString();
   }

   private String getMaxtransUpgrade(String dbms, String version, boolean inScript, String delimiter)
   {
       StringBuilder sqlText = new StringBuilder("");
       if (dbms.equalsIgnoreCase(ORACLE))
       {
           if(maxtransSpecified) {
               // Oracle attributes are altered only when explicitly specified and different from
               // the old value. The old value may be a default that was never specified.
               if (maxtrans != m_oldTable.maxtrans) {
                   sqlText.append("alter table "+getName()+" MAXTRANS " + maxtrans);
                   DatabaseEntity.addStatementEnd(sqlText, dbms, inScript, delimiter);
               }
           }
       }
       return sqlText.toString();
   }

   private String getInitransUpgrade(String dbms, String version, boolean inScript, String delimiter)
   {
       StringBuilder sqlText = new StringBuilder("");
       if (dbms.equalsIgnoreCase(ORACLE))
       {
           if(initransSpecified) {
               if (initrans != m_oldTable.initrans) {
                   sqlText.append("alter table "+getName()+" INITRANS " + initrans);
                   DatabaseEntity.addStatementEnd(sqlText, dbms, inScript, delimiter);
               }
           }
       }
       return sqlText.toString();
   }

   private String getPctusedUpgrade(String dbms, String version, boolean inScript, String delimiter)
   {
       StringBuilder sqlText = new StringBuilder("");
       if (dbms.equalsIgnoreCase(ORACLE)) {
           if(pctusedSpecified) {
               if (pctused != m_oldTable.pctused) {
                   sqlText.append("alter table "+getName()+" PCTUSED " + pctused);
                   DatabaseEntity.addStatementEnd(sqlText, dbms, inScript, delimiter);
               }
           }
       }
       return sqlText.toString();
   }

   private String getPctfreeUpgrade(String dbms, String version, boolean inScript, String delimiter)
   {
       StringBuilder sqlText = new StringBuilder("");
       if (dbms.equalsIgnoreCase(ORACLE)) {
           if (pctfreeSpecified) {
               if (pctfree != m_oldTable.pctfree) {
                   sqlText.append("alter table "+getName()+" PCTFREE " + pctfree);
                   DatabaseEntity.addStatementEnd(sqlText, dbms, inScript, delimiter);
               }
           }
       }
       return sqlText.toString();
   }

   /**
    * A helper function used to get specific index from the index array
    * @param indexName
    * @param dbms
    * @return the matching index, or null if not found
    */
   public Index getIndex(String indexName, String dbms)
   {
      Iterator<Index> i = m_indices.iterator();
      while (i.hasNext()) {
         Index index = i.next();
         String indexDbms = index.getDbms();
         // An index with no DBMS matches every DBMS. An index with a DBMS matches only its own,
         // ignoring case.
         if (index.getName().equals(indexName) && (indexDbms != null && indexDbms.equalsIgnoreCase(dbms) || indexDbms == null))
         {
            return index;
         }
      }
      return null;
   }

   /**
    * A helper function used to see if a table is clustered or not
    * @param indexName
    * @param dbms
    * @return true if the named index is found or any index is clustered
    */
   public boolean isClusteredTable(String indexName, String dbms)
   {
      Iterator<Index> i = m_indices.iterator();
      while (i.hasNext()) {
         Index index = i.next();
         String indexDbms = index.getDbms();
         // This returns true if any index is clustered, even when the named index is not.
         if ((index.getName().equals(indexName) && (indexDbms != null && indexDbms.equalsIgnoreCase(dbms) || indexDbms == null)) || index.isClustered())
         {
            return true;
         }
      }
      return false;
   }


   /**
    * Auxilary method - receiving foreign key name, and returning Foreign key Object
    * @param fkName - representing foreign key name
    * @param dbms
    * @return the matching foreign key, or null if not found
    */
   public ForeignKey getfk(String fkName, String dbms)
   {
      Iterator<ForeignKey> i = foreignKeys.iterator();
      while (i.hasNext())
      {
         ForeignKey fk = i.next();
         // Unlike getIndex, the DBMS comparison here is case-sensitive.
         if (fk.getName().equals(fkName) && ((fk.getDbms() != null && fk.getDbms().equals(dbms)) || fk.getDbms() == null))
         {
            return fk;
         }
      }
      return null;
   }



   /**
    * Pove calls to drop function for all foreign keys
    * @param dbms
    * @param version
    * @param delimiter
    * @param indentation
    * @param inScript
    * @param installationType
    * @return - drop text
    */
   public String getDropForeignKeys(String dbms, String version, String delimiter,
                                   String indentation, boolean inScript, String installationType)
   {
      StringBuilder sqlText = new StringBuilder();
      Iterator<ForeignKey> i = foreignKeys.iterator();

      while (i.hasNext())
      {
         ForeignKey fk = i.next();
         sqlText.append(fk.getDBMSSpecificDropDDL(dbms, version, delimiter, indentation, inScript, installationType, m_name));
      }

      return sqlText.toString();
   }



   /**
    * Pove calls to create function for all foreign keys
    * @param dbms
    * @param version
    * @param delimiter
    * @param indentation
    * @param inScript
    * @param installationType
    * @return - create text
    */
   public String getCreateForeignKeys(String dbms, String version, String delimiter,
                                   String indentation, boolean inScript, String installationType)
   {
      StringBuilder sqlText = new StringBuilder();
      Iterator<ForeignKey> i = foreignKeys.iterator();

      while (i.hasNext())
      {
         ForeignKey fk = i.next();
         sqlText.append(fk.getDBMSSpecificDDL(dbms, version, delimiter, indentation, inScript, m_name, false, installationType));

      }
      return sqlText.toString();
   }
   /**
	Return String representation of a table
	*/
	@Override
	public String toString() { return m_name;}




	private boolean isFixColumnsOrderRequired() throws PssInternalException
	{
		EnhancedList<String> columnsInDb = new EnhancedList<String>();

	    String sqlText;
	    // This reads SQL Server catalog views, so it only works against SQL Server.
	    sqlText = "select * from  sys.columns where object_id = OBJECT_ID('" +
	        getName() + "') order by column_id";

	    PwDbFreeQuery query = new PwDbFreeQuery(sqlText);
	    for (;;) {

	    	Parameters parameters = query.getNextRow();

	    	if(parameters == null)
	    	{
	    		break;
	    	}

	    	columnsInDb.add(parameters.getParameterValue("name", true));
	    }

	    EnhancedList<String> columnsInDdml = new EnhancedList<String>();

	    for (Column column : m_columns) {
			columnsInDdml.add(column.getName());
		}

	    // The column order must match exactly. A differing order, a rename or an extra column all
	    // force the table to be rebuilt.
	    if(columnsInDb.equals(columnsInDdml))
		{
			return false;
		}
		else
		{
			 return true;
		}
	}

	public String ddmlFix(String dbms, String version, boolean usePartitions,
			Connection conn, boolean acceptExistingObjects,  Logger mLogger, String installationType) throws PssInternalException {

		// Only STS tables are ever fixed. All other tables return no text.
		if(!(this instanceof StsTable))
		{
			return "";
		}

		StringBuilder sqlText = new StringBuilder();

		String delimiter = "";
		String indentation = "";
		boolean inScript = true;


		// Rebuilding drops the table, and its data with it, then recreates it in the DDML column
		// order.
		if(isFixColumnsOrderRequired())
		{
		    String dropText;
		    dropText = "IF OBJECT_ID('" + getName() + "') IS NOT NULL DROP TABLE " + getName()  + getEndOfStatementIndicator(dbms);
	        sqlText.append(dropText);
	        sqlText.append(getDDL(dbms, version, usePartitions,  delimiter,   indentation,  inScript, null, false, installationType));
		}

	    sqlText.append(PartitionUtilitySQLServer.getPFCreateByDateStmt(dbms, version, getName(), delimiter, indentation, inScript));
	    sqlText.append(PartitionUtilitySQLServer.getPSCreateByDateStmt(dbms, version, getName(), delimiter, indentation, inScript));

		return sqlText.toString();
	}



}
