/*
 * Shows a build-error window with the log file's contents and Ignore and Quit buttons, and blocks
 * the caller until that window is dismissed. showError builds the panel, then starts a thread that
 * runs run(), which opens the frame. The calling thread then waits on the panel's monitor and
 * re-checks m_closed once a second. Every way of dismissing the window goes through close, which
 * hides the frame, sets m_closed and wakes the waiter. Quit and closing the window also set
 * UiUtilities.m_quit, but Ignore does not.
 */
package com.sydalia.infra.swing.dialogs;

import com.sydalia.infra.swing.UiUtilities;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.exception.PssInternalRuntimeException;
import com.sydalia.shared.util.files.EnhancedFile;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class DialogBuildError extends JPanel implements ActionListener, Runnable, WindowListener {
    private static final String BUTTON_IGNORE = "Ignore";
    private static final String BUTTON_QUIT = "Quit";

    private JTextArea m_log;
    private JFrame m_frame;
    /**
     * Volatile because showError's loop reads it outside the lock while another thread sets it.
     */
    private volatile boolean m_closed;

    public DialogBuildError(String logFile) throws PssInternalRuntimeException {
        super(new GridBagLayout());
        addComponents(logFile);
    }

    private void addComponents(String logFile) {
        GridBagConstraints constraints = new GridBagConstraints();

        JPanel root = new JPanel(new GridBagLayout());
        this.add(root);

        JPanel upper = new JPanel(new GridBagLayout());
        constraints.gridy = 0;
        root.add(upper, constraints);

        JPanel lower = new JPanel(new FlowLayout());
        constraints.gridy = 1;
        root.add(lower, constraints);

        UiUtilities.addButton(this, lower, BUTTON_IGNORE);
        UiUtilities.addButton(this, lower, BUTTON_QUIT);

        constraints.gridy = 0;
        upper.add(new JLabel("Logs: " + logFile), constraints);

        constraints.gridy = 1;
        // The text area is 30 rows by 80 columns and sits inside a scroll pane, so long logs
        // scroll.
        m_log = new JTextArea(getLogData(logFile), 30, 80);
        JScrollPane scrollPane = new JScrollPane(m_log);
        upper.add(scrollPane, constraints);
    }

    /**
     * If the log can't be read, the area shows the exception's stack trace instead, so the dialog
     * still opens.
     */
    private String getLogData(String logFile) {
        try {
            return (new EnhancedFile(logFile).getAllData());

        } catch (Exception e) {
            return (PssInternalException.getMessageStackTrace(e, true));
        }

    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getActionCommand().equals(BUTTON_IGNORE))
            close();

        else if (e.getActionCommand().equals(BUTTON_QUIT)) {
            UiUtilities.m_quit = true;
            close();
        }
    }

    private void close() {
        // The null check covers close running before run has set the frame, and a second close.
        if (m_frame != null) {
            m_frame.setVisible(false);
            m_frame = null;
        }
        // The flag is set under the panel's monitor so that notifyAll wakes the thread waiting in
        // showError.
        synchronized (this) {
            m_closed = true;
            notifyAll();
        }
    }

    @Override
    public void run() {
        try {
            // If opening the frame throws, close still marks the dialog closed so the caller's
            // wait loop ends before the exception propagates.
            m_frame = UiUtilities.runDialog(this, "Error in build", false);
            m_frame.addWindowListener(this);
        } catch (RuntimeException e) {
            close();
            throw e;
        }
    }

    public static void showError(String error, String logName) {
        DialogBuildError dialog;
        Thread thread;

        dialog = new DialogBuildError(logName);
        thread = new Thread(dialog);
        thread.start();

        do {
            synchronized (dialog) {
                try {
                    // The wait is timed, so a notify that comes before the wait starts is caught
                    // by re-checking m_closed within one second; interruptions are ignored and the
                    // loop continues.
                    dialog.wait(1000);

                } catch (Exception e) {

                }
            }
        } while (!dialog.m_closed);

    }

    @Override
    public void windowActivated(WindowEvent e) {
    }

    @Override
    public void windowClosed(WindowEvent e) {
    }

    @Override
    public void windowClosing(WindowEvent e) {
        // Closing the window counts as Quit.
        UiUtilities.m_quit = true;
        close();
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
}
