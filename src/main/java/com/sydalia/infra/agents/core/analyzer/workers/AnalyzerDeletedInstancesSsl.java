/*
 * Reports instances whose data was deleted within the time window, reading the local
 * deleted-instance record directly instead of querying an alias. It reuses the window and the
 * message built by AnalyzerDeletedInstancesSts, and an empty set adds nothing.
 */
package com.sydalia.infra.agents.core.analyzer.workers;

import com.sydalia.infra.sts.core.StsDeletedInstances;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.Set;

public class AnalyzerDeletedInstancesSsl extends AbstractRemoteIvpAnalyzer {

  @Override
  public void analyzeOnLocalMachine() throws PssInternalException {

    Set<String>  instances = StsDeletedInstances.getInstance().getDeletedInstances(AnalyzerDeletedInstancesSts.getTtlMilliseconds());
    if (instances.size() == 0) return;

    addMessage(AnalyzerDeletedInstancesSts.getMessage(instances));
  }
}
