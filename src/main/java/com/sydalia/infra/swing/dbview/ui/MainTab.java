/*
 * Runs a drill-down browser with four stacked tables on the left (technologies, contexts, tables,
 * partitions) and a row table on the right. Each table is filled from an XML request sent through
 * ClientRequestor and parsed into a DbTableModel. A background thread loads the technologies at
 * start. After that, a left click on a table clears the tables below it and, if a row is selected,
 * requests the next level, filling the request placeholders from the selected rows. A one-shot 400
 * ms timer, restarted on resize, sizes each scroll pane to its titled panel.
 */
package com.sydalia.infra.swing.dbview.ui;

import com.sydalia.infra.swing.UiUtilities;
import com.sydalia.infra.swing.dbview.ui.tablemodel.DbTableModel;
import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.string.StringUtil;
import com.sydalia.shared.util.time.EnhancedTime;
import com.sydalia.shared.util.xml.XmlAnswer;
import com.sydalia.shared.util.xml.XmlBuilder;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyBoundsListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jdom.Element;

public class MainTab implements ActionListener, MouseListener, 
  ListSelectionListener, Runnable, HierarchyBoundsListener {
  /**
   * These titles also serve as component names and as request placeholder names; for example,
   * TECHNOLOGY matches ~Technologies~.
   */
  private static final String TECHNOLOGY = "Technologies";
  private static final String CONTEXT = "Contexts";
  private static final String TABLE = "Tables";
  private static final String PARTITION = "Partitions";
  private static final String ROWS = "Data";
  private static final String MESSAGE_CODE = "pw-bdb-browse";
  /**
   * Only this child of the answer root is handed to the table models.
   */
  private static final String ROWSET_ELEMENT = "rowset";
  /**
   * The action command that actionPerformed checks to recognise a timer tick.
   */
  private static final String ADJUST = "ADJUST";
  
  private JTable m_technologyTable;
  private JTable m_contextTable;
  private JTable m_tableTable;
  private JTable m_partitionTable;
  private JTable m_dataTable;
  private JPanel m_mainTablePanel;
  /**
   * Preferred width of a vertical scroll bar, subtracted from the table width when column widths
   * are computed.
   */
  private int m_scrollWidth;
  private JPanel m_leftPanel;
  private JSplitPane m_splitPane;
  /**
   * Preferred viewport size shared by the four left tables; adjustTableSize also gives its width
   * to their scroll panes.
   */
  private Dimension m_dimension = new Dimension(400, 100);
  private Timer m_timer;

  
  public MainTab(DbView dbView) throws Exception {
    // The tables must exist before addComponents wraps each one in a titled scroll panel. Only the
    // row table keeps the default viewport size.
    m_technologyTable = new JTable(new DbTableModel());
    m_technologyTable.setPreferredScrollableViewportSize(m_dimension);
    m_contextTable = new JTable(new DbTableModel());
    m_contextTable.setPreferredScrollableViewportSize(m_dimension);
    m_tableTable = new JTable(new DbTableModel());
    m_tableTable.setPreferredScrollableViewportSize(m_dimension);
    m_partitionTable = new JTable(new DbTableModel());
    m_partitionTable.setPreferredScrollableViewportSize(m_dimension);
    m_dataTable = new JTable(new DbTableModel());
    m_scrollWidth = new JScrollBar().getPreferredSize().width;
    addComponents();
    // The timer fires once: actionPerformed stops it and ancestorResized starts it again, so a
    // burst of resizes produces one sizing pass.
    m_timer = new Timer(400, this);
    m_timer.setActionCommand(ADJUST);
    m_timer.setRepeats(false);
    m_timer.start();
  }
  
  public JComponent getPanel(){
    return m_splitPane;
  }
  
  private void addComponents() throws Exception{
    createSubPanel();
    new Thread(this).start();
  }
  
  /**
   * Runs on the loader thread. The request and the model load happen off the event thread, and
   * only setting the model and resizing are posted to it.
   */
  private void loadTechnologyTable() throws Exception {
    final DbTableModel model = new DbTableModel();
    model.load(getTechnologyData());
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        m_technologyTable.setModel(model);
        updateScollPane(m_technologyTable);
      }
    });
  }
  
  /**
   * Wraps the name in tildes, so the name Contexts makes every ~Contexts~ in data become the
   * value.
   */
  private String replaceParameter(String data, String parameterName, String parameterValue){
    parameterName = "~" + parameterName + "~";
    data = new EnhancedString(data).replaceAll(parameterName, parameterValue);
    return data;
  }
  
  private Element getTechnologyData() throws Exception{
    String request = "<request id=\"TECHNOLOGIES\" />";
    return sendRequest(request);
  }
  
  private Element getContextData() throws Exception{
    String request = "<request id=\"CONTEXTS\"  tech-code=\"~Technologies~\" />";
    request = replaceRequestParameters(request);
    return sendRequest(request);
  }
  
  private Element getTableData() throws Exception{
    String request = "<request id=\"TABLES\"  tech-code=\"~Technologies~\" context=\"~Contexts~\"/>";
    request = replaceRequestParameters(request);
    return sendRequest(request);
  }
  
  private Element getPartitionData() throws Exception{
    String request = "<request id=\"PARTITIONS\"  tech-code=\"~Technologies~\" context=\"~Contexts~\" table=\"~Tables~\" />";
    request = replaceRequestParameters(request);
    return sendRequest(request);
  }
  
  private Element getRowData() throws Exception{
    String request = "<request id=\"ROWS\"  tech-code=\"~Technologies~\" context=\"~Contexts~\" partition=\"~Partitions~\" table=\"~Tables~\"/>";
    request = replaceRequestParameters(request);
    return sendRequest(request);
  }
  
  /**
   * Sets a wait cursor, sends the XML, parses the reply, runs checkNoError on it and returns its
   * rowset child, or null if the reply has none. The finally block restores the default cursor
   * even when any of these steps throws.
   */
  private Element sendRequest(String request) throws Exception{
    try {
      enableGui(false);
      ClientRequestor client = new ClientRequestor(MESSAGE_CODE);
      ClientData clientData = client.sendAndReceive(new ClientData(XmlBuilder.loadString(request).getDocument()));
      Element root = new XmlBuilder(clientData.getReturnedInputStream()).getRoot();
      XmlAnswer.checkNoError(root);
      root = root.getChild(ROWSET_ELEMENT);
      return root;
    } finally {
      enableGui(true);
    }
  }
  
  private void enableGui(final boolean enable){
    // Off the event thread, the call is re-posted with invokeLater and returns at once. On the
    // event thread, the split pane cursor changes immediately.
    if (!SwingUtilities.isEventDispatchThread()){
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          enableGui(enable);
        }
      });
      return;
    }
    if (enable){
      m_splitPane.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
      return;
    }
    m_splitPane.setCursor(new Cursor(Cursor.WAIT_CURSOR));
  }

  /**
   * Resize weight 0 gives all extra width to the row table on the right. The minimum sizes limit
   * how far the divider can be dragged.
   */
  private Component createSubPanel() throws Exception {
    m_leftPanel = new JPanel();
    m_leftPanel.setLayout(new BoxLayout(m_leftPanel, BoxLayout.Y_AXIS));
    fillLeftPanel(m_leftPanel);
    m_mainTablePanel = createTablePanel(m_dataTable, ROWS);
    m_splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, 
        m_leftPanel, m_mainTablePanel);
    m_splitPane.setOneTouchExpandable(true);
    m_splitPane.setResizeWeight(0.0);
    Dimension size = new Dimension(410, 200);
    m_leftPanel.setMinimumSize(size);
    m_mainTablePanel.setMinimumSize(new Dimension(500, 600));
    return m_splitPane;
  }

  private void fillLeftPanel(JPanel leftPanel) {
    JPanel panel = createTablePanel(m_technologyTable, TECHNOLOGY);
    leftPanel.add(panel);
    panel = createTablePanel(m_contextTable, CONTEXT);
    leftPanel.add(panel);
    panel = createTablePanel(m_tableTable, TABLE);
    leftPanel.add(panel);
    panel = createTablePanel(m_partitionTable, PARTITION);
    leftPanel.add(panel);
  }

  private JPanel createTablePanel(JTable table, String title) {
    JPanel tablePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    GridBagConstraints c = new GridBagConstraints();
    c.anchor = GridBagConstraints.FIRST_LINE_START;
    // Both the panel and the table take the title as their name: mouseClicked matches the table
    // name, and adjustTableSize matches the panel name.
    tablePanel.setName(title);
    tablePanel.setBorder(BorderFactory.createTitledBorder(title));
    table.setName(title);
    
     // Create the scroll pane and add the table to it.
    JScrollPane scrollPane = new JScrollPane(table);
    // When any ancestor of the scroll pane is resized, ancestorResized restarts the sizing timer.
    scrollPane.addHierarchyBoundsListener(this);
    scrollPane.setWheelScrollingEnabled(true);
     
    // Fill the unbounded height of a panel.
    table.setFillsViewportHeight(true);
    table.addMouseListener(this);
    // With single selection, each level supplies at most one value to the next request.
    table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    table.getSelectionModel().addListSelectionListener(this);


    // Add the scroll pane to this panel.
    tablePanel.add(scrollPane);
    return tablePanel;
  }
  @Override
  public void mouseClicked(MouseEvent e) {
    // Only left clicks load data. The name of the clicked table tells which level was clicked, and
    // that level's handler loads the level below it.
    if (e.getButton() != MouseEvent.BUTTON1){
      return;
    }
    try {
      String tableName = e.getComponent().getName();
      if(tableName.equals(TECHNOLOGY)){
        loadContextTable();
      }
      if (tableName.equals(CONTEXT)){
        loadTableTable();
      }
      if (tableName.equals(TABLE)){
        loadPartitionTable();
      }
      if (tableName.equals(PARTITION)){
        loadDataTable();
      }
    }catch(Exception ex){
      // A PssInternalException is shown as an HTML dialog: each line break in its UI text becomes
      // <br>internal error:<br>, and its debug text goes in a 200 px wide block. Other exceptions
      // are only printed.
      if (ex instanceof PssInternalException){
        PssInternalException pe = (PssInternalException) ex;
        UiUtilities.showMessage(getPanel(), "<html>" +
            StringUtil.findAndReplace(pe.getUiMessage().getTextSafe(), "\n", "<br>internal error:<br>") + 
            "<br><div style=\"width:200px;\">" + 
            pe.getDebugMessage() + "</div></html>", true);
        return;
      }
      ex.printStackTrace();
    }
  }
  

  /**
   * For each table with a selected row, the value in column 0 of that row replaces its
   * placeholder; tables with no selection leave their placeholder unchanged. Example: with T
   * selected in technologies and C in contexts, tech-code="~Technologies~" context="~Contexts~"
   * becomes tech-code="T" context="C".
   */
  private String replaceRequestParameters(String request) {
    if(m_technologyTable.getSelectedRow() != -1){
      request = replaceParameter(request, TECHNOLOGY, 
          m_technologyTable.getValueAt(m_technologyTable.getSelectedRow(), 0).toString());
    }
    if(m_contextTable.getSelectedRow() != -1){
      request = replaceParameter(request, CONTEXT, 
          m_contextTable.getValueAt(m_contextTable.getSelectedRow(), 0).toString());
    }
    if(m_partitionTable.getSelectedRow() != -1){
      request = replaceParameter(request, PARTITION, 
          m_partitionTable.getValueAt(m_partitionTable.getSelectedRow(), 0).toString());
    }
    if(m_tableTable.getSelectedRow() != -1){
      request = replaceParameter(request, TABLE, 
          m_tableTable.getValueAt(m_tableTable.getSelectedRow(), 0).toString());
    }
    return request;
  }

  private void loadDataTable() throws Exception {
    // The row table is cleared before the check, so it stays empty when no partition is selected.
    m_dataTable.setModel(new DbTableModel());
    if (m_partitionTable.getSelectedRow() == -1){
      return;
    }
    DbTableModel model = new DbTableModel();
    // Runs on the event thread that delivered the click, so the model is set directly without
    // invokeLater.
    model.load(getRowData());
    m_dataTable.setModel(model);
    updateScollPane(m_dataTable);
  }
  
  /**
   * Each column gets the larger of 100 and an equal share of the table width, minus a scroll bar
   * width when the table does not track the viewport height. Example: a table 800 wide with a 17
   * px scroll bar and 5 columns gives 783 / 5 = 156; with 10 columns the share is 78, so the 100
   * floor applies.
   */
  private void setColumsSize(JTable table) {
    int width = 100;
    int tableWidth = table.getWidth();
    if (!table.getScrollableTracksViewportHeight()){
      tableWidth = tableWidth - m_scrollWidth;
    }
    if (table.getColumnCount() > 0){
      width = Math.max(width, tableWidth / table.getColumnCount());
    }
    DbTableModel model = (DbTableModel) table.getModel();
    for (int i = 0; i < table.getColumnCount(); i++){
      table.getColumnModel().getColumn(i).setPreferredWidth(width);
      // The model is also installed as the renderer of each column.
      table.getColumnModel().getColumn(i).setCellRenderer(model);
    }
    // Auto-resize is turned off so the preferred widths hold and a wide table scrolls
    // horizontally.
    table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
  }

  private void loadPartitionTable() throws Exception {
    m_dataTable.setModel(new DbTableModel());
    m_partitionTable.setModel(new DbTableModel());
    if (m_tableTable.getSelectedRow() == -1){
      return;
    }
    DbTableModel model = new DbTableModel();
    model.load(getPartitionData());
    m_partitionTable.setModel(model);
    updateScollPane(m_partitionTable);
  }

  private void loadTableTable() throws Exception {
    m_partitionTable.setModel(new DbTableModel());
    m_dataTable.setModel(new DbTableModel());
    m_tableTable.setModel(new DbTableModel());
    if (m_contextTable.getSelectedRow() == -1){
      return;
    }
    DbTableModel model = new DbTableModel();
    model.load(getTableData());
    m_tableTable.setModel(model);
    updateScollPane(m_tableTable);
  }

  private void loadContextTable() throws Exception {
    // Every level below technologies is cleared, including the context table, before the new
    // contexts are requested.
    m_partitionTable.setModel(new DbTableModel());
    m_tableTable.setModel(new DbTableModel());
    m_dataTable.setModel(new DbTableModel());
    m_contextTable.setModel(new DbTableModel());
    if (m_technologyTable.getSelectedRow() == -1){
      return;
    }
    DbTableModel model = new DbTableModel();
    model.load(getContextData());
    m_contextTable.setModel(model);
    updateScollPane(m_contextTable);
  }

  @Override
  public void mouseEntered(MouseEvent e) {
  }

  @Override
  public void mouseExited(MouseEvent e) {
  }

  @Override
  public void mousePressed(MouseEvent e) {
  }

  @Override
  public void mouseReleased(MouseEvent e) {
  }
  @Override
  public void valueChanged(ListSelectionEvent e) {
    
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    if(e.getActionCommand().equals(ADJUST)){
      // table.getParent() is the viewport, and its parent is the scroll pane, which
      // adjustTableSize sizes against its titled panel.
      adjustTableSize((JComponent) m_dataTable.getParent().getParent());
      adjustTableSize((JComponent) m_technologyTable.getParent().getParent());
      adjustTableSize((JComponent) m_contextTable.getParent().getParent());
      adjustTableSize((JComponent) m_tableTable.getParent().getParent());
      adjustTableSize((JComponent) m_partitionTable.getParent().getParent());
      m_timer.stop();
    }
  }

  /**
   * Exports whatever the row table currently holds to a timestamped .xls path under the working
   * directory. The message appears only when exportToExcel returns true.
   */
  public void exportData() throws Exception{
    DbTableModel model = (DbTableModel) m_dataTable.getModel();
    String outFileName = "infra/cli2/output/export_" + new EnhancedTime().getTimeForFileName() + ".xls";
    if(model.exportToExcel(outFileName)){
      UiUtilities.showMessage(getPanel(), "date was exported to " + outFileName);
    }
  }
  
  @Override
  public void run() {
    try {
      // A failed first load is only printed, and the technology table stays empty.
      loadTechnologyTable();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void ancestorMoved(HierarchyEvent e) {
  }

  @Override
  public void ancestorResized(HierarchyEvent e) {
    // A timer that is already running is left alone, so its pending pass covers this resize.
    if(!m_timer.isRunning()){
      m_timer.start();
    }
  }
  
  /**
   * The row pane takes its panel size minus 50 in each direction, so a 900 x 700 panel gives 850 x
   * 650. A left pane keeps the width of 400 and takes its panel height minus 50. The first child
   * of the scroll pane gets the same size, and then the table is fitted, with columns recomputed
   * only for technologies.
   */
  private void adjustTableSize(JComponent scrollPane){
    // Skipped while the scroll pane has no parent yet.
    if (scrollPane.getParent() != null){
      Dimension size = scrollPane.getParent().getSize();
      Dimension newSize;
      if (scrollPane.getParent().getName().equals(ROWS)){
        newSize = new Dimension(size.width - 50, size.height - 50);
      } else {
        newSize = new Dimension(m_dimension);
        newSize.height = size.height - 50;
      }
      scrollPane.setSize(newSize);
      scrollPane.getComponent(0).setSize(newSize);
      if(scrollPane.getParent().getName().equals(TECHNOLOGY)){
        updateScollPane(m_technologyTable, true);
      }
      if(scrollPane.getParent().getName().equals(CONTEXT)){
        updateScollPane(m_contextTable, false);
      }
      if(scrollPane.getParent().getName().equals(TABLE)){
        updateScollPane(m_tableTable, false);
      }
      if(scrollPane.getParent().getName().equals(PARTITION)){
        updateScollPane(m_partitionTable, false);
      }
      if(scrollPane.getParent().getName().equals(ROWS)){
        updateScollPane(m_dataTable, false);
      }
    }
  }
 
  private void updateScollPane(JTable table){
    updateScollPane(table, true);
  }
  
  /**
   * Sets the table to the size of its parent viewport. The one-argument form also recomputes the
   * column widths.
   */
  private void updateScollPane(JTable table, boolean updateColums){
    table.setSize(table.getParent().getSize());
    if (updateColums){
      setColumsSize(table);
    }
  }
}
