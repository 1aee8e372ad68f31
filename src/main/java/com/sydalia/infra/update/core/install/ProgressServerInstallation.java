/*
 * Tracks one database server's update-apply progress and renders it as a UI row. A Progress
 * counter is sized from the number of updates and starts at the mode's startup percent. Each
 * finished update, whether it succeeded or failed, moves it forward a fixed step. Each status
 * change replaces the progress's UI message. A failure sets a flag that is never cleared. From
 * then on the row shows FAILED and red, the click column shows a details prompt, and throwError
 * raises an exception that carries the latest message.
 */
package com.sydalia.infra.update.core.install;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.update.core.Update;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.progress.Progress;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.shared.util.ui.UiMessage;

import org.jdom.Element;

public class ProgressServerInstallation {

    public static final String PROGRESS_DESCRIPTION = "progress-description";
    public static final String PROGRESS_DESCRIPTION_CLICK = "progress-description-click";
    public static final String ID = "id";

    /**
     * Units of progress allotted to each update.
     */
    private static final int UPDATE_WEIGHT = 100;

    private DbServer m_server;
    private Progress m_progress;
    private int m_updatesCompleted;
    private boolean m_isFailed;

    public ProgressServerInstallation(DbServer dbServer, int updatesAmount, UpdateClassMode mode) throws PssInternalException {
        m_server = dbServer;

        // With no updates the total is just UPDATE_WEIGHT, 100, so the startup percent can be set
        // directly as the current value. For example, 10 becomes 10 of 100.
        if (updatesAmount == 0) {
            m_progress = new Progress(UPDATE_WEIGHT, "startup progress");
            m_progress.setCurrent(mode.getProgressStartupPercent(), "mode startup");
            m_progress.setUiMessage(new UiMessage(mode.getNotStartedResource()));
        } else {
            // Example: 3 updates with a startup percent of 10 gives a total of 100*3*100 = 30000
            // and a current value of 10*30000/100 = 3000, which is 10%.
            int total = UPDATE_WEIGHT * updatesAmount * 100;
            int current = mode.getProgressStartupPercent() * total / 100;

            m_progress = new Progress(total, m_server + " progress");
            m_progress.setCurrent(current, "mode startup");
        }

        m_updatesCompleted = 0;
        m_isFailed = false;
    }

    @Override
    public String toString() {
        try {
            return m_server.getName() + " " + m_progress.toString();
        } catch (Exception e) {
            return super.toString();
        }
    }

    public void updateStatus(Update update, boolean startingUpdateApply, Throwable error, UpdatesApplyParameters parameters)
            throws PssInternalException {
        UiMessage message = new UiMessage();
        message.setParameter("server", m_server.getName());
        message.setParameter("update", update.getId().toString());

        // Starting an update changes only the message; progress moves only when an update
        // finishes.
        if (startingUpdateApply) {
            message.setCode(parameters.getMode().getInProgressResource());
        } else {
            // Failed updates count as completed too. The count is raised before computing progress
            // so the update that just finished is included.
            ++m_updatesCompleted;

            m_progress.setCurrent(getCurrentProgress(parameters.getMode()), "update " + update + " completion");

            if (error == null) {
                message.setCode(parameters.getMode().getCompleteResource());
            } else {
                m_isFailed = true;
                // The error text is taken in the caller's language; a null text is shown as the
                // literal "null".
                String errorText = PssInternalException.getError(error).getText(parameters.getLanguage(), false);
                if (errorText == null) {
                    errorText = "null";
                }
                message.setParameter("error", errorText);
                message.setCode(parameters.getMode().getFailedResource());
            }
        }

        m_progress.setUiMessage(message);
    }

    public void updateMessage(UiMessage message) {
        m_progress.setUiMessage(message);
    }

    /**
     * Marks the server failed and shows a general error message but, unlike updateStatus, does not
     * move the progress value.
     */
    public void updateErrorGeneral(Throwable error) throws PssInternalException {
        UiMessage message = new UiMessage(21341, "general error on server");
        message.setParameter("server", m_server.getName());

        m_isFailed = true;

        String errorText = error.getMessage();
        if (errorText == null) {
            errorText = "null";
        }
        message.setParameter("error", errorText);

        m_progress.setUiMessage(message);
    }

    /**
     * Each finished update adds UPDATE_WEIGHT times the span between complete and startup percent.
     * Example: 3 updates, startup 10, complete 90, so the total is 30000 and startup is 3000. One
     * update gives 3000+100*80 = 11000, about 37%, and three give 27000, exactly 90%.
     */
    private int getCurrentProgress(UpdateClassMode mode) {
        int stepSize = mode.getProgressCompletePercent() - mode.getProgressStartupPercent();
        int startup = (m_progress.getTotal() * mode.getProgressStartupPercent()) / 100;
        int current = startup + m_updatesCompleted * UPDATE_WEIGHT * stepSize;

        return current;
    }

    /**
     * Builds one "row" element per server; the progress element holds the percent reported by
     * Progress, not the raw units.
     */
    public Element toXml(UiLanguage language) throws PssInternalException {
        Element server = new Element("row");
        server.addContent(new Element("id").setText(Integer.toString(m_server.getId())));
        server.addContent(new Element("name").setText(m_server.getName()));
        server.addContent(new Element("proxy").setText(m_server.getProxy().getAlias()));
        server.addContent(new Element("status").setText(getStatusCode()));
        server.addContent(new Element("color").setText(getStatusColor()));
        server.addContent(new Element("progress").setText(Integer.toString(m_progress.getCurrentPercent())));
        server.addContent(new Element(PROGRESS_DESCRIPTION).setText(m_progress.getUiMessage().getTextSafe(language, false)));
        server.addContent(new Element(PROGRESS_DESCRIPTION_CLICK).setText(getDescriptionIncludingClick(language)));

        return server;
    }

    /**
     * After a failure the click column shows a prompt while progress-description still holds the
     * failure message itself.
     */
    private String getDescriptionIncludingClick(UiLanguage language) throws PssInternalException {
        if (m_isFailed) {
            return new UiMessage(21327, "click for details").getText(language, false);
        }

        return m_progress.getUiMessage().getTextSafe(language, false);
    }

    /**
     * Failure is checked before completion, so a failed server whose progress reached the end
     * still reports FAILED; getStatusColor follows the same order.
     */
    private String getStatusCode() {
        if (m_isFailed) {
            return "FAILED";
        }

        if (m_progress.isCompleted()) {
            return "COMPLETED";
        }

        return "APPLYING"; // blue
    }

    private String getStatusColor() {
        if (m_isFailed) {
            return "red";
        }

        if (m_progress.isCompleted()) {
            return "green";
        }

        return "blue";
    }

    /**
     * Always throws; the details are the message last set by updateStatus, updateMessage or
     * updateErrorGeneral.
     */
    public void throwError() throws PssInternalException {
        InfraException e = new InfraException(21353, "server apply failed");
        e.setParameter("server", m_server.getName());
        e.setParameter("details", m_progress.getUiMessage().getTextSafe());
        throw e;
    }
}
