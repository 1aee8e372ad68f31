/*
 * Answers the request that follows a restart by returning a user id. By default it requires the
 * restart result file, restores the update manager from its serialized form, and checks the file
 * for errors at all levels. It then backs the file up, deletes it, and stores the manager in the
 * session when one is named. When from-updates is false, the user id is read from the session
 * instead.
 */
package com.sydalia.infra.update.requests.apply;

import com.sydalia.infra.update.core.UpdateManager;
import com.sydalia.infra.upgrade.v96xToV963.UpgradeScriptV963;
import com.sydalia.shared.util.communication.CommunicationConnectException;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.EnhancedFile;
import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.requests.progress.GuiApi;
import com.sydalia.shared.util.session.Session;
import com.sydalia.shared.util.xml.XmlAnswer;
import com.sydalia.shared.util.xml.XmlBuilder;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.File;
import java.io.InputStream;

import org.jdom.Element;

public class RequestRestartComplete implements InterfaceRequestXml
{
public static final String REQUEST_CODE = "restart-complete";
/**
 * Same path as the result file that RequestRestartStart deletes before calling restart.
 */
private static final String RESTART_FILE = "./products/i3fp/update/restart/result.xml";
public static final String ELEMENT_USER_ID = "USER_ID";

  public InputStream getReturnedStream() throws Throwable
  {
    return null;
  }

  public void doWork(Element request, Element response) throws Throwable
  {
    // This test comes before anything else, so this JVM never reads, backs up or deletes the
    // result file.
    if (UpgradeScriptV963.m_isUpgradeScriptJvm)
    {
      // the upgrade script JVM must not answer as the i3fp listener
      throw new CommunicationConnectException("this is not i3fp listener",null);
    }

    // from-updates defaults to true when the element is absent, so only an explicit false selects
    // the session path.
    boolean fromUpdates = XmlUtility.getChildTextAsBooleanWithDefault(request, "from-updates", true);
    if (fromUpdates)
      handleUpdatesRestart(request, response);
    else
      handleProgressRestart(request, response);
  }

  private void handleProgressRestart(Element request, Element response) throws PssInternalException
  {
    Session session = GuiApi.getSession(request);
    // TODO should check session?
    Integer userId = (Integer) session.getSessionObject("__USER_ID", true);
    // The id is the Integer stored under __USER_ID in the session, with the true flag passed as
    // given.
    response.addContent(new Element(ELEMENT_USER_ID).setText(userId.toString()));
  }

  private void handleUpdatesRestart(Element request, Element response) throws PssInternalException
  {
    File f = new File(RESTART_FILE);
    // A missing result file gets its own error number, distinct from the one used when the file
    // exists but cannot be parsed or records an error.
    if (!f.exists())
    {
      InfraException ex = new InfraException(null, "file not created");
      ex.setErrorNumber(21337);
      throw ex;
    }
    // The manager comes from getFromSerialized, not from a session, and its user id is added to
    // the response before the result file is checked.
    UpdateManager m = UpdateManager.getFromSerialized();
    response.addContent(new Element(ELEMENT_USER_ID).setText(Integer.toString(m.getUserId())));
    try
    {
      XmlBuilder x = new XmlBuilder(RESTART_FILE);
      Element e = x.getRoot();
      XmlAnswer.checkNoErrorAllLevels(e);
    }
    catch (Exception e)
    {
      // A failure to parse the file, or an error found at any level, is rethrown through
      // produceRestartFailedError.
      produceRestartFailedError(e);
    }
    finally
    {
      // keep a backup of the result file, then remove it
      new EnhancedFile(RESTART_FILE).copyToFile(RESTART_FILE + ".orig");
      // Because this is in finally, the result file is consumed even when it reported an error. A
      // second restart-complete call then finds no file and gets the file-not-created error.
      new File(RESTART_FILE).delete();
    }

    // The restored manager is attached to a session only when the request names one; otherwise
    // only the user id is returned.
    if (request.getChild("session-id")!=null)
    {
      Session session = GuiApi.getSession(request);
      session.setSessionObjectByClass(m);
    }
  }

  /**
   * Wraps the cause with a fixed error number and puts its message in the internal parameter. It
   * always throws and never returns normally.
   */
  public static void produceRestartFailedError(Exception e) throws PssInternalException
  {
    InfraException updateException = new InfraException(e, "restart update failed");
    updateException.setErrorNumber(21325);
    updateException.setParameter("internal", e.getMessage());
    throw updateException;
  }
  
}
