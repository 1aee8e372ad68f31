package com.sydalia.insight.setup.components.entries.apptier.oa;

import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectList;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.scripts.ScriptAutoDiscovery;
import com.sydalia.infra.setup.core.scripts.ScriptInput;
import com.sydalia.infra.setup.core.scripts.result.ScriptResultXml;
import com.sydalia.oracle.setup.components.processes.SetupProcessTierOa;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.jdom.Element;

/**
 * This entry detects and reads the oracle apps instance information.
 * 
 * --- If fewer than two instances are detected this component is not enabled.
 * --- The default name is used as this machine's real instance by default.
 */
public class EntryInsightOaRealInstance extends CollectionEntryDetectList
  {
    /**
     * List of detected instances.
     */
    private LinkedList<OaDetectedInstance> m_instances =  null;

    /**
     * Name of default instance, when insight is disabled.
     */
    public static final String DEFAULT_INSTANCE_NAME_NO_INSIGHT = "Other";

    /**
     * Class constructor.
     *
     * @param   process             The setup process object.
     *
     * @throws  PssInternalException
     */
    public EntryInsightOaRealInstance(SetupProcess process) throws PssInternalException
      {
        super(process);

        addScope("detected-proxy-id");
        addScope("install-insight");
        addScope("instance-server-machine-name");
      }

    /**
     * Method getRequiredField() returns the name of the required field and it is required by this collection entry to function properly.
     *
     * @return  The name of the required field.
     *
     * @throws  PssInternalException If an infrastructure error has occurred.
     */
    protected String getRequiredField()  throws PssInternalException
      {
        return "oa-real-instance-name";
      }

    @Override
    protected List<String> getList() throws PssInternalException
      {
        detect();
        return getDetectedInstancesNames();
      }

    /**
     * In case no Insight is being installed on the tier (thus no detection is done), then put default instance name.
     *
     * @throws  PssInternalException
     */
    private void addDefaultInstance()  throws PssInternalException 
      {
        // A single placeholder instance; its name is expected to match
        // DEFAULT_INSTANCE_NAME_NO_INSIGHT, which the verifier accepts in this case.
        m_instances = new LinkedList<OaDetectedInstance>();
        m_instances.add(new OaDetectedInstance());
      }

    /**
     * Run detection script on oracle apps tier.
     *
     * @throws  PssInternalException  In case the detection has failed.
     */
    protected void detect() throws PssInternalException 
      {
        // if Insight will not be installed, there's no need to run the scripts:
        if (!getParameters().getParameterValueAsBoolean("install-insight", true))
          {
            addDefaultInstance();
            return;
          }

        SetupProcessTierOa process = (SetupProcessTierOa)getSetupProcess();
        ScriptInput input = new ScriptInput();
        // Input is passed only as the installation folder of the instance server, without
        // prompting.
        input.setAutoInput(false);
        input.addLineWithoutValue(process.getInstanceDbServer().getInstallationFolder());

        ScriptAutoDiscovery script = new ScriptAutoDiscovery(process, "is-oa-detect", input, process.getInstanceDbServer());
        // Optional detection, so a failure does not abort setup; the result list can then be
        // empty.
        script.setOptionalDetection(true);
        script.setExpectedTimeSeconds(0);
        script.invoke();

        // With no results the list stays null and isEnabled returns false, unless a run was not
        // required, in which case the placeholder is used.
        if (script.getScriptResults().size() == 0)
          {
            if (!script.isRunScriptRequired())
              addDefaultInstance();

            return;
          }
        ScriptResultXml result = (ScriptResultXml)script.getScriptResults().getFirst();
        analyzeResult(result.getXmlResult());

        return;
      }

    /**
     * Analyze the data returned by the script. Fill up the list of found oracle apps instances.
     *
     * @param   xml                 The returned xml data.
     *
     * @throws  PssInternalException  If an infrastructure error has occurred.
     */
    private void analyzeResult(Element xml) throws PssInternalException
      {
        Element servers = xml.getChild("servers");
        // Any missing level of servers/server/instances leaves m_instances untouched, usually
        // null.
        if (servers == null)
          return;
        Element server = servers.getChild("server");
        if (server == null)
          return;
        Element instances = server.getChild("instances");
        if (instances == null)
          return;

        m_instances = new LinkedList<OaDetectedInstance>();
        // Every child of instances is taken as one instance, with no check on its tag name.
        Iterator<?> iter = instances.getChildren().iterator();
        while (iter.hasNext())
          {
            Element instanceXml = (Element)iter.next();
            OaDetectedInstance detectedInstance = new OaDetectedInstance(instanceXml);
            m_instances.add(detectedInstance);
          }
      }

    /**
     * Get all the info of the detected instance by name.
     * @param name the real instance name.
     * @return the instance info.
     * @throws PssInternalException
     */
    public OaDetectedInstance getDetectedInstance(String name) throws PssInternalException
      {
        // Detection is lazy and cached in m_instances; a failed detection stays null and is
        // retried on the next call.
        if (m_instances == null)
          detect(); // maybe we call it from verifier but not from collector/handleDefaults

        if (m_instances == null)
          return null;

        Iterator<OaDetectedInstance> iter = m_instances.iterator();
        while (iter.hasNext()) 
          {
            OaDetectedInstance instance = iter.next();
            if (instance.getName().equals(name))
              return instance;
          }

        return null;
      }

    /**
     * Get a list of all the detected instances (names only).
     * @return list of names.
     * @throws PssInternalException
     */
    public LinkedList<String> getDetectedInstancesNames() throws PssInternalException
      {
        if (m_instances == null)
          detect(); // maybe we call it from verifier but not from collector/handleDefaults

        LinkedList<String> list = new LinkedList<String>();
        // Null after detection gives an empty list, which makes validation reject any name.
        if (m_instances != null)
          {
            Iterator<OaDetectedInstance> iter = m_instances.iterator();
            while (iter.hasNext()) 
              {
                OaDetectedInstance instance = iter.next();
                list.add(instance.getName());
              }
          }

        return list;
      }

    /**
     * Handle the defaults: use the default instance name.
     *
     * @throws PssInternalException
     */
    protected void handleDefaults() throws PssInternalException 
      {
        // Always defaults to the no-Insight name even when detection found instances.
        getDefaults().setDefaultValue(getRequiredField(), DEFAULT_INSTANCE_NAME_NO_INSIGHT);
      }

    @Override
    protected boolean isEnabled()  throws PssInternalException
      {
        // Shown only once detection has run and found at least two instances; otherwise the
        // default stays.
        if ((m_instances == null) || (m_instances.size() < 2))
          return false;

        return super.isEnabled();
      }
  }
