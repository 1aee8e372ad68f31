/*
 * Rebuilds dimension grouping tables after rows change in a group definition or group rule table
 * during a sync transaction. initHandler must run first, since it sets the logger and the source
 * table that the row callbacks use. Each insert, update or delete only records the affected group
 * ID; commitTransaction then reloads the group definitions, queries the changed groups for the
 * dictionary's technologies and rebuilds the grouping table of each returned source and
 * identifier. The collected IDs are cleared after a full commit or by cancelTransaction.
 */
package com.sydalia.insight.grouping;

import com.sydalia.insight.focalManager.GroupingControl;
import com.sydalia.insight.focalManager.controller.Controller;
import com.sydalia.shared.util.controller.verify.TaskParameters;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.sync.Config.TableConfig;
import com.sydalia.shared.util.sync.DataProvider.DataInterface;
import com.sydalia.shared.util.sync.DataProvider.DstRequestMsgData;
import com.sydalia.shared.util.sync.DataProvider.SimpleData;
import com.sydalia.shared.util.sync.SyncComm.DstMsgHandler;

import java.io.FileReader;
import java.sql.Timestamp;
import java.util.Hashtable;
import java.util.Iterator;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * Handle request to update Dim table grouping attributes for tech and identifier provided by event
 */

public class GrpRulesChangeEvent extends DstMsgHandler {

  /**
   * Comma-separated, duplicate-free list of group IDs gathered in the current transaction; empty
   * means commit has nothing to do.
   */
  String ingd_ids = "";

  String sourceTable = null;


  private Logger logger;

  public boolean setDependencies(TaskParameters taskParameters) {
    return true;

  }

  /**
   * Throws when grouping is disabled, after sourceTable has already been set.
   */
  protected void initHandler(DstRequestMsgData msg) throws PssInternalException {

    logger = GroupingSettings.product.getLogger();
    if (logger == null) logger = LogService.loadLogger("grouping");
    logger.fine("-1", "Start handling group rules table change.", null);

    sourceTable = msg.getTableConfig().getSrcNode().getTableName();
    if (!GroupingSettings.product.isGroupingEnabled()) {
      // product decided grouping will not run. do nothing.
      logger.fine("-1", "product has determined that grouping tables will not be synced, exiting", null);
      throw new PssInternalException("Grouping: component was disabled by " + GroupingSettings.productName + ". Verify product in AdminPoint.");
    }
  }

  public void openTransaction() {
  }

  /**
   * Inserts, updates and deletes are handled alike, since only the group ID of the row matters;
   * each returns 0.
   */
  public int insert(DataInterface di) {
    logger.finer("-1", "Received insert of new rule", null);
    addGroupId(di);
    return 0;
  }

  public int update(DataInterface di) {
    logger.finer("-1", "Received update of rule", null);
    addGroupId(di);
    return 0;
  }

  public int delete(DataInterface di) {
    logger.finer("-1", "Received delete of rule", null);
    addGroupId(di);
    return 0;
  }

  private void addGroupId(DataInterface di) {
    String ingd_id = null;
    // The definitions table carries the group ID in INGD_ID; any other source table is read
    // through INGR_INGD_ID. The field must be present, as its value is converted with toString.
    if (sourceTable.equals("PS_INGD_GROUPS_DEFS")) {
      ingd_id = di.getFieldValue("INGD_ID").toString();
    } else {
      ingd_id = di.getFieldValue("INGR_INGD_ID").toString();
    }

    logger.finer("-1", "Group id: "+ingd_id, null);

    // Wrapping both sides in commas makes the check match whole IDs only: with "12,7", adding "1"
    // searches ",12,7," for ",1,", finds nothing and yields "12,7,1", while adding "7" leaves the
    // list unchanged.
    if (ingd_ids.length() == 0)
      ingd_ids = ingd_id;
    else if (("," + ingd_ids + ",").indexOf("," + ingd_id + ",") < 0)
      ingd_ids += "," + ingd_id;
  }

  public void commitTransaction() throws PssInternalException {

    Iterator it = null;
    // A transaction with no row changes skips the reload and the query entirely.
    if (ingd_ids.length() == 0)
      return;

    logger.fine("-1", "Received rule changes. changed group ids: " + ingd_ids, null);

    try {

      Dictionary.getInstance().setLogger(logger);
      // refresh the data in GroupingClass instance
      GroupingClass.reloadInstance(logger);

    } catch (GroupingException e) {
      GroupingSettings.product.reportRunResults(sourceTable, "",false,e);
      throw new PssInternalException("Grouping: Error initializing", e);

    }

    String techs = "";

    try {
      // Builds a quoted list for the query, so technologies A and B give 'A','B'.
      for (it = Dictionary.getInstance().getAllTechs().iterator(); it.hasNext();) {
        techs += "'" + (String) it.next() + "'" + (it.hasNext() ? "," : "");
      }
    } catch (Exception e) {
      throw new PssInternalException("Grouping: Error fetching list of technologies", e);
    }

    Hashtable params = new Hashtable();
    // These keys are placeholders filled into the predefined query.
    params.put("~grp_ids~", ingd_ids);
    params.put("~grp_techs~", techs);
    Document doc = null;

    try {
      doc = PwWrapper.execPredefinedQuery("IS-get-changed-groups", params);
    } catch (Exception e) {
      GroupingSettings.product.reportRunResults(sourceTable, "",false,e);
      throw new PssInternalException("Grouping: Error fetching changed group definitions", e);
    }

    // A returned document can still carry a database error, so its code is checked before any rows
    // are read.
    int sqlCode = PwWrapper.getQueryErrorCode(doc);
    String sqlErrMsg = PwWrapper.getQueryDbErrorMsg(doc);
    if (sqlCode != 0) {
      GroupingSettings.product.reportRunResults(sourceTable, "",false,null);
      throw new PssInternalException("Grouping: Error fetching changed group definitions. SQL error code: " + sqlCode + ", SQL error msg: " + sqlErrMsg);

    }

    for (it = doc.getRootElement().getChild("rowset").getChildren("row").iterator(); it.hasNext();) {


      Element elm = (Element) it.next();

      String tech = elm.getChildText("SOURCE");
      String identfier = elm.getChildText("IDENTIFIER");
      Dictionary.Field f = null;
      try {
        f = Dictionary.getInstance().getEntry(tech, identfier);
      } catch (Exception e) {
        GroupingSettings.product.reportRunResults(sourceTable, "",false,e);
        throw new PssInternalException("Grouping: Error accessing dictionary", e);

      }
      // Each row names one source and identifier pair; a pair with no dictionary entry aborts the
      // whole commit.
      if (f == null) {
        GroupingSettings.product.reportRunResults(sourceTable, "",false,null);
        throw new PssInternalException("Grouping: could not find dictionary entry for technology " + tech + " and identifier " + identfier + ".");

      }

      try {
        DimGrpLoader dgl = new DimGrpLoader(logger);
        // Loads with false, where the dimension table handler passes true.
        dgl.load(f, false);
      } catch (Exception e) {
        GroupingSettings.product.reportRunResults(sourceTable, f.grpTable,false,e);

        throw new PssInternalException("Grouping: Error building dimension grouping table", e);
      }
      GroupingSettings.product.reportRunResults(sourceTable, f.grpTable,true,null);

    }

    try {
      // Persisted once, after every returned group has loaded.
      Dictionary.getInstance().persistControlTable();
    } catch (GroupingException e) {
      GroupingSettings.product.reportRunResults(sourceTable, "",false,e);

      throw new PssInternalException("Grouping: Error initializing", e);
    }
    // Cleared only after every step succeeds; a throw above leaves the IDs in place until
    // cancelTransaction or a later successful commit.
    ingd_ids = "";
    logger.fine("-1", "finished handling group rules table change.", null);

  }

  public void cancelTransaction() {
    ingd_ids = "";
  }

  public void cleanup() {
  }

  public boolean isValid() {
    return true;
  }

  public Timestamp getDstMaxUpdateTime() {
    // Reports the epoch as the destination's latest update time.
    return new Timestamp(0);
  }

  public void setDstMaxUpdateTime(Timestamp timeStamp) {
  }

  public int deleteAll() {
    return 0;
  }

  /**
   * Manual driver that picks the table element whose source is the rules table, falling back to
   * the last element if none matches, then commits one insert.
   */
  public static void main(String[] args) {
    try {


      GroupingSettings.setDictionary("./products/insight/FocalPoint/etc/group-dictionary.xml");
      GroupingSettings.setMultiDictPattern("products/insight/FocalPoint/etc/","group-dictionary-" );
      GroupingSettings.registerInterface(new GroupingControl());
      GroupingSettings.batchSize = 100;
      Dictionary.getInstance();
      Document doc = new SAXBuilder().build(new FileReader("./products/i3fp/sync/etc/1400_IS_PW_SYNC.xml"));

      Element tableElm = null;
      for (Iterator it = doc.getRootElement().getChildren().iterator(); it.hasNext();) {
        tableElm = (Element) it.next();
        if (tableElm.getChild("src").getAttributeValue("table_name").equals("PS_INGR_GROUPS_RULES")) {
          break;
        }
      }

      GrpRulesChangeEvent grce = new GrpRulesChangeEvent();

      Controller.getInstance().runAllChecksOnce();

      grce.initHandler(new DstRequestMsgData(new TableConfig(tableElm)));
      SimpleData sd = new SimpleData();
      sd.setFieldValue("INGR_INGD_ID", "1044");
      grce.insert(sd);
      grce.commitTransaction();
    } catch (Exception e) {
      e.printStackTrace();

    }


  }
}
