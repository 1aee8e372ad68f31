/*
 * Describes a materialized view whose CREATE statement carries BUILD and REFRESH clauses. These
 * default to BUILD IMMEDIATE and REFRESH ON COMMIT when the stored clause is null or empty. The
 * optional build and refresh attributes are read in validate after the base attributes, and
 * view-columns is ignored. View.validateDmbsSpesificViewType reports this type as unsupported when
 * the configured DBMS is mssql.
 */
package com.sydalia.shared.ddml.views;

import com.sydalia.shared.ddml.DatabaseEntity;

import java.util.List;

import org.jdom.Element;

public class MaterializedView extends View {
    protected String m_buildClause = null;
    protected String m_refreshClause = null;

    protected static final String m_buildS = "build";
    protected static final String m_refrashS = "refresh";

    public MaterializedView(Element inputView) {
        super(inputView);
    }

    protected List<String> getValidAttributesNames() {
        List<String> addValidAttribute = super.getValidAttributesNames();
        addValidAttribute.add(m_buildS);
        addValidAttribute.add(m_refrashS);
        return addValidAttribute;
    }

    protected void validate(Element view) {
        super.validate(view);
        setBuildClause(view.getAttributeValue(m_buildS));
        setRefrashClause(view.getAttributeValue(m_refrashS));
    }

    /**
     * Empty, so view-columns is neither required nor read, and no column list is generated.
     */
    protected void setViewColumns(String inputViewColumns) {
    }

    private void setBuildClause(String inputBuildClause) {
        // A missing attribute is not an error; the stored clause is left as it is, and
        // getBuildClause supplies its default.
        if (inputBuildClause == null) {
            // no build clause is allowed
            return;
        }
        m_buildClause = inputBuildClause;
    }

    private void setRefrashClause(String inputRefrashClause) {
        // Same rule as for the build clause: absence is accepted, and getRefreshClause supplies
        // the default.
        if (inputRefrashClause == null) {
            // no refresh clause is allowed
            return;
        }
        m_refreshClause = inputRefrashClause;
    }


    public String getDBMSSpecificDDL(String dbms, String version, boolean usePartition,
                                     String delimiter, String indentation, boolean inScript,
                                     String installationType) {
        if (!isUpgradeRequired(dbms, installationType, version))
            return "";

        StringBuilder sqlText = new StringBuilder();

        // These header statements apply to all DBMS
        sqlText.append("CREATE ");
        // With name MV1, delimiter "\n" and the default clauses, this yields "CREATE MATERIALIZED
        // VIEW MV1\n BUILD IMMEDIATE\n REFRESH ON COMMIT\n AS " followed by the query. No column
        // list or check option is added.
        sqlText.append("MATERIALIZED VIEW " + getName());
        sqlText.append(delimiter);
        sqlText.append(getBuildClause());
        sqlText.append(delimiter);
        sqlText.append(getRefreshClause());
        sqlText.append(delimiter);
        sqlText.append(" AS ");
        sqlText.append(getAsQuery());

        DatabaseEntity.addStatementEnd(sqlText, dbms, inScript, delimiter);

        return sqlText.toString();
    }

    private String getRefreshClause() {
        if (m_refreshClause == null || m_refreshClause.equals("")) {
            return " REFRESH ON COMMIT";
        }
        // A refresh value of FAST gives " REFRESH FAST"; the leading space keeps the keyword apart
        // from the delimiter that precedes it.
        return " REFRESH " + m_refreshClause;
    }

    private String getBuildClause() {
        if (m_buildClause == null || m_buildClause.equals("")) {
            return " BUILD IMMEDIATE";
        }
        return " BUILD " + m_buildClause;
    }

    public String getDBMSSpecificDropDDL(String dbms, String version, String delimiter, String indentation, boolean inScript, String installationType) {
        if (!isUpgradeRequired(dbms, installationType, version))
            return "";

        StringBuilder sqlText = new StringBuilder();
        // Uses the name field directly; unlike View's drop, there is no mssql existence guard.
        sqlText.append("DROP MATERIALIZED VIEW " + name);
        DatabaseEntity.addStatementEnd(sqlText, dbms, inScript, delimiter);
        return sqlText.toString();

    }
}
