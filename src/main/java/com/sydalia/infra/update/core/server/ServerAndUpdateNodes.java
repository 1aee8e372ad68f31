/*
 * Holds the root server-and-update nodes and turns them into the servers to update, together with
 * their updates. resolve must run its steps in order. expand first grows the requirement graph
 * from the roots. propagateBlocked then marks each root blocked if anything beneath it is blocked.
 * Finally, getServers walks the graph and gathers one ServerWithUpdates per visited node into a
 * ServersWithUpdates.
 */
package com.sydalia.infra.update.core.server;

import com.sydalia.infra.update.core.applied.AppliedUpdates;
import com.sydalia.infra.update.core.applied.UpdateCheckedMode;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.LinkedList;

public class ServerAndUpdateNodes extends LinkedList<ServerAndUpdateNode> {

  public ServersWithUpdates resolve(AppliedUpdates appliedUpdates, ServerUpdatePairList nonSelectedExplicit, ServerUpdatePairList nonSelectedImplicit) throws PssInternalException {
    expand(appliedUpdates, nonSelectedExplicit, nonSelectedImplicit);
    propagateBlocked();
    return getServers();
  }

  private void propagateBlocked() throws PssInternalException {
    // Only the roots are processed here, and inner nodes keep their own status.
    for (ServerAndUpdateNode node : this) {
      node.propagateBlocked();
    }
  }

  private void expand(AppliedUpdates appliedUpdates, ServerUpdatePairList nonSelectedExplicit, ServerUpdatePairList nonSelectedImplicit) throws PssInternalException {
    ServerAndUpdateNodes expanded = new ServerAndUpdateNodes();
    ServerAndUpdateNodes toExpand = new ServerAndUpdateNodes();
    toExpand.addAll(this);
    while (!toExpand.isEmpty()) {
      // The node stays at the head of the queue while it expands, so a lookup of a requirement
      // equal to itself finds this node. It moves to the expanded list only afterwards.
      ServerAndUpdateNode node = toExpand.getFirst();
      node.expand(appliedUpdates, toExpand, expanded, nonSelectedExplicit, nonSelectedImplicit);
      toExpand.removeFirst();
      expanded.add(node);
    }
  }

  private ServersWithUpdates getServers() throws PssInternalException {
    ServersWithUpdates servers = new ServersWithUpdates();
    ServerAndUpdateNodes visited = new ServerAndUpdateNodes();
    ServerAndUpdateNodes toVisit = new ServerAndUpdateNodes();
    toVisit.addAll(this);
    while (!toVisit.isEmpty()) {
      ServerAndUpdateNode node = toVisit.removeFirst();
      if (visited.contains(node))
        continue;
      visited.add(node);
      ServerWithUpdates server = new ServerWithUpdates(node.getUpdate(), node.getServer(), node.getStatus());
      servers.add(server);
      // The entry is fetched again after adding, so the update goes onto whichever entry the
      // collection holds for this server rather than onto the new object.
      server = servers.get(node.getServer());
      // Only explicitly chosen updates go into the server's update list; implicit prerequisites
      // still add an entry but not an update here.
      if (node.getMode().equals(UpdateCheckedMode.EXPLICIT))
        server.getUpdates().add(node.getUpdate());
      for (ServerAndUpdateNode child : node.getRequirements()) {
        toVisit.add(child);
      }
    }
    return servers;
  }

  @Override
  public String toString() {
    return toString("");
  }

  public String toString(String prefix) {
    boolean first = true;
    StringBuilder sb = new StringBuilder();
    for (ServerAndUpdateNode serverWithUpdate : this) {
      if (first)
        first = false;
      else
        sb.append("\n");
      sb.append(serverWithUpdate.toString(prefix));
    }
    return sb.toString();
  }

}
