/*
 * Builds a static registry of table definitions from XML files and looks them up by table name and
 * optional technology code. initDBMapping copies the top-level children of each matched "-db.xml"
 * file under the db.xml root, then passes the merged "table" elements, and separately those of
 * user-defined.xml, to initTables. initTables picks a subclass from the "type" attribute, calls
 * init and stores the result under its name plus any tech code. Each instance holds a short name,
 * a tech code, a time field and joins keyed by target table; the default joins depend on the short
 * name and tech code that init sets.
 */
package com.sydalia.fs.repgen.udr;

import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.TokFileList;
import com.sydalia.shared.util.string.EnhancedString;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class Table {

    /**
     * Values of the XML "type" attribute that initTables maps to a subclass; the int constants
     * below are what isLookup, isSummary and isHistory compare the type field against.
     */
    public static final String LookupType = "lookup";
    public static final String SummaryType = "statistics";
    public static final String HistoryType = "history";
    public static final int Lookup = 1;
    public static final int Summary = 2;
    public static final int History = 3;

    public static final String envTable = "PS_INEN_ENVIRONMENT";
    public static final String envIdField = "INEN_ID";
    public static final String hgTable = "PW_PWHG_HOUR_GROUPS";
    public static final String instTable = "PS_INCE_INSTANCE";
    public static final String srvTable = "PS_INSM_SERVER_MACHINE";
    public static final String apptierTable = "PS_INAP_APP_TIER";
    public static final String envJoinNormDepend = "instance";
    public static final String shortNameVar = "$shortName";

    /**
     * A relative path, so java.io.File resolves it against the process working directory.
     */
    private static final String dbDir =
            "products/foresight/etc/reports/udr/dbDef";
    private static final String dbFile = "db.xml";
    private static final String userDefinedFile = "user-defined.xml";

    /**
     * Registry shared by all lookups, keyed by table name with the tech code appended when the XML
     * gives one. A repeated key overwrites the earlier entry, so user-defined.xml tables, loaded
     * last, replace built-in tables with the same key.
     */
    private static HashMap<String, Table> allTables = new HashMap<String, Table>();

    /**
     * Taken from the "tech" attribute, or else the first two letters of the short name;
     * initDefaultJoins reads it for the environment join.
     */
    private String m_techCode = null;

    /**
     * Loads db.xml first, then every file ending in "-db.xml", and merges their top-level children
     * under the db.xml root, then loads the tables of user-defined.xml. A failure in any file aborts the whole load
     * as an InfraException.
     */
    public static void initDBMapping() throws PssInternalException {
        try {
            TokFileList filesList =
                    new TokFileList(dbDir, "", "-" + dbFile, true);
            File[] files = filesList.fileList();

            // Slot 0 holds db.xml, slots 1..n the matched files and the last slot
            // user-defined.xml; with two matched files the array has length 4.
            File[] fullFiles = new File[files.length + 2];
            fullFiles[0] = new File(dbDir + "/" + dbFile);
            for (int i = 0; i < files.length; i++) {
                fullFiles[i + 1] = files[i];
            }
            fullFiles[files.length + 1] =
                    new File(dbDir + "/" + userDefinedFile);

            Document doc = new SAXBuilder().build(fullFiles[0]);
            Element root = doc.getRootElement();
            Document docToAdd;
            Iterator<?> childIterator;
            Element newChild;

            // Stops before the last slot so user-defined.xml is not merged; with length 4 only
            // slots 1 and 2 are copied into the root.
            for (int i = 1; i < fullFiles.length - 1; i++) {
                docToAdd = new SAXBuilder().build(fullFiles[i]);
                childIterator =
                        docToAdd.getRootElement().getChildren().iterator();
                while (childIterator.hasNext()) {
                    // The copy is added rather than the original, because JDOM's addContent
                    // refuses an element that still has a parent.
                    newChild =
                            (Element)((Element)childIterator.next()).clone();
                    newChild.detach();
                    root.addContent(newChild);
                }
            }

            // Merged tables go in with userDefined false, those from user-defined.xml with true.
            List<?> tables = root.getChildren("table");
            initTables(tables, false);
            // Parses user-defined.xml on its own so its tables are created with userDefined true.
            List<?> userTables = new SAXBuilder().build(fullFiles[files.length + 1])
                    .getRootElement().getChildren("table");
            initTables(userTables, true);
        } catch (Exception exp) {
            throw new InfraException(exp, "Unable to init DB mapping");
        }
    }

    private static void initTables(List<?> tables, boolean userDefined)
            throws JDOMException {
        Iterator<?> it = tables.iterator();
        while (it.hasNext()) {
            Element table = (Element)it.next();
            // A missing "type" attribute makes type.equals throw; a type matching none of the
            // three constants is skipped without error.
            String type = table.getAttributeValue("type");
            String tech = table.getAttributeValue("tech");
            Table t = null;
            if (type.equals(LookupType)) {
                t = new LookupTable(userDefined);
            } else
            if (type.equals(SummaryType)) {
                t = new SummaryTable(userDefined);
            } else
            if (type.equals(HistoryType)) {
                t = new HistoryTable(userDefined);
            }
            if (t != null) {
                t.init(table);
                // Example: name "PS_ABCD_DATA" with tech "JE" is stored under "PS_ABCD_DATAJE";
                // with no tech it is stored as "PS_ABCD_DATA".
                String tableName = t.name;
                if (tech != null) {
                    tableName += tech;
                }
                allTables.put(tableName, t);
            }
        }
    }

    public static Table getTable(String tableName) {
        return allTables.get(tableName);
    }

    /**
     * Tries the name with the tech code appended, then the plain name; getTable("PS_ABCD_DATA",
     * "DN") checks "PS_ABCD_DATADN" first, then "PS_ABCD_DATA".
     */
    public static Table getTable(String tableName, String techCode) {
        if (techCode == null) {
            return getTable(tableName);
        }
        Table table = getTable(tableName + techCode);
        if (table == null) {
            return getTable(tableName);
        }
        return table;
    }

    private String name;
    private String shortName;
    protected int type;

    /**
     * Keyed by target table name; the containsKey checks in initDefaultJoins keep any join already
     * stored for that table.
     */
    protected HashMap<String, Join> joins = new HashMap<String, Join>();
    protected String timeField;
    protected boolean m_userDefined;

    public Table(boolean _userDefined) {
        m_userDefined = _userDefined;
    }

    /**
     * An absent attribute gives shortName + "_TIMESTAMP" for built-in tables and leaves null for
     * user-defined ones; an empty value gives null. Otherwise only the first "$shortName" is
     * replaced, so "$shortName_END" with short name ABCD becomes "ABCD_END".
     */
    protected void initTimeField(Element xmlNode) {
        this.timeField = xmlNode.getAttributeValue("time_field");
        if (timeField == null) {
            if (!m_userDefined) {
                timeField = getShortName() + "_TIMESTAMP";
            }
        } else
            if (timeField.length() == 0) {
                timeField = null;
            } else {
                int pos = timeField.indexOf(shortNameVar);
                if (pos != -1) {
                    timeField =
                            timeField.substring(0, pos) + getShortName() +
                                    timeField.substring(pos +
                                            shortNameVar.length());
                }
            }
    }

    /**
     * User-defined tables get no default joins. Each default join is skipped when the matching
     * "no<table>" attribute is present or a join to that table is already stored.
     */
    protected void initDefaultJoins(Element xmlNode) {
        if (m_userDefined) {
            return;
        }

        // Both stay empty when noPS_INCE_INSTANCE is set, so the following conditions then start
        // without a leading AND.
        String inceJoin = "";
        String inceJoinAnd = "";
        if (xmlNode.getAttributeValue("noPS_INCE_INSTANCE") == null) {
            inceJoin =
                    getShortName() +
                            "_PWII_INSTANCE_ID = PS_INCE_INSTANCE.INCE_ID";
            inceJoinAnd = " AND";
        }
        if (!joins.containsKey(envTable) &&
                xmlNode.getAttributeValue("noPS_INEN_ENVIRONMENT") == null) {
            String specificTechCond = "";
            // For tech codes JE and DN the environment join is further restricted to instances of
            // that code.
            if (m_techCode.equalsIgnoreCase("JE") ||
                    m_techCode.equalsIgnoreCase("DN")) {
                specificTechCond =
                        " AND INCE_INTE_CODE = '" + m_techCode + "'";
            }
            Join envJoin =
                    new Join(envTable, inceJoin + inceJoinAnd +
                            " INII_DELETED = 'F' AND INII_INAP_ID = INAP_ID AND INII_INCE_ID = PS_INCE_INSTANCE.INCE_ID AND INAP_INEN_ID=INEN_ID" +
                            specificTechCond,
                            "PS_INCE_INSTANCE,PS_INAP_APP_TIER,PS_INII_INSTANCE_APPTIER",
                            null, null);
            joins.put(envTable, envJoin);
        }
        if (!joins.containsKey(instTable) &&
                xmlNode.getAttributeValue("noPS_INCE_INSTANCE") == null) {
            // The last argument uses the first two letters of the short name in lower case, so
            // short name ABCD gives "ab instance".
            Join instJoin =
                    new Join(instTable, inceJoin, null, getShortName() +
                            "_PWII_INSTANCE_ID", EnhancedString
                            .lower(getShortName().substring(0, 2)) +
                            " instance");
            joins.put(instTable, instJoin);
        }
        if (!joins.containsKey(apptierTable) &&
                xmlNode.getAttributeValue("noPS_INAP_APP_TIER") == null) {
            Join apptierJoin =
                    new Join(apptierTable, inceJoin + inceJoinAnd +
                            " INII_DELETED = 'F' AND INII_INAP_ID = INAP_ID AND INII_INCE_ID = PS_INCE_INSTANCE.INCE_ID",
                            "PS_INCE_INSTANCE,PS_INII_INSTANCE_APPTIER",
                            null, null);
            joins.put(apptierTable, apptierJoin);
        }
        if (!joins.containsKey(srvTable) &&
                xmlNode.getAttributeValue("noPS_INSM_SERVER_MACHINE") == null) {
            Join srvJoin =
                    new Join(srvTable, inceJoin + inceJoinAnd +
                            " PS_INCE_INSTANCE.INCE_INSM_ID = INSM_ID",
                            "PS_INCE_INSTANCE", null, null);
            joins.put(srvTable, srvJoin);
        }
        if (!joins.containsKey(hgTable) &&
                xmlNode.getAttributeValue("noPW_PWHG_HOUR_GROUPS") == null) {
            // Joins hour groups straight from the table's own "_PWHG_ID" column, with no path
            // through the instance table.
            Join hgJoin =
                    new Join(hgTable, getShortName() +
                            "_PWHG_ID=PWHG_ID", null, getShortName() +
                            "_PWHG_ID", null);
            joins.put(hgTable, hgJoin);
        }
    }

    protected void init(Element xmlNode) {
        name = xmlNode.getAttributeValue("name");
        // names of the form XX_YYYY_... carry the short name YYYY
        if (name.indexOf('_') == 2 && name.indexOf('_', 3) == 7) {
            // Example: "PW_HGRP_DATA" has underscores at 2 and 7, giving "HGRP"; any other layout
            // leaves shortName null.
            shortName = name.substring(3, 7);
        }

        m_techCode = xmlNode.getAttributeValue("tech");
        if (m_techCode == null) {
            // Example: short name ABCD gives tech code "AB".
            m_techCode = shortName.substring(0, 2);
        }

        List<?> children = xmlNode.getChildren("join");
        Iterator<?> it = children.iterator();
        while (it.hasNext()) {
            Element join = (Element)it.next();
            Join j = new Join(join);
            // A later join element with the same target table replaces an earlier one.
            joins.put(j.getToTableName(), j);
        }
    }

    public String getName() {
        return name;
    }

    public String getShortName() {
        return shortName;
    }

    public boolean isLookup() {
        return type == Lookup;
    }

    public boolean isSummary() {
        return type == Summary;
    }

    public boolean isHistory() {
        return type == History;
    }

    public Join getJoin(String tableName) {
        return joins.get(tableName);
    }

    public String getTimeField() {
        return timeField;
    }
}
