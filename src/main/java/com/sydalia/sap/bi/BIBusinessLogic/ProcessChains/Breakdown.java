/*
 * Turns OLAP query results for a process chain run into a LoadBreakdown of time per load phase.
 * Each public method builds an ExecutionContext from the request parameters, writes the log ID
 * into those parameters as MDX rows, runs a named query and sums the value column of every row
 * whose action code maps to a phase. Process chain rows are sorted by getProcessChainBreakdownType
 * and DTP rows by getDTPBreakdownType. Rows whose code is '#' or maps to null are skipped.
 * getBreakdownForPCExecution also folds in the DTP totals of the same run.
 */
package com.sydalia.sap.bi.BIBusinessLogic.ProcessChains;

import com.sydalia.sap.bi.BIBusinessLogic.OLAPDataSet;
import com.sydalia.sap.bi.BIBusinessLogic.SAPUtil;
import com.sydalia.sap.bi.communication.Parameters;
import com.sydalia.sap.bi.communication.SapBiException;

//TODO change the breakdown to a more simple aggragator object - with just adding
//TODO split to different files
public enum Breakdown {
  /**
   * Each constant matches exactly one time field in LoadBreakdown, which is where the switch
   * statements below add the row values.
   */
  TRANSMISSION,
  EXTRACT,
  TRANSFER_RULE,
  UPDATE_RULE,
  CUBE_UPDATE,
  UPDATE_PSA, //from Process Chain
  READ_PSA,
  MAINTENANCE;

  /**
   * Breakdown of one InfoPackage process. Row[2] must contain the variant from the context, row[3]
   * holds the action code and row[4] the time. Rows of the same phase add up, e.g. two rows with
   * code 60 and times 1.5 and 2 give cubeUpdateTime 3.5.
   */
  public static LoadBreakdown getBreakdownForProcess(Parameters params) throws SapBiException {
    ExecutionContext context;
    String logID, infoPackage;

    context = new ExecutionContext(params);
    logID = context.getLogID();
    infoPackage = context.getVariant();
    LoadBreakdown lb = new LoadBreakdown();

    // The log ID is written into the caller's Parameters before the data set is built from them,
    // so the query receives it and the caller's object stays changed afterwards.
    params.setMdxRows(logID);
    OLAPDataSet infoPackageDS = new OLAPDataSet("InfoPackageBreakDown.txt", params);
    infoPackageDS.execute();

    for (String[] row : infoPackageDS) {
      // The match is by substring containment rather than equality, so any row whose text includes
      // the variant passes.
      if (!row[2].contains(infoPackage)) continue;
      if (row[3].equals("#")) continue;
      Breakdown type = getProcessChainBreakdownType(row[3]);
      if (type == null) continue;
      double d = SAPUtil.parseStringToDouble(row[4]);
      // getProcessChainBreakdownType never returns MAINTENANCE, so every non-null type has a case
      // here and maintenanceTime stays zero.
      switch (type) {
        case TRANSMISSION:
          lb.transmissionTime += d;
          break;
        case EXTRACT:
          lb.extractTime += d;
          break;
        case TRANSFER_RULE:
          lb.transferRuleTime += d;
          break;
        case UPDATE_PSA:
          lb.updatePSATime += d;
          break;
        case READ_PSA:
          lb.readPSATime += d;
          break;
        case UPDATE_RULE:
          lb.updateRuleTime += d;
          break;
        case CUBE_UPDATE:
          lb.cubeUpdateTime += d;
          break;
      }
    }
    return lb;
  }

  //TODO similiar methods - get rid of the duplicates
  public static LoadBreakdown getBreakdownForPCExecution(Parameters params) throws SapBiException {
    ExecutionContext context;
    String logID;

    context = new ExecutionContext(params);
    logID = context.getLogID();
    LoadBreakdown lb = new LoadBreakdown();

    params.setMdxRows(logID);
    OLAPDataSet infoPackageDS = new OLAPDataSet("InfoPackageBreakDownForPCExecution.txt", params);
    infoPackageDS.execute();

    for (String[] row : infoPackageDS) {
      if (row[1].equals("#")) continue;
      Breakdown type = getProcessChainBreakdownType(row[1]);
      if (type == null) continue;
      double d = SAPUtil.parseStringToDouble(row[2]);
      switch (type) {
        case TRANSMISSION:
          lb.transmissionTime += d;
          break;
        case EXTRACT:
          lb.extractTime += d;
          break;
        case TRANSFER_RULE:
          lb.transferRuleTime += d;
          break;
        case UPDATE_PSA:
          lb.updatePSATime += d;
          break;
        case READ_PSA:
          lb.readPSATime += d;
          break;
        case UPDATE_RULE:
          lb.updateRuleTime += d;
          break;
        case CUBE_UPDATE:
          lb.cubeUpdateTime += d;
          break;
      }
    }

    //DTP breakdown is added to the process chain breakdown for a global view on load
    LoadBreakdown dtpLoad = getDTPBreakdownForPCExecution(params);
    lb.transferRuleTime += dtpLoad.transferRuleTime;
    lb.maintenanceTime += dtpLoad.maintenanceTime;
    lb.readPSATime += dtpLoad.readPSATime;
    lb.cubeUpdateTime += dtpLoad.cubeUpdateTime;

    return lb;
  }

  /**
   * Breakdown of a single DTP process within a chain execution.
   *
   * @param params
   * @return object with child nodes analogically to process chain breakdown
   * @throws SapBiException
   */
  public static LoadBreakdown getDTPBreakdownForProcess(Parameters params) throws SapBiException {
    ExecutionContext context;
    String logID, dtpName;

    context = new ExecutionContext(params);
    logID = context.getLogID();
    dtpName = context.getVariant();
    LoadBreakdown lb = new LoadBreakdown();

    params.setMdxRows(logID);
    OLAPDataSet dtpDS = new OLAPDataSet("DTPBreakDown.txt", params);
    dtpDS.execute();

    for (String[] row : dtpDS) {
      // Rows are kept when row[0] contains the DTP name taken from the context variant. Row[2] is
      // the action code and row[3] the time.
      if (!row[0].contains(dtpName)) continue;
      if (row[2].equals("#")) continue;
      Breakdown type = getDTPBreakdownType(row[2]);
      if (type == null) continue;
      double d = SAPUtil.parseStringToDouble(row[3]);
      // getDTPBreakdownType only yields TRANSFER_RULE, READ_PSA, CUBE_UPDATE or MAINTENANCE, so
      // these four cases cover every non-null result.
      switch (type) {
        case TRANSFER_RULE:
          lb.transferRuleTime += d;
          break;
        case READ_PSA:
          lb.readPSATime += d;
          break;
        case CUBE_UPDATE:
          lb.cubeUpdateTime += d;
          break;
        case MAINTENANCE:
          lb.maintenanceTime += d;
          break;
      }
    }
    return lb;
  }

  /**
   * Per-run DTP totals with no name filter, with the code in row[1] and the time in row[2]. Its
   * only caller is getBreakdownForPCExecution, which adds the result to its own.
   */
  private static LoadBreakdown getDTPBreakdownForPCExecution(Parameters params) throws SapBiException {
    ExecutionContext context;
    String logID;

    context = new ExecutionContext(params);
    logID = context.getLogID();
    LoadBreakdown lb = new LoadBreakdown();

    params.setMdxRows(logID);
    OLAPDataSet dtpDS = new OLAPDataSet("DTPBreakDownForPCExecution.txt", params);
    dtpDS.execute();

    for (String[] row : dtpDS) {
      if (row[1].equals("#")) continue;
      Breakdown type = getDTPBreakdownType(row[1]);
      if (type == null) continue;
      double d = SAPUtil.parseStringToDouble(row[2]);
      switch (type) {
        case TRANSFER_RULE:
          lb.transferRuleTime += d;
          break;
        case READ_PSA:
          lb.readPSATime += d;
          break;
        case CUBE_UPDATE:
          lb.cubeUpdateTime += d;
          break;
        case MAINTENANCE:
          lb.maintenanceTime += d;
          break;
      }
    }
    return lb;
  }

  /**
   * @param action id of action from SAP - check the SAP documentation for details
   * @return one of the breakdown types
   */
  private static Breakdown getProcessChainBreakdownType(String action) {
    // The action string is parsed to an int and matched against fixed codes. Several codes share
    // one type, e.g. 60, 65, 200 and 210 all count as CUBE_UPDATE. Unlisted codes give null, which
    // the callers skip.
    int trasType = SAPUtil.parseStringToInt(action);
    Breakdown bd;
    switch (trasType) {
      case 11:
        bd = TRANSMISSION;
        break;
      case 12:
        bd = EXTRACT;
        break;
      case 20:
        bd = TRANSFER_RULE;
        break;
      case 30:
        bd = UPDATE_PSA;
        break;
      case 39:
        bd = READ_PSA;
        break;
      case 50:
        bd = UPDATE_RULE;
        break;
      case 60:
        bd = CUBE_UPDATE;
        break;
      case 65:
        bd = CUBE_UPDATE;
        break;
      case 200:
        bd = CUBE_UPDATE;
        break;
      case 210:
        bd = CUBE_UPDATE;
        break;
      //TODO add more - if required
      default:
        bd = null;
        break;
    }
    return bd;
  }

  /**
   * @param action id of action from SAP - check the SAP documentation for details
   * @return one of the breakdown types
   */
  private static Breakdown getDTPBreakdownType(String action) {
    //TODO check the childs
    int trasType = SAPUtil.parseStringToInt(action);
    Breakdown bd;
    // Eight-digit DTP codes map to only four types, and neighbouring codes can differ: 20101000
    // counts as CUBE_UPDATE but 20101001 as MAINTENANCE. Any other code returns null.
    switch (trasType) {
      case 20003000:
        bd = MAINTENANCE;
        break;
      case 20004000:
        bd = READ_PSA;
        break;
      case 20005001:
        bd = MAINTENANCE;
        break;
      case 20006000:
        bd = READ_PSA;
        break;
      case 20008000:
        bd = TRANSFER_RULE;
        break;
      case 20101000:
        bd = CUBE_UPDATE;
        break;
      case 20101001:
        bd = MAINTENANCE;
        break;
      case 20101002:
        bd = MAINTENANCE;
        break;
      case 20101003:
        bd = CUBE_UPDATE;
        break;
      case 20101004:
        bd = CUBE_UPDATE;
        break;
      case 20102000:
        bd = CUBE_UPDATE;
        break;
      case 20103000:
        bd = CUBE_UPDATE;
        break;
      case 20104000:
        bd = CUBE_UPDATE;
        break;
      case 20104001:
        bd = MAINTENANCE;
        break;
      case 20104002:
        bd = CUBE_UPDATE;
        break;
      case 20201000:
        bd = READ_PSA;
        break;
      case 20202000:
        bd = READ_PSA;
        break;
      case 20203000:
        bd = READ_PSA;
        break;
      case 20203002:
        bd = READ_PSA;
        break;
      case 20203004:
        bd = READ_PSA;
        break;
      case 20204000:
        bd = READ_PSA;
        break;
      case 20205000:
        bd = READ_PSA;
        break;
      default:
        bd = null;
        break;
    }
    return bd;
  }
}
