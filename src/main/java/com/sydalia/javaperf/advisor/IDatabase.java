/*
 * Declares the reads for invocations by slice or id, the attaching of contributors to a parent
 * invocation, and the clearing of cached results.
 */
package com.sydalia.javaperf.advisor;

import java.util.Collection;

public interface IDatabase {
    public void clearCaches();
    public Collection getServiceRequests(int sliceId);
    public Collection getAllThreads(int sliceId);
    public Collection getHttpServiceRequests(int sliceId);
    public Collection getEjbServiceRequests(int sliceId);
    public Collection getInvocation(int id);
    public Collection getContributors(Invocation parent);
}
