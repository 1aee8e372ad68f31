/*
 * Replays the local j2c trace log to find j2ee instances whose last logged event is a disconnect,
 * and adds one message listing them. analyzeLine keeps the two sets disjoint and follows the
 * latest event for each instance. After the whole log is read, removeConnectedClusteredInstances
 * drops disconnected instances that share a cluster with an instance still connected. A missing
 * log adds nothing.
 */
package com.sydalia.infra.agents.core.analyzer.workers;

import com.sydalia.infra.db.DbCluster;
import com.sydalia.infra.db.DbClusters;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbServer;
import com.sydalia.j2ee.setup.components.RegisteredProductJ2ee;
import com.sydalia.shared.util.collection.EnhancedSet;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.EnhancedFile;
import com.sydalia.shared.util.ui.UiMessage;

import java.io.File;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

public class AnalyzerJ2eeJvmConnect extends AbstractRemoteIvpAnalyzer {

  /**
   * Instances whose most recent logged event is a disconnect. Whatever remains after the cluster
   * filter is reported.
   */
  private HashSet<String> m_disconnected;
  /**
   * Instances whose most recent event is a connect. It is used only to find clusters that still
   * have a live member.
   */
  private HashSet<String> m_connected;

  @Override
  public void analyzeOnLocalMachine() throws PssInternalException {

    // Both sets are recreated on each run so that results from an earlier run cannot carry over.
    m_disconnected = new HashSet<String>();
    m_connected = new HashSet<String>();

    String path = "logs/j2ee.j2c.trc";
    if (!new File(path).exists()) return;
    EnhancedFile file = new EnhancedFile(path);
    LineNumberReader reader = file.getLineNumberReader();
    try {
      String line;
      while((line = reader.readLine()) != null) analyzeLine(line);
    }catch(IOException e) {
      throw new InfraException(e, "error reading log " + path);
    } finally {
      try {
        reader.close();
      } catch (IOException ignored) {
        // nothing more can be done if closing fails
      }
    }

    // This must run after the whole log is read, since only the final state of each instance
    // counts.
    removeConnectedClusteredInstances();

    if (m_disconnected.size() == 0) return;

    UiMessage message = new UiMessage(11237, "instances disconnected");
    message.setParameter("instances", new EnhancedSet(m_disconnected).toNiceString());
    addMessage(message);
  }

  private void removeConnectedClusteredInstances() throws PssInternalException {

    DbServer server = getAgent().getServer();
    DbClusters connectedClustered = getConnectedClusters();
    List<String> connectedInCluster = new LinkedList<String>();

    for (String name : m_disconnected) {

      // Instances not found on this server, or not in a cluster, stay in the disconnected set.
      DbInstance instance = DbInstance.loadByServerTechnologyAndName(server, RegisteredProductJ2ee.TECHNOLOGY_J2EE, name, true, false );
      if ( instance == null ) continue;
      DbCluster cluster = instance.getCluster();
      if (cluster == null) continue;
      if (connectedClustered.contains(cluster) ) connectedInCluster.add(name);
    }
    // Removal happens after the loop, because removing from m_disconnected while iterating over it
    // would throw ConcurrentModificationException.
    m_disconnected.removeAll(connectedInCluster); // another instance of the same cluster is connected - this is ok.
  }

  private DbClusters getConnectedClusters() throws PssInternalException {

    DbServer server = getAgent().getServer();
    DbClusters clusters = new DbClusters();

    for (String name : m_connected) {
      DbInstance instance = DbInstance.loadByServerTechnologyAndName(server, RegisteredProductJ2ee.TECHNOLOGY_J2EE, name, true, false );
      if ( instance == null ) continue;
      DbCluster cluster = instance.getCluster();
      if (cluster == null) continue;
      // addIfNotExists keeps each cluster once, even when several of its instances are connected.
      clusters.addIfNotExists(instance.getCluster());
    }
    return clusters;
  }

  private void analyzeLine(String line) {
    // Example: "Msg       : Logger(inst1,N/A) disconnected" marks inst1 as disconnected, and a
    // later line ending ") connected" for inst1 moves it back. The ") " before "connected" keeps
    // disconnect lines from matching the first test. Lines without the prefix or either ending are
    // ignored.
    String prefix = "Msg       : Logger(";
    if (!line.startsWith(prefix)) return;
    boolean connect;
    if (line.endsWith(") connected")) {
      connect = true;
    } else if (line.endsWith(") disconnected")) {
      connect = false;
    } else {
      return;
    }
    String instance = line.substring(prefix.length());
    instance = instance.substring(0, instance.indexOf(')'));
    instance = getInstanceNameWithoutNa(instance);

    if (connect) {
      m_disconnected.remove(instance);
      m_connected.add(instance);
    } else {
      m_disconnected.add(instance);
      m_connected.remove(instance);
    }
  }

  /**
   * A trailing ",N/A" is stripped, so "inst1,N/A" and "inst1" are treated as one instance.
   */
  private String getInstanceNameWithoutNa(String instanceName) {
    String suffixNa = ",N/A";
    if ( !instanceName.endsWith(suffixNa) ) return instanceName;
    return instanceName.substring(0, instanceName.length() - suffixNa.length());
  }
}
