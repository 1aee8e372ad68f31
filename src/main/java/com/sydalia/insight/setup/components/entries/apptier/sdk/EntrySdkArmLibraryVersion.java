/*
 * Setup entry offering a choice list for "sdk-library-version", filled by running the
 * "is-sdk-detect" script against the server of the installed focal database installation. getList
 * delegates to getVersions, which runs the script on first use and caches the result. Later calls
 * and EntrySdkArmLibraryVersionSyntax reuse that same list. The entry is mandatory only when the
 * SDK technology code reports ARM.
 */
package com.sydalia.insight.setup.components.entries.apptier.sdk;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectList;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.scripts.ScriptCollection;
import com.sydalia.infra.setup.core.scripts.ScriptInput;
import com.sydalia.infra.setup.core.scripts.result.ScriptResult;
import com.sydalia.infra.setup.core.scripts.result.ScriptResultDetect;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.infra.setup.core.types.technology.TechnologyCodeSdk;
import com.sydalia.insight.setup.components.RegisteredProductInsight;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.LinkedList;
import java.util.List;

public class EntrySdkArmLibraryVersion extends CollectionEntryDetectList
{
  /**
   * Null until the first successful getVersions call; afterwards holds one "name value" string per
   * detect result and is never refreshed.
   */
  private LinkedList<String> m_versions;
  private TechnologyCodeSdk m_sdkTechnologyCode;

  public EntrySdkArmLibraryVersion(SetupProcess setupProcess, TechnologyCode technologyCode) throws PssInternalException
  {
    super(setupProcess);
    m_sdkTechnologyCode = (TechnologyCodeSdk) technologyCode;
  }

  @Override
  protected String getRequiredField() throws PssInternalException
  {
    return "sdk-library-version";
  }

  @Override
  protected List<String> getList() throws PssInternalException
  {
    return getVersions();
  }

  @Override
  protected boolean isMandatory() throws PssInternalException
  {
    return m_sdkTechnologyCode.isArmTechnology();
  }

  /**
   * Lazy fill: a script that detects nothing still leaves an empty, non-null list, so the script
   * is not rerun. If the script call throws before the list is created, the field stays null and
   * the next call tries again.
   */
  public LinkedList<String> getVersions() throws PssInternalException
  {
    if (m_versions == null)
    {
      fillVersionFromScript();
    }

    return m_versions;
  }

  private void fillVersionFromScript() throws PssInternalException
  {
    DbServer dbServer = RegisteredProductInsight.TYPE_FOCAL.getInstalledDbInstallation(getSetupProcess().getProxy()).getServer();

    ScriptInput scriptInput = getScriptInput();
    ScriptCollection scriptCollection = new ScriptCollection(getSetupProcess(), "is-sdk-detect", scriptInput, dbServer);
    scriptCollection.setOldStdoutFormat(true,true);
    scriptCollection.invoke();

    m_versions = new LinkedList<String>();

    for (ScriptResult scriptResultBase : scriptCollection.getScriptResults())
    {
      if (scriptResultBase instanceof ScriptResultDetect)
      {
        ScriptResultDetect scriptResultDetect = (ScriptResultDetect) scriptResultBase;
        // Each detect result becomes its name and value joined by one space, so name "lib" and
        // value "2.1" give "lib 2.1". Results of any other type are skipped.
        m_versions.add(scriptResultDetect.getDetectedName()+" " + scriptResultDetect.getDetectedValue());
      }
    }
  }

  private ScriptInput getScriptInput() throws PssInternalException
  {
    ScriptInput scriptInput = new ScriptInput();
    String infraFolder = RegisteredProductInsight.TYPE_FOCAL.getInstalledDbInstallation(getSetupProcess().getProxy()).getServer().getInstallationFolder();
    // The same installation folder is written as two separate input lines, in this order.
    scriptInput.addLineWithoutValue(infraFolder);
    scriptInput.addLineWithoutValue(infraFolder);

    return scriptInput;
  }
}
