/*
 * Small Swing helpers; addArrowButton adds a 20 by 20 icon button to a panel that reports the
 * given command to the listener.
 */
package com.sydalia.infra.swing.utils;

import com.sydalia.shared.util.string.EnhancedString;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class EnhancedSwing {
    private final static boolean DEBUG = false;

    public static enum ArrowType {
        UP, DOWN, LEFT, RIGHT
    };

    public static void showDebugBorder(JComponent panel) {
    }

    public static void addArrowButton(JPanel root, ActionListener listener, String command,
            ArrowType arrowType, GridBagConstraints constraints) {
        // Create the button.
        JButton button = new JButton();
        button.addActionListener(listener);

        // The icon file name comes from the arrow type in lower case, for example DOWN gives
        // "images/arrowdown.gif", relative to the working directory.
        String name = "images/arrow" + EnhancedString.lower(arrowType.toString()) + ".gif";
        button.setIcon(new ImageIcon(name));
        button.setActionCommand(command);
        button.setPreferredSize(new Dimension(20, 20));

        root.add(button, constraints);
    }
}
