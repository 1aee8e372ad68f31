/*
 * Moves sync definition XML files between the temporary folder and the active etc folder, and
 * builds a per-proxy copy of the main definition file. handleSyncFiles runs both dimension-file
 * passes first, then a general scan from temp to etc and a scan back from etc to temp. The
 * installed-product set is loaded once and shared by both scans. Every move copies the file into
 * the target folder and then deletes the source. The proxy helpers read the main template from the
 * temp folder, fill in the proxy id, and write the result into etc under a name built by
 * getProxyFile.
 */
package com.sydalia.shared.util.sync.core;

import com.sydalia.infra.db.DbInstallation;
import com.sydalia.infra.db.DbInstances;
import com.sydalia.infra.db.DbTechnology;
import com.sydalia.infra.db.InfraQueriesBuilder;
import com.sydalia.infra.db.manage.PmdbManager;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationType;
import com.sydalia.infra.setup.core.product.RegisteredProducts;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.pw.setup.components.RegisteredProductPw;
import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.EnhancedFile;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.sync.SyncLogger;
import com.sydalia.shared.util.xml.XmlAnswer;
import com.sydalia.shared.util.xml.XmlBuilder;
import com.sydalia.shared.util.xml.XmlPrinter;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;

import org.jdom.Document;
import org.jdom.Element;

public class SyncFilesHandler
{


    /**
     * The path is relative, so it resolves against the process working directory; the temp and etc
     * folders are siblings under it.
     */
    private static final String SYNC_PREFIX_PATH = "./products/i3fp/sync"+File.separatorChar;
    public static final String FILES_TEMP_PATH = SYNC_PREFIX_PATH+"tmp"+File.separatorChar;
    public static final String FILES_ETC_PATH = SYNC_PREFIX_PATH+"etc" + File.separatorChar;
    private static final String DIM_FILE = "DIM";
    public static final String MAIN_FILE_BASE_NAME = "MAIN_IN_SYNC_DIFF";
    public static final String MAIN_FILE = MAIN_FILE_BASE_NAME + ".xml";
    public static final String MAIN_FILE_PREFIX = "100_";


    /**
     * Returns at once while the PMDB manager is not ready. Any exception from the passes is logged
     * as a warning and not rethrown. A failure part way leaves the files already moved where they
     * are.
     */
    public static void handleSyncFiles() throws PssInternalException
    {
        if (!PmdbManager.getInstance().isReady())
        {
            return;
        }

        // Saved so the finally block can restore the caller's own flag, whatever it was, even when
        // a pass throws.
        boolean originalThreadMain = MainThread.isMainThread();

        try
        {
            MainThread.setMainThread(false);

            // Grouping is required here, so a dimension file only reaches etc when the grouping
            // query also lists its technology.
            handleDimTablesForInstall(true);
            handleDimTablesForUninstall(true);

            HashSet<String> syncProductsTable = getSyncProducts();
            // The same product set drives both directions, so a pair with both products installed
            // moves into etc and any other pair moves out.
            scanFiles(syncProductsTable, FILES_TEMP_PATH, FILES_ETC_PATH, true);
            scanFiles(syncProductsTable, FILES_ETC_PATH, FILES_TEMP_PATH, false);
        }
        catch (Exception e)
        {
            SyncLogger.getLogger().warning("1001105", e);
        }
        finally
        {
            MainThread.setMainThread(originalThreadMain);
        }
    }


    /**
     * Reads the two characters at offsets 4 and 5 of the part after offset 11. For
     * "SYNC_PW_IN_DIM_OR.xml" the suffix is "DIM_OR.xml" and the result is "OR". Returns null when
     * the suffix does not begin with DIM. Names shorter than 11 characters throw.
     */
    private static String getTechnology(String fileName)
    {
        String suffix = fileName.substring(11);
        if (!suffix.startsWith(DIM_FILE))
        {
            return null;
        }
        return suffix.substring(4,6);
    }


    /**
     * Takes the two characters after the first underscore, so "SYNC_PW_IN_DIM_OR.xml" gives "PW",
     * the same code needToHandleFile reads as the first product. With no underscore it reads
     * offsets 0 and 1.
     */
    private static String getProduct(String fileName)
    {
        int pos = fileName.indexOf("_");
        return fileName.substring(pos+1,pos+3);
    }



    /**
     * Does nothing unless the focal PW type is installed somewhere. Any file whose name contains
     * DIM anywhere is checked, and moved from temp to etc only when isDimEnabled says yes.
     */
    private static void handleDimTablesForInstall(boolean mustHaveGrouping) throws PssInternalException
    {

        if (!RegisteredProductPw.TYPE_FOCAL.isInstalledAnywhereInDb())
        {
            return;
        }

        File fromFolder = new File(FILES_TEMP_PATH);
        for(File file : fromFolder.listFiles())
        {
            String fileName = file.getName();

            if (fileName.indexOf(DIM_FILE) == -1)
            {
                continue;
            }

            String product = getProduct(fileName);
            String technology = getTechnology(fileName);

            if (isDimEnabled(product, technology, mustHaveGrouping))
            {
                handleSyncFile(file, FILES_ETC_PATH);
            }
        }
    }



    /**
     * Mirror of the install pass: dimension files in etc whose product, technology or grouping no
     * longer qualify go back to temp.
     */
    private static void handleDimTablesForUninstall(boolean mustHaveGrouping) throws PssInternalException
    {

        if (!RegisteredProductPw.TYPE_FOCAL.isInstalledAnywhereInDb())
        {
            return;
        }

        File fromFolder = new File(FILES_ETC_PATH);
        for(File file : fromFolder.listFiles())
        {
            String fileName = file.getName();

            if (fileName.indexOf(DIM_FILE) == -1)
            {
                continue;
            }

            String product = getProduct(fileName);
            String technology = getTechnology(fileName);

            if (!isDimEnabled(product, technology, mustHaveGrouping))
            {
                handleSyncFile(file, FILES_TEMP_PATH);
            }
        }
    }

    /**
     * True only when all of these hold: the product has a unique FOCAL installation, at least one
     * instance of the technology exists under the focal infrastructure proxy, and, when required,
     * a grouping exists for the technology. A missing installation short-circuits before any
     * instance lookup.
     */
    private static boolean isDimEnabled(String productCode, String technology, boolean mustHaveGrouping) throws PssInternalException
    {
        ProductCode product = RegisteredProducts.getInstance().produceProduct(productCode);

        if (DbInstallation.loadByProductAndTypeUnique(product, InstallationCode.FOCAL, false, false) == null)
        {
            return false;
        }

        if (DbInstances.loadByTechnology(RegisteredProductInfrastructure.TYPE_FOCAL.getProxyAnywhereInDb(), DbTechnology.loadByCode(technology, true), true).size() > 0)
        {

            if (mustHaveGrouping)
            {
                return isGroupingDefinedForTechnology(technology);
            }
            return true;
        }
        return false;
    }


    /**
     * Runs the predefined grouping-tech-list query in the focal database and returns true on the
     * first row whose TECH matches. Any failure, including a missing rowset, is rethrown as an
     * InfraException with a user-facing message.
     */
    private static boolean isGroupingDefinedForTechnology(String technology) throws PssInternalException
    {
        try
        {
            InfraQueriesBuilder qb = new InfraQueriesBuilder("pw", false);
            qb.addPredefinedInfra("id1", "grouping-tech-list", "in_grouping_predefined_queries.xml", null, null, null);
            Document doc = qb.runRequestInFocal();
            XmlAnswer.checkNoErrorAllLevels(doc.getRootElement());
            for (Iterator<?> rows = doc.getRootElement().getChild("rowset").getChildren("row").iterator(); rows.hasNext();)
            {
                Element row = (Element) rows.next();
                String tech = row.getChildText("TECH");
                if (technology.equals(tech))
                {
                    return true;
                }
                else if (technology.equals("OR") && tech.equals("OA"))
                {
                    return true;
                }
            }
            return false;
        }
        catch (Exception e)
        {
            throw new InfraException(e, "Unable to update the grouping sync configuration files. Please check that your Performance Wharehouse database is up.");
        }
    }


    /**
     * Keeps only those installed sync product codes for which a FOCAL installation type is
     * registered. Returns a set, so duplicate rows collapse into one entry.
     */
    private static HashSet<String> getSyncProducts() throws PssInternalException
    {
        RegisteredProducts products = RegisteredProducts.getInstance();
        Element result = I3DbQuery.runAndCheck("getInstalledSyncProduct", "in_in_predefined_queries.xml");
        HashSet<String> syncProductsTable = new HashSet<>();
        Element rowset = result.getChild("rowset");
        for (Element row : XmlUtility.getChildren(rowset, "row"))
        {
            String product = row.getChildText("PRODUCT_CODE");
            ProductCode productCode = products.produceProduct(product);
            ComponentInstallationType type = products.getTypes().getType(productCode, InstallationCode.FOCAL, false);
            if (type == null)
            {
                continue;
            }
            syncProductsTable.add(product);
        }

        return syncProductsTable;
    }

    /**
     * Each file is judged by its name alone through needToHandleFile. Matching files are moved to
     * toPath one by one in listing order.
     */
    private static void scanFiles(HashSet<String> syncProductsTable, String fromPath, String toPath, boolean installMode) throws PssInternalException
    {
        File fromFolder = new File(fromPath);
        File[] syncListOfFiles = fromFolder.listFiles();
        for(int syncFilesCounter = 0; syncFilesCounter < syncListOfFiles.length; syncFilesCounter++)
        {
            File currentFile = syncListOfFiles[syncFilesCounter];

            String fileName = currentFile.getName();
            if (!needToHandleFile(syncProductsTable, fileName, installMode))
            {
                continue;
            }
            handleSyncFile(currentFile, toPath);
        }
    }


    /**
     * Main-template files are skipped in both directions, because the proxy methods handle them.
     * The length check guarantees the fixed-offset substrings below cannot throw.
     */
    private static boolean needToHandleFile(HashSet<String> syncProductsTable, String fileName, boolean installMode)
    {

        if (fileName.indexOf(MAIN_FILE_BASE_NAME) != -1)
        {
            return false;
        }

        if (fileName.length() < 12)
        {
            SyncLogger.getLogger().warning("1001103", "invalid file name", new Object[]{fileName});
            return false;
        }

        // The file name carries the two product codes of the sync pair, followed by the suffix
        String product1 = fileName.substring(5, 7);
        String product2 = fileName.substring(8, 10);
        String suffix = fileName.substring(11);
        boolean bothProductsInstalled = syncProductsTable.contains(product1) && syncProductsTable.contains(product2);

        // Dimension files are left to the dimension passes on the way in. On the way out, a pair
        // with a product missing leaves etc whatever its suffix, DIM included.
        if (installMode && bothProductsInstalled && !suffix.startsWith(DIM_FILE))
        {
            return true;
        }
        else if (!installMode && !bothProductsInstalled )
        {
            return true;
        }

        return false;
    }


    private static void handleSyncFile(File currentFile, String toPath) throws PssInternalException
    {
        // The copy is written before the delete, so a failed copy throws and leaves the source in
        // place.
        new EnhancedFile(currentFile.getAbsolutePath()).copyToFile(toPath + "/" + currentFile.getName());
        currentFile.delete();
    }



    /**
     * Runs only the install pass. Passing false lets dimension files move into etc without the
     * grouping query.
     */
    public static void handleDimTables(boolean mustHaveGrouping) throws PssInternalException
    {
        handleDimTablesForInstall(mustHaveGrouping);
    }


    public static void addProxyFile(int proxyId) throws PssInternalException
    {
        // The postfix is looked up per proxy id and defaults to empty, which selects the plain
        // main template.
        String proxyTemplatePostfix = QuickRegistry.getValueWithDefault("/registry/products/infrastructure/sync/settings/proxy-template-postfix", proxyId, "");
        addProxyFile(proxyId, proxyTemplatePostfix);
    }


	public static void addProxyFile(int proxyId, String postfix) throws PssInternalException
	{
        // A non-empty postfix becomes an underscore-prefixed insert. For postfix "X" the template
        // name is "MAIN_IN_SYNC_DIFF_X.xml". A null or empty postfix gives
        // "MAIN_IN_SYNC_DIFF.xml".
        if( (postfix != null) && (!postfix.equals("")) )
        {
            postfix = "_" + postfix;
        }
        else
        {
            postfix = "";
        }

		StringBuilder sb = new StringBuilder(MAIN_FILE);
		// Inserts before the first dot of the base name, so the ".xml" extension stays at the end.
		sb = sb.insert(MAIN_FILE.indexOf("."),postfix);

        File tempSyncFile = new File(FILES_TEMP_PATH + sb.toString());
        Element root = new XmlBuilder(tempSyncFile).getRoot();
        Iterator<Element> tables = XmlUtility.getChildren(root, "table").iterator();
        while(tables.hasNext())
        {
            Element table = tables.next();
            // Every table element must have src and dst children; only where is checked for
            // absence.
            Element source = table.getChild("src");
            String tableText = source.getAttributeValue("table_name");
            // Each "~proxy-id~" placeholder is replaced with the decimal proxy id, e.g. 7, in the
            // source table name and later in the where text.
            tableText = new EnhancedString(tableText).replaceAll("~proxy-id~", String.valueOf(proxyId));
            source.setAttribute("table_name", tableText);

            Element destination = table.getChild("dst");
            destination.setAttribute("alias", "/proxy/" + proxyId);

            Element where = table.getChild("where");
            if (where != null)
            {
                String whereText = where.getText();
                whereText = new EnhancedString(whereText).replaceAll("~proxy-id~", String.valueOf(proxyId));
                where.setText(whereText);
            }
        }

        // For proxy 7 the output is the etc folder plus "100_7_MAIN_IN_SYNC_DIFF.xml".
        new XmlPrinter(root).print(getProxyFile(proxyId));

	}


	public static void createEmptyProxyFile(int proxyId) throws PssInternalException
	{
        // Writes a placeholder whose root element is empty at the same path addProxyFile would
        // write.
        new EnhancedFile(getProxyFile(proxyId)).createWithData("<empty/>");
	}

    public static void removeProxyFile(int proxyId) throws PssInternalException
    {
		new File(getProxyFile(proxyId)).delete();
    }

	public static String getProxyFile(int proxyId) throws PssInternalException
	{
		// Because the name contains MAIN_FILE_BASE_NAME, needToHandleFile never moves these files.
		// SyncRunner also classifies them as MAIN.
		return FILES_ETC_PATH + MAIN_FILE_PREFIX + proxyId + "_" + MAIN_FILE;
	}

}
