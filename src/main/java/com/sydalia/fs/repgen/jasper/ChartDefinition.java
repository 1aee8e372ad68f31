/*
 * Loads chart definitions from the database once, when the class is initialised. Chart rows from
 * PS_FSCD_CHART_DEFINITION are keyed by FSCD_ID. Counter field rows, sorted by chart id and order,
 * are then attached as left-axis or right-axis field lists. getCharts turns a comma-separated id
 * list into copies whose title, field legends and units are resolved through a
 * MultiLevelDictionary and parameters, leaving the cached definitions unchanged. Legend and
 * palette arrays are built on first use and cached.
 */
package com.sydalia.fs.repgen.jasper;

import com.sydalia.fs.loc.MultiLevelDictionary;
import com.sydalia.fs.util.PWUtil;

import java.awt.Color;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ChartDefinition {
    /**
     * Filled only by the static block; a failure there is printed, so the map can be empty or hold
     * only what loaded before the error.
     */
    private static HashMap<Integer, ChartDefinition> allCharts = new HashMap<Integer, ChartDefinition>();

    /**
     * Type codes are compared with the first character of FSCD_TYPE.
     */
    public static final char BaselineChart = 'B';

    public static final char BreakdownChart = 'C';

    public static final char StatisticsChart = 'S';

    public static final char EventChart = 'E';

    public static final char ScalabilityChart = 'L';

    private String title;

    private char type;

    private Integer m_id;

    /**
     * Stays null for a chart that has no field rows. translate handles that case, but the legend
     * and palette getters need these lists set.
     */
    private ArrayList<Field> leftFields;

    private ArrayList<Field> rightFields;

    private String[] leftLegend;

    private String[] rightLegend;

    private Color[] pallet;

    private String[] units;

    static {
        Connection con = null;
        Statement stmnt = null;
        try {
            con = PWUtil.getPWConnection();
            stmnt = con.createStatement();
            ResultSet rs = stmnt.executeQuery("select * from PS_FSCD_CHART_DEFINITION");
            while (rs.next()) {
                Integer id = new Integer(rs.getInt("FSCD_ID"));
                ChartDefinition chart = null;
                chart = new ChartDefinition(id, rs);
                allCharts.put(id, chart);
            }
            rs.close();
            stmnt.close();

            stmnt = con.createStatement();
            rs = stmnt.executeQuery("select * from PS_FSCF_COUNTER_FIELDS order by FSCF_FSCD_ID,FSCF_ORDER");
            // 0 means no chart selected yet. Each change of FSCF_FSCD_ID starts fresh lists, and
            // the ORDER BY keeps each chart's rows together and in FSCF_ORDER.
            int currentId = 0;
            ArrayList<Field> leftFields = null;
            ArrayList<Field> rightFields = null;
            while (rs.next()) {
                if (rs.getInt("FSCF_FSCD_ID") != currentId) {
                    leftFields = new ArrayList<Field>();
                    rightFields = new ArrayList<Field>();
                    currentId = rs.getInt("FSCF_FSCD_ID");
                    // The chart id must have been loaded by the first query.
                    ChartDefinition chart = allCharts.get(new Integer(currentId));
                    chart.leftFields = leftFields;
                    chart.rightFields = rightFields;
                }
                Field f = new Field(rs);
                // Axis 2 goes to the right list; any other value, including the default 1, goes to
                // the left list.
                if (f.axis == 2) {
                    rightFields.add(f);} else {
                        leftFields.add(f);
                }
            }
            rs.close();
            stmnt.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (stmnt != null) {
                    stmnt.close();
                }
                if (con != null) {
                    PWUtil.freePWConnection(con);
                }
            } catch (Exception e) {}

        }
    }

    public String getTitle() {
        return title;
    }

    public char getType() {
        return type;
    }

    public ArrayList<Field> getLeftFields() {
        return leftFields;
    }

    public ArrayList<Field> getRightFields() {
        return rightFields;
    }

    /**
     * Built once from the field legends and cached, so this method requires leftFields to be
     * non-null.
     */
    public String[] getLeftLegend() {
        if (leftLegend == null) {
            leftLegend = new String[leftFields.size()];
            for (int i = 0; i < leftFields.size(); i++) {
                leftLegend[i] = leftFields.get(i).legend;
            }
        }
        return leftLegend;
    }

    public String[] getRightLegend() {
        if (rightLegend == null) {
            rightLegend = new String[rightFields.size()];
            for (int i = 0; i < rightFields.size(); i++) {
                rightLegend[i] = rightFields.get(i).legend;
            }
        }
        return rightLegend;
    }

    /**
     * Left colours come first, then right colours. A field without a colour takes the default
     * palette entry at the same position; with 2 left fields and 1 right field, an uncoloured
     * right field uses defaultPallet[2]. The default palette must therefore have at least as many
     * entries as there are fields.
     */
    public Color[] getPallet() {
        if (pallet == null) {
            Color[] defaultPallet = new FChart().getBreakdownPalette();
            pallet = new Color[leftFields.size() + rightFields.size()];
            for (int i = 0; i < leftFields.size(); i++) {
                pallet[i] = leftFields.get(i).color;
                if (pallet[i] == null) {
                    pallet[i] = defaultPallet[i];
                }
            }
            for (int i = 0; i < rightFields.size(); i++) {
                pallet[leftFields.size() + i] = rightFields.get(i).color;
                if (pallet[leftFields.size() + i] == null) {
                    pallet[leftFields.size() + i] = defaultPallet[leftFields.size() + i];
                }
            }
        }
        return pallet;
    }

    String[] getUnits() {
        return units;
    }

    Integer getId() {
        return m_id;
    }

    public static class Field {
        String legend;

        Color color;

        String f1;

        String f2;

        /**
         * Set only when FSCF_DIVIDE_BY parses as a number; otherwise f2 keeps the trimmed text and
         * div stays null.
         */
        Double div = null;

        String f3;

        /**
         * Set only when FSCF_MULT_BY parses as a number; otherwise f3 keeps the trimmed text.
         */
        Double mult = null;

        int axis = 1;

        Field(ResultSet rs) throws SQLException {
            legend = rs.getString("FSCF_LEGEND");
            // getInt returns 0 for NULL, so wasNull is what tells a missing colour apart from
            // black, which is 0.
            int rgb = rs.getInt("FSCF_COLOR");
            if (!rs.wasNull()) {
                color = new Color(rgb);
            }
            // FSCF_FIELD must not be NULL because it is trimmed directly.
            f1 = rs.getString("FSCF_FIELD").trim();
            f2 = rs.getString("FSCF_DIVIDE_BY");
            if (f2 != null) {
                f2 = f2.trim();
                try {
                    div = new Double(Double.parseDouble(f2));
                } catch (NumberFormatException e) {}
            }
            f3 = rs.getString("FSCF_MULT_BY");
            if (f3 != null) {
                f3 = f3.trim();
                try {
                    mult = new Double(Double.parseDouble(f3));
                } catch (NumberFormatException e) {}
            }
            axis = rs.getInt("FSCF_AXIS");
            // A NULL FSCF_AXIS gives 0 from getInt, so the default 1 is restored.
            if (rs.wasNull()) {
                axis = 1;
            }

        }

        Field() {}

        /**
         * Copy with only the legend translated; every other value is copied as is.
         */
        Field translate(MultiLevelDictionary dict, Map<String, Object> params) {
            Field f = new Field();
            f.legend = dict.get(legend, params, null);
            f.color = color;
            f.f1 = f1;
            f.f2 = f2;
            f.f3 = f3;
            f.div = div;
            f.mult = mult;
            f.axis = axis;
            return f;
        }
    }

    /**
     * FSCD_UNITS is split on commas and each part is trimmed, so "%, hh:mm:ss" gives {"%",
     * "hh:mm:ss"}. A string with no comma gives one entry, and the column must not be NULL.
     */
    private ChartDefinition(Integer id, ResultSet rs) throws SQLException {
        m_id = id;
        title = rs.getString("FSCD_TITLE");
        type = rs.getString("FSCD_TYPE").charAt(0);
        String unitsStr = rs.getString("FSCD_UNITS");
        int pos1 = 0;
        ArrayList<String> unitsArr = new ArrayList<String>();
        // For "a,b", pos is 1, which adds "a" and sets pos1 to 2. No further comma is found, so
        // the line after the loop adds "b".
        for (int pos = unitsStr.indexOf(","); pos != -1; pos = unitsStr.indexOf(",", pos1)) {
            unitsArr.add(unitsStr.substring(pos1, pos).trim());
            pos1 = pos + 1;
        }
        unitsArr.add(unitsStr.substring(pos1).trim());
        units = new String[unitsArr.size()];
        for (int i = 0; i < units.length; i++) {
            units[i] = unitsArr.get(i);
        }
    }

    private ChartDefinition(Integer id) {
        m_id = id;
    }

    /**
     * Null field lists become empty lists in the copy, so translated definitions always have both
     * lists set.
     */
    public ChartDefinition translate(MultiLevelDictionary dict, Map<String, Object> params) {
        ChartDefinition cd = new ChartDefinition(m_id);
        cd.type = type;
        cd.title = dict.get(title, params, null);
        cd.leftFields = new ArrayList<Field>();
        for (int i = 0; leftFields != null && i < leftFields.size(); i++) {
            cd.leftFields.add(leftFields.get(i).translate(dict, params));
        }
        cd.rightFields = new ArrayList<Field>();
        for (int i = 0; rightFields != null && i < rightFields.size(); i++) {
            cd.rightFields.add(rightFields.get(i).translate(dict, params));
        }
        cd.units = new String[units.length];
        for (int i = 0; i < units.length; i++) {
            cd.units[i] = dict.get(units[i], params, null);
        }
        return cd;
    }

    /**
     * A null or blank list gives an empty result. Each token must be an integer id loaded at
     * startup, and a repeated id yields separate copies.
     */
    static ArrayList<ChartDefinition> getCharts(String chartList, MultiLevelDictionary dict,
            Map<String, Object> params) {
        ArrayList<ChartDefinition> charts = new ArrayList<ChartDefinition>();
        if (chartList == null || chartList.trim().length() == 0) {
            return charts;
        }
        String[] tokens = chartList.split(",");
        for (String token : tokens) {
            Integer id = new Integer(Integer.parseInt(token.trim()));
            charts.add(allCharts.get(id).translate(dict, params));
        }
        return charts;
    }
}
