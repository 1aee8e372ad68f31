/*
 * Checks that this is the main server before running the inherited doWork; because the method is
 * final, subclasses cannot skip the check.
 */
package com.sydalia.infra.cli.drivers.general;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.main.MainInformation;

/**
 * This runs only on the main server.
 */
public abstract class DriverRunThroughMainLocally extends DriverRunThroughMainFromAnyProxy {
   public final void doWork() throws PssInternalException {
      MainInformation.verifyMainServer();
      super.doWork();
   }
}
