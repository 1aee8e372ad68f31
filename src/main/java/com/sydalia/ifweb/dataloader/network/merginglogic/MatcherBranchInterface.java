/*
 * Contract the branch manager uses to merge and retire matcher branches.
 */
package com.sydalia.ifweb.dataloader.network.merginglogic;

import java.util.Collection;

public interface MatcherBranchInterface {

    Collection merge();

    boolean isReadyForMerge(Object obj);

    boolean isTimeToDie();
}
