/*
 * Static Swing helpers that build titled panels, check boxes and buttons, show JOptionPane dialogs
 * and open a component in a packed, visible JFrame. All callers share two static values: the title
 * used by most dialogs, and a quit flag that is raised when the user refuses to continue after an
 * error.
 */
package com.sydalia.infra.swing;

import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.LayoutManager;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

public class UiUtilities {
  /**
   * Raised by showMessageError when the user declines to continue, and never reset here; volatile
   * makes the write visible to other threads that read it.
   */
  public static volatile boolean m_quit = false;
  /**
   * Title used by showMessage, and by showMessageError when continuing is not offered;
   * setMessageTitle changes it for every later dialog.
   */
  private static String m_messageTitle = "Build";

  public static void setMessageTitle(String title) {
    m_messageTitle = title;
  }

  public static JPanel addPanelAndTitle(JPanel parent, String title, LayoutManager layout) {
    GridBagConstraints c = new GridBagConstraints();
    c.anchor = GridBagConstraints.NORTHWEST;
    return addPanelAndTitle(parent, title, layout, c);
  }

  public static JPanel addPanelAndTitle(JPanel parent, String title, LayoutManager layout,
      Object c) {
    JPanel panel = new JPanel(layout);
    // The constraint object is passed to the parent's layout as it is, so it must be a kind that
    // the layout accepts.
    parent.add(panel, c);
    showBorder(panel);

    JLabel label = new JLabel(title);
    Font font = label.getFont();
    // Keeps the family of the default label font but makes it bold at 18 points.
    font = new Font(font.getName(), Font.BOLD, 18);
    label.setFont(font);
    panel.add(label);
    return panel;
  }

  public static JCheckBox addCheckBox(JPanel panel, String title) {
    return addCheckBox(panel, title, null);
  }

  public static JCheckBox addCheckBox(JPanel panel, String title, ItemListener il) {
    JCheckBox cb = new JCheckBox(title, false);
    if (il != null) {
      cb.addItemListener(il);
    }
    panel.add(cb);
    return cb;
  }

  /**
   * Returns true only when continuing is offered and the user picks Yes. Picking No or closing the
   * dialog raises m_quit and returns false, and the plain error branch also returns false.
   */
  public static boolean showMessageError(java.awt.Component c, String error,
    boolean allowToContinue) {
    if (allowToContinue) {
      int opt = JOptionPane.showConfirmDialog(c, "Error:\n\n" + error
        + "\n\n Continue anyway on your own risk?", "Build", JOptionPane.YES_NO_OPTION);

      if (opt == JOptionPane.YES_OPTION) {
        return true;
      } else {
        m_quit = true;
        return false;
      }
    } else {
      JOptionPane.showMessageDialog(c, error, m_messageTitle, JOptionPane.ERROR_MESSAGE);
    }
    return false;
  }

  public static void showMessage(java.awt.Component c, String message) {
    showMessage(c, message, false);
  }

  public static boolean showMessageYesNo(java.awt.Component c, String title, String message) {
    int opt = JOptionPane.showConfirmDialog(c, message, title, JOptionPane.YES_NO_OPTION);

    if (opt == JOptionPane.YES_OPTION) {
      return true;
    } else {
      return false;
    }
  }

  public static void showMessage(java.awt.Component c, String message, boolean html) {
    Object msg = message;
    // When html is set, the text is wrapped in a JLabel, so the dialog shows that component
    // instead of the string.
    if (html) {
      msg = new JLabel(message);
    }
    JOptionPane.showMessageDialog(c, msg, m_messageTitle, JOptionPane.INFORMATION_MESSAGE);
  }

  public static JButton addButton(ActionListener al, JPanel panel, String name) {
    JButton button = new JButton(name);
    button.setActionCommand(name);
    button.addActionListener(al);
    panel.add(button);
    return button;
  }

  public static void showBorder(JPanel panel) {
  }

  public static JFrame runDialog(JComponent panel, String title, boolean closeByX) {
    panel.setOpaque(true); // content panes must be opaque

    // Create and set up the window.
    JFrame.setDefaultLookAndFeelDecorated(true);
    // The decoration setting is made before the frame is built, because it applies to frames
    // created after it.
    JFrame frame = new JFrame(title);
    // Without closeByX the frame keeps the default JFrame close operation instead of exiting.
    if (closeByX) {
      frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
    }
    // Add content to the window.
    frame.getContentPane().add(panel);

    // Display the window.
    frame.pack();
    frame.setVisible(true);

    return frame;
  }

}
