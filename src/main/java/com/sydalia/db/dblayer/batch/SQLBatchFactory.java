package com.sydalia.db.dblayer.batch;

import com.sydalia.db.dblayer.DBLayerException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * <p>Loads SQL batch definitions from XML files and generates relevant
 * objects.</p>
 *
 */
public class SQLBatchFactory {
    /** report statement definition name */
    public static final String STATEMENT_DEFINITION = "statement";

    /** report sequence definition name */
    public static final String SEQUENCE_DEFINITION = "sequence";

    /** report nested-query definition name */
    public static final String NESTED_QUERY_DEFINITION = "nested-query";

    /** report reference definition name */
    public static final String REFERENCE_DEFINITION = "ref";

    /** batch name attribute name */
    public static final String BATCH_NAME = "name";

    /**
     * Lazily created by getInstance(); one instance serves every caller, so the cache and file
     * location are shared process-wide.
     */
    private static SQLBatchFactory batchFactory = null;

    /** do we cache definitions */
    private boolean cache = true;

    /** hash table to store already defined batches */
    private Hashtable batchesCache = new Hashtable();

    /** files location */
    private String fileLocation = null;

    /**
     * <p>Returns singleton SQLBatchFactory instance.</p>
     *
     * @return an instance of the SQLBatchFactory
     */
    public static synchronized SQLBatchFactory getInstance() {
        if (batchFactory == null) {
            batchFactory = new SQLBatchFactory();
        }

        return batchFactory;
    }

    /**
     * <p>Specifies the cache policy.</p>
     *
     * @param policy cache policy
     */
    public synchronized void setCachePolicy(boolean policy) {
        // Turning caching off discards the table (clearCache sets it to null once cache is false);
        // turning it back on starts with an empty table.
        cache = policy;

        if ( !cache) {
            clearCache();
        } else {
            if (batchesCache == null) {
                batchesCache = new Hashtable();
            }
        }
    }

    /**
     * <p>Clears cache. If there's nothing in the cache clearCache() have
     * no effect.</p>
     */
    public synchronized void clearCache() {
        // With caching on the table is emptied but kept; with caching off it is dropped, so any
        // code reading batchesCache must first check cache.
        if (cache) {
            batchesCache.clear();
        } else {
            batchesCache = null;
        }
    }

    /**
     * <p>The location to get file definition from.</p>
     *
     * @param directory batches definition file location
     */
    public synchronized void setFileLocation(String directory) {
        fileLocation = directory;
    }

    /**
     * <p>Gets a statement by a qualified name (fileName.statementName).</p>
     *
     * <p>This method accelerates implementation and returns a statement from
     * a given file. Errors are thrown if a batch is not a statement.</p>
     *
     * @param name qualified name of a statement to be loaded fileName.statement Name
     *
     * @return SQLStatement
     *
     * @throws DBLayerException DALException
     */
    public SQLStatement getStatement(String name) throws DBLayerException {
        return (SQLStatement) getBatch(name);
    }

    /**
     * <p>Gets a batch by a qualified name (fileName.batchName).</p>
     *
     * @param name qualified name of a statement to be loaded fileName.batchName
     *
     * @return SQLBatch
     *
     * @throws DBLayerException DALException
     */
    public SQLBatch getBatch(String name) throws DBLayerException {
        return getBatch(name, false);
    }

    /**
     * <p>Gets a batch by a qualified name (fileName.batchName).</p>
     *
     * @param name      qualified name of a statement to be loaded fileName.batchName
     * @param cacheOnly boolean flag, if set to true - only cache is searched
     *
     * @return SQLBatch
     *
     * @throws DBLayerException DALException
     */
    public synchronized SQLBatch getBatch(String name,
                             boolean cacheOnly)
            throws DBLayerException {
        SQLBatch batch = null;

        // The table may be null while caching is off, so it is only read when cache is true.
        if (cache) {
            batch = (SQLBatch) batchesCache.get(name);
        }

        // A cache-only lookup never touches files and returns null on a miss or when caching is
        // off.
        if (cacheOnly) {
            return batch;
        }

        if (batch == null) {
            // When caching is on the whole file is parsed so its other batches are cached too;
            // when off, parsing stops at the requested batch.
            batch = loadBatch(name, cache);
        }

        return batch;
    }

    /**
     * <p>Creates a batch as named statement.</p>
     *
     * @param name      batch name
     * @param sqltext   text
     * @param type      type
     * @param connection - JDBC Pool name
     *
     * @return SQLStatement
     *
     * @throws DBLayerException DALException
     */
    public SQLStatement createStatement(String name, String sqltext, short type, String connection)
            throws DBLayerException {
        SQLStatement stmt = new SQLStatement(name, sqltext, type, connection);

        // Unnamed statements are returned but never cached.
        if (cache && name != null) {
            batchesCache.put(name, stmt);
        }

        return stmt;
    }

    /**
     * <p>Creates a batch from a definition element.</p>
     *
     * @param definition batch definition as an element
     *
     * @return SQLBatch
     *
     * @throws DBLayerException DALException
     */
    public SQLBatch createBatch(Element definition)
            throws DBLayerException {
        return createBatch(null, definition);
    }

    /**
     * <p>Loads batch named by a qualified name (file.statementName).</p>
     *
     * @param fullName       batch's qualified name.
     * @param loadEntireFile should entire file be loaded or is entire batch
     *                       enough
     *
     * @return SQLBatch
     *
     * @throws DBLayerException DALException
     */
    private SQLBatch loadBatch(String fullName,
                               boolean loadEntireFile)
            throws DBLayerException {
        // Caching is forced on while a file loads because unqualified refs and includes resolve
        // only through the cache; the caller's policy is restored in finally.
        boolean cacheOrg = cache;

        if (fileLocation == null) {
            throw new BatchLoadException(fullName, "File location is not set.");
        }

        // Only the first dot splits the name: "orders.find.byId" gives file "orders" and batch
        // "find.byId".
        int fileNameIdx = fullName.indexOf(".");

        if (fileNameIdx == -1) {
            throw new BatchLoadException(fullName, "File name not specified.");
        }

        String fileName = fullName.substring(0, fileNameIdx);
        String batchName = fullName.substring(fileNameIdx + 1);

        if ( (fileName.length() == 0) || (batchName.length() == 0)) {
            throw new BatchLoadException(fullName, "Invalid batch name.");
        }

        // Files are looked up as <location>/<fileName>.xml.
        File defFile = new File(fileLocation + "/" + fileName + ".xml");

        if ( !defFile.exists()) {
            throw new BatchLoadException(fullName, "File " + fileLocation + "/" + fileName + ".xml" +
                                         " doesn't exist.");
        }

        SQLBatch requiredBatch = null;
        FileInputStream defFileStream = null;

        setCachePolicy(true);

        try {
            defFileStream = new
                                            FileInputStream(defFile);
            SAXBuilder builder = new SAXBuilder();
            // definition files must not pull in external entities
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            Element batches = builder.build(defFileStream)
                                .getRootElement();
            List batchesList = batches.getChildren();
            Iterator i = batchesList.iterator();

            // Definitions are built in document order, so a ref or include can only point at a
            // batch defined earlier in the same file.
            while (i.hasNext()) {
                Element batchDef = (Element) i.next();
                createBatch(fileName, batchDef);

                if (requiredBatch == null) {
                    // createBatch stores batches under "fileName.name", the same form as fullName,
                    // so the lookup succeeds once the wanted batch is built.
                    requiredBatch = (SQLBatch) batchesCache.get(fullName);

                    if ( (requiredBatch != null) && ( !loadEntireFile)) {
                        break;
                    }
                }
            }

            if (requiredBatch == null) {
                throw new BatchLoadException(fullName, "The batch is not defined.");
            }

            return requiredBatch;
        } catch (DBLayerException e) {
            throw e;
        } catch (Throwable t) {
            throw new BatchLoadException(fullName, t);
        } finally {
            // Restoring a disabled policy drops the cache again, so with caching off the batches
            // loaded here are not kept.
            setCachePolicy(cacheOrg);

            if (defFileStream != null) {
                try {
                    defFileStream.close();
                } catch (IOException e) {
                    // nothing more can be done here
                }
            }
        }
    }

    /**
     * <p>Creates a batch from a definition element.</p>
     *
     * @param fileName   batch definition file name (for reference resolution),
     *                   can be null which means only qualified references are
     *                   allowed to be resolved
     * @param definition batch definition as an element
     *
     * @return SQLBatch instance basing on definition
     *
     * @throws DBLayerException DALException
     */
    protected SQLBatch createBatch(String fileName,
                                   Element definition)
            throws DBLayerException {
        String definitionType = definition.getName();
        String name = definition.getAttributeValue(BATCH_NAME);

        SQLBatch batch = null;

        if (definitionType.equals(STATEMENT_DEFINITION)) {
            batch = new SQLStatement(name, fileName, definition);
        } else if (definitionType.equals(SEQUENCE_DEFINITION)) {
            batch = new ActionSequence(name, fileName, definition);
        } else if (definitionType.equals(NESTED_QUERY_DEFINITION)) {
            batch = new NestedQuery(name, fileName, definition);
        } else if (definitionType.equals(REFERENCE_DEFINITION)) {
            if ( (name == null) || (name.length() == 0)) {
                throw new BatchLoadException("",
                                             "Incorrect definition for ref. " +
                                             "Attribute " + BATCH_NAME + " is required.");
            }
            // A ref returns an existing batch and is not cached again under a new name.
            return getReferenceBatch(fileName, name);
        } else {
            throw new BatchLoadException(name,
                                         "Unsupported SQL batch definition type " +
                                         definitionType);
        }

        // Cache keys are qualified with the file name when one is known, otherwise the bare name
        // is used.
        if (cache && (name != null) && (name.length() != 0)) {
            if ( (fileName != null) && (fileName.length() != 0)) {
                name = fileName + "." + name;
            }

            batchesCache.put(name, batch);
        }

        return batch;

    }

    /**
     * <p>Loads batch named by a qualified name (fileName.batchName).</p>
     *
     * @param fileName name of the file which should be processed (needed for
     *                 unqualified references)
     * @param name     is a qualified name of the batch (fileName.batchName)
     *
     * @return SQLBatch
     *
     * @throws DBLayerException DALException
     */
    protected SQLBatch getReferenceBatch(String fileName,
                                         String name)
            throws DBLayerException {
        // An unqualified name is qualified with the current file; with a null fileName it stays
        // unqualified and is looked up in the cache as is.
        boolean noFileInName = (name.indexOf(".") == -1);
        if (noFileInName && (fileName != null)) {
            name = fileName + '.' + name;
            noFileInName = false;
        }

        boolean sameFile = false;

        if ( !noFileInName) {
            // With a null fileName this compares against "null.", so a qualified name is looked up
            // through getBatch.
            if (name.startsWith(fileName + ".")) {
                sameFile = true;
            }
        }

        // Names from the same file must already be cached, because that file is still being parsed
        // and loading it again would start over.
        if (noFileInName || sameFile) {
            if ( !cache) {
                throw new BatchLoadException(name,
                                             "Cannot resolve reference to " + name +
                                             ", no cache is available");
            }

            SQLBatch batch = (SQLBatch) batchesCache.get(name);

            if (batch == null) {
                throw new BatchLoadException(name,
                                             "Cannot find refenrenced batch " + name);
            }

            return batch;
        }

        // References to other files go through the normal lookup, which may load that file.
        return getBatch(name);
    }
}
