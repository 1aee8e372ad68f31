/*
 * Represents a <view-definition> element and generates its CREATE, DROP and upgrade DDL. The
 * constructor resets the fields and then calls validate, which subclasses override, so all
 * attributes are parsed and checked during construction. Errors are logged and recorded by
 * clearing valid rather than thrown. getDBMSSpecificDDL builds the statement for each DBMS from
 * name, columns, asQuery and checkOption. getDBMSSpecificUpgradeDDL uses isChangedForUpgrade to
 * decide whether to drop the old view and recreate this one.
 */
package com.sydalia.shared.ddml.views;

import com.sydalia.shared.dbms.utils.BooleanUtil;
import com.sydalia.shared.ddml.DatabaseEntity;
import com.sydalia.shared.ddml.DdmlFileReader;
import com.sydalia.shared.ddml.DdmlLogger;
import com.sydalia.shared.ddml.ParametersLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.regexp.RE;
import org.apache.regexp.RESyntaxException;
import org.jdom.Element;

/**
 * This class represents the view element.
 *
 */
public class View extends DatabaseEntity {
    /**
     * The view name.
     */
    protected String name;
    /**
     * The view columns list.
     */
    protected ArrayList<String> columns;
    /**
     * The as-query attribute. The select statement from which the view is retrieving its data.
     */
    protected String asQuery;
    /**
     * The view columns list, exactly as it appears in the DDML file. This enables extra formatting on this
     * string that needs to remain for comparison to similar string in the existing database.
     */
    protected String columnsStringInFile;
    /**
     * Whether the view definition is generated with WITH CHECK OPTION.
     */
    protected boolean checkOption;
    public static final String viewS = "view-definition";
    /**
     * When set, the view name is not checked against the name pattern.
     */
    protected boolean limitedValidation;

    protected static final String nameS = "name";
    protected static final String typeS = "type";
    protected static final String viewColumnsS = "view-columns";
    protected static final String asQueryS = "as-query";
    protected static final String checkOptionS = "check-option";

    /**
     * Either a single uppercase letter, or an uppercase letter followed by 1 to 29 characters from
     * the class, which gives a maximum of 30 characters, matching the length check in setName.
     */
    protected String viewNameRegExpS = "^([A-Z]|([A-Z][A-Z|0-9|_]{1,29}))$";

    public View(Element inputView) {
        name = null;
        nameValidity = false;
        asQuery = null;
        checkOption = false;
        limitedValidation = false;
        columns = new ArrayList<String>();
        // validate is overridable and runs before any subclass constructor body. Subclass field
        // initializers run after this constructor returns and overwrite anything validate stored
        // in those fields.
        validate(inputView);
    }

    public boolean validateDmbsSpesificViewType() {
        // Reads the static DdmlFileReader.dbms rather than a parameter. instanceof also matches
        // subclasses, and any other DBMS or view type returns true.
        if (DdmlFileReader.dbms.equalsIgnoreCase("mssql") && this instanceof MaterializedView)
            return false;
        else if (DdmlFileReader.dbms.equalsIgnoreCase("oracle") && this instanceof IndexedView)
            return false;
        return true;
    }


    public boolean isLimitedValidation() {
        return limitedValidation;
    }

    /**
     * This method copies the parameter into the fields of this
     * View class, validating them as it does so.
     */
    protected void validate(Element view) {
        if (!view.getName().equalsIgnoreCase(viewS)) {
            DdmlLogger.println("Error: Encountered invalid tag: <" + view.getName() +
                               ">. Expected: <" + viewS + "> tag.");
            // Parsing continues after a wrong tag, so errors in the later attributes are logged
            // too.
            valid = false;
        }
        super.validateEntity(view);
        setName(view.getAttributeValue(nameS));
        setViewColumns(view.getAttributeValue(viewColumnsS));
        setAsQuery(view.getAttributeValue(asQueryS));
        setCheckOption(view.getAttributeValue(checkOptionS));
        setVersion(view.getAttributeValue("version"), view.getAttributeValue("version-greater"),
                   view.getAttributeValue("version-less"), view.getAttributeValue("version-greater-equal"));
    }

    /**
     * Returns the list of valid attribute names for the view element.
     * @return The list containing the valid attributes names.
     */
    protected List<String> getValidAttributesNames() {
        // Subclasses call this and append their own names, so the returned list must be one they
        // can add to.
        List<String> validAttributeName = super.getValidAttributesNames();
        validAttributeName.add("dbms");
        validAttributeName.add("version");
        validAttributeName.add("version-greater");
        validAttributeName.add("version-less");
        validAttributeName.add("version-greater-equal");
        validAttributeName.add(typeS);
        validAttributeName.add(viewS);
        validAttributeName.add(nameS);
        validAttributeName.add(viewColumnsS);
        validAttributeName.add(asQueryS);
        validAttributeName.add(checkOptionS);
        return validAttributeName;
    }

    protected void setName(String inputName) {
        if (inputName == null) {
            DdmlLogger.println("Error: Missing name attribute in <" + viewS + "> tag.");
            valid = false;
            return;
        }

        // Stored before the length check, so an over-long name is still returned by getName even
        // though the view is marked invalid.
        name = inputName;
        if (name.length() > 30) {
            DdmlLogger.println("Error: View name " + name + " exceeds 30 characters.");
            valid = false;
            return;
        }


        RE viewNameRegExp = null;
        // The pattern is applied only when ParametersLoader enables regular expressions and
        // limitedValidation is off. A pattern syntax error is printed, and the name is then
        // accepted.
        if (ParametersLoader.getInstance().shouldUseRE() && !isLimitedValidation()) {
            try {
                viewNameRegExp = new RE(viewNameRegExpS);
                if (!viewNameRegExp.match(name)) {
                    DdmlLogger.println("Error: View name " + name + " is invalid.");
                    valid = false;
                    viewNameRegExp = null;
                    return;
                }
            } catch (RESyntaxException e) {
                e.printStackTrace();
            }
        }
        viewNameRegExp = null;
        // Reached only when the name passed every check that applied, so nameValidity stays false
        // after any failure.
        nameValidity = true;
    }

    protected void setViewColumns(String inputViewColumns) {
        if (inputViewColumns == null) {
            DdmlLogger.println("Error: Missing view-columns attribute in <" + viewS + "> tag.");
            valid = false;
            return;
        }
        columnsStringInFile = inputViewColumns;
        // StringTokenizer splits on whitespace, so "A B\nC" yields A, B and C, while the raw text
        // is kept for upgrade comparison.
        StringTokenizer st = new StringTokenizer(inputViewColumns);
        while (st.hasMoreTokens()) {
            String columnName = st.nextToken();
            columns.add(columnName);
        }
    }

    protected void setAsQuery(String inputAsQuery) {
        if (inputAsQuery == null) {
            DdmlLogger.println("Error: Missing as-query attribute in <" + viewS + "> tag.");
            valid = false;
            return;
        }
        asQuery = inputAsQuery;
    }

    public String getAsQuery() {
        return asQuery;
    }



    protected void setCheckOption(String inputCheckOption) {
        if (inputCheckOption == null) {
            // An absent attribute means no check option and is not an error. An unparsable value
            // logs an error and leaves checkOption unchanged.
            checkOption = false;
            return;
        }
        try {
            checkOption = BooleanUtil.convertBooleanStringToBoolean(inputCheckOption);
        } catch (IllegalArgumentException e) {
            DdmlLogger.println("Error: Encountered invalid check-option value: " +
                               inputCheckOption + ". Expected: TRUE or FALSE.");
            valid = false;
        }
    }


    public String getName() {
        return name;
    }

    public int getColumnsNumber() {
        return columns.size();
    }

    public String getColumn(int index) {
        return columns.get(index);
    }

    protected String getDBMSSpecificCheckOption(String dbms, String version) {
        // The result depends only on checkOption; the dbms and version arguments are there for
        // overriding methods.
        if (checkOption)
            return " WITH CHECK OPTION";
        return "";
    }

    public String getDBMSSpecificDDL(String dbms, String version, boolean usePartition,
                                     String delimiter, String indentation, boolean inScript, String installationType) {
        if (!isUpgradeRequired(dbms, installationType, version))
            return "";

        StringBuilder sqlText = new StringBuilder();

        // Oracle replaces the view in place. Mssql first emits a guarded DROP VIEW, closed by its
        // own statement end, before CREATE.
        if (dbms.equalsIgnoreCase("oracle"))
            sqlText.append("CREATE OR REPLACE ");
        else if (dbms.equalsIgnoreCase("mssql")) {
            sqlText.append("IF OBJECT_ID('" + getName() + "') IS NOT NULL\n" +
                           "DROP VIEW " + getName() + "\n");
            DatabaseEntity.addStatementEnd(sqlText, dbms, inScript, delimiter);
            sqlText.append(" CREATE ");
        } else
            sqlText.append("CREATE ");
        sqlText.append("VIEW " + getName());
        if (columns.size() > 0) {
            sqlText.append(" (");
            // Commas go before every column after the first, and each name is followed by a
            // newline, so columns A and B give " (A\n,B\n)".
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
        return sqlText.toString();
    }

    public String getDBMSSpecificDropDDL(String dbms, String version, String delimiter, String indentation, boolean inScript, String installationType) {
        if (!isUpgradeRequired(dbms, installationType, version))
            return "";

        StringBuilder sqlText = new StringBuilder();

        if (dbms.equalsIgnoreCase("mssql"))
            sqlText.append("IF OBJECT_ID('" + name + "') IS NOT NULL DROP VIEW " + name);
        else
            sqlText.append("DROP VIEW " + name);
        // On mssql the OBJECT_ID guard turns the drop into a no-op when the view does not exist.
        DatabaseEntity.addStatementEnd(sqlText, dbms, inScript, delimiter);

        return sqlText.toString();
    }

    public Object getDBMSSpecificUpgradeDDL(String dbms, String version, boolean usePartition,
                                            String delimiter, String indentation, boolean inScript,
                                            String installationType, View oldView) {
        StringBuilder upgradeView = new StringBuilder();
        // The drop is generated from the old view, so it follows the old definition's name and its
        // own isUpgradeRequired check. An unchanged view yields an empty string.
        if (isChangedForUpgrade(oldView)) {
            if (oldView != null)
                upgradeView.append(oldView.getDBMSSpecificDropDDL(dbms, version,
                                                                  delimiter, indentation, inScript, installationType));
            upgradeView.append(getDBMSSpecificDDL(dbms, version, usePartition, delimiter,
                                                  indentation, inScript, installationType));
        }
        return upgradeView.toString();

    }

    public boolean isChangedForUpgrade(View oldView) {
        if (oldView == null)
            return true;

        // asQuery must be non-null here, or this call throws. The name is not compared.
        if (!asQuery.equals(oldView.asQuery))
            return true;


        if (checkOption != oldView.checkOption)
            return true;

        // The raw column text is compared, so whitespace differences count as a change: "A B"
        // versus "A  B" returns true.
        if ((columnsStringInFile != null && !columnsStringInFile.equals(oldView.columnsStringInFile))
            ||
            (columnsStringInFile == null && oldView.columnsStringInFile != null))
            return true;

        return false;

    }
}
