/*
 * Shared constant values for the SAP data loader; BLANK is what the blankable string parsers store
 * when a field trims to empty.
 */
package com.sydalia.sap.dataloader;

public class DataLoaderConstants
{

  public static String BLANK="Blank";

  public static long DIALOG_W = 20, UPDATE_W = 21, PROGRAM_W = 25, RFC_W = 27;
  public static String DIALOG_T = "D", UPDATE_T = "U", PROGRAM_T = "P",
      SPOOL_T = "L", BATCH_T = "B", RFC_T = "R", OTHER_T = "O", TRUE_CHAR = "T",
      FALSE_CHAR = "F";
  public static final String TRUE = "true", FALSE = "false",
      ONLY = "only";

}
