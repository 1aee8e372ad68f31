/*
 * Starts the database viewer. main builds this panel, and its MainTab starts loading data. A new
 * thread then opens a frame around the MainTab split pane, with a Data menu that holds an Export
 * item. Choosing that item reaches actionPerformed, which asks MainTab to export the row table.
 */
package com.sydalia.infra.swing.dbview.ui;

import com.sydalia.infra.swing.UiUtilities;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

public class DbView extends JPanel implements Runnable, WindowListener, ActionListener {
  private JFrame m_currentFrame;
  private JMenuBar m_menuBar;
  private MainTab m_mainTab = new MainTab(this);

  private static final String TITLE = "Db View";
  private static final String EXPORT_ACTION = "Export";

  /**
   * The menu bar and the MainTab panel are added here first; setCurrentFrame and runDialog later
   * move them into the frame.
   */
  public DbView() throws Exception {
    super(new FlowLayout());
    add(createExportMenu());
    add(m_mainTab.getPanel());
  }

  public static void main(String[] args) throws Exception {
    new Thread(new DbView()).start();
  }

  @Override
  public void run() {
    // Exit on close is requested, so closing the window ends the program.
    setCurrentFrame(UiUtilities.runDialog(m_mainTab.getPanel(), TITLE, true));
  }

  private JMenuBar createExportMenu() {
    JMenuItem item = new JMenuItem(EXPORT_ACTION);
    item.setActionCommand(EXPORT_ACTION);
    item.addActionListener(this);
    JMenu menu = new JMenu("Data");
    menu.add(item);
    m_menuBar = new JMenuBar();
    m_menuBar.add(menu);
    return m_menuBar;
  }

  private void setCurrentFrame(JFrame currentFrame) {
    m_currentFrame = currentFrame;
    m_currentFrame.setJMenuBar(m_menuBar);
    // The size is read after the menu bar is attached, and it is also set as the minimum, so the
    // window cannot shrink below its first layout.
    Dimension size = m_currentFrame.getPreferredSize();
    m_currentFrame.setSize(size);
    m_currentFrame.setMinimumSize(size);
    m_currentFrame.addWindowListener(this);
  }

  @Override
  public void windowActivated(WindowEvent e) {
  }

  @Override
  public void windowClosed(WindowEvent e) {
  }

  @Override
  public void windowClosing(WindowEvent e) {
  }

  @Override
  public void windowDeactivated(WindowEvent e) {
  }

  @Override
  public void windowDeiconified(WindowEvent e) {
  }

  @Override
  public void windowIconified(WindowEvent e) {
  }

  @Override
  public void windowOpened(WindowEvent e) {
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    if (e.getActionCommand().equals(EXPORT_ACTION)) {
      try {
        // Export failures are only printed, not shown to the user.
        m_mainTab.exportData();
      } catch (Exception e1) {
        e1.printStackTrace();
      } 
    }

  }

}
