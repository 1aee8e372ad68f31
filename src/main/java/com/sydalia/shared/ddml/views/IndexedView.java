/*
 * Describes a view that is emitted as a schema-bound view followed by a unique clustered index on
 * it. The view-columns attribute is ignored. Instead, the unique-cluster-index-columns attribute
 * is split on whitespace into indexColumns after the base attributes are parsed, inside the
 * validate call made by the base constructor. View.validateDmbsSpesificViewType reports this type
 * as unsupported when the configured DBMS is oracle.
 */
package com.sydalia.shared.ddml.views;

import com.sydalia.shared.ddml.DatabaseEntity;
import com.sydalia.shared.ddml.DdmlLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.jdom.Element;

public class IndexedView extends View {
    protected ArrayList<String> indexColumns;

    public static final String uniqueClusterIndexColumnsS = "unique-cluster-index-columns";

    public IndexedView(Element inputView) {
        super(inputView);
    }

    protected List<String> getValidAttributesNames() {
        List<String> addValidAttribute = super.getValidAttributesNames();
        // setIndexColumns adds to this list after super.validate returns, so the list must already
        // exist by then. The field has no initializer, and validate runs inside the base
        // constructor.
        indexColumns = new ArrayList<String>();
        addValidAttribute.add(uniqueClusterIndexColumnsS);
        return addValidAttribute;
    }

    protected void setIndexColumns(String inputViewColumns) {
        if (inputViewColumns == null) {
            DdmlLogger.println("Error: Missing view-columns attribute in <view-definition> tag.");
            valid = false;
            return;
        }
        // The raw text is also kept as columnsStringInFile, so isChangedForUpgrade compares the
        // index column text of the old and new definitions.
        columnsStringInFile = inputViewColumns;
        StringTokenizer st = new StringTokenizer(inputViewColumns);
        while (st.hasMoreTokens()) {
            String columnName = st.nextToken();
            indexColumns.add(columnName);
        }
    }

    protected void validate(Element view) {
        super.validate(view);
        setIndexColumns(view.getAttributeValue(uniqueClusterIndexColumnsS));
    }

    /**
     * Left empty, so the view-columns attribute is neither required nor read, and columns stays
     * empty.
     */
    protected void setViewColumns(String inputViewColumns) {
    }


    public String getDBMSSpecificDDL(String dbms, String version, boolean usePartition,
                                     String delimiter, String indentation, boolean inScript,
                                     String installationType) {
        // Returns an empty string when isUpgradeRequired says this DBMS, installation type and
        // version need no change.
        if (!isUpgradeRequired(dbms, installationType, version))
            return "";

        StringBuilder sqlText = new StringBuilder();
        sqlText.append("CREATE VIEW " + getName() + " WITH SCHEMABINDING");

        // These header statements apply to all DBMS
        if (columns.size() > 0) {
            sqlText.append(" (");
            for (int currentColumn = 0; currentColumn < columns.size(); currentColumn++) {
                if (currentColumn > 0)
                    sqlText.append(",");
                sqlText.append(columns.get(currentColumn));
                sqlText.append("\n");
            }
            sqlText.append(")");
        }
        sqlText.append(delimiter);
        sqlText.append(indentation);
        sqlText.append(" AS ");
        sqlText.append(asQuery);
        sqlText.append(getDBMSSpecificCheckOption(dbms, version));

        DatabaseEntity.addStatementEnd(sqlText, dbms, inScript, delimiter);

        // Appended after the view's statement end so that it runs as a separate statement. With
        // name V1 and index columns "A B", this gives CREATE UNIQUE CLUSTERED INDEX IDX_V1 ON V1
        // (A,B).
        sqlText.append("CREATE UNIQUE CLUSTERED INDEX IDX_" + getName());
        sqlText.append(" ON " + getName());
        if (indexColumns.size() > 0) {
            sqlText.append(" (");
            for (int currentColumn = 0; currentColumn < indexColumns.size(); currentColumn++) {
                if (currentColumn > 0)
                    sqlText.append(",");
                sqlText.append(indexColumns.get(currentColumn));
            }
            sqlText.append(")");
        }
        DatabaseEntity.addStatementEnd(sqlText, dbms, inScript, delimiter);
        return sqlText.toString();
    }

    public String getDBMSSpecificDropDDL(String dbms, String version, String delimiter,
                                         String indentation, boolean inScript, String installationType) {
        if (!isUpgradeRequired(dbms, installationType, version))
            return "";

        StringBuilder sqlText = new StringBuilder();
        // Only the view is dropped; no separate DROP INDEX statement is generated.
        sqlText.append("DROP VIEW " + name);
        DatabaseEntity.addStatementEnd(sqlText, dbms, inScript, delimiter);
        return sqlText.toString();
    }
}
