/*
 * Offers the optional oracle-user-filter field as a list of database user names found by the
 * or-detect-users script. getList passes the field's current value as the filter, walks the script
 * results, and keeps the values of detections whose names end in /name. The public static
 * runScript builds the script input from the collector user settings plus a filter line, then runs
 * the script on the collector database server. It can therefore be called without an entry
 * instance. Scope existence is decided by OracleDbaUser.
 */
package com.sydalia.oracle.setup.components.entries.apptier.oracle;

import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectList;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessTierWithCollector;
import com.sydalia.infra.setup.core.scripts.ScriptCollection;
import com.sydalia.infra.setup.core.scripts.ScriptInput;
import com.sydalia.infra.setup.core.scripts.result.ScriptResult;
import com.sydalia.infra.setup.core.scripts.result.ScriptResultDetect;
import com.sydalia.oracle.setup.components.RegisteredProductOracle;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.LinkedList;
import java.util.List;

public class EntryOracleUserFilter extends CollectionEntryDetectList
{

   public EntryOracleUserFilter( SetupProcess setupProcess ) throws PssInternalException
   {
      super( setupProcess );
      this.addScope("collector-server-machine-name");
      this.addScope("instance-name");
      this.addScope("oracle-home");
      this.addScope("oracle-port");
      this.addScope("oracle-version");
      this.addScope("oracle-version");
      this.addScope("oracle-connection-pool-server");
   }

   protected boolean isScopeExist( boolean isMandatory ) throws PssInternalException
   { return OracleDbaUser.isScopeExist( isMandatory , this , true ); }

   /**
    * The field is declared optional.
    */
   protected boolean isMandatory() throws PssInternalException
   { return false; }

   protected String getRequiredField() throws PssInternalException
   { return "oracle-user-filter"; }


   protected List<String> getList() throws PssInternalException
   {
      // The script runs again on every getList call, with nothing cached as
      // EntryOracleTablespacesDetect does.
      ScriptCollection script = runScript( this.getSetupProcess() , getParameters().getParameterValue( this.getRequiredField() , true ));

      LinkedList<String> retval = new LinkedList<String>();
      for ( ScriptResult scriptResult : script.getScriptResults() )
      {
         // Results that are not detections are skipped instead of cast, so other result kinds in
         // the output cannot throw here.
         if(!( scriptResult instanceof ScriptResultDetect ))
            continue;
         ScriptResultDetect detect = (ScriptResultDetect) scriptResult;
         String detectName = detect.getDetectedName();
         // Only detections whose names end in /name contribute values; other detected attributes
         // are ignored.
         if(detectName.endsWith( "/name" ))
            retval.add( detect.getDetectedValue() );
      }

      return retval;
   }

   public static ScriptCollection runScript( SetupProcess setupProcess , String filter ) throws PssInternalException
   {
      // The cast requires a process with a collector tier; any other process type throws
      // ClassCastException.
      SetupProcessTierWithCollector collectorProcess = (SetupProcessTierWithCollector) setupProcess;

      String prefix = RegisteredProductOracle.getRegistryInstance( collectorProcess);
      ScriptInput scriptInput = EntryOracleI3User.getScriptInput( collectorProcess );
      // The filter key is the registry instance prefix followed by filter; for example, a prefix P
      // gives the key Pfilter, with the filter text as its value.
      scriptInput.addLine(prefix + "filter" , filter );

      ScriptCollection script = new ScriptCollection( collectorProcess , "or-detect-users" , scriptInput , collectorProcess.getCollectorDbServer() );
      script.setOldStdoutFormat(true,true);
      script.invoke();

      return script;
   }
}
