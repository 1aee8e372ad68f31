/*
 * Builds a graph of server-and-update pairs to work out which updates apply on which servers. Each
 * node combines a server, its status, an update, a checked mode and a prerequisite, and its
 * identity is a key made of the server key and the update id. expand asks the update for this
 * server's requirements, seeds their status from earlier non-selected results, reuses nodes
 * already met and queues new ones; ServerAndUpdateNodes repeats this until its queue is empty.
 * Afterwards propagateBlocked searches the finished graph breadth-first and gives the node the
 * status of the first blocked node it reaches.
 */
package com.sydalia.infra.update.core.server;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.update.UpdateLogger;
import com.sydalia.infra.update.core.Update;
import com.sydalia.infra.update.core.applied.AppliedUpdates;
import com.sydalia.infra.update.core.applied.UpdateCheckedMode;
import com.sydalia.infra.update.core.prerequisite.UpdatePrerequisite;
import com.sydalia.shared.util.exception.PssInternalException;

public class ServerAndUpdateNode extends ServerUpdatePair {
  private UpdatePrerequisite m_requireMethod;
  private ServerAndUpdateNodes m_requirements;
  private UpdateCheckedMode m_mode;
  private String m_key;

  public ServerAndUpdateNode(DbServer dbServer, ServerStatus status, Update update, UpdateCheckedMode mode, UpdatePrerequisite prerequisite, long updateTime)
      throws PssInternalException {
    super(dbServer, status, update, updateTime);
    m_requireMethod = prerequisite;
    m_requirements = new ServerAndUpdateNodes();
    m_mode = mode;
    // This key is the sole identity used by equals and hashCode. For example, server key "a" and
    // update id 7 give "a 7", whatever the status or mode.
    m_key = getServer().getKey() + " " + getUpdate().getId();
  }

  public void expand(AppliedUpdates appliedUpdates, ServerAndUpdateNodes toExpand, ServerAndUpdateNodes expanded, ServerUpdatePairList nonSelectedExplicit, ServerUpdatePairList nonSelectedImplicit)
      throws PssInternalException {
    // A blocked node gets no requirements, so it stays a leaf and the walk stops there.
    if (getStatus().isBlocked())
      return;
    UpdateLogger.finer("expanding node " + this);
    ServerAndUpdateNodes expandedRequirements = getUpdate().getPrerequisitesAndUpdateToCumulative(appliedUpdates, getServer(), m_mode);
    for (ServerAndUpdateNode requirement : expandedRequirements) {
      // The status is adjusted before the lookup, so the blocked comparison below sees the status
      // from the earlier results.
      updateStatusByPreviousResult(requirement, nonSelectedExplicit, nonSelectedImplicit);
      // Expanded nodes are searched first and queued ones second, so a shared prerequisite becomes
      // one node that is expanded once and referenced by every dependent.
      ServerAndUpdateNode node = findNode(requirement, expanded);
      if (node == null)
        node = findNode(requirement, toExpand);
      if (node == null) {
        node = requirement;
        // make sure the leaf node is added for expansion
        toExpand.add(requirement);
      }
      // a node blocked on one path only: this path keeps its own requirement and its status
      if (node.getStatus().isBlocked() != requirement.getStatus().isBlocked())
        node = requirement;
      m_requirements.add(node);
    }
  }

  private static ServerAndUpdateNode findNode(ServerAndUpdateNode node, ServerAndUpdateNodes nodes) {
    for (ServerAndUpdateNode candidate : nodes) {
      if (candidate.equals(node))
        return candidate;
    }
    return null;
  }

  /**
   * The explicit list is searched first. The implicit list is consulted only when the pair is
   * missing from the explicit one, so an explicit result takes precedence.
   */
  private void updateStatusByPreviousResult(ServerAndUpdateNode requirement, ServerUpdatePairList nonSelectedExplicit, ServerUpdatePairList nonSelectedImplicit) throws PssInternalException {
    if (updateStatusByPreviousResult(requirement, nonSelectedExplicit))
      return;
    if (updateStatusByPreviousResult(requirement, nonSelectedImplicit))
      return;
  }

  private boolean updateStatusByPreviousResult(ServerAndUpdateNode requirement, ServerUpdatePairList previousResult) throws PssInternalException {
    for (ServerUpdatePair serverUpdatePair : previousResult) {
      if (serverUpdatePair.getServer().equals(requirement.getServer()) && serverUpdatePair.getUpdate().equals(requirement.getUpdate())) {
        // The earlier status writes itself onto the requirement, unless the requirement is already
        // blocked, in which case updateServer leaves it as it is.
        serverUpdatePair.getStatus().updateServer(requirement);
        return true;
      }
    }
    return false;
  }

  /**
   * The visited list stops the search from looping on cycles or revisiting shared nodes. setStatus
   * also copies the blocked status's checked and disabled flags, so this node becomes blocked as
   * well. The match may be this node itself.
   */
  public void propagateBlocked() throws PssInternalException {
    ServerAndUpdateNodes visited = new ServerAndUpdateNodes();
    ServerAndUpdateNodes toVisit = new ServerAndUpdateNodes();
    toVisit.add(this);
    while (!toVisit.isEmpty()) {
      ServerAndUpdateNode node = toVisit.removeFirst();
      if (visited.contains(node))
        continue;
      visited.add(node);
      if (node.getStatus().isBlocked()) {
        setStatus(node.getStatus());
        return;
      }
      for (ServerAndUpdateNode requirement : node.getRequirements()) {
        if (toVisit.contains(requirement))
          continue;
        toVisit.add(requirement);
      }
    }
  }

  public String getKey() {
    return m_key;
  }

  @Override
  public boolean equals(Object object) {
    return equals((ServerAndUpdateNode)object);
  }

  public boolean equals(ServerAndUpdateNode node) {
    // Two nodes are equal when their server-and-update keys match.
    return getKey().equals(node.getKey());
  }

  public int hashCode() {
    return getKey().hashCode();
  }

  @Override
  public String toString() {
    return toString("");
  }

  public String toString(String prefix) {
    // Children are indented two spaces deeper, and a node without requirements prints "leaf".
    String requirements = m_requirements.toString(prefix + "  ");
    if (requirements.length() == 0)
      requirements = "leaf";
    else
      requirements = "\n" + requirements;
    return prefix + super.toString() + " " + "mode (" + m_mode + ") method(" + m_requireMethod + ") " + ":" + requirements;
  }

  public ServerAndUpdateNodes getRequirements() {
    return m_requirements;
  }

  public UpdateCheckedMode getMode() {
    return m_mode;
  }

}
