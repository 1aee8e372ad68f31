/*
 * Builds an inventory report for the current user into an output file named from "inventory" and
 * ".xls", running through the main JVM.
 */
package com.sydalia.infra.cli.drivers.general;

import com.sydalia.infra.inventory.core.Inventory;
import com.sydalia.shared.util.exception.PssInternalException;

public class DriverInventory extends DriverRunThroughMainLocally {

   @Override
   protected void addValidArguments() throws PssInternalException {
      getArguments().addValidArgument("output-file");
   }

   @Override
   protected void doWorkOnMainJvm() throws PssInternalException {
      new Inventory(getUserId()).createReport(getOutputFile("inventory", ".xls", false));
   }
}
