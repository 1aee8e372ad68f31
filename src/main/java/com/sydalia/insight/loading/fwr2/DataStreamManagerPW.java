/*
 * Builds, once per instance, the set of dead streams, where a stream is one tech code on one
 * server. It sorts every known instance by server and tech code, and asks a predefined query which
 * instances have reported no load since the aging cutoff. A stream counts as dead only when all
 * its instances appear in that result. Callers then check streams with isStreamAlive, and
 * reloadInstance rebuilds the set from fresh data.
 */
package com.sydalia.insight.loading.fwr2;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.PsiLog;
import com.sydalia.insight.commonutils.PsiLogMsg;
import com.sydalia.insight.commonutils.QueryUtil;
import com.sydalia.insight.globalParams.Env;
import com.sydalia.shared.util.time.PsDateFormat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Tracks which data streams (tech code and server) are dead.
 */
public class DataStreamManagerPW {
    /**
     * Set lazily by getInstance and replaced by reloadInstance. Both methods are synchronized on
     * the class.
     */
    private static DataStreamManagerPW m_SingletonInstance = null;

    // Holding Load-streams data,
    // Key : techCode+" "+serverName
    // Value: null
    private Map deadStreams;

/**
 * Returns the singleton instance, creating it if necessary.
 */
  public synchronized static DataStreamManagerPW getInstance() throws InsightException {
        if (m_SingletonInstance == null) {
            m_SingletonInstance = new DataStreamManagerPW();
        }
       return  m_SingletonInstance;
    }

  /**
   * Always builds a new instance and runs the query again, discarding the previous set of dead
   * streams.
   */
  public synchronized static DataStreamManagerPW reloadInstance() throws InsightException {
        m_SingletonInstance = new DataStreamManagerPW();
       return  m_SingletonInstance;
    }

    /**
     * Constructor, loads the instance
     *
     */
    private DataStreamManagerPW() throws InsightException {
        deadStreams = new HashMap();

       // The instances are copied into a new list so that sorting does not reorder the manager's
       // own collection.
       List allInstances = new ArrayList(InstanceManager.getInstance().getAllInstances());
       // Sorting by server and then tech code places all instances of one stream next to each
       // other, which the run-based loop below depends on.
       Collections.sort(allInstances,new Comparator() {
            public int compare(final Object first, final Object second) {
                Instance instance1 = (Instance)first;
                Instance instance2 = (Instance)second;
                if (instance1.serverName.equals(instance2.serverName))
                  return instance1.techCode.compareTo(instance2.techCode);
                else
                  return instance1.serverName.compareTo(instance2.serverName);
            }
       });


       Document response = null;
      // Init a parameter hashProperties
      Hashtable paramsHash = new Hashtable();

      // The default of 172800000 ms is 48 hours.
      long filesAgingTime = Env.get("severe-aged-files-time", 172800000);

      //rounded down to the nearest 15 minutes
      long queryLocalTime =  ((System.currentTimeMillis()-filesAgingTime) /(15*60*1000) * (15*60*1000));
      // The cutoff is the current time minus the aging time, rounded down to a multiple of 900000
      // ms (15 minutes). Its GMT text is cut at the first "." so that the fractional part is
      // dropped.
      String tmpDate = PsDateFormat.formatGMT(queryLocalTime);
      tmpDate = tmpDate.substring(0, tmpDate.indexOf("."));
      paramsHash.put("~summary~", "T");
      paramsHash.put("~date~", tmpDate);
      try {
        // Any failure of the query is rethrown as an InsightException. An error reported inside
        // the returned rowsets is handled the same way below.
        response = QueryUtil.execPredefinedQuery("IS-instances-load-report", "ps_is_predefined_queries.xml", "IS", paramsHash, true);
      } catch (Exception e) {
          throw new InsightException(new PsiLogMsg("3010266"), e);
      }
      if (QueryUtil.doesRowsetsHasError(response)) {
        throw new InsightException(new PsiLogMsg("3010266"));
      }

      Map deadInstances = new HashMap();
      Element rowElm;
      Iterator it = response.getRootElement().getChild( "rowset" ).getChildren( "row" ).iterator();
      while (it.hasNext()) {
          rowElm = (Element) it.next();
          // Only the keys are used, as a set of the instance ids the query returned as dead.
          deadInstances.put(rowElm.getChildText("instace_id"), null);
      }

      String key = null; //keep current key
      String prevKey = null;
      boolean instanceIsDead = true;
      boolean streamIsDead = true;
      it = allInstances.iterator();
      while (it.hasNext()) {
           Instance inst = (Instance) it.next();
           // The id is turned into text so it can match the text keys taken from the rows.
           instanceIsDead = deadInstances.containsKey(String.valueOf(inst.id));
           key = getStreamKey(inst.techCode, inst.serverName);
           // Each run of equal keys is folded into one flag that stays true only while every
           // instance in the run is dead. For example, instance 1 dead and then instance 2 alive
           // on the same stream ends the run with false, so that stream is not added.
           if (prevKey != null) {//not first instance in loop
                if (!key.equals(prevKey)) {//stream key change
                    //only add this stream if it is the last one dead
                    if (streamIsDead) {
                        deadStreams.put(prevKey, null);
                    }
                    // A new stream starts with the state of its first instance.
                    streamIsDead = instanceIsDead;
                }
                else {//stream key same
                    // Once any instance of the stream is alive, the flag stays false for the rest
                    // of the run.
                    if (streamIsDead) { //ony update if still a dead stream
                      streamIsDead = instanceIsDead;
                    }
                }
          }
          else {//first instance in loop
                streamIsDead = instanceIsDead;
          }
          prevKey = key;
      }
      //always check the last pair also
      if ((prevKey != null) && (streamIsDead)) {
        // The loop records a stream only when the key changes, so the final run is recorded here.
        deadStreams.put(prevKey, null);
      }
   }


    /**
     * Streams with no instances, or with at least one live instance, are reported as alive.
     */
    public boolean isStreamAlive(String techCode, String serverName) {
      return !deadStreams.containsKey(getStreamKey(techCode, serverName));
    }

    /**
     * The key joins tech code and server name with a space, matching the keys stored in the
     * constructor.
     */
    private String getStreamKey(String techCode, String serverName) {
      return techCode+" "+serverName;
    }

    /**
     * Builds the manager and prints the key and alive status for two sample streams. It logs and
     * returns if loading fails.
     */
    public static void main(String[] args) {
        DataStreamManagerPW manager = null;

        try {
            manager = DataStreamManagerPW.getInstance();
        }
        catch (InsightException e) {
            PsiLog.logError("3010240", e);
            return;
        }
        System.out.println(manager.getStreamKey("OS", "testhost.example") + " " + manager.isStreamAlive("OS", "testhost.example"));
        System.out.println(manager.getStreamKey("OT", "testhost.example") + " " + manager.isStreamAlive("OT", "testhost.example"));
    }

}
