/*
 * Saves the environment being edited in the session as a reusable custom template under a given
 * name. A new name creates the template straight away. An existing template must be custom and
 * unused elsewhere, and the user must then confirm the override. Saving persists the session draw
 * through RequestCustomSaveApplication.save, writes the type row, deletes its old apptiers and
 * connections, and copies in the environment's tiers and their connections. Both fields are set at
 * the start of performRequest and read by every later helper.
 */
package com.sydalia.infra.applications.requests.custom;

import com.sydalia.infra.applications.requests.RequestHelper;
import com.sydalia.infra.db.DbAppTier;
import com.sydalia.infra.db.DbApplicationApptier;
import com.sydalia.infra.db.DbApplicationConnection;
import com.sydalia.infra.db.DbApplicationType;
import com.sydalia.infra.db.DbApptiersConnection;
import com.sydalia.infra.db.DbEnvironment;
import com.sydalia.infra.db.DbEnvironments;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.progress.GuiApi;
import com.sydalia.shared.util.requests.progress.user.notify.NotifyRequestMessageNotification;
import com.sydalia.shared.util.ui.ButtonType;
import com.sydalia.shared.util.ui.UiButtons;
import com.sydalia.shared.util.xml.XmlUtility;

import org.jdom.Element;

public class RequestSaveTemplate extends GuiApi
{
    public static final String REQUEST_CODE = "save-template";

    public static final String TEMPLATE_NAME = "template-name";

    /**
     * The environment being saved as a template, set for each request in performRequest.
     */
    private DbEnvironment m_environment;
    /**
     * The template name from the request, used both as the type name and as an error parameter.
     */
    private String m_templateName;

    /**
     * @param request  the request
     * @param response not used
     * @throws Throwable -
     */
    @Override
    public void performRequest(Element request, Element response) throws Throwable
    {
        m_environment = RequestHelper.getEnvironment(request);
        m_templateName = XmlUtility.getChildTextMandatory(request, TEMPLATE_NAME);
        // A null result means no type has this name yet; saveTemplate then fills in the new
        // DbApplicationType.
        DbApplicationType applicationType = DbApplicationType.loadByName(m_templateName, false);
        if (applicationType == null)
        {
            applicationType = new DbApplicationType();
            saveEnvironmentAndTemplate(request, applicationType);
        }
        else
        {
            handleExistingType(request, applicationType);
        }
    }

    private void handleExistingType(Element request, DbApplicationType applicationType) throws InfraException, PssInternalException
    {
        // Validation runs before the prompt, so the user is never asked to override a template
        // that cannot be overridden.
        checkAllowOverride(applicationType);
        InfraException exception = new InfraException(11664, "template exists, override?");
        exception.setParameter(RequestSaveTemplate.TEMPLATE_NAME, m_templateName);
        UiButtons buttons = new UiButtons();
        buttons.add(ButtonType.YES);
        buttons.add(ButtonType.NO);
        NotifyRequestMessageNotification notifyRequest = new NotifyRequestMessageNotification(buttons, exception.getUiMessage());
        // signalUserAction returns the user's answer to the yes/no notice; any answer other than
        // YES ends in error 11665 and nothing is saved.
        if (signalUserAction(notifyRequest, exception).getButton().equals(ButtonType.YES))
        {
            saveEnvironmentAndTemplate(request, applicationType);
        }
        else
        {
            exception = new InfraException(11665, "template not saved");
            exception.setParameter(RequestSaveTemplate.TEMPLATE_NAME, m_templateName);
            throw exception;
        }
    }

    private void checkAllowOverride(DbApplicationType applicationType) throws PssInternalException
    {
        // Predefined (non-custom) types are rejected with error 11663.
        if (!applicationType.getCustom())
        {
            InfraException e = new InfraException(11663, "cannot override predefined template");
            e.setParameter(RequestSaveTemplate.TEMPLATE_NAME, m_templateName);
            throw e;
        }
        checkUsed(applicationType);
    }

    private void checkUsed(DbApplicationType applicationType) throws PssInternalException
    {
        DbEnvironments dbEnvironments = applicationType.getEnvironments();
        // No environment using the type: allowed. Two or more: error 11668. Exactly one, but a
        // different environment: 11668. Exactly this environment: allowed only if it has no
        // instances, otherwise 11669.
        if (dbEnvironments.size() == 0)
        {
            return;
        }
        if (dbEnvironments.size() > 1)
        {
            throw getErrorUsed();
        }
        DbEnvironment using = dbEnvironments.getFirst();
        if (!using.equals(m_environment))
        {
            throw getErrorUsed();
        }
        if (m_environment.getInstances(true).size() > 0)
        {
            InfraException e = new InfraException(11669, "type used by this environment");
            e.setParameter("name", m_templateName);
            throw e;
        }
    }

    /**
     * Builds the used-elsewhere error without throwing it; the callers throw it.
     */
    private InfraException getErrorUsed()
    {
        InfraException e = new InfraException(11668, "type used by other environments");
        e.setParameter("name", m_templateName);
        return e;
    }

    private void saveEnvironmentAndTemplate(Element request, DbApplicationType applicationType) throws PssInternalException
    {
        // The session draw is persisted first, and the template is then written from
        // m_environment.
        RequestCustomSaveApplication.save(request);
        saveTemplate(applicationType);
    }

    private void saveTemplate(DbApplicationType applicationType) throws PssInternalException
    {
        applicationType.setName(m_templateName);
        applicationType.setCustom(true);
        // The template's type value is taken from the environment's current application type.
        applicationType.setType(m_environment.getApplicationType().getType());
        // The type row is written before its apptiers and connections are rebuilt.
        applicationType.addOrUpdate();
        // Old children are deleted so that the template ends up with exactly the environment's
        // tiers and links. Connections are deleted before apptiers, because connections refer to
        // apptiers.
        cleanType(applicationType);
        addApptiers(applicationType);
        // Connections must come after apptiers, because each end is looked up by name with
        // mandatory set to true.
        addApptierConnections(applicationType);
    }

    private void cleanType(DbApplicationType applicationType) throws PssInternalException
    {
        for (DbApplicationConnection dbApplicationConnection : applicationType.getApplicationConnections())
        {
            dbApplicationConnection.delete();
        }
        for (DbApplicationApptier dbApplicationApptier : applicationType.getApplicationApptiers())
        {
            dbApplicationApptier.delete();
        }
    }

    private void addApptiers(DbApplicationType applicationType) throws PssInternalException
    {
        for (DbAppTier dbAppTier : m_environment.getTiersSortedByOrder())
        {
            addApptier(applicationType, dbAppTier);
        }
    }

    private void addApptier(DbApplicationType applicationType, DbAppTier dbAppTier) throws PssInternalException
    {
        // If the lookup returns null, a new row is created.
        DbApplicationApptier applicationApptier = getApplicationApptier(applicationType, dbAppTier.getName(), false);
        if (applicationApptier == null)
        {
            applicationApptier = new DbApplicationApptier();
        }
        applicationApptier.setApplicationType(applicationType);
        applicationApptier.setTechnologyCode(dbAppTier.getTechnologyCode());
        applicationApptier.setName(dbAppTier.getName());
        applicationApptier.setLocationX(dbAppTier.getLocationX());
        applicationApptier.setLocationY(dbAppTier.getLocationY());
        // Stays 0 when the tier has no original apptier application; otherwise that application's
        // id is copied.
        int originalId = 0;
        if (dbAppTier.getOriginalApptierApplication() != null)
        {
            originalId = dbAppTier.getOriginalApptierApplication().getId();
        }
        applicationApptier.setOriginalId(originalId);
        applicationApptier.addOrUpdate();
    }

    private void addApptierConnections(DbApplicationType applicationType) throws PssInternalException
    {
        for (DbApptiersConnection dbApptiersConnection : m_environment.getAppTiersConnections())
        {
            addApptierConnection(applicationType, dbApptiersConnection);
        }
    }

    private void addApptierConnection(DbApplicationType applicationType, DbApptiersConnection dbApptiersConnection) throws PssInternalException
    {
        // Both ends must already exist under this type, having been written by addApptiers under
        // the tiers' names.
        DbApplicationApptier consumer = getApplicationApptier(applicationType, dbApptiersConnection.getConsumer().getName(), true);
        DbApplicationApptier producer = getApplicationApptier(applicationType, dbApptiersConnection.getProducer().getName(), true);
        DbApplicationConnection applicationConnection = DbApplicationConnection.load(consumer, producer, false);
        if (applicationConnection == null)
        {
            // An existing connection for the pair is reused; otherwise a new one is built.
            applicationConnection = new DbApplicationConnection(consumer, producer, true);
        }
        applicationConnection.addOrUpdate();
    }

    private DbApplicationApptier getApplicationApptier(DbApplicationType applicationType, String name, boolean mandatory) throws PssInternalException
    {
        return DbApplicationApptier.loadByTypeAndName(applicationType, name, mandatory);
    }
}
