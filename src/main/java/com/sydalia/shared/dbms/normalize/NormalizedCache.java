package com.sydalia.shared.dbms.normalize;

import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.connectionpool.ConnectionPoolException;
import com.sydalia.shared.connectionpool.ConnectionTimestamp;
import com.sydalia.shared.dbms.utils.SequenceGenerator;
import com.sydalia.shared.ddml.DdmlFilesReader;
import com.sydalia.shared.ddml.columns.Column;
import com.sydalia.shared.ddml.tables.NormalizedTable;
import com.sydalia.shared.ddml.tables.Table;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.hash.ConsistentHashValue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

/***********************************************************************************************************
 * The code variable contains an assigned code value or a generated sequence number.<BR>
 * This class is responsible for finding the sequence number and generating new sequense number for<BR>
 * a given code. The class holds a limited number of recent sequense numbers in order to check quickly<BR>
 * if we have the needed sequese numner for a code.<BR>
 * If the code is not found in cache, we check in the DB, if after that we do not have a sequese number<BR>
 * we generate a new sequese number and store it in the DB.
 ***********************************************************************************************************
 */
public class NormalizedCache {
    /** table name*/
    private String m_tableName = null;
    /** maps hash values of strings to their cached sequence entries.*/
    protected HashMap<Long, NormalizedCacheEntry> m_seqTable = null;
    /**
     * Default count of entries kept after a shrink; overridden by the table's own setting for
     * NormalizedTable.
     */
    private static final int INITIAL_TABLE_SIZE = 2000;
    /**
     * Default size at which the cache is shrunk; overridden by the table's own setting for
     * NormalizedTable.
     */
    private static final int MAX_TABLE_SIZE = 10000;
    /** table short name. used for column name generating.*/
    private String m_tableShortName = null;
    private String m_idColumn = null;
    private String m_stringColumn = null;
    private String m_hashColumn = null;
    private SequenceGenerator m_seqGen = null;
    /** All chached tables.  */
    private static HashMap<String, NormalizedCache> m_ht = new HashMap<String, NormalizedCache>();
    private ConnectionManager m_cm = null;
    /**
     * While true, getSequanceFromHash waits so that lookups do not use the map being rebuilt.
     */
    private boolean m_isRefreashing = false;
    private int m_initializeSize = INITIAL_TABLE_SIZE;
    private int m_maxSize = MAX_TABLE_SIZE;

    /**
     * Cache value: the sequence id of a hashed string and how often it has been hit since the last
     * shrink.
     */
    protected class NormalizedCacheEntry {
        public short refCount = 1;
        public long  seq = 0;

        /**
         * Equality is by value, so two distinct entries with equal count and id are equal.
         */
        public boolean equals(Object obj) {
            NormalizedCacheEntry nce = (NormalizedCacheEntry) obj;

            return refCount == nce.refCount && seq == nce.seq;
        }

        public int hashCode() {
            return (refCount + " " + seq).hashCode();
        }
    }

    protected class NormalizedCacheEntryCompar implements Comparator<Object> {

        public NormalizedCacheEntryCompar() {

        }

        /**
         * Orders by reference count, then by sequence id, ascending; the id difference is cast to
         * int, so ids far apart can give the wrong sign.
         */
        public int compare(Object o1, Object o2) {
            NormalizedCacheEntry nce1 = (NormalizedCacheEntry) o1;
            NormalizedCacheEntry nce2 = (NormalizedCacheEntry) o2;

            if (nce1.refCount - nce2.refCount == 0)
                return (int)(nce1.seq - nce2.seq);
            else
                return nce1.refCount - nce2.refCount;
        }
    }

    /**
     * <P>This method read last INITIAL_TABLE_SIZE rows from the normalized table
     * and aseemble a new table for holding hash/sequence_number mapping.</P>
     */
    public void refresh() throws SQLException, ConnectionPoolException {
        // Rebuilds the cache from the rows with the greatest ids and (re)creates the sequence
        // generator.
        ResultSet rs;
        long seqID;
        long hashValue;

        // Set before the map is replaced so concurrent hash lookups wait instead of reading a
        // half-filled map.
        setRefreashing(true);

        Connection conn = null;
        Statement stmt = null;

        // The initial capacity is a quarter of the configured size, so the map grows while
        // loading.
        m_seqTable = new HashMap<Long, NormalizedCacheEntry>(m_initializeSize / 4, (float)0.75);

        // The row limit uses the INITIAL_TABLE_SIZE constant, not the per-table initial size. On
        // Oracle the rownum filter is strict and applies before ordering, so it keeps at most 1999
        // rows that are not necessarily those with the greatest ids.
        StringBuffer selectCmd = new StringBuffer("SELECT  {pss dbms_specific(mssql, 9, TOP "+ INITIAL_TABLE_SIZE +")} ");
        selectCmd.append(m_idColumn);
        selectCmd.append(", ");
        selectCmd.append(m_hashColumn);
        selectCmd.append(" FROM ");
        selectCmd.append(m_tableName);
        selectCmd.append(" {pss dbms_specific(oracle, 9, where rownum < "+ INITIAL_TABLE_SIZE +")}");

        // Rows are retrieved in descending id order so the cache holds the rows with the greatest id's.
        selectCmd.append(" ORDER BY ");
        selectCmd.append(m_idColumn + " DESC");
        try {
            if (null == m_cm) {
                m_cm = ConnectionManager.getInstance();
            }

            conn = m_cm.getConnection("pw");
            ((ConnectionTimestamp)conn).setActivatePres(true);
            stmt = conn.createStatement();
            stmt.setFetchSize(INITIAL_TABLE_SIZE);
            stmt.executeQuery(selectCmd.toString());

            rs = stmt.getResultSet();

            while (rs.next()) {
                seqID = rs.getLong(m_idColumn);
                hashValue = rs.getLong(m_hashColumn);

                addNewEntryToCache(seqID, hashValue);
            }

            // The generator is created only after a successful load; if the load fails it stays
            // unset.
            m_seqGen = SequenceGenerator.getGenerator(m_tableShortName + "_NORM" , "pw", 1, 1, 100);

            stmt.close();

            m_cm.freeConnection(conn);

        } catch (Throwable e) {
            // The flag is cleared on every failure path, or waiting readers would spin forever.
            setRefreashing(false);

            if (stmt != null)
                stmt.close();

            m_cm.freeConnection(conn);

            if (e instanceof SQLException)
                throw (SQLException)e;
            if (e instanceof ConnectionPoolException)
                throw (ConnectionPoolException)e;

            // This is to avoid compilation error message
            throw (RuntimeException) e;
        }

        setRefreashing(false);

    }


    /**
     * This constructor set a relevant table and read the table.
     * @param table the table to use as the caches table.
     */
    private NormalizedCache(Table table) throws SQLException, ConnectionPoolException {
        // Column names must be set before refresh builds its query.
        setTable(table);

        refresh();
    }

    private void setTable(Table table) {
        m_tableName = table.getName();
        m_tableShortName = table.getShortcut();

        // Column names derive from the shortcut, e.g. shortcut "AB" gives AB_ID, AB_STRING_VALUE,
        // AB_HASH_VALUE.
        m_idColumn = m_tableShortName + "_" + "ID";
        m_stringColumn = m_tableShortName + "_" + "STRING_VALUE";
        m_hashColumn = m_tableShortName + "_" + "HASH_VALUE";


        if (table instanceof NormalizedTable) {
            m_initializeSize = ((NormalizedTable)table).getInitializeCacheSize();
            m_maxSize = ((NormalizedTable)table).getMaxCacheSize();
        }

    }

    /**
     * For a given code (String) returns a sequence number.<BR>
     * First we check in the loaded table. If the code does not exists, we look it up
     * in the DB. If we did not find the code in the DB, we generate a
     * new sequence number for the given code and add it to the table.
     * @param s code (String)
     * @throws SQLException
     * @throws ConnectionPoolException
     * @return sequence number.
     */
    synchronized public Long getSequance(String s)
    throws SQLException, ConnectionPoolException {
        // The lookup goes by hash only, so two strings with the same hash share one sequence id.
        long hashValue = ConsistentHashValue.getHashValue(s);

        Long seq = getSequanceFromHash(hashValue);

        // Order is cache, then database, then insert; the insert happens only when both lookups
        // miss.
        if (seq == null && (seq = getSequanceFromDB(hashValue)) == null)
            seq = new Long(addEntry(s));

        return seq;

    }

    /**
     * Lookup by hash only; unlike the string variant it never inserts, so it returns null for
     * unknown hashes.
     */
    synchronized public Long getSequance(long hashValue)
    throws SQLException, ConnectionPoolException {
        Long seq = getSequanceFromHash(hashValue);;

        if (seq == null)
            seq = getSequanceFromDB(hashValue);

        return seq;
    }

    /**
     * Not synchronized; each hit increments the entry's reference count, which drives eviction
     * ranking.
     */
    public Long getSequanceFromHash(long hashValue) {
        while(m_isRefreashing) {
            try { Thread.sleep(100); } catch (InterruptedException e) {};
        }

        Long seq = null;
        NormalizedCacheEntry nec = null;

        if ((nec = m_seqTable.get(new Long(hashValue))) != null) {
            nec.refCount++;
            seq = new Long(nec.seq);
        }

        return seq;
    }

    synchronized private Long getSequanceFromDB(long hashValue)
    throws SQLException, ConnectionPoolException {
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        Long seq = null;

        StringBuffer selectCmd = new StringBuffer("SELECT ");
        selectCmd.append(m_idColumn);
        selectCmd.append(" FROM ");
        selectCmd.append(m_tableName);
        selectCmd.append(" WHERE ");
        selectCmd.append(m_hashColumn);
        // The hash is cast to decimal(20,0) to compare against the stored hash column type.
        selectCmd.append(" = cast(? as decimal (20,0))");

        try {
            // Uses a different getConnection overload from the insert and the refresh.
            conn = m_cm.getConnection("pw", false, true, 0);

            pstmt = conn.prepareStatement(selectCmd.toString());
            pstmt.setLong(1, hashValue);
            rs = pstmt.executeQuery();
            seq = null;
            if (rs.next()) {
                // A database hit is also loaded into the cache, which may trigger a shrink.
                addNewEntryToCache(rs.getLong(1), hashValue);
                seq = new Long(rs.getLong(1));
            }

            pstmt.close();
            m_cm.freeConnection(conn);

        } catch (Exception e) {
            if (pstmt != null) {
               pstmt.close();
            }

            m_cm.freeConnection(conn);

            if (e instanceof SQLException) {
                throw (SQLException) e;
            }

            if (e instanceof ConnectionPoolException) {
                throw (ConnectionPoolException) e;
            }

            // This is to avoid compilation error message
            throw (RuntimeException) e;
        }

        return seq;
    }



    /**
     * New entries start with a reference count of 1; the shrink runs before the put, so the table
     * never exceeds its maximum size.
     */
    private void addNewEntryToCache(long seq, long hashValue) {
        NormalizedCacheEntry nce = new NormalizedCacheEntry();

        if (m_seqTable.size() >= m_maxSize) {
            removeCachedEntries();

        }

        nce.seq = seq;
        m_seqTable.put(new Long(hashValue), nce);
    }

    /**
     * <P>Shrinks the cache, keeping only the entries ranked above the pivot entry
     * (by reference count, then sequence number) and resetting their reference counts.</P>
     */
    private void removeCachedEntries() {
        // Shrinks the cache to about the initial size: entries are ranked ascending and only those
        // ranked above the pivot are kept.
        Iterator<Long> keys = m_seqTable.keySet().iterator();
        Object[] nceArray = m_seqTable.values().toArray();
        NormalizedCacheEntryCompar nceCompar = new NormalizedCacheEntryCompar();

        Arrays.sort(nceArray, nceCompar);

        NormalizedCacheEntry smallestNce = new NormalizedCacheEntry();
        // Pivot index: with 10000 max and 2000 initial it is 7999, leaving about 2000
        // higher-ranked entries. It requires maxSize greater than initializeSize and the map
        // holding at least maxSize entries.
        smallestNce = (NormalizedCacheEntry)nceArray[(m_maxSize - m_initializeSize - 1)];
        HashMap<Long, NormalizedCacheEntry> tempHash = new HashMap<Long, NormalizedCacheEntry>(m_initializeSize);

        while (keys.hasNext()) {
            Long hashValue = keys.next();
            NormalizedCacheEntry nce = m_seqTable.get(hashValue);

            if (nceCompar.compare(smallestNce, nce) < 0) {
                // Survivors restart at count 0 so earlier hits do not dominate future shrinks.
                nce.refCount = 0;
                tempHash.put(hashValue, nce);
            }
        }

        m_seqTable = null;
        m_seqTable = tempHash;
    }

    /**
     * Generates a new sequence number for String and add it to the DB.
     * @param s code.
     * @throws SQLException
     * @throws ConnectionPoolException
     * @return sequence number.
     */
    private long addEntry(String s) throws SQLException, ConnectionPoolException {
        Connection conn = null;
        PreparedStatement pstmt = null;
        long seq = -1;

        StringBuffer insertCmd = new StringBuffer("INSERT INTO ");

        insertCmd.append(m_tableName + " ( ");
        insertCmd.append(m_idColumn + ", ");
        insertCmd.append(m_stringColumn + ", ");
        insertCmd.append(m_hashColumn + " ) VALUES(?,?,?)");

        try {
            // The id is taken from the generator before the insert; a failed insert leaves that id
            // unused.
            seq = m_seqGen.next();
            long hashCode = ConsistentHashValue.getHashValue(s);
            conn = m_cm.getConnection("pw");

            pstmt = conn.prepareStatement(insertCmd.toString());
            pstmt.setLong(1, seq);
            pstmt.setString(2, s);
            pstmt.setLong(3, hashCode);
            pstmt.execute();
            pstmt.close();
            // Committed explicitly, so the connection is expected not to auto-commit.
            conn.commit();
            m_cm.freeConnection(conn);
            // The cache is updated only after the commit succeeds.
            addNewEntryToCache(seq, hashCode);

        } catch (Exception e) {
             if (pstmt != null) {
               pstmt.close();
            }

            if (conn != null) {
                m_cm.freeConnection(conn);
            }

            if (e instanceof SQLException) {
                throw (SQLException) e;
            }

            if (e instanceof ConnectionPoolException) {
                throw (ConnectionPoolException) e;
            }

            // This is to avoid compilation error message
            throw (RuntimeException) e;
        }

        return seq;
    }

    /**
     * @param table
     */
    public static synchronized NormalizedCache getCacheIfExists(Table table)
    throws SQLException, ConnectionPoolException {
       // Returns null rather than creating the cache when the table was never loaded.
       NormalizedCache nc = m_ht.get(table.getName());

       if (nc == null)
           return null;
       else
           return getCache(table);
   }

    /**
     * @param table
     */
    public static synchronized NormalizedCache getCache(Table table)
    throws SQLException, ConnectionPoolException {
        // A null table yields a null cache, which callers must handle.
        if (table == null) return null;
        NormalizedCache nc = m_ht.get(table.getName());

        if (nc == null) {
            // The first request per table name loads from the database while holding the class
            // lock, blocking other getCache calls.
            nc = new NormalizedCache(table);
            m_ht.put(table.getName(), nc);
        }
        return nc;
    }

    /**
     * @param i_normTableName
     */
    public static synchronized NormalizedCache getCache(String i_normTableName)
    throws SQLException, ConnectionPoolException, PssInternalException {
        DdmlFilesReader dfr = DdmlFilesReader.getInstance("pw");
        return getCache(dfr.getTable(i_normTableName, false));
    }


    /**
     * @param i_tableName
     * @param i_colName
     */
    public static synchronized NormalizedCache getCache(String i_tableName, String i_colName)
    throws SQLException, ConnectionPoolException, PssInternalException {

        Table normTable = null;
        DdmlFilesReader dfr = DdmlFilesReader.getInstance("pw");
        Table table = dfr.getTable(i_tableName, false);
        if (table != null) {
            Column column = table.getColumn(i_colName);
            if (column != null) {
                normTable = dfr.getTable(column.getNormalizedValue(), false);
                // Only columns whose normalized value names a NormalizedTable get a cache;
                // otherwise this returns null.
                if (normTable == null || !(normTable instanceof NormalizedTable))
                    normTable = null;
            }
        }

        return getCache(normTable);
    }

    public void setRefreashing(boolean isRefreashing) {
        m_isRefreashing = isRefreashing;
    }

    public int getSeqTableSize() {
        return m_seqTable.size();
    }

}
