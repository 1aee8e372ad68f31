package com.sydalia.shared.ddml.tables;

import com.sydalia.infra.upgrade.UpgradeLogger;
import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.connectionpool.ConnectionTimestamp;
import com.sydalia.shared.dbms.utils.ErrorTypes;
import com.sydalia.shared.dbms.utils.InvalidDbmsTypeException;
import com.sydalia.shared.dbms.utils.SqlTypes;
import com.sydalia.shared.ddml.DdmlFileReader;
import com.sydalia.shared.ddml.DdmlLogger;
import com.sydalia.shared.ddml.dataTyps.DataTypes;
import com.sydalia.shared.ddml.ddls.Ddl;
import com.sydalia.shared.ddml.ddls.DdlsFactory;
import com.sydalia.shared.ddml.exceptions.SqlDetailException;
import com.sydalia.shared.ddml.indexes.Index;
import com.sydalia.shared.ddml.indexes.IndicesFactory;
import com.sydalia.shared.ddml.views.View;
import com.sydalia.shared.ddml.views.ViewsFactory;
import com.sydalia.shared.partition.PartitionUtilitySQLServer;
import com.sydalia.shared.pw.ErrorCodesHolder;
import com.sydalia.shared.pw.InstanceServersController;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.PrintStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Parsed model of one tables-definition XML document: the tables, views, ddl blocks and indices it
 * declares, with the product's data types. It generates and runs the install, uninstall and
 * upgrade SQL for them. Several definition files can be merged into one object with append().
 */
public class Tables {

    public static final String TABLES = "tables-definition";
    public static final String PRODUCT = "product";
    public static final String FORMER_VERSION_FILE_NAME = "former-version-file-name";

    public static final String EXECUTION_DELIMITER = "^";
    /**
     * Only used to make the log output readable. It replaces EXECUTION_DELIMITER in the logged
     * copy of a script and is never sent to the database.
     */
    private static final String PRECISE_DELIMITER = "\n\nPreciseDelimiter\n\n";

    private static final Logger m_logger = LogService.loadLogger(
        "com.sydalia.shared.ddml.tables",null,"IN",
        "INBA",
        null,
        null,
        false,null,InstanceServersController.getInstance());


    protected boolean valid;
    /**
     * Order matters. Create DDL is emitted in this order and drop DDL in reverse, so a table that
     * others depend on must be declared before them.
     */
    protected ArrayList<Table> m_tables; // vector of table objects
    protected ArrayList<View> views; // vector of views objects
    protected ArrayList<Ddl> ddls;

    protected ArrayList<Index> indices;

    protected String m_productCode;     /* Product code for all tables within this XML file */
    private Map<String,String> substitutions;  /* Alternate Substitutions */
    /**
     * This is the live key view of the substitutions map, not a copy. It stays null when no map
     * was given, and substitute() treats that as "nothing to replace".
     */
    private Set<String> keySet; /* set of substituion keys */

    protected DataTypes m_dataTypes = null;
    protected HashMap<String,DataTypes> m_productDataTypes = null;
    /**
     * True only when the root has a data-types-definition child. Without it, setTableDataType
     * ignores any table-data-type attribute and uses the default.
     */
    protected boolean m_DataTypesDeffinition = false;
    /**
     * Maps technology to product code. The first product that registers a technology keeps it (see
     * addTech). append() instead overwrites entries with the appended object's values.
     */
    protected HashMap<String,String> m_techProduct = null;
    protected String m_pwDbmsType = null;
    protected String m_pwDbmsVersion = null;



    private String m_originFile_name = null;
    private String m_formerVersionName = null;

    /**
     * Same as the full constructor with no %%key%% substitutions, so substitute() returns its
     * input unchanged.
     */
    public Tables(Document inputDocument, PrintStream out, String dbmsType, String version) {
        this(inputDocument, out, null, dbmsType, version);

    }

    public void setOriginFilename(String name){
        m_originFile_name = name;
    }


    /**
     * Without a former-version-file-name attribute this is always the origin file name, whatever
     * the flag says.
     */
    public String getOriginFileNameForUpgrade(boolean considerFormerFile){
            if(m_formerVersionName == null)
                return m_originFile_name;
            if(considerFormerFile)
                return m_formerVersionName;
            return m_originFile_name;
    }

    public boolean isFormerVersionFileWasInUse() {
        if(m_formerVersionName==null)
            return false;
        return true;
    }

    public Map<String,String> getsubStitutions() {
        return this.substitutions;
    }

    /**
     * The whole document is parsed here. Check isValid() afterwards, because parse errors are only
     * logged, never thrown. The DdmlLogger output stream is set just for the duration of parsing
     * and cleared before returning.
     */
    public Tables(Document inputDocument, PrintStream out, Map<String,String> inputSubstitutions, String dbmsType, String version) {

        DdmlLogger.setOutStream(out);

        valid = true;

        m_tables  = new ArrayList<Table>();
        m_productDataTypes = new HashMap<String,DataTypes>();
        views   = new ArrayList<View>();
        ddls    = new ArrayList<Ddl>();
        indices = new ArrayList<Index>();

        substitutions = inputSubstitutions;	  // set substitutions hashmap
        if (substitutions != null)
            keySet = substitutions.keySet();  // set key set of substitution key strings
        m_pwDbmsType = dbmsType;
        // This is a static field, so the value is shared by every Tables instance. The last one
        // constructed wins.
        DdmlFileReader.dbms = dbmsType;
        m_pwDbmsVersion = version;

        validate(inputDocument);

        DdmlLogger.clearOutStream();

    }

    /**
     * Walks the root's children in document order and fills the collections. A bad element marks
     * the object invalid but does not stop the walk, so all errors in one file are reported in one
     * pass. A wrong root tag is only logged and does not clear valid.
     */
    protected void validate(Document doc)
    {
        try {

            Element root = doc.getRootElement();
            /* make sure that the document is rooted properly */
            if ( !root.getName().equals(TABLES) )
                DdmlLogger.println("Error: Encountered invalid root element tag: <"+root.getName()+
                    ">. Root element tag must be the <"+TABLES+"> tag.");


            //Hold previous version file name (the file of the version installed on customer's site) actual for uprade
            m_formerVersionName = root.getAttributeValue(FORMER_VERSION_FILE_NAME);

            /* Get the product string */
            m_productCode = root.getAttributeValue(PRODUCT);
            if ( m_productCode == null ) {
                DdmlLogger.println("Error: Missing " + PRODUCT + " attribute in <"+TABLES+"> tag.");
                valid = false;
            }

            m_techProduct = new HashMap<String,String>();

            Element dataTypeElm = root.getChild("data-types-definition");
            if (dataTypeElm != null)
                m_DataTypesDeffinition = true;
            // Built even when dataTypeElm is null, so m_dataTypes is never null after this line.
            // Tables then fall back to its default data type.
            m_dataTypes = new DataTypes(dataTypeElm, m_productCode);
            if ( !m_dataTypes.isValid()) {
                valid = false;
            }

            // Registered under the root product code. With a missing product attribute, the key is
            // null.
            m_productDataTypes.put(m_productCode, m_dataTypes);


            /* get children */
                int dataTypeElmCount = 0;
                List<Element> tablesList = XmlUtility.getChildren(root);

                /* parse each element */
                Iterator<Element> elementIterator = tablesList.iterator();
                while ( elementIterator.hasNext() )
                {

                    Element element = elementIterator.next();
                    if ( element.getName().equals("table-definition"))
                    {

                        // Add the product code from the root element as an attribute named product
                        // so that table-definition can create itself by reading only its element.
                        element.setAttribute("product", m_productCode);

                        //
                        //  Create the Table
                        //

                        Table tab = TablesFactory.createTable(element);

                        if (tab == null || !tab.isValid()) {
                            valid = false;
                        }

                        //
                        //  If the Table was succesfully created, add the table to the 
                        //  table collection.
                        //
                        if (tab != null)
                        {
                            // The pool's type and version are fetched lazily. This happens only
                            // when the constructor got null and at least one table element parses,
                            // so a document with no tables never touches ConnectionManager.
                            if (m_pwDbmsType == null)
                                m_pwDbmsType = ConnectionManager.getInstance().getPoolType("pw");
                            if (m_pwDbmsVersion == null)
                                m_pwDbmsVersion = ConnectionManager.getInstance().getPoolVersion("pw");

                            if ( tab.getDbms() != null) {

                                // A table meant for another DBMS or version is skipped silently.
                                // It is not an error, and it does not clear valid.
                                if ( !tab.getDbms().equalsIgnoreCase(m_pwDbmsType) || !tab.checkVersion(m_pwDbmsVersion) ) {
                                    continue;
                                }

                            } else {
                                if ( !tab.checkVersion(m_pwDbmsVersion) ) {
                                    continue;
                                }
                            }

                            // Must run before m_tables.add. It sets the table's data type and, for
                            // statistics and environment tables, registers the table with
                            // m_dataTypes.
                            setTableDataType(element, tab);	//set datatype with level of shrink prem.

                            m_tables.add(tab);
                            addTech(m_productCode, tab.getTechnology());

                        }

                    } else if ( element.getName().equals("view-definition")) {

                        View view = ViewsFactory.createView(element);
                        if (view == null || !view.isValid()) {
                            valid = false;
                        }
                        // Views that fail the DBMS-specific check are dropped from the model. A
                        // view that was null or invalid has already cleared valid above.
                        if ( view != null && view.validateDmbsSpesificViewType()) {
                            views.add(view);
                        }

                    } else if ( element.getName().equals("ddl-definition") ) {
                        Ddl ddl = DdlsFactory.createDdl(element);
                        if (ddl == null || !ddl.isValid())
                            valid = false;

                        if (ddl != null)
                            ddls.add(ddl);

                    } else if ( element.getName().equals("index-definition") ) {
                        // Same product stamping as for table-definition, so the index knows its
                        // product without looking at the root.
                        element.setAttribute("product", m_productCode);
                        Index index = IndicesFactory.createIndex(element);
                        if (index == null || !index.isValid())
                            valid = false;

                        if (index != null)
                            indices.add(index);

                    } else if (element.getName().equals("data-types-definition")) {
                        // The first data-types-definition was already consumed before the loop
                        // through getChild. Only the second and later occurrences are errors here.
                        dataTypeElmCount++;
                        if ( dataTypeElmCount > 1 ) {
                            DdmlLogger.println("Error: Encountered more then one tag <data-types-definition>. "+
                                "Only one is allowed.");
                            valid = false;
                        }

                    } else {
                        // ddl-definition, index-definition and data-types-definition are also
                        // accepted above, even though the message lists only two tags.
                        DdmlLogger.println("Error: Encountered invalid tag: <"+element.getName()+
                            ">. Only <"+"table-definition"+"> and <"+"view-definition"+"> tags are valid under the <"+
                            TABLES+"> tag.");
                        valid = false;
                    }
                }

                //must occur at end of loop
                addSourceTables();

        /* for any unknown problem in a tag, and the formatting of tag itself */
        } catch ( Exception e ) {
            // Any runtime failure, such as a NumberFormatException from a non-numeric
            // table-data-type, ends parsing here. The elements after the failing one are never
            // read. This path marks the object invalid.
            valid = false;
            e.printStackTrace();
            DdmlLogger.println("Error - " + e.getMessage());
        }
    }

    /* Call this method after all the tables has been loaded.
    For every table with a source clause, it links the first listed source table
    that is a statistics or environment table.
     */
    private void addSourceTables() {
        for (int i =0; i< m_tables.size(); i++) {
            Table tab = m_tables.get(i);
            String source = tab.getSource();
            if (source != null) {
                String[] sourceTabs = source.split(",");
                for (String sourceTabName : sourceTabs) {
                    // The lookup also searches summary tables of statistics tables (see
                    // getTable(String)), so a summary table can serve as a source.
                    Table sourceTable = this.getTable(sourceTabName);
                    if (sourceTable!=null && (sourceTable.getTableType().equals("STATISTICS") || sourceTable.getTableType().equals("ENVIRONMENT"))  ) {
                        tab.setSourceTable(sourceTable);
                        break;
                    }
                }
            }
        }
    }



    /**
     * This method appends the tables and views from another tables object to
     * this object. Tables and views whose names already exist are skipped.
     * @param tablesToAdd - The tables object that is appended to this tables
     * object.
     * @return true if all tables and views were appended, false otherwise.
     */
    public boolean append(Tables tablesToAdd) {

        /* define a return value which indicates success or failure of append operation */
        boolean success = true;

        /* if there is nothing to add, it is ok */
        if (tablesToAdd == null)
            return (success);

        /* get the number of tables from the tables object that is going to be appended */
        int addedTablesNumber = tablesToAdd.getTablesNumber();

        /* get the number of views from the tables object that is going to be appended */
        int addedViewsNumber = tablesToAdd.getViewsNumber();

        int addedDdlsNumber = tablesToAdd.getDdlsNumber();

        /* cycle through all the tables of the tables that is going to be added */
         for (int currentAddedTable=0; currentAddedTable<addedTablesNumber; currentAddedTable++) {

            /* if a table with the same name as the one being added already exists, then do not add it */
            if (getTable(tablesToAdd.getTable(currentAddedTable).getName()) != null) {
                /* mark that there is an error within the append operation */
                success = false;
                /* table is not added since it does not comply with the rules */
            }
             /* add the table to the list */
             else {
                m_tables.add(tablesToAdd.getTable(currentAddedTable));
            }
        }

        /* cycle through all the views of the tables that is going to be added */
        for (int currentAddedView=0; currentAddedView<addedViewsNumber; currentAddedView++) {

            /* if a view with the same name as the one being added already exists, then do not add it */
            if (getView(tablesToAdd.getView(currentAddedView).getName()) != null) {
                /* mark that there is an error within the append operation */
                success = false;
            } else {
                /* add the view to the list */
                views.add(tablesToAdd.getView(currentAddedView));
            }
        }

        // Ddls are appended unconditionally, so appending the same object twice duplicates every
        // ddl statement.
        for (int currentAddedDdl=0; currentAddedDdl<addedDdlsNumber; currentAddedDdl++) {
            /* Currently just add as there is no uniqueness check */
            ddls.add(tablesToAdd.getDdl(currentAddedDdl));
        }

        for (Index addedIndex : tablesToAdd.indices) {
            indices.add(addedIndex);
        }


        //keep the data types of the appended product
        m_productDataTypes.put(tablesToAdd.m_productCode, tablesToAdd.m_dataTypes);

        //get the mapping between tech and product
        HashMap<String,String> tablesToAddProdcut = tablesToAdd.m_techProduct;
        Iterator iterator =  tablesToAddProdcut.entrySet().iterator();
        while(iterator.hasNext())
        {
            Map.Entry<String, String> curProduct = (Map.Entry<String, String>) iterator.next();
            m_techProduct.put(curProduct.getKey(), curProduct.getValue());
        }


        /* return whether all the tables were added successfully */
        return(success);
    }

    public Ddl getDdl(int index) {
        return ddls.get(index);
    }

    /**
     * This method returns the number of tables in this tables object.
     * @return an integer indicating the number of tables in this tables
     * object.
     */
    public int getTablesNumber()
    {
        return (m_tables.size());
    }

   /**
     * This method returns the table at a specified index. It does not check
     * whether the index is valid.
     * @param index - the index of the table to be returned.
     * @return a table.
     */
    public Table getTable(int index)
    {
        // Throws IndexOutOfBoundsException for an index outside 0 to getTablesNumber()-1.
        return((m_tables.get(index)));
    }


    /**
     * Matching is exact and case-sensitive. A top-level table wins over a summary table of the
     * same name only if it comes earlier in m_tables. Returns null when nothing matches.
     */
    public Table getTable(String tableName) {
        Table tab = null;
        /* go through all the tables */
         Iterator<Table> i = m_tables .iterator();
         while (i.hasNext()) {
            tab= i.next();
            /* check whether the table has the name */
             if (tab.getName().equals(tableName)) {
                return(tab);
            // if the table is Statistics table
            } else if (tab instanceof StatisticsTable) {
                // if the table has summary tables then seach the name in it
                Table[] summaryTables = ((StatisticsTable)tab).getSummaryTables();
                if(summaryTables!=null){
                    for (int counter = 0; counter < summaryTables.length; counter++) {                            
                        Table tabSum = summaryTables[counter];
                        if (tabSum!=null && tabSum.getName().equals(tableName)){
                            return(tabSum);
                        }
                    }
                }                
            }
        }
        return(null);
    }
    
   /**
     * This method returns the index with the specified name whose DBMS and
     * version match those of likeIndex, or null if there is none.
     * @param indexName - the name of the index.
     * @param likeIndex - the index to compare DBMS and version with.
     * @return the matching index or null.
     */
    public Index getSameIndex(String indexName, Index likeIndex)
    {
        // Returns the first index in declaration order that has the same name, a DBMS that is
        // equal or null, and the same DB entity version. An index with no DBMS matches any
        // likeIndex DBMS.
        for (Index index: indices) {

            String dbmsName = index.getDbms();

            if ((index.getName().equals(indexName)) &&
                ((dbmsName != null && dbmsName.equals(likeIndex.getDbms())) || dbmsName==null))
            {
                if (index.isSameDBEntityVersion(likeIndex)) {
                    return index;
                }
            }
        }
        return(null);
    }
    
    

    /**
     * This method return the statistic tables contain by the collections
     */
    public ArrayList<StatisticsTable>  getStatisticTables() {


        ArrayList<StatisticsTable>  statTables = new ArrayList<StatisticsTable>();

        for (int currentTable=0; currentTable<getTablesNumber(); currentTable++) {
            Table currentTableObject = getTable(currentTable);
            if ( currentTableObject instanceof StatisticsTable){
            if (!(currentTableObject instanceof StsTable)) {
                    statTables.add((StatisticsTable)currentTableObject);
                }
            }
        }
        return(statTables);
    }

    /**
     * This method return the statistic tables contain by the collections
     */
    public ArrayList<StatisticsTable>  getStatisticAndStsTables() {


        ArrayList<StatisticsTable>  statTables = new ArrayList<StatisticsTable>();

        for (int currentTable=0; currentTable<getTablesNumber(); currentTable++) {
            Table currentTableObject = getTable(currentTable);
            if ( currentTableObject instanceof StatisticsTable){
                statTables.add((StatisticsTable)currentTableObject);
            }
        }
        return(statTables);
    }

    public ArrayList<StatisticsTable>  getAllStatisticsTables() {


        ArrayList<StatisticsTable>  statTables = new ArrayList<StatisticsTable>();

        for (int currentTable=0; currentTable<getTablesNumber(); currentTable++) {
            Table currentTableObject = getTable(currentTable);
            if ( currentTableObject instanceof StatisticsTable){
                statTables.add((StatisticsTable)currentTableObject);
            }
        }
        return(statTables);
    }

    /**
     * This method return the STS tables contain by the collections
     */
    public ArrayList<StsTable>  getStsTables() {


        ArrayList<StsTable>  stsTables = new ArrayList<StsTable>();

        for (int currentTable=0; currentTable<getTablesNumber(); currentTable++) {
            Table currentTableObject = getTable(currentTable);
            if ( currentTableObject instanceof StsTable)
                stsTables.add((StsTable)currentTableObject);
        }
        return(stsTables);
    }

    /**
     * This method return the STS environment tables contain by the collections
     */
    public ArrayList<StsTable>  getStsEnvironmentTables() {


        ArrayList<StsTable>  stsTables = new ArrayList<StsTable>();

        for (int currentTable=0; currentTable<getTablesNumber(); currentTable++) {
            Table currentTableObject = getTable(currentTable);
            if ( currentTableObject instanceof StsEnvironmentTable)
                stsTables.add((StsTable)currentTableObject);
        }
        return(stsTables);
    }

    /**
     * This method return the STS tables contain by the collections
     */
    public ArrayList<StsTable>  getStsTablesOfProduct(String productCode) {

        ArrayList<StsTable>  stsTables = new ArrayList<StsTable>();

        for (int currentTable=0; currentTable<getTablesNumber(); currentTable++) {
            // product is compared with equals, case-sensitively, and getProduct() must be
            // non-null.
            if ( getTable(currentTable) instanceof StsTable && getTable(currentTable).getProduct().equals(productCode) )
                stsTables.add((StsTable)getTable(currentTable));
        }
        return(stsTables);
    }

     /**
     * This method return the dimension tables contain by the collections
     */
    public ArrayList<Table>  getDimensionTables() {

        ArrayList<Table>  dimTables = new ArrayList<Table>();

        for (int currentTable=0; currentTable<getTablesNumber(); currentTable++) {
            Table currentTableObject = getTable(currentTable);
            if ( currentTableObject instanceof DimensionTable){
                dimTables.add(currentTableObject);
            }
        }
        return(dimTables);
    }
    /**
   * This method return the non statistics tables contain by the collections
   */
  public ArrayList<Table>  getNonStatisticTables() {

      ArrayList<Table>  statTables = new ArrayList<Table>();

      for (int currentTable=0; currentTable<getTablesNumber(); currentTable++) {
          Table currentTableObject = getTable(currentTable);
          if ( currentTableObject instanceof NonStatisticsTable){
              statTables.add(currentTableObject);
          }
      }
      return(statTables);
  }


        /**
     * This method return the normalized tables contain by the collections
     */
    public ArrayList<NormalizedTable>  getNormalizedTables() {


        ArrayList<NormalizedTable>  normalizedTables = new ArrayList<NormalizedTable>();

        for (int currentTable=0; currentTable<getTablesNumber(); currentTable++) {
            Table currentTableObject = getTable(currentTable);
            if ( currentTableObject instanceof NormalizedTable)
                normalizedTables.add((NormalizedTable)currentTableObject);
        }
        return(normalizedTables);
    }

    /**
     * This method return the tables contain by the collections that
     * have the AnalyzeDaily flag set
     */
    public ArrayList<Table>  getAnalyzeDailyTables() {

        ArrayList<Table> tables = new ArrayList<Table>();
        for (int currentTable=0; currentTable<getTablesNumber(); currentTable++) {
            Table currentTableObject = getTable(currentTable);
            if ( currentTableObject.isAnalyzeDaily() )
                tables.add( currentTableObject );
        }
        return(tables);
    }

    /**
     * This method returns the NonStatistic tables contain by the collections that
     * have the Delete Deleted instance data flag set
     */
    public ArrayList<Table>  getClearDeletedInstanceDataTables() {

        ArrayList<Table> tables = new ArrayList<Table>();
        for (int currentTable=0; currentTable<getTablesNumber(); currentTable++) {
            Table currentTableObject = getTable(currentTable);
            if ( (currentTableObject instanceof NonStatisticsTable) &&
                    ((NonStatisticsTable)currentTableObject).clearDeletedInstanceData() )
                tables.add( currentTableObject );
        }
        return(tables);
    }

    /**
     * This method returns the statistics tables contain by the collections that have an external purge defined
     */
    public ArrayList<Table>  getExternalPurgeTables() {

        ArrayList<Table> tables = new ArrayList<Table>();

        for (int currentTable = 0; currentTable < getTablesNumber(); currentTable++) {
            Table table = getTable(currentTable);
            if (table instanceof StatisticsTable && ((StatisticsTable) table).getExternalPurge() != null)
                tables.add(table);
        }
        return (tables);
    }

     /**
     * This method return the normalized tables contain in product specific
     */
    public ArrayList<NormalizedTable>  getNormalizedTablesOfProduct(String productCode) {


        ArrayList<NormalizedTable>  normalizedTables = new ArrayList<NormalizedTable>();

        for (int currentTable=0; currentTable<getTablesNumber(); currentTable++) {
            Table currentTableObject = getTable(currentTable);
            if ( currentTableObject instanceof NormalizedTable && currentTableObject.getProduct().equals(productCode) )
                normalizedTables.add((NormalizedTable)currentTableObject);
        }
        return(normalizedTables);
    }


    /**
     * This method return the internal tables contain in product specific
     */
    public ArrayList<NonStatisticsTable>  getInternalTablesOfProduct(String productCode) {


        ArrayList<NonStatisticsTable>  normalizedTables = new ArrayList<NonStatisticsTable>();

        for (int currentTable=0; currentTable<getTablesNumber(); currentTable++) {
            Table currentTableObj = getTable(currentTable);
            // Both InternalTable and EventsTable are returned and cast to NonStatisticsTable.
            if ( (currentTableObj instanceof InternalTable || currentTableObj instanceof EventsTable ) &&
                    currentTableObj.getProduct().equals(productCode) )
                normalizedTables.add((NonStatisticsTable)getTable(currentTable));
        }
        return(normalizedTables);
    }

    /**
     * This method return the statistic tables contain in product specific
     */
    public ArrayList<StatisticsTable>  getStatisticsTablesOfProduct(String productCode) {


        ArrayList<StatisticsTable>  statTables = new ArrayList<StatisticsTable>();

        for (int currentTable=0; currentTable<getTablesNumber(); currentTable++) {
            if ( getTable(currentTable) instanceof StatisticsTable  && !(getTable(currentTable) instanceof StsTable) && getTable(currentTable).getProduct().equals(productCode) )
                statTables.add((StatisticsTable)getTable(currentTable));
        }
        return(statTables);
    }

    /**
     * This method returns the statistics tables for the specified product
     * that will be loaded.
     * @param productCode - the product code.
     * @return an ArrayList of StatisticsTable objects.
     */
    public ArrayList<StatisticsTable> getStatisticsTablesOfProductForLoad(String productCode) {

        ArrayList<StatisticsTable> statisticsTables = new ArrayList<StatisticsTable>();

        for (int currentTable=0; currentTable<getTablesNumber(); currentTable++) {

            /* get the current table */
            Table table = getTable(currentTable);

            /* if the table is a statistics table (and not an sts table) and is of the specified product and
             * the table is not marked to be ignored on load, then it will be loaded */
            if (table instanceof StatisticsTable && !(table instanceof StsTable) &&
                    table.getProduct().equals(productCode) && !((StatisticsTable)table).getIgnoreOnLoad() ) {
                statisticsTables.add((StatisticsTable)table);
            }
        }

        return(statisticsTables);

    }



     /**
     * This method return the hash of normalized tables and their assosiated dimention columns
     * the hash is build with normalized table as the key and inside it table,column pairs
     */
    public HashMap<String,ArrayList<Object[]>> getNormalizedTablesColumns () {
        HashMap<String,ArrayList<Object[]>> normalizedTablesHash = new HashMap<String,ArrayList<Object[]>>();

       List<NormalizedTable>  normalizedTablesList = getNormalizedTables();

        /**
        * Add to the vector the tables and column when the table had normalized value and in the key add the
        * referance ot the normalized table.
        */
        ArrayList<Table> tabs = new ArrayList<Table>(m_tables);

        //add to the table list also the summary tables under the statistic tables
        Iterator i =  this.getStatisticsAndSummaryTables().values().iterator();
        while (i.hasNext()) {
            Table tab = (Table)i.next();
            if (!tabs.contains(tab))
                tabs.add(tab);
        }

        // Pass 1 creates a key only for normalized tables that are actually referenced by some
        // column.
        for(int currTable = 0; currTable < tabs.size(); currTable++) {
            Table table = tabs.get(currTable);

            for(int currColumn = 0; currColumn < table.getColumnsNumber(); currColumn++)
            {
                String normTableName =  table.getColumn(currColumn).getNormalizedValue();
                if(normTableName != null)
                {
                   ArrayList<Object[]> columnsVec = normalizedTablesHash.get(normTableName);

                   Object []tableColumn = {table, table.getColumn(currColumn)};
                   if( columnsVec == null)
                   {
                     columnsVec = new ArrayList<Object[]>();
                     normalizedTablesHash.put(normTableName,columnsVec);
                   }
                   columnsVec.add(tableColumn);

                }
            }
        }

        /**
          * Now only add to the vector the  values from the sync column inside  the normalize tables and add to the
          * key of the normalized table its tableName part
          */
        for(int currTable = 0; currTable < normalizedTablesList.size(); currTable++) {
            NormalizedTable normTable =normalizedTablesList.get(currTable);
            String normTableName = normTable.getName();
            List<String[]> syncColumns = normTable.getSyncColumns();
            for(int syncIndex = 0; syncIndex < syncColumns.size(); syncIndex++)
            {
                ArrayList<Object[]> columnsVec = normalizedTablesHash.get(normTableName);
                String tabName = syncColumns.get(syncIndex)[0];

                Table table = null;
                for(int j =0; j< tabs.size(); j++) {
                  Table tab = tabs.get(j);
                  if (tab.getName().equals(tabName)) {
                    table = tab;
                    break;
                  }
                }

                if ((table != null) && (columnsVec != null)) {
                    // sync entries are {tableName, columnName} pairs, as used here. The column is
                    // looked up by name and may be null if the table lacks it.
                    Object []tableColumn = {table, table.getColumn(syncColumns.get(syncIndex)[1])};
                    columnsVec.add(tableColumn);
                }
                if(columnsVec == null)
                {
                    //it can be that there is no referance to the normalized table in the tables list,
                    //so create for it an empty vector
                    columnsVec = new ArrayList<Object[]>();
                    normalizedTablesHash.put(normTableName,columnsVec);
                }
            }
        }

            return normalizedTablesHash;
    }

    /**
     * This method returns a hashmap which contains all the statistics tables and
     * all the summary tables.
     * @return a hashmap where the key is the table name and the value is the table
     * itself.
     */
    public HashMap<String,Table> getStatisticsAndSummaryTables() {

        /* create the return value */
        HashMap<String,Table> returnedTables = new HashMap<String,Table>();

        /* get all*/
        ArrayList<StatisticsTable> statTable = getStatisticTables();

        StatisticsTable tab = null;
        for (int counter = 0; counter < statTable.size(); counter++) {
            tab = statTable.get(counter);

            /* add to the hash of return values the statistics tables */
            returnedTables.put(tab.getName(),tab);

            /* add all the summary tables to it */
            if(tab.getSummaryTables()!=null){
                Table[] summaryTables = tab.getSummaryTables();
                for (int counter1 = 0; counter1 < summaryTables.length; counter1++) {
                    Table tabSum = summaryTables[counter1];
                    if (tabSum!=null)
                        returnedTables.put(tabSum.getName(),summaryTables[counter1]);
                }
            }
        }
        return(returnedTables);
    }

    /**
     * This method returns a hashmap which contains all the statistics tables and
     * all the summary tables.
     * @return a hashmap where the key is the table name and the value is the table
     * itself.
     */
    public HashMap<String,Table> getStatAndSummaryTables() {

        /* create the return value */
        HashMap<String,Table> returnedTables = new HashMap<String,Table>();

        /* get all*/
        ArrayList<StatisticsTable> statTable = getStatisticAndStsTables();

        StatisticsTable tab = null;
        for (int counter = 0; counter < statTable.size(); counter++) {
            tab = statTable.get(counter);

            String tabName = tab.getName();
            /* add to the hash of return values the statistics tables */
            if (!tabName.endsWith("_S"))
              returnedTables.put(tabName,tab);

            /* add all the summary tables to it */
            if(tab.getSummaryTables()!=null){
                Table[] summaryTables = tab.getSummaryTables();
                for (int counter1 = 0; counter1 < summaryTables.length; counter1++) {
                    Table tabSum = summaryTables[counter1];
                    if (tabSum!=null)
                        returnedTables.put(tabSum.getName(),summaryTables[counter1]);
                }
            }
        }
        return(returnedTables);
    }

    /**
     * This method returns a hashmap which contains all the statistics tables and
     * all the summary tables.
     * @return a hashmap where the key is the table name and the value is the table
     * itself.
     */
    public HashMap<String,StatisticsTable> getStatAndSummaryTablesOfProduct(String product) {

        /* create the return value */
        HashMap<String,StatisticsTable> returnedTables = new HashMap<String,StatisticsTable>();

        /* get all*/
        ArrayList<StatisticsTable> statTable = getStatisticAndStsTables();

        StatisticsTable tab = null;
        for (int counter = 0; counter < statTable.size(); counter++) {
            tab = statTable.get(counter);

            String tabName = tab.getName();
            // tab product can start with upper case or lower case depending on how it is written in the tables definition file,
            // so the check is done in a case insenstive way
            String tabProduct = EnhancedString.lower(tab.getProduct());
            /* add to the hash of return values the statistics tables */
            if (!tabName.endsWith("_S") && (tabProduct.startsWith(EnhancedString.lower(product))))
            {
                returnedTables.put(tabName,tab);
            }


            /* add all the summary tables to it */
            if(tab.getSummaryTables()!=null){
                StatisticsTable[] summaryTables = tab.getSummaryTables();
                for (int counter1 = 0; counter1 < summaryTables.length; counter1++) {
                    Table tabSum = summaryTables[counter1];
                    // tabSum product can start with upper case or lower case depending on how it is written in the tables definition file
                    if (tabSum!=null && (tabSum.getProduct().startsWith(product.toLowerCase()) || tabSum.getProduct().startsWith(product.toUpperCase())))
                        returnedTables.put(tabSum.getName(),summaryTables[counter1]);
                }
            }
        }
        return(returnedTables);
    }


    public int getViewsNumber()
    {
        return (views.size());
    }

    public int getDdlsNumber()
    {
        return (ddls.size());
    }

   /**
     * This method returns the view at a specified index. It does not check
     * whether the index is valid.
     * @param index - the index of the view to be returned.
     * @return a view.
     */
    public View getView(int index)
    {
        return((views.get(index)));
    }

 /**
     * This method returns the view having the specified name. If it does not exist, it returns null.
     * @param viewName - the name of the view requested.
     * @return the view having the specified name. If it does not exist, it returns null.
     */
    public View getView(String viewName)
    {
        /* go through all the views */
        for (int currentView=0; currentView<getViewsNumber(); currentView++) {

            /* get the current view */
            View view = getView(currentView);

            /* check whether the view has the name */
            if (view.getName().equals(viewName)) {
                return(view);
            }

        }

        return(null);
    }

    /**
     * Returns the view with the same name and the same DB entity version. A view with no DBMS
     * matches any DBMS.
     */
    public View getSameView(View likeView)
    {
        /* go through all the views */
        for (int currentView=0; currentView<getViewsNumber(); currentView++) {

            /* get the current view */
            View view = getView(currentView);

            //  Check whether this is same name as likeView, and if so check if 
            //  the DBMS of the view matches that of likeView, and finlay check
            //  that the platform version is the same.
            //
            if ((view.getName().equals(likeView.getName())) &&
                (((view.getDbms() != null && view.getDbms().equals(likeView.getDbms())) ||
                  ( view.getDbms() == null ))) )
            {
                if (view.isSameDBEntityVersion(likeView) == true)
                {
                    return(view);
                }
            }
        }

        return(null);
    }




    /**
     * This method returns the name of the product to which this table object
     * belongs.
     * @return the product.
     */
    public String getProduct()
    {
        return(m_productCode);
    }

    /**
     * This method returns the SQL statements of the ddl elements for the
     * specified event, in a specific DBMS and platform version, filtered by
     * the installation type.
     * @param dbms - the name of the DBMS platform (ORACLE, MSSQLSERVER, SQLBASE).
     * @param version - the version of the DBMS platform (e.g. 7.1, 8.0, 8.1).
     * @param inScript - indicates whether the SQL statements should be in-script,
     *   (no delimiters and rollback commands).
     * @param dbaCommands - indicates whether only the commands that require dba perms are returned
     * @param delimiter - the command delimiter.
     * @return SQL text of the ddl statements.
     */
    public String getDBMSSpecificDDLStatements(  String dbms,
                                                String version,
                                                String event,
                                                String delimiter,
                                                String indentation,
                                                boolean inScript,
                                                boolean dbaCommands,
                                                String installationType)
    {
        StringBuilder createTablesStrBuf = new StringBuilder();

        try {
            for (int currentDdl=0; currentDdl<ddls.size(); currentDdl++) {
                String ddlStatement = (ddls.get(currentDdl)).getDBMSSpecificDDL(event, dbms, version, delimiter, indentation, inScript,
                                    installationType);
                if (!dbaCommands ||
                        (dbaCommands &&
                          SqlTypes.requiresDba(dbms, version, ddlStatement))) {
                    createTablesStrBuf.append(ddlStatement);
                }
            }
        } catch (InvalidDbmsTypeException e) {
            DdmlLogger.println("Invalid DBMS type: " + dbms);
            return("");
        }
        return(createTablesStrBuf.toString());

    }

    /**
     * This method returns the SQL statements for creating tables, in a
     * specific DBMS and platform version.
     * @param dbms - the name of the DBMS platform (ORACLE, MSSQLSERVER, SQLBASE).
     * @param version - the version of the DBMS platform (e.g. 7.1, 8.0, 8.1).
     * @param inScript - indicates whether the SQL statements should be in-script,
     *   (no delimiters and rollback commands).
     * @param delimiter - the command delimiter.
     * @return SQL text for creating the tables.
     */
    public String getDBMSSpecificDDL(   String dbms, 
                                        String version,
                                        boolean usePartition,
                                        String delimiter,
                                        String indentation,
                                        boolean inScript,
                                        String installationType)
    {
        StringBuilder sqlText = new StringBuilder();

        // Static shared state is refreshed before table DDL is generated. This order has to be
        // kept.
        StatisticsTable.refreshSourceTables();
        sqlText.append(getDBMSSpecificDDLStatements(dbms, version, "PREINSTALL", delimiter, indentation, inScript, false, installationType));
        for (int currentTable=0; currentTable<m_tables.size(); currentTable++) {
            sqlText.append(m_tables.get(currentTable).getDDL(dbms, version, usePartition, delimiter, indentation, inScript, null, false, installationType));
        }
        for (int currentView=0; currentView<views.size(); currentView++) {
            sqlText.append((views.get(currentView)).getDBMSSpecificDDL(dbms, version, usePartition, delimiter, indentation, inScript, installationType));
        }

        for (int currentIndex=0; currentIndex<indices.size(); currentIndex++) {
            sqlText.append((indices.get(currentIndex)).getDBMSSpecificDDL(dbms, version, delimiter, indentation, inScript, null, false , installationType, null,false));
        }

        sqlText.append(getDBMSSpecificDDLStatements(dbms, version, "INSTALL", delimiter, indentation, inScript, false, installationType));

        return(sqlText.toString());
    }

    /**
     * This method returns the SQL statements for creating tables, in a
     * specific DBMS and platform version.
     * @param dbms - the name of the DBMS platform (ORACLE, MSSQLSERVER, SQLBASE).
     * @param version - the version of the DBMS platform (e.g. 7.1, 8.0, 8.1).
     * @param inScript - indicates whether the SQL statements should be in-script,
     *   (no delimiters and rollback commands).
     * @param dbaCommands - indicates whether only commands that require dba should be contained
     * @param delimiter - the command delimiter.
     * @return SQL text for creating the tables.
     */
    public String getDBMSSpecificDDL(   String dbms,
                                        String version,
                                        boolean usePartition,
                                        String delimiter,
                                        String indentation,
                                        String linePrefix,
                                        boolean inScript,
                                        boolean dbaCommands,
                                        String installationType)
    {
        StringBuilder ddlStringBuilder = new StringBuilder();
        StringBuilder result = new StringBuilder();

        String ddlString = "";
        // With dbaCommands, only ddl-block statements that need DBA rights are produced. Tables,
        // views and indices are left out.
        if (dbaCommands) {
            ddlStringBuilder.append(getDBMSSpecificDDLStatements(dbms, version, "PREINSTALL", delimiter, indentation, inScript, true, installationType));
            ddlStringBuilder.append(getDBMSSpecificDDLStatements(dbms, version, "INSTALL", delimiter, indentation, inScript, true, installationType));
            ddlString = ddlStringBuilder.toString();
        } else {
            ddlString = getDBMSSpecificDDL(dbms, version, usePartition, delimiter, indentation, inScript, installationType);
        }

        //add the linePrefix and the delimiter to every statement
        ddlString = substitute(ddlString);
        StringTokenizer st = new StringTokenizer(ddlString, delimiter);

        while(st.hasMoreTokens())
            result.append(linePrefix + st.nextToken() + delimiter);

        return (result.toString());
    }


    /**
     * This method returns the SQL statements for dropping tables, in a
     * specific DBMS and platform version.
     * @param dbms - the name of the DBMS platform (ORACLE, MSSQLSERVER, SQLBASE).
     * @param version - the version of the DBMS platform (e.g. 7.1, 8.0, 8.1).
     * @param inScript - indicates whether the SQL statements should be in-script,
     *   (no delimiters and rollback commands).
     * @param delimiter - the command delimiter.
     * @return SQL text for dropping the tables.
     */
    public String getDBMSSpecificDropDDL(   String dbms,
                                            String version,
                                            String delimiter,
                                            String indentation,
                                            boolean inScript,
                                            String installationType)
    {
        StringBuilder dropTablesStrBuf = new StringBuilder();

        /* add the pre ddl code */
        for (int currentDdl=0; currentDdl<ddls.size(); currentDdl++) {
            dropTablesStrBuf.append((ddls.get(currentDdl)).getDBMSSpecificDDL(
                                     "PREUNINSTALL", dbms, version, delimiter, indentation, inScript, installationType));
        }

        /* drop the views first */
        for (int currentView=0; currentView<views.size(); currentView++) {
            dropTablesStrBuf.append((views.get(currentView)).getDBMSSpecificDropDDL(dbms, version, delimiter, indentation, inScript, installationType));
        }
        /* drop the tables in backward order */
        for (int currentTable=m_tables.size()-1; currentTable>=0; currentTable--) {
            Table tab = m_tables.get(currentTable);
            dropTablesStrBuf.append(tab.getDropDDL(dbms, version, delimiter, indentation, inScript, installationType));
        }

        /* now call the Post code */
        for (int currentDdl=0; currentDdl<ddls.size(); currentDdl++) {
            dropTablesStrBuf.append((ddls.get(currentDdl)).getDBMSSpecificDDL(
                                     "UNINSTALL", dbms, version, delimiter, indentation, inScript, installationType));
        }

        return(dropTablesStrBuf.toString());
    }

    /**
     * This method returns a collection of all the tables that have a fulltext
     * or source clause, together with their summary tables.
     * @return an arraylist of Tables objects (statistics or summary tables).
     */
    public ArrayList<Table> getSnapshotsTables() {
        ArrayList<Table> snapshotTables = new ArrayList<Table>();
        /* go through all of the tables */
        for (int currentTable=0; currentTable<getTablesNumber(); currentTable++) {

            /* get the current table */
            Table curr = getTable(currentTable);

            /* check whether there is a full text or source clause */
            if (curr.getSource() != null || curr.getFullText() != null) {

                /* if such exists, the what we are looking for could be the table or
                 * any of its Summary tables */

                if (curr instanceof StatisticsTable) {

                    StatisticsTable statTable = (StatisticsTable) curr;
                    Table []summaryTables = statTable.getSummaryTables();
                    /* if there are summary tables */
                    if(summaryTables!= null) {
                        for (int i = 0; i < summaryTables.length; i++) {
                            if (summaryTables[i] != null ) {
                                snapshotTables.add(summaryTables[i]);
                            }
                        }
                    }
                }
                /* since we already checked the Summary tables, we now
                    add the table */
                snapshotTables.add(curr);
            }
        }
        return(snapshotTables);
    }

    /**
     * This method returns a collection of all the STS tables whose source
     * is the table name specified by the pivotTabName param.
     * @param pivotTabName - the pivot table name
     * @return an arraylist of StsTable objects.
     */
    public ArrayList<Table> getSnapshotsTablesByStsTable(String pivotTabName) {
        ArrayList<Table> snapshotTables = new ArrayList<Table>();

        Iterator<StsTable> stsIterator = getStsTables().iterator();
        while (stsIterator.hasNext()) {
            Table stsTab = stsIterator.next();
            // The whole source string must equal the name, so an STS table with a multi-table
            // source list like "A,B" is not found under "A".
            if ((stsTab.getSource() != null) && (stsTab.getSource().equals(pivotTabName)))
                snapshotTables.add(stsTab);
        }
        return snapshotTables;
    }

    /**
     * This method replaces every %%key%% in the input with the value of the
     * matching substitution key.
     */
     public String substitute(String inputString) {
        int index = 0;
        String lookForStr;
        boolean finishedSubst = false;
        String input = inputString;

        // no substitutions were given
        if (keySet == null)
            return input;

        // loop until no match is found
        while (!finishedSubst) {
            finishedSubst = true;

            // iterator on the substitution keys
            Iterator<String> keyIter = keySet.iterator();
            while (keyIter.hasNext()) {
                String lookFor = keyIter.next();
                lookForStr = "%%" + lookFor + "%%";
                //get the index of the name in the string
                if ((index = input.indexOf(lookForStr)) != -1) {
                    finishedSubst = false;  // another iteration is needed
                    //get the string that replace the name
                    String replaceWith = substitutions.get(lookFor);
                    // concatenate the beginning + the value + the end of the string
                    input = input.substring(0,index) + replaceWith + input.substring(index + lookForStr.length());
                    break;      // exit while(keyIter.hasNext())

                }
            }
        }
        return(input);
    }



    /**
     * This method executes the SQL statements for dropping tables, in a
     * specific DBMS and platform version.
     * @param dbms - the name of the DBMS platform (ORACLE, MSSQLSERVER, SQLBASE).
     * @param version - the version of the DBMS platform (e.g. 7.1, 8.0, 8.1).
     * @param conn - the connection to the DBMS.
     * @param acceptNonExistingObjects - this flag indicates whether this method
     *  should throw an exception if dropping objects reports that an object does
     *  not exist.
     * @param logger - not null (as opposed to null) indicates whether log entries
     *  should be entered.
     * @throws SqlDetailException
     * @throws SQLException
     */
    public void executeDBMSSpecificDropDDL(   String dbms,
                                              String version,
                                              Connection conn,
                                              boolean acceptNonExistingObjects,
                                              Logger logger,
                                              String installationType)
            throws SqlDetailException, SQLException
    {
        // The statement terminator is switched to EXECUTION_DELIMITER before generating, so the
        // text can be split back into single statements. This is a static setting, so it also
        // affects later generation elsewhere.
        Table.patchEndOfStatementIndicator(EXECUTION_DELIMITER);
        // An empty delimiter and indentation are used because the statements are executed, not
        // written to a script.
        String createTables = getDBMSSpecificDropDDL(dbms, version, "", "", true, installationType);
        StringTokenizer st = new StringTokenizer(createTables, EXECUTION_DELIMITER);
        Statement stmt = null;

        try {
            stmt = conn.createStatement();
            while(st.hasMoreTokens()) {
                String line = st.nextToken();

                //substitute the %%%% in the command
                line = substitute(line);
                // Each statement runs on its own. There is no transaction handling here, so
                // statements that already succeeded stay applied when a later one throws.
                try {
                    if (logger != null) {
                        logger.fine("Executing the following command: " + line);
                    }
                    stmt.executeUpdate(line);
                    if (logger != null) {
                        logger.fine("Successful");
                    }
                } catch (SQLException sql) {
                    // If the error-code table can't be loaded, no error can be classified as
                    // acceptable, so the original SQL error is rethrown.
                    ErrorCodesHolder ech = null;
                    try {
                        ech = ErrorCodesHolder.getInstance();
                    } catch (Exception e) {
                        if (logger != null) {
                            logger.log(Level.SEVERE, "2050155", null, new Object[]{new Integer(sql.getErrorCode()), line + "SQL cause: " + sql});
                        }
                        throw new SqlDetailException(sql, line);
                    }
                    if (dbms == null) {
                            if (logger != null) {
                                logger.log(Level.SEVERE, "2050155", null, new Object[]{new Integer(sql.getErrorCode()), line + "SQL cause: " + sql});
                            }
                            throw new SqlDetailException(sql, line);
                    }    
                    // Only "object does not exist" codes are tolerated, and only when the caller
                    // allows it. Every other failure aborts the rest of the drop.
                    if (acceptNonExistingObjects &&
                            (ech.isObjectNotExistsSqlCode(dbms, null, sql.getErrorCode()))) {
                        if (logger != null) {
                            logger.fine("Received the following code from the DBMS which is " +
                                    "acceptable during uninstall: " + sql.getErrorCode());
                        }
                        // Do not throw the exception
                    } else {
                        if (logger != null) {
                            logger.log(Level.SEVERE, "2050155", null, new Object[]{new Integer(sql.getErrorCode()), line + "SQL cause: " + sql});
                        }
                        throw new SqlDetailException(sql, line);
                    }
                }
            }
        } finally {
            // The finally block closes the statement on both success and exception. Conn itself
            // stays open and belongs to the caller.
            if (stmt != null) {
                stmt.close();
            }
        }
    }

    /**
     * This method collects the ddml fix statements of all the tables and executes them.
     * @param dbms - the name of the DBMS platform (ORACLE, MSSQLSERVER, SQLBASE).
     * @param version - the version of the DBMS platform (e.g. 7.1, 8.0, 8.1).
     * @param usePartitions - whether to use the partitions (for MSSQL).
     * @param conn - the connection to the DBMS.
     * @param acceptExistingObjects - this flag indicates whether this method
     *  should throw an exception if creating objects reports that an object does
     *  already exist.
     * @param logger - not null (as opposed to null) indicates whether log entries
     *  should be entered.
     * @param installationType - the installation type.
     * @throws Exception
     */
    public void ddmlFix(  String dbms,
                          String version,
                          boolean usePartitions,
                          Connection conn,
                          boolean acceptExistingObjects,
                          Logger logger,
                          String installationType) throws Exception {

        Table.patchEndOfStatementIndicator(EXECUTION_DELIMITER);
        StringBuilder sqlText = new StringBuilder();
        // Each table's fix is called with this class's own m_logger, not the logger argument. Only
        // the SQL execution uses the caller's logger.
        for (Table table : m_tables) {
            String result = table.ddmlFix(dbms,version,usePartitions,conn,acceptExistingObjects,m_logger,installationType);
            sqlText.append(result);
        }

        UpgradeLogger.getLogger().config("1000178", "sql text", new Object[]{sqlText});

        // This ConnectionTimestamp wraps the same conn, but executeStatements below is passed the
        // raw conn.
        ConnectionTimestamp connection = new ConnectionTimestamp(conn, dbms, version, usePartitions,
                4, 30, "schema creator", false, false);
        connection.setActivatePres(true);

        executeStatements(dbms,version,conn,acceptExistingObjects, logger, sqlText.toString());

    }




    /**
     * This method executes the SQL statements for creating tables, in a
     * specific DBMS and platform version.
     * @param dbms - the name of the DBMS platform (ORACLE, MSSQLSERVER, SQLBASE).
     * @param version - the version of the DBMS platform (e.g. 7.1, 8.0, 8.1).
     * @param usePartitions - whether to use the partitions (for MSSQL).
     * @param conn - the connection to the DBMS.
     * @param acceptExistingObjects - this flag indicates whether this method
     *  should throw an exception if creating objects reports that an object does
     *  already exist.
     * @param logger - not null (as opposed to null) indicates whether log entries
     *  should be entered.
     * @param installationType - the installation type.
     * @throws Exception
     */
    public void executeDBMSSpecificDDL(   String dbms,
                                          String version,
                                          boolean usePartitions,
                                          Connection conn,
                                          boolean acceptExistingObjects,
                                          Logger logger,
                                          String installationType)
            throws Exception {
        Table.patchEndOfStatementIndicator(EXECUTION_DELIMITER);
        String createTables = getDBMSSpecificDDL(dbms, version, usePartitions, "", "", true, installationType);
        executeStatements(dbms,version,conn,acceptExistingObjects, logger, createTables);

    }

    /**
     * This is the shared executor for install-type scripts. It splits on EXECUTION_DELIMITER and
     * applies %%key%% substitution per statement. It stops at the first error that is not
     * acceptable.
     */
    private void executeStatements(String dbms,
                                   String version,
                                   Connection conn,
                                   boolean acceptExistingObjects,
                                   Logger logger,
                                   String sqlText) throws Exception {

        StringTokenizer st = new StringTokenizer(sqlText, EXECUTION_DELIMITER);
        Statement stmt = null;
        try {
            stmt = conn.createStatement();
            while(st.hasMoreTokens()) {
                String line = st.nextToken();

                //substitute the %%%% in the command
                line = substitute(line);
                try {
                    if (logger != null) {
                        logger.fine("Executing the following command: " + line);

                    }
                    stmt.executeUpdate(line);
                    if (logger != null) {
                        logger.fine("Successful");
                    }
                } catch (SQLException sql) {
                    ErrorCodesHolder ech = null;
                    try {
                        ech = ErrorCodesHolder.getInstance();
                    } catch (Exception e) {
                        if (logger != null) {
                            logger.log(Level.SEVERE, "2050155", null, new Object[]{new Integer(sql.getErrorCode()), line + "SQL cause: " + sql});
                        }
                        throw new SqlDetailException(sql, line);
                    }
                    // The install-acceptable check comes first and does not depend on
                    // acceptExistingObjects. "Already exists" codes are tolerated only when the
                    // caller allows it.
                    if (ErrorTypes.isInstallAcceptable(dbms, version, line, sql.getErrorCode())) {
                        if (logger != null) {
                            logger.fine("Received the following code from the DBMS which is " +
                                    "acceptable during install: " + sql.getErrorCode());
                        }
                        // Do not throw the exception
                    } else if (acceptExistingObjects &&
                            (ech.isObjectExistsSqlCode(dbms, null, sql.getErrorCode()))) {
                        if (logger != null) {
                            logger.fine("Received the following code from the DBMS which is " +
                                    "acceptable during reinstall: " + sql.getErrorCode());

                        }
                        // Do not throw the exception
                    } else {
                        if (logger != null) {
                            logger.log(Level.SEVERE, "2050155", null, new Object[]{new Integer(sql.getErrorCode()), line + "SQL cause: " + sql});
                        }
                        throw new SqlDetailException(sql, line);
                    }
                }
            }
        } finally {
            if (stmt != null) {
                stmt.close();
            }
        }


    }


    /**
     * This method indicates whether this tables is valid. (ie it was properly
     * initialized and it contains components that are valid).
     * @return true if this row set is valid, false otherwise.
     */
    public boolean isValid()
    {
        return(this.valid);
    }

    /**
     * The table-data-type attribute is honoured only when the file declares data types. The value
     * must be an integer, or parseInt throws. A number that isValidDataType rejects is still
     * applied.
     */
    public void setTableDataType(Element elm, Table tab) {

        String dataTypeAtr = elm.getAttributeValue("table-data-type");
        int dataType =  m_dataTypes.getDefualtDataType();

        if ( dataTypeAtr == null ||  (m_DataTypesDeffinition == false) ) {
            //use default data type
        } else if ( dataTypeAtr != null &&  m_DataTypesDeffinition == true ) {
            dataType = Integer.parseInt(dataTypeAtr);
            if ( !m_dataTypes.isValidDataType(dataType) ) {
                //invalid data types are not reported
            }
        }

        tab.setDataType(dataType);
        if ( (tab instanceof StatisticsTable) || (tab instanceof EnvironmentTable) ) {
            m_dataTypes.addTable(tab, dataType);
        }

    }

    /**
     * This method returns the data types of the product that the given
     * technology belongs to.
     */
    public DataTypes getProductDataTypes(String tech) {

        if (m_techProduct != null)
            if (m_techProduct.containsKey(tech) == false){
                //unknown technologies are not reported
            }


        String product = m_techProduct.get(tech);
        if ( m_productDataTypes == null) {
            return null;
        }
        return m_productDataTypes.get(product);

    }


    /**
     * The first product seen for a technology keeps it. Later tables with the same technology do
     * not change the mapping.
     */
    private void addTech(String product, String tech) {
        if (m_techProduct.containsKey(tech)== false) {
            m_techProduct.put(tech, product);
        }
    }

        /**
     * This method returns the SQL statements for upgrading the schema from the
     * old tables definition, in a specific DBMS and platform version.
     * @param dbms - the name of the DBMS platform (ORACLE, MSSQLSERVER, SQLBASE).
     * @param version - the version of the DBMS platform (e.g. 7.1, 8.0, 8.1).
     * @param inScript - indicates whether the SQL statements should be in-script,
     *   (no delimiters and rollback commands).
     * @param delimiter - the command delimiter.
     * @param oldDDMLTab - the tables definition of the installed version.
     * @return SQL text for upgrading the tables.
     */
    public String getUpgradeDDL(    String dbms,
                                    String version,
                                    boolean usePartition,
                                    String delimiter,
                                    String indentation,
                                    boolean inScript,
                                    String installationType,
                                    Tables oldDDMLTab) throws PssInternalException
    {
        StringBuilder upgradeTablesStrBuf = new StringBuilder();

        // As in install, static source-table state is refreshed before any table DDL is generated.
        StatisticsTable.refreshSourceTables();

        /* now the actual schema changing */
        upgradeTablesStrBuf.append(upgradeTables(dbms, version, usePartition, delimiter, indentation, inScript, installationType, oldDDMLTab));
        upgradeTablesStrBuf.append(upgradeIndices(dbms, version, usePartition, delimiter, indentation, inScript, installationType, oldDDMLTab, false));

        /* create or replace the views and drop the ones that will be not used */
        upgradeTablesStrBuf.append(upgradeViews(dbms, version, usePartition, delimiter, indentation, inScript, installationType, oldDDMLTab));

        //add upgrades ddl statment that run the commands stored inside the  ddl elementa in the xml
        upgradeTablesStrBuf.append(getDBMSSpecificUpgradeDDLStatements(dbms, version, "UPGRADE", delimiter, indentation, inScript, false, null, installationType));

        return(upgradeTablesStrBuf.toString());
    }


    /**
     * This method is a utility method used to generate the Upgrade statements
     * of the ddl elements.
     * @param dbms
     * @param version
     * @param eventUpgrade
     * @param delimiter
     * @param indentation
     * @param inScript
     * @param flag
     * @param extra
     * @param installationType
     * @return
     */
    private String getDBMSSpecificUpgradeDDLStatements(String dbms, String version, String eventUpgrade, String delimiter, String indentation, boolean inScript, boolean flag, Object extra, String installationType)
    {
        StringBuilder upgradeTablesStrBuf = new StringBuilder();

        // The eventUpgrade, flag and extra parameters are not consulted. The event is always
        // "UPGRADE" and no DBA filtering is done.
        for (int currentDdl=0; currentDdl<ddls.size(); currentDdl++) {
            String ddlStatement = (ddls.get(currentDdl)).getDBMSSpecificDDL(
                "UPGRADE", dbms, version, delimiter, indentation, inScript, installationType);

            upgradeTablesStrBuf.append(ddlStatement);
        }
        return (upgradeTablesStrBuf.toString());
    }

    ///////////////////////////////////////
    //     Upgrade the tables
        /*  1. Upgrade every table of the new model against its equivalent
        //  table in the old model (or create it if none exists).
        //  2. Iterate over the old tables and drop those that are not
        //  matched by the new model.
    */
    private String upgradeTables(String dbms, String version, boolean usePartition, String delim, String indentation, boolean inScript, String installationType, Tables oldDDMLTab)  throws PssInternalException{
        StringBuilder sqlText = new StringBuilder();

        for (Table newTable :  m_tables) {
            sqlText.append( upgradeTable(dbms, version, usePartition, delim, indentation,inScript, installationType,
                         oldDDMLTab, newTable ));
        }

        //we check whether there are old element that we do not want in the new version we drop the tables
        //only for the unmatched old elements
        for (Table oldTable : oldDDMLTab.m_tables) {
             if ( oldTable.getOldElementToBeDroppedInUpgrade()) {
                sqlText.append(oldTable.getDropDDLUpgrade(dbms,version,delim, indentation, inScript, installationType));
            }
        }

        return sqlText.toString();
    }

    private String upgradeTable(String dbms, String version, boolean usePartition, String delim, String indentation, boolean inScript, String installationType, Tables oldDDMLTab, Table newTable )  throws PssInternalException{
        StringBuilder sqlText = new StringBuilder();

        String tableName = null;
        // A renamed table is matched against the old model by its old name. The new DDL is then
        // expected to handle the rename.
        if ( newTable.isChangedName ) {
            tableName = newTable.getOldName();
        } else {
            tableName = newTable.getName();
        }

        Table oldTable = oldDDMLTab.getTable(tableName);  //get the table that have the exact name

        //if not found, try to create a new sts level over the old statistics table
        if (oldTable == null) {
            // A new "_S" table with no exact old match may be treated as a new STS level over an
            // old _T, _H or _D table. When none exists, oldTable stays null and the table is
            // created from scratch.
            oldTable = upgradeTableNewStsLevel(dbms, version, usePartition, delim, indentation, inScript, installationType,
                    oldDDMLTab, newTable, sqlText, tableName, oldTable);
        }

        sqlText.append(newTable.getUpgradeDDL(dbms, version, usePartition, delim, indentation,  inScript, installationType, false, oldTable, indices));

        //Mark that the table is already used in merge
        if (oldTable!=null) {
            oldTable.setOldTableToBeDroppedInUpgrade(false);
        }

        return sqlText.toString();
    }

    //When the new version has an _S table that the old version did not have, but the old version had
    //the matching _T, _H or _D table, create the STS table and link the old table to it.
    //Returns the old table, or null if no such old table exists.
    private Table upgradeTableNewStsLevel(String dbms, String version, boolean usePartition, String delim, String indentation,
        boolean inScript, String installationType, Tables oldDDMLTab, Table newTable, StringBuilder sqlText, String tableName, Table oldTable)  throws PssInternalException
    {

        // The name must end in "_S" and the new table must be an StsTable. Otherwise there is no
        // STS-level upgrade.
        if (tableName.endsWith("_S") == false)
            return null;
        if ( ((newTable instanceof StsTable) == false) )
            return null;
        StsTable newTableSts = (StsTable) newTable;

        oldTable = getTableBeforeSTS(oldDDMLTab, tableName);

        // if there is no table (T,H,D) so we will create the S level as normal.
        if (oldTable == null)
            return null;
        // If the old counterpart is already an STS table, no extra creation is emitted here. null
        // is returned, so upgradeTable creates the table normally.
        if ( (oldTable instanceof StsTable) )
            return null;
        sqlText.append(createStsTableForUpgrade(newTableSts, dbms,version,usePartition,delim ,indentation,inScript, tableName, false,installationType));
        // The cast assumes the _T, _H or _D table found is a StatisticsTable. The old table is
        // changed in place to point at the new STS level.
        StatisticsTable oldTableStatistics  = (StatisticsTable)oldTable;
        oldTableStatistics.updateForAddSts(newTableSts);

        return oldTable;
    }

    private String createStsTableForUpgrade(StsTable newTable, String dbms, String version, boolean usePartition,
        String delim, String indentation, boolean inScript, String tableName, boolean externalTable, String installationType) {
        m_logger.fine("creating upgrade STS level");
        StringBuilder sqlText = new StringBuilder();

        //on composite partitioned mssql, create the partition function and scheme first

        if ( (dbms != null) &&
            (dbms.equalsIgnoreCase("mssql")) ) {
            // On composite-partitioned mssql, the partition function and scheme must exist before
            // the table that uses them. That is why they are appended first.
            if (PartitionUtilitySQLServer.isCompositePartition(version, dbms, usePartition) == true) {
                m_logger.fine("creating PF for new STS level");
                sqlText.append(PartitionUtilitySQLServer.getPFCreateByDateStmt(dbms, version, newTable.getName(), delim, indentation, inScript));
                sqlText.append(PartitionUtilitySQLServer.getPSCreateByDateStmt(dbms, version, newTable.getName(), delim, indentation, inScript));
            }
        }

        sqlText.append(newTable.getTableCreationClause(dbms, version, usePartition, delim, indentation, inScript, tableName, false, installationType));

       return sqlText.toString();


    }
    /**
     * The lookup order is the exact name, then prefix plus _T, _H, _D. Example: "ABC_S" tries
     * "ABC_S", "ABC_T", "ABC_H", "ABC_D", and the first hit wins. The name must be at least 2
     * characters long.
     */
    private Table getTableBeforeSTS(Tables oldDDMLTab, String tableName) {

        //look for the table that existed before the S table

        Table oldTab = null;
        oldTab = oldDDMLTab.getTable(tableName); //get the table that have the s table name name
        if (oldTab != null)
            return oldTab;
        String prefixTabName = tableName.substring(0,tableName.length() - 2);

        oldTab = oldDDMLTab.getTable(prefixTabName+"_T");
        if (oldTab != null)
            return oldTab;
        oldTab = oldDDMLTab.getTable(prefixTabName+"_H");
        if (oldTab != null)
            return oldTab;
        oldTab = oldDDMLTab.getTable(prefixTabName+"_D");
        if (oldTab != null)
            return oldTab;
        return oldTab;

    }

    ///////////////////////////////////////////////////////////////////
    ///   Upgrade the Views
    ////////////////////////////////////////////////////////////////////////

    private String upgradeViews(String dbms, String version, boolean usePartition, String delimiter, String indentation, boolean inScript, String installationType, Tables oldDDMLTab)
    {
        StringBuilder upgraViewsStrBuf = new StringBuilder();

        for (int currentView=0; currentView<views.size(); currentView++) {
            View newView = views.get(currentView);
            // Matching needs the same name, a compatible DBMS and the same version. A view whose
            // version changed is treated as new, and its old counterpart is dropped below.
            View oldView = oldDDMLTab.getSameView(newView);
            //the matched old view is not dropped
            if ( oldView != null) {
                oldView.setOldTableToBeDroppedInUpgrade(false);
            }
            upgraViewsStrBuf.append(newView.getDBMSSpecificUpgradeDDL(dbms, version, usePartition, delimiter, indentation, inScript, installationType, oldView));
        }
        for (int currentView=0; currentView<oldDDMLTab.views.size(); currentView++) {
            View oldView = oldDDMLTab.views.get(currentView);

            if (oldView.getOldElementToBeDroppedInUpgrade()) {
                upgraViewsStrBuf.append(oldView.getDBMSSpecificDropDDL(dbms, version, delimiter, indentation, inScript, installationType));
            }
        }
        return (upgraViewsStrBuf.toString());
    }


    private String upgradeIndices(String dbms, String version, boolean usePartition, String delimiter, String indentation, boolean inScript, String installationType, Tables oldDDMLTab, boolean externalTable)
    {
        StringBuilder sqlText = new StringBuilder();
        for (Index newIndex : indices) {
            // Indexes already handled as part of a table upgrade are skipped in both loops, so
            // they are neither re-created nor dropped here.
            if (newIndex.isUpgraded()) {
                continue;
            }
            String indexName = null;
            if (newIndex.isChangedName())
                indexName = newIndex.getOldName();
            else
                indexName = newIndex.getName();

            Index oldIndex = oldDDMLTab.getSameIndex(indexName, newIndex);
            sqlText.append(newIndex.getDBMSSpecificUpgradeDDL(dbms, version, usePartition, delimiter, indentation, inScript, installationType, oldIndex, externalTable, null, false));

            if (oldIndex != null)
                oldIndex.setOldTableToBeDroppedInUpgrade(false);
        }
        for (Index oldIndex : oldDDMLTab.indices) {
            if (oldIndex.isUpgraded()) {
                continue;
            }
            if (oldIndex.getOldElementToBeDroppedInUpgrade()) {
                sqlText.append(oldIndex.getDBMSSpecificDropDDL(dbms, version, delimiter, indentation, inScript, installationType, installationType));
            }
        }
        return sqlText.toString();
    }

    /**
     * Unlike the install and drop executors, logger must be non-null here. "Already exists", "does
     * not exist" and null-to-null codes are always tolerated during upgrade, whatever
     * acceptExistingObjects says.
     */
    public void executeUpdateDDL(    String dbms,
                                     String version,
                                     boolean usePartitions,
                                     ConnectionTimestamp conn,
                                     boolean acceptExistingObjects,
                                     Logger logger,
                                     String installationType,
                                     Tables oldDDMLTab)
            throws SqlDetailException, SQLException, PssInternalException
    {
        Table.patchEndOfStatementIndicator(EXECUTION_DELIMITER);
        String upgradeTables = getUpgradeDDL(dbms, version, usePartitions, "", "", true, installationType, oldDDMLTab);

        String logUpgradeTables = "Upgrade commands:\t\n";
        // Only the logged copy uses the readable delimiter. The executed text still splits on
        // EXECUTION_DELIMITER.
        logUpgradeTables += upgradeTables.replace(EXECUTION_DELIMITER, Tables.PRECISE_DELIMITER);
        logger.info("2050037", "%s",new Object[]{logUpgradeTables} );
        StringTokenizer st = new StringTokenizer(upgradeTables, EXECUTION_DELIMITER);
        Statement stmt = null;
        try {

            stmt = conn.createStatement();
            while(st.hasMoreTokens()) {
                String line = st.nextToken();

                //substitute the %%%% in the command
                line = substitute(line);

                try {
                    logger.fine("Executing the following command: " + line);
                    stmt.executeUpdate(line);
                    logger.fine("Successful");
                } catch (SQLException sql) {
                    ErrorCodesHolder ech = null;
                    try {
                        ech = ErrorCodesHolder.getInstance();
                    } catch (Exception e) {
                        logger.log(Level.SEVERE, "2050155",null, new Object[] { new Integer(sql.getErrorCode()), line + "SQL cause: " + sql });
                        throw new SqlDetailException(sql, line);
                    }
                    if ( ( ech.isObjectExistsSqlCode(dbms, null ,sql.getErrorCode())) ||
                         ( ech.isObjectNotExistsSqlCode(dbms, null, sql.getErrorCode())) ||
                         ( ech.isNullToNull(dbms, null, sql.getErrorCode())) ) {
                        String allInfo = "After executing the following command: \""+line+"\" Received the following code from the DBMS which is acceptable during upgrade: " + sql.getErrorCode();
                        logger.info("2050037", "%s", new Object[] {allInfo});
                        // Do not throw the exception
                    } else {
                        logger.log(Level.SEVERE, "2050155", null, new Object[] { new Integer(sql.getErrorCode()), line + "SQL cause: " + sql });
                        throw new SqlDetailException(sql, line);
                    }
                }
            }
        } finally {
            if (stmt != null) {
                stmt.close();
            }
        }
    }

     /**
      * Foreign keys are created in a separate pass after the tables exist. The same upgrade-style
      * error tolerance applies, and logger must be non-null.
      */
     public void executeDBMSSpecificCreateForiegnKeys(String dbms,
                                                      String version,
                                                      boolean usePartitions,
                                                      Connection conn,
                                                      boolean acceptExistingObjects,
                                                      Logger logger,
                                                      String installationType) throws Exception {
        Table.patchEndOfStatementIndicator(EXECUTION_DELIMITER);
        String createFK = getDBMSSpecificCreateForiegnKeys(dbms, version, usePartitions, "", "", true, installationType);
        String logCreateFK = "Create FK commands:\t\n";
        logCreateFK += createFK.replace(EXECUTION_DELIMITER, Tables.PRECISE_DELIMITER);
        logger.info("2050037", "%s",new Object[]{logCreateFK} );
        StringTokenizer st = new StringTokenizer(createFK, EXECUTION_DELIMITER);
        Statement stmt = null;
        try {

            stmt = conn.createStatement();
            while(st.hasMoreTokens()) {
                String line = st.nextToken();

                //substitute the %%%% in the command
                line = substitute(line);

                try {
                    logger.fine("Executing the following command: " + line);
                    stmt.executeUpdate(line);
                    logger.fine("Successful");
                } catch (SQLException sql) {
                    ErrorCodesHolder ech = null;
                    try {
                        ech = ErrorCodesHolder.getInstance();
                    } catch (Exception e) {
                        logger.log(Level.SEVERE, "2050155",null, new Object[] { new Integer(sql.getErrorCode()), line + "SQL cause: " + sql });
                        throw new SqlDetailException(sql, line);
                    }
                    if ( ( ech.isObjectExistsSqlCode(dbms, null ,sql.getErrorCode())) ||
                         ( ech.isObjectNotExistsSqlCode(dbms, null, sql.getErrorCode())) ||
                         ( ech.isNullToNull(dbms, null, sql.getErrorCode())) ) {
                        String allInfo = "After executing the following command: \""+line+"\" Received the following code from the DBMS which is acceptable during upgrade: " + sql.getErrorCode();
                        logger.info("2050037", "%s", new Object[] {allInfo});
                        // Do not throw the exception
                    } else {
                        logger.log(Level.SEVERE, "2050155", null, new Object[] { new Integer(sql.getErrorCode()), line + "SQL cause: " + sql });
                        throw new SqlDetailException(sql, line);
                    }
                }
            }
        } finally {
            if (stmt != null) {
                stmt.close();
            }
        }
    }
    private String getDBMSSpecificCreateForiegnKeys(String dbms, String version, boolean usePartition, String delimiter, String indentation, boolean inScript, String installationType) {

        StringBuilder createForeignKeysDDL = new StringBuilder();
        for (Table table : m_tables) {
            createForeignKeysDDL.append(table.getCreateForeignKeys(dbms, version, delimiter, indentation, inScript, installationType));
        }
        return (createForeignKeysDDL.toString());
    }


    /**
     * Foreign keys are dropped in a separate pass with the same tolerance. This pass has to run
     * before tables are dropped or reshaped.
     */
    public void executeDBMSSpecificDropForiengnKeys( String dbms,
                                                      String version,
                                                      boolean usePartitions,
                                                      Connection conn,
                                                      boolean acceptExistingObjects,
                                                      Logger logger,
                                                      String installationType) throws Exception {
        Table.patchEndOfStatementIndicator(EXECUTION_DELIMITER);
        String dropFK = getDBMSSpecificDropForiegnKeys(dbms, version, usePartitions, "", "", true, installationType);
        String logUpgradeTables = "Drop FK commands:\t\n";
        logUpgradeTables += dropFK.replace(EXECUTION_DELIMITER, Tables.PRECISE_DELIMITER);
        logger.info("2050037", "%s",new Object[]{logUpgradeTables} );
        StringTokenizer st = new StringTokenizer(dropFK, EXECUTION_DELIMITER);
        Statement stmt = null;
        try {

            stmt = conn.createStatement();
            while(st.hasMoreTokens()) {
                String line = st.nextToken();

                //substitute the %%%% in the command
                line = substitute(line);

                try {
                    logger.fine("Executing the following command: " + line);
                    stmt.executeUpdate(line);
                    logger.fine("Successful");
                } catch (SQLException sql) {
                    ErrorCodesHolder ech = null;
                    try {
                        ech = ErrorCodesHolder.getInstance();
                    } catch (Exception e) {
                        // In this path the logged detail is the statement alone, without the SQL
                        // cause text that the other executors append.
                        logger.log(Level.SEVERE, "2050155",null, new Object[] { new Integer(sql.getErrorCode()), line });
                        throw new SqlDetailException(sql, line);
                    }
                    if ( ( ech.isObjectExistsSqlCode(dbms, null ,sql.getErrorCode())) ||
                         ( ech.isObjectNotExistsSqlCode(dbms, null, sql.getErrorCode())) ||
                         ( ech.isNullToNull(dbms, null, sql.getErrorCode())) ) {
                        String allInfo = "After executing the following command: \""+line+"\" Received the following code from the DBMS which is acceptable during upgrade: " + sql.getErrorCode();
                        logger.info("2050037", "%s", new Object[] {allInfo});
                        // Do not throw the exception
                    } else {
                        logger.log(Level.SEVERE, "2050155", null, new Object[] { new Integer(sql.getErrorCode()), line + "SQL cause: " + sql });
                        throw new SqlDetailException(sql, line);
                    }
                }
            }
        } finally {
            if (stmt != null) {
                stmt.close();
            }
        }
    }


    private String getDBMSSpecificDropForiegnKeys(String dbms,
                                                String version,
                                                boolean usePartition,
                                                String delimiter,
                                                String indentation,
                                                boolean inScript, String installationType) {

        StringBuilder dropForeignKeysDDL = new StringBuilder();
        for (Table table : m_tables) {
            dropForeignKeysDDL.append(table.getDropForeignKeys(dbms, version, delimiter, indentation, inScript, installationType));
        }
        return (dropForeignKeysDDL.toString());
    }




}
