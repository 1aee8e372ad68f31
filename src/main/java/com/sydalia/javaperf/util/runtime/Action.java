package com.sydalia.javaperf.util.runtime;

import java.io.Serializable;

/**
 * Work that an ActionCommand runs in a child JVM: the action is serialized to
 * the child, run there, and its result (or the Throwable it threw) is sent
 * back to the parent.
 */
public interface Action extends Serializable
{
   Object run() throws Exception;
}
