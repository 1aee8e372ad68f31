/*
 * Parses a statistics view: a base view whose name ends in a one-letter level suffix, plus
 * optional summary-day, summary-week, summary-month and summary-hour children. Each child becomes
 * a SummaryView built from the same parent element and then retargeted to its level. Each level is
 * stored in summaryLevelViews at the index whose StatisticsTable.SUMMARY_LITERALS entry matches
 * the name's last character, and the base view claims its own slot from inside setName. The create
 * and drop methods emit the base view's statements first, then those of each filled slot after the
 * base level, in array order.
 */
package com.sydalia.shared.ddml.views;

import com.sydalia.shared.ddml.DatabaseEntity;
import com.sydalia.shared.ddml.DdmlLogger;
import com.sydalia.shared.ddml.tables.StatisticsTable;
import com.sydalia.shared.util.xml.XmlUtility;

import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

public class StatisticsView extends View {
    /**
     * A stem of 1 to 28 characters, then an underscore and a single level character, so a matching
     * name is at most 30 characters long, the limit View.setName enforces.
     */
    public static final String statisticsViewNameRegExpS = "^([A-Z|0-9|_]{1,28})_[H|T|D]$";
    private View[] summaryLevelViews;
    private int firstLevel;

    public StatisticsView(Element inputView) {
        super(inputView);
    }

    protected void validate(Element view) {
        super.validate(view);
        List<Element> viewChildren = XmlUtility.getChildren(view);
        Iterator<Element> i = viewChildren.iterator();
        while (i.hasNext()) {
            Element viewChild = i.next();
            handleChild(viewChild, view);
        }
    }

    protected void setName(String inputName) {
        // Assigned before super.setName, which matches the name against viewNameRegExpS. View's
        // own field initializer has already run by this point, so this value is not overwritten.
        viewNameRegExpS = statisticsViewNameRegExpS;
        super.setName(inputName);
        // Skipped if any error was recorded earlier, including by the tag and entity checks, in
        // which case the level array is not created.
        if (valid) {
            initializeSummaryLevels();
            // the first summary level is the base view
            firstLevel = setSummaryLevelView(this);
        }
    }

    private void initializeSummaryLevels() {
        summaryLevelViews = new View[StatisticsTable.SUMMARY_LITERALS.length];
        for (int i = 0; i < summaryLevelViews.length; i++) {
            summaryLevelViews[i] = null;
        }

    }

    /**
     * Returns the slot index whose literal equals the name's last character ignoring case, or -1
     * if none does. A duplicate logs an error and keeps the first view in the slot, but its index
     * is still returned.
     */
    private int setSummaryLevelView(View inputView) {
        String levelLiteral = getLevelLiteral(inputView.getName());
        for (int i = 0; i < StatisticsTable.SUMMARY_LITERALS.length; i++) {
            if (StatisticsTable.SUMMARY_LITERALS[i].equalsIgnoreCase(levelLiteral)) {
                if (summaryLevelViews[i] != null) {
                    DdmlLogger.println("Error: Duplicate summary view \"" +
                        inputView.getName() + "\".");
                    valid = false;
                }
                else {
                    summaryLevelViews[i] = inputView;
                }
                return i;
            }
        }
        return -1;
    }

    protected boolean handleChild(Element inputChild, Element view) {
        if (!inputChild.getName().equals("summary-day") &&
            !inputChild.getName().equals("summary-week") &&
            !inputChild.getName().equals("summary-month") &&
            !inputChild.getName().equals("summary-hour"))
            return (false);

        // The SummaryView re-parses the parent element, so it starts with the base name and query
        // before setSummaryLevel rewrites them. The slot index returned by setSummaryLevelView is
        // not used here.
        if (checkSummaryViewName(inputChild.getAttributeValue(nameS),
                                 inputChild.getName())) {
            SummaryView summaryView = new SummaryView(view);
            summaryView.setSummaryLevel(getLevelLiteral(inputChild.getAttributeValue(nameS)));
            setSummaryLevelView(summaryView);
            return true;
        }
        else
            return false;
    }

    /**
     * Returns the final character, for example "D" for SALES_D; an empty name throws
     * StringIndexOutOfBoundsException.
     */
    public static String getLevelLiteral(String viewName) {
        return viewName.substring(viewName.length() - 1);
    }


    protected boolean checkSummaryViewName(String summaryViewName, String inputTag) {
        if (summaryViewName == null) {
            DdmlLogger.println("Error: Missing name attribute in <" +
                               inputTag + "> tag.");
            valid = false;
            return false;
        }

        // Entries are compared from index 1 onward, and null tag entries are skipped.
        for (int i = 1;
             i < StatisticsTable.SUMMARY_TAGS.length;
             i++) {
            if (StatisticsTable.SUMMARY_TAGS[i] == null)
                continue;
            if (StatisticsTable.SUMMARY_TAGS[i].equalsIgnoreCase(inputTag)) {
                // The expected name drops as many trailing characters from the base name as the
                // literal is long and appends the literal. For example, base SALES_D with a
                // one-character literal W expects SALES_W.
                if (summaryViewName.equals(name.substring(0, name.length() -
                    StatisticsTable.SUMMARY_LITERALS[i].length()) + StatisticsTable.SUMMARY_LITERALS[i]))
                    return true;
                else {
                    DdmlLogger.println("Error: Summary view name: " +
                                       summaryViewName +
                                       " does not match base view name.");
                    valid = false;
                    return false;
                }
            }
        }

        DdmlLogger.println("Internal Error: Unknown summary tag: \"" +
                           inputTag + "\".");
        valid = false;
        return false;
    }

    /**
     * Returns the Create View statements for this Statistics level (i.e. all the
     * summary views.
     * Overrides the View's base method of the same name.
     */
    public String getDBMSSpecificDDL(String dbms, String version, boolean usePartition,
                                     String delimiter, String indentation, boolean inScript,
                                     String installationType) {
        StringBuilder createViewsStrBuf = new StringBuilder();

        createViewsStrBuf.append(super.getDBMSSpecificDDL(dbms, version, usePartition,
            delimiter, indentation, inScript, installationType));

        // Only slots after the base level are emitted, each preceded by the delimiter. Each
        // summary view applies its own isUpgradeRequired check inside its getDBMSSpecificDDL.
        for (int i = firstLevel + 1; i < summaryLevelViews.length; i++) {
            if (summaryLevelViews[i] != null) {
                createViewsStrBuf.append(delimiter);
                createViewsStrBuf.append(summaryLevelViews[i].getDBMSSpecificDDL(dbms, version, usePartition,
                    delimiter, indentation, inScript, installationType));
            }
        }
        return createViewsStrBuf.toString();
    }

    /*
     * Returns the Drop View statements for this Statistics level (i.e. all the
     * summary views.
     * Overrides the View's base method of the same name.
     */
    public String getDBMSSpecificDropDDL(String dbms, String version, String delimiter, String indentation, boolean inScript, String installationType) {
        StringBuilder sqlText = null;

        // Unlike the create path, this runs no isUpgradeRequired check. On mssql each DROP is
        // guarded by OBJECT_ID, so views that are absent are skipped.
        if (dbms.equalsIgnoreCase("mssql"))
            sqlText = new StringBuilder("IF OBJECT_ID('" + name + "') IS NOT NULL DROP VIEW " + name);
        else
            sqlText = new StringBuilder("DROP VIEW " + name);

        DatabaseEntity.addStatementEnd(sqlText, dbms, inScript, delimiter);
        for (int i = firstLevel + 1; i < summaryLevelViews.length; i++) {
            if (summaryLevelViews[i] != null) {
                if (dbms.equalsIgnoreCase("mssql"))
                    sqlText.append("IF OBJECT_ID('" + summaryLevelViews[i].getName() + "')" + " IS NOT NULL DROP VIEW " + summaryLevelViews[i].getName());
                else
                    sqlText.append("DROP VIEW " + summaryLevelViews[i].getName());
                DatabaseEntity.addStatementEnd(sqlText, dbms, inScript, delimiter);
            }
        }
        return sqlText.toString();
    }
}
