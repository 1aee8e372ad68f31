/*
 * Stand-in for com.javelin.util.logging.SwingConsoleHandler (the javelin logging library is not
 * served by any Maven registry). This is a plain stand-in, not the original: it shows the
 * formatted records in a simple Swing window, or writes them to System.err when there is no
 * display.
 */
package com.javelin.util.logging;

import java.awt.GraphicsEnvironment;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Shows records, formatted by the given formatter, in a console window opened with the first
 * record.
 */
public class SwingConsoleHandler extends Handler {

    private JTextArea m_text;

    public SwingConsoleHandler(Formatter formatter) {
        setFormatter(formatter != null ? formatter : new SimpleFormatter());
    }

    @Override
    public void publish(LogRecord record) {
        if (!isLoggable(record)) {
            return;
        }
        final String text;
        try {
            text = getFormatter().format(record);
        }
        catch (Exception ex) {
            reportError(null, ex, java.util.logging.ErrorManager.FORMAT_FAILURE);
            return;
        }
        if (GraphicsEnvironment.isHeadless()) {
            System.err.print(text);
            return;
        }
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (m_text == null) {
                    m_text = new JTextArea(25, 100);
                    m_text.setEditable(false);
                    JFrame frame = new JFrame("Log console");
                    frame.getContentPane().add(new JScrollPane(m_text));
                    frame.pack();
                    frame.setVisible(true);
                }
                m_text.append(text);
                m_text.setCaretPosition(m_text.getDocument().getLength());
            }
        });
    }

    @Override
    public void flush() {
    }

    @Override
    public void close() {
    }
}
