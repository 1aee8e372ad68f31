/*
 * Message describing one setup session event: the session id, the action, the client machine, and
 * the setup process rebuilt from parameters. Requests can be built from a session id and action
 * alone, from GUI or command-line parameters, or from the XML that toXml writes. The XML
 * constructor reads back the session id, the action and the parameters.
 */
package com.sydalia.infra.setup.core.parallel;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.parameters.ParametersXml;
import com.sydalia.infra.setup.core.process.FactorySetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.communication.SiteConfigParms;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.progress.GuiApi;
import com.sydalia.shared.util.time.EnhancedTime;

import java.util.Random;

import org.jdom.Element;

public class ParallelRequest
{
  public static final String CLI_PREFIX = "CLI";

  /* for information package */
  private static final String PROCESS_INFORMATION = "process-information";
  private static final String ACTION = "action";

  /* instance identification */
  private String m_clientMachine;
  private String m_sessionId;

  private ParallelAction m_action;

  /* specific information */
  private SetupProcess m_process;



  public ParallelRequest(String sessionId, ParallelAction action) throws PssInternalException
  {
    m_sessionId = sessionId;
    m_action = action;
  }



  /**
   * In GUI mode, or when the parameters already hold a session id, that id is used.
   */
  public ParallelRequest(GuiApi guiApi, Parameters parameters, ParallelAction action) throws PssInternalException
  {
    m_action = action;

    m_sessionId = getSessionId(guiApi, parameters);

    if (GuiApi.isGuiMode(guiApi) || m_sessionId != null)
    {
      init(parameters);
      return;
    }

    // command line run without a session id: generate one and store it in the parameters
    m_sessionId = CLI_PREFIX + new EnhancedTime().getTimeForTextMessage() + "_" + new Random().nextLong();
    // Storing the id in the parameters lets later requests from the same run find it through
    // getSessionId, instead of generating a new one.
    parameters.setParameter("session-id", m_sessionId);
    init(parameters);
  }



  public ParallelRequest(Element request) throws PssInternalException
  {
    Element data = request.getChild(PROCESS_INFORMATION);
    m_sessionId = data.getChildText("session-id");
    // Enum valueOf throws on a missing or unknown action name.
    m_action = ParallelAction.valueOf(data.getChildText(ACTION));

    Parameters parameters = ParametersXml.produce(data, true);
    init(parameters);
  }



  /**
   * In GUI mode the id comes from the GUI API; otherwise it is the session-id parameter, which may
   * be null.
   */
  public static String getSessionId(GuiApi guiApi, Parameters parameters) throws PssInternalException
  {
    if (GuiApi.isGuiMode(guiApi) == true)
    {
      return guiApi.getSessionId();
    }

    return parameters.getParameterValue("session-id", false);
  }



  /**
   * The client machine falls back to the local name when no setup-client-machine parameter is
   * given. The process is rebuilt from the parameters by the factory.
   */
  private void init(Parameters parameters) throws PssInternalException
  {
    if (m_clientMachine == null)
    {
      m_clientMachine = parameters.getParameterValue("setup-client-machine", false);
    }

    if (m_clientMachine == null)
    {
      m_clientMachine = new SiteConfigParms().getLocalName();
    }

    if (parameters != null)
    {
      m_process = new FactorySetupProcess().produce(parameters, null);
    }
  }



  /**
   * Null session ids or actions are omitted. m_process is dereferenced here, so only requests
   * built with parameters can be serialized.
   */
  public Element toXml() throws PssInternalException
  {
    Element main = new Element(PROCESS_INFORMATION);

    addContent(main, "session-id", m_sessionId);
    addContent(main, ACTION, m_action);
    main.addContent(ParametersXml.toXml(m_process.getParameters()));

    return main;
  }




  private void addContent(Element main, String name, Object value)
  {
    if (value == null)
    {
      return;
    }

    main.addContent(new Element(name).setText(value.toString()));
  }



  public String getSessionId()
  {
    return m_sessionId;
  }




  public String getClientMachine()
  {
    return m_clientMachine;
  }



  public ParallelAction getAction()
  {
    return m_action;
  }



  public SetupProcess getSetupProcess()
  {
    return m_process;
  }



  @Override
  public String toString()
  {
    String result = "Request: session(" + m_sessionId + ") action (" + m_action + ") process(" + m_process + ") ";

    if (m_process != null)
    {
      result += "parameters\n" + m_process.getParameters();
    }

    return result;
  }
}
