/*
 * Runs the or-detect-tablespaces script against the collector database server and keeps the script
 * instance for later readers. Both execute and updateResults start the run if it has not happened
 * yet, so callers need not call them in any fixed order. updateResults copies into the caller's
 * list the detected values whose names contain a given path fragment. EntryOracleTablespaceName
 * and EntryOracleTablespaceTempName read the results this way, passing /tablespaces/ and
 * /temporary-tablespaces/.
 */
package com.sydalia.oracle.setup.components.entries.apptier.oracle;

import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessTierWithCollector;
import com.sydalia.infra.setup.core.scripts.ScriptCollection;
import com.sydalia.infra.setup.core.scripts.ScriptInput;
import com.sydalia.infra.setup.core.scripts.result.ScriptResult;
import com.sydalia.infra.setup.core.scripts.result.ScriptResultDetect;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.LinkedList;

public class EntryOracleTablespacesDetect extends CollectionEntryNoResponse
{
   /**
    * Holds the script once it has run; null means it has not run yet. It is never reset, so this
    * entry does not detect again when parameters change later.
    */
   private ScriptCollection m_script;

   public EntryOracleTablespacesDetect( SetupProcess setupProcess ) throws PssInternalException
   {
      super( setupProcess );
      this.addScope("collector-server-machine-name");
      this.addScope("instance-name");
      this.addScope("oracle-home");
      this.addScope("oracle-port");
      this.addScope("oracle-version");
      this.addScope("oracle-connection-pool-server");
   }

   protected boolean isScopeExist( boolean isMandatory ) throws PssInternalException
   { return OracleDbaUser.isScopeExist( isMandatory , this , true ); }

   protected void execute() throws PssInternalException
   {
      runScript();
   }

   private void runScript() throws PssInternalException
   {
      // This guard limits the run to once per entry instance, whichever caller comes first.
      if(m_script != null)
         return;

      SetupProcessTierWithCollector processTierWithCollector = (SetupProcessTierWithCollector) getSetupProcess();
      ScriptInput scriptInput = EntryOracleI3User.getScriptInput(processTierWithCollector);

      m_script = new ScriptCollection( getSetupProcess() , "or-detect-tablespaces" , scriptInput , processTierWithCollector.getCollectorDbServer() );
      m_script.setOldStdoutFormat(true,true);
      m_script.invoke();
   }

   /**
    * Appends to retval without clearing it, so items already in the list stay there and duplicates
    * are not removed.
    */
   public void updateResults( LinkedList<String> retval , String fullName ) throws PssInternalException
   {
      runScript();
      for ( ScriptResult scriptResult : m_script.getScriptResults() )
      {
         ScriptResultDetect detect = (ScriptResultDetect) scriptResult;
         // Every result is cast to a detection, and the fragment is matched as a substring
         // anywhere in the detected name.
         if(detect.getDetectedName().contains( fullName ))
            retval.add( detect.getDetectedValue() );
      }
   }
}
