/*
 * Stand-in for com.sap.mw.jco.JCO of the SAP Java Connector 2 (SAP JCo is not served by any Maven
 * registry). This is a stand-in, not the original: it keeps client pools, logon data and the
 * in-memory parameter lists, tables and structures, but it has no SAP RFC runtime, so every call
 * that needs an SAP system (connect, execute, repository look-ups) fails with a
 * RFC_ERROR_COMMUNICATION JCO.Exception.
 */
package com.sap.mw.jco;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Entry point of the connector: clients, client pools and repositories, with the data classes
 * nested in it.
 */
public final class JCO {

    private static final Map<String, Properties> s_pools = new HashMap<String, Properties>();

    private JCO() {
    }

    /**
     * A client for one application server, given by host name and system number.
     */
    public static Client createClient(String client, String user, String password, String language,
                                      String host, String systemNumber) {
        Properties logon = logon(client, user, password, language);
        logon.setProperty("jco.client.ashost", host);
        logon.setProperty("jco.client.sysnr", systemNumber);
        return new Client(logon);
    }

    /**
     * A client for a load balanced system, given by message server host, system id and logon
     * group.
     */
    public static Client createClient(String client, String user, String password, String language,
                                      String messageHost, String systemId, String group) {
        Properties logon = logon(client, user, password, language);
        logon.setProperty("jco.client.mshost", messageHost);
        logon.setProperty("jco.client.r3name", systemId);
        logon.setProperty("jco.client.group", group);
        return new Client(logon);
    }

    private static Properties logon(String client, String user, String password, String language) {
        Properties logon = new Properties();
        logon.setProperty("jco.client.client", client);
        logon.setProperty("jco.client.user", user);
        logon.setProperty("jco.client.passwd", password);
        logon.setProperty("jco.client.lang", language);
        return logon;
    }

    /**
     * Registers a pool of at most maxConnections clients for one application server.
     */
    public static synchronized void addClientPool(String poolName, int maxConnections, String client, String user,
                                                  String password, String language, String host, String systemNumber) {
        if (s_pools.containsKey(poolName)) {
            throw new Exception(Exception.JCO_ERROR_RESOURCE, "JCO_ERROR_RESOURCE",
                                "Pool " + poolName + " already exists");
        }
        Properties logon = createClient(client, user, password, language, host, systemNumber).m_logon;
        logon.setProperty("jco.client.max_connections", String.valueOf(maxConnections));
        s_pools.put(poolName, logon);
    }

    public static synchronized void removeClientPool(String poolName) {
        s_pools.remove(poolName);
    }

    /**
     * A connected client of the named pool.
     */
    public static Client getClient(String poolName) {
        Properties logon;
        synchronized (JCO.class) {
            logon = s_pools.get(poolName);
        }
        if (logon == null) {
            throw new Exception(Exception.JCO_ERROR_RESOURCE, "JCO_ERROR_RESOURCE",
                                "Pool " + poolName + " does not exist");
        }
        Client client = new Client((Properties) logon.clone());
        client.connect();
        return client;
    }

    /**
     * Gives a client taken with getClient back to its pool.
     */
    public static void releaseClient(Client client) {
        if (client != null) {
            client.disconnect();
        }
    }

    /**
     * A repository that reads function descriptions through clients of the named pool.
     */
    public static Repository createRepository(String name, String poolName) {
        return new Repository(name, poolName);
    }

    /**
     * Failure reported by the connector. The group says what kind of failure it is, the key
     * names it, and the message reads "(group) key: text".
     */
    public static class Exception extends RuntimeException {

        private static final long serialVersionUID = 1L;

        public static final int JCO_ERROR_COMMUNICATION = 102;
        public static final int JCO_ERROR_RESOURCE = 106;
        public static final int JCO_ERROR_CONVERSION = 122;
        public static final int JCO_ERROR_ABAP_EXCEPTION = 126;
        public static final int JCO_ERROR_FIELD_NOT_FOUND = 127;

        private final int m_group;
        private final String m_key;

        public Exception(int group, String key, String message) {
            super("(" + group + ") " + key + ": " + message);
            m_group = group;
            m_key = key;
        }

        public int getGroup() {
            return m_group;
        }

        public String getKey() {
            return m_key;
        }
    }

    /**
     * An exception raised by the called ABAP function module; the key is the exception's name.
     */
    public static class AbapException extends Exception {

        private static final long serialVersionUID = 1L;

        public AbapException(String key, String message) {
            super(JCO_ERROR_ABAP_EXCEPTION, key, message);
        }
    }

    /**
     * Facts about the connected SAP system.
     */
    public static class Attributes {

        private final String m_partnerRelease;

        Attributes(String partnerRelease) {
            m_partnerRelease = partnerRelease;
        }

        /**
         * The release of the SAP system, such as "46C".
         */
        public String getPartnerRelease() {
            return m_partnerRelease;
        }
    }

    /**
     * A connection to one SAP system, described by its logon data.
     */
    public static class Client {

        final Properties m_logon;

        Client(Properties logon) {
            m_logon = logon;
        }

        private Exception communicationFailure() {
            String host = m_logon.getProperty("jco.client.ashost");
            String system = host != null
                ? host + " system number " + m_logon.getProperty("jco.client.sysnr")
                : m_logon.getProperty("jco.client.mshost") + " system " + m_logon.getProperty("jco.client.r3name");
            return new Exception(Exception.JCO_ERROR_COMMUNICATION, "RFC_ERROR_COMMUNICATION",
                                 "Cannot reach SAP " + system + ": no SAP RFC runtime is available");
        }

        public void connect() {
            throw communicationFailure();
        }

        public void disconnect() {
        }

        /**
         * Calls the function module on the SAP system.
         */
        public void execute(Function function) {
            throw communicationFailure();
        }

        public Attributes getAttributes() {
            throw communicationFailure();
        }

        /**
         * Reads the interface description of the named function module from the SAP system.
         */
        IFunctionTemplate getFunctionInterface(String functionName) {
            throw communicationFailure();
        }
    }

    /**
     * Function module descriptions read from one SAP system, through a client or a client pool.
     */
    public static class Repository implements IRepository {

        private final String m_name;
        private final Client m_client;
        private final String m_poolName;
        private final Map<String, IFunctionTemplate> m_templates = new HashMap<String, IFunctionTemplate>();

        public Repository(String name, Client client) {
            m_name = name;
            m_client = client;
            m_poolName = null;
        }

        Repository(String name, String poolName) {
            m_name = name;
            m_client = null;
            m_poolName = poolName;
        }

        public synchronized IFunctionTemplate getFunctionTemplate(String functionName) {
            String key = functionName.toUpperCase();
            IFunctionTemplate template = m_templates.get(key);
            if (template == null) {
                Client client = m_client != null ? m_client : getClient(m_poolName);
                try {
                    template = client.getFunctionInterface(key);
                }
                finally {
                    if (client != m_client) {
                        releaseClient(client);
                    }
                }
                if (template != null) {
                    m_templates.put(key, template);
                }
            }
            return template;
        }
    }

    /**
     * One field of a record, at the record's current row.
     */
    public static class Field {

        private final Record m_record;
        private final int m_index;

        Field(Record record, int index) {
            m_record = record;
            m_index = index;
        }

        public String getName() {
            return m_record.m_fieldNames[m_index];
        }

        public String getDescription() {
            return m_record.m_descriptions[m_index];
        }
    }

    /**
     * Named fields with values: the common part of parameter lists, structures and tables. A
     * table has any number of rows and a current row; the others have exactly one row.
     */
    public static class Record {

        private final String m_name;
        final String[] m_fieldNames;
        final String[] m_descriptions;
        private final int[] m_lengths;
        final List<Object[]> m_rows = new ArrayList<Object[]>();
        int m_row;

        Record(String name, String[] fieldNames, String[] descriptions, int[] lengths) {
            m_name = name;
            m_fieldNames = fieldNames;
            m_descriptions = descriptions;
            m_lengths = lengths;
        }

        public String getName() {
            return m_name;
        }

        public int getFieldCount() {
            return m_fieldNames.length;
        }

        public Field getField(int index) {
            checkIndex(index);
            return new Field(this, index);
        }

        /**
         * The defined length of the field at that index.
         */
        public int getLength(int index) {
            checkIndex(index);
            return m_lengths[index];
        }

        int indexOf(String fieldName) {
            for (int i = 0; i < m_fieldNames.length; i++) {
                if (m_fieldNames[i].equalsIgnoreCase(fieldName)) {
                    return i;
                }
            }
            throw new Exception(Exception.JCO_ERROR_FIELD_NOT_FOUND, "JCO_ERROR_FIELD_NOT_FOUND",
                                "Field " + fieldName + " not a member of " + m_name);
        }

        private void checkIndex(int index) {
            if (index < 0 || index >= m_fieldNames.length) {
                throw new Exception(Exception.JCO_ERROR_FIELD_NOT_FOUND, "JCO_ERROR_FIELD_NOT_FOUND",
                                    "Field index " + index + " out of range in " + m_name);
            }
        }

        private Object[] currentRow() {
            if (m_row < 0 || m_row >= m_rows.size()) {
                throw new Exception(Exception.JCO_ERROR_FIELD_NOT_FOUND, "JCO_ERROR_FIELD_NOT_FOUND",
                                    "Row " + m_row + " out of range in " + m_name);
            }
            return m_rows.get(m_row);
        }

        Object getValue(int index) {
            checkIndex(index);
            return currentRow()[index];
        }

        public String getString(int index) {
            Object value = getValue(index);
            return value == null ? "" : value.toString();
        }

        public String getString(String fieldName) {
            return getString(indexOf(fieldName));
        }

        public int getInt(String fieldName) {
            Object value = getValue(indexOf(fieldName));
            if (value == null) {
                return 0;
            }
            if (value instanceof Number) {
                return ((Number) value).intValue();
            }
            String text = value.toString().trim();
            try {
                return text.length() == 0 ? 0 : Integer.parseInt(text);
            }
            catch (NumberFormatException ex) {
                throw new Exception(Exception.JCO_ERROR_CONVERSION, "JCO_ERROR_CONVERSION",
                                    "Cannot convert '" + text + "' of field " + fieldName + " to int");
            }
        }

        public Date getDate(String fieldName) {
            return toDate(fieldName, getValue(indexOf(fieldName)));
        }

        public Date getTime(String fieldName) {
            return toDate(fieldName, getValue(indexOf(fieldName)));
        }

        private Date toDate(String fieldName, Object value) {
            if (value == null || value instanceof Date) {
                return (Date) value;
            }
            throw new Exception(Exception.JCO_ERROR_CONVERSION, "JCO_ERROR_CONVERSION",
                                "Field " + fieldName + " does not hold a date or time");
        }

        public Structure getStructure(String fieldName) {
            Object value = getValue(indexOf(fieldName));
            if (!(value instanceof Structure)) {
                throw new Exception(Exception.JCO_ERROR_CONVERSION, "JCO_ERROR_CONVERSION",
                                    "Field " + fieldName + " of " + m_name + " is not a structure");
            }
            return (Structure) value;
        }

        public Table getTable(String fieldName) {
            Object value = getValue(indexOf(fieldName));
            if (!(value instanceof Table)) {
                throw new Exception(Exception.JCO_ERROR_CONVERSION, "JCO_ERROR_CONVERSION",
                                    "Field " + fieldName + " of " + m_name + " is not a table");
            }
            return (Table) value;
        }

        public void setValue(Object value, String fieldName) {
            int index = indexOf(fieldName);
            currentRow()[index] = value;
        }
    }

    /**
     * A record with exactly one row.
     */
    public static class Structure extends Record {

        Structure(String name, String[] fieldNames, String[] descriptions, int[] lengths) {
            super(name, fieldNames, descriptions, lengths);
            m_rows.add(new Object[fieldNames.length]);
        }
    }

    /**
     * The import, export or table parameters of a function: one row whose fields are the
     * parameters.
     */
    public static class ParameterList extends Record {

        ParameterList(String name, String[] fieldNames, String[] descriptions, int[] lengths) {
            super(name, fieldNames, descriptions, lengths);
            m_rows.add(new Object[fieldNames.length]);
        }
    }

    /**
     * Rows of the same fields, with a current row that the field accessors read and write.
     */
    public static class Table extends Record {

        Table(String name, String[] fieldNames, String[] descriptions, int[] lengths) {
            super(name, fieldNames, descriptions, lengths);
        }

        public int getNumRows() {
            return m_rows.size();
        }

        public void setRow(int row) {
            m_row = row;
        }

        /**
         * Moves to the next row; false (staying on the last row) when there is none.
         */
        public boolean nextRow() {
            if (m_row + 1 < m_rows.size()) {
                m_row++;
                return true;
            }
            return false;
        }

        /**
         * Adds an empty row at the end and makes it the current row.
         */
        public void appendRow() {
            m_rows.add(new Object[m_fieldNames.length]);
            m_row = m_rows.size() - 1;
        }
    }

    /**
     * A call of one function module: its name and its import, export and table parameters.
     */
    public static class Function {

        private final String m_name;
        private final ParameterList m_import;
        private final ParameterList m_export;
        private final ParameterList m_tables;

        Function(String name, ParameterList importList, ParameterList exportList, ParameterList tableList) {
            m_name = name;
            m_import = importList;
            m_export = exportList;
            m_tables = tableList;
        }

        public String getName() {
            return m_name;
        }

        public ParameterList getImportParameterList() {
            return m_import;
        }

        public ParameterList getExportParameterList() {
            return m_export;
        }

        /**
         * The table parameters, or null when the function has none.
         */
        public ParameterList getTableParameterList() {
            return m_tables;
        }
    }
}
