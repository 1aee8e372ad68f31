/*
 * Dumps the database on the main JVM into an output file named from "db" with an ".out" extension.
 * The main flag, which defaults to true, is passed to DbDump.
 */
package com.sydalia.infra.cli.drivers.general;

import com.sydalia.infra.db.manage.DbDump;
import com.sydalia.shared.util.exception.PssInternalException;

public class DriverDumpDb extends DriverRunThroughMainLocally {

    @Override
    protected void addValidArguments() throws PssInternalException {
        getArguments().addValidArgument("output-file");
        getArguments().addValidArgument("main");
    }
    

    @Override
    protected void doWorkOnMainJvm() throws PssInternalException {
        // If main is not given, true is used.
        boolean isMain=getArguments().getArgumentAsBooleanWithDefault("main", true);
        new DbDump(isMain, getOutputFile("db", ".out", false)).dump();
    }

}
