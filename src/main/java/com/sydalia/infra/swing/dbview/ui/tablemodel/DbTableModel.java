/*
 * Holds a read-only Swing table built from an XML element: each "row" child becomes one table row,
 * and each child of a row becomes a cell keyed by a display name. The same rows can also be
 * written to an Excel sheet. load must run first; until then the column and row counts report zero
 * and exportToExcel returns false. Columns come only from the first row, so a cell missing from a
 * later row reads as null and extra cells in a later row are stored but never shown. The class
 * also serves as its own cell renderer, showing each cell's text as a tooltip.
 */
package com.sydalia.infra.swing.dbview.ui.tablemodel;

import com.sydalia.infra.inventory.ExcelWrapper;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.files.EnhancedFile;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.xml.XmlUtility;

import java.awt.Component;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.JTable;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.jdom.Element;

public class DbTableModel implements TableModel, TableCellRenderer {

    /**
     * One map per row, in document order, from column display name to cell text; null until load
     * runs.
     */
    ArrayList<Hashtable<String, String>> m_data;
    /**
     * Display names in the order they appear in the first row; these are the keys used to read
     * each row map.
     */
    ArrayList<String> m_columns;

    /**
     * Columns are rebuilt before rows, and both lists are replaced on each call, so calling load
     * again discards the previous data.
     */
    public void load(Element xmlData) throws Exception {
        m_columns = new ArrayList<>();
        loadColumns(xmlData);
        m_data = new ArrayList<>();
        loadData(xmlData);
    }

    private void loadData(Element xmlData) {
        for (Element row : XmlUtility.getChildren(xmlData, "row"))
            m_data.add(getRowData(row));
    }

    public boolean exportToExcel(String outFileName) throws Exception {
        HSSFSheet sheet;
        HSSFWorkbook workBook;
        if ((m_columns == null) || (m_data == null))
            return (false);

        try {
            workBook = new HSSFWorkbook();

        } catch (final Exception e) {
            throw (new InfraException(e, "failed usign inventory template file"));
        }

        sheet = workBook.createSheet("data");

        // Row 0 holds the column names, and data rows start at 1 in the same order as m_data.
        short rowNumber = 0;
        sheet.createRow(rowNumber);
        ExcelWrapper.createRow(sheet, rowNumber, m_columns.toArray(new String[0]));
        for (final Hashtable<String, String> rowData : m_data) {
            rowNumber++;
            addDataToExcel(rowData, sheet, rowNumber);
        }
        try {
            FileOutputStream out = new EnhancedFile(outFileName).getOuputStream();
            workBook.write(out);
            out.close();
        } catch (final Exception e) {
            throw (new InfraException(e, "failed writing inventory report file"));
        }
        return (true);
    }

    private void addDataToExcel(Hashtable<String, String> rowData, HSSFSheet sheet, short rowNumber) {
        ArrayList<String> data = new ArrayList<>();
        // Cells are looked up by column name in column order, so a row without a given column puts
        // null in that position.
        for (int i = 0; i < m_columns.size(); i++)
            data.add(rowData.get(getColumnName(i)));
        ExcelWrapper.createRow(sheet, rowNumber, data.toArray(new String[0]));
    }

    private Hashtable<String, String> getRowData(Element row) {
        Hashtable<String, String> rowData = new Hashtable<String, String>();
        for (Element child : XmlUtility.getChildren(row)) {
            // The key goes through fixName just as loadColumns does, so row keys match the column
            // names.
            rowData.put(fixName(child.getName()), child.getText());
        }
        return rowData;
    }

    private void loadColumns(Element xmlData) {
        Element firstRow;
        // Only the first "row" child defines the columns; with no rows the column list stays
        // empty.
        firstRow = xmlData.getChild("row");
        if (firstRow == null)
            return;

        for (Element child : XmlUtility.getChildren(firstRow)) {
            m_columns.add(fixName(child.getName()));
        }
    }

    /**
     * Replaces underscores with spaces and upper-cases the first character, for example
     * "queue_time" becomes "queue time" and then "Queue time".
     */
    private String fixName(String name) {
        name = new EnhancedString(name).replaceAll("_", " ");
        name = EnhancedString.upper(name.charAt(0) + "") + name.substring(1);
        return name;
    }

    /**
     * Listeners are not stored, so an attached table gets no event when load replaces the data.
     */
    @Override
    public void addTableModelListener(TableModelListener l) {
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        return String.class;
    }

    @Override
    public int getColumnCount() {
        if (m_columns == null)
            return (0);

        return (m_columns.size());
    }

    @Override
    public String getColumnName(int columnIndex) {
        return (m_columns.get(columnIndex));
    }

    @Override
    public int getRowCount() {
        if (m_data == null)
            return (0);

        return (m_data.size());
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // A row index past the end returns null instead of throwing.
        if (rowIndex >= m_data.size())
            return (null);

        // A column absent from this row's map returns null.
        return (m_data.get(rowIndex).get(getColumnName(columnIndex)));
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
    }

    @Override
    public void removeTableModelListener(TableModelListener l) {
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {

        // A new renderer is built on every call, and its tooltip carries the full cell text, or
        // none when the value is null.
        DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
        renderer.setToolTipText(value == null ? null : value.toString());

        return renderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    }

}
