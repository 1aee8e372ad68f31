/*
 * Rebuilds the dimension grouping tables tied to one changed dimension table when a notify-only
 * sync message arrives. handleEvent checks that the product has grouping enabled, reloads the
 * group definitions, looks up every dictionary field for the table and runs a DimGrpLoader for
 * each, reporting each outcome to the product. The control table is persisted only after all
 * fields load, and any failure is reported and rethrown as PssInternalException.
 */
package com.sydalia.insight.grouping;

import com.sydalia.insight.focalManager.GroupingControl;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.sync.Config.TableConfig;
import com.sydalia.shared.util.sync.DataProvider.DstRequestNotifyOnly;
import com.sydalia.shared.util.sync.SyncComm.DstMsgHandlerNotifyOnly;

import java.io.FileReader;
import java.util.List;

import org.jdom.Document;
import org.jdom.input.SAXBuilder;

/**
 * Handle request to update dimension table grouping attributes for a given DM table
 */
public class DimTableChangeEvent extends DstMsgHandlerNotifyOnly {
  private Logger logger;

  public void handleEvent(DstRequestNotifyOnly msg) throws PssInternalException {
    logger = GroupingSettings.product.getLogger();
    // Falls back to the component's own logger when the product supplies none.
    if (logger == null) logger = LogService.loadLogger("grouping");
    String dimTableName = msg.getSourceTable();
    logger.fine("-1", "Start handling dimension table change:" + dimTableName, null);

    if (!GroupingSettings.product.isGroupingEnabled()) {
      // product decided grouping will not run. do nothing.
      logger.fine("-1", "product has determined that grouping tables will not be synced, exiting", null);
      // A disabled component is signalled by throwing, so the caller sees a failure; no run
      // results are reported for it.
      throw new PssInternalException("Grouping: component was disabled by " + GroupingSettings.productName + ". Verify product in AdminPoint.");
    }

    List<Dictionary.Field> fields;

    try {
      Dictionary.getInstance().setLogger(logger);
      // refresh the data in GroupingClass instance
      GroupingClass.reloadInstance(logger);
    } catch (GroupingException e) {
      GroupingSettings.product.reportRunResults(dimTableName, "", false, e);
      throw new PssInternalException("Grouping: Error initializing", e);
    }

    try {
      fields = Dictionary.getInstance().getEntry(dimTableName);
    } catch (GroupingException e) {
      GroupingSettings.product.reportRunResults(dimTableName, "", false, e);
      throw new PssInternalException("Grouping: Error accessing dictionary", e);
    }

    if (fields == null) {
      // A missing entry is thrown without calling reportRunResults, unlike the other failures in
      // this method.
      throw new PssInternalException("Grouping: could not find dictionary entry for dim table " + dimTableName + ".");
    }
    // In case same table serves more than one (tech, identifier), iterate on all

    for (Dictionary.Field f : fields) {
      try {
        DimGrpLoader dgl = new DimGrpLoader(logger);
        // The first failing field stops the loop: fields already loaded keep their success reports
        // and the control table is not persisted.
        dgl.load(f, true);
      } catch (GroupingException e) {
        GroupingSettings.product.reportRunResults(dimTableName, f.grpTable, false, e);

        throw new PssInternalException("Grouping: Error rebuilding dimension grouping table", e);
      }
      GroupingSettings.product.reportRunResults(dimTableName, f.grpTable, true, null);
    }

    try {
      Dictionary.getInstance().persistControlTable();

    } catch (GroupingException e) {
      GroupingSettings.product.reportRunResults(dimTableName, "", false, e);
      throw new PssInternalException("Grouping: Error initializing", e);
    }

    logger.fine("-1", "Finished handling dimension table change:" + dimTableName, null);

  }

  /**
   * Manual driver that reads files relative to the working directory and prints any exception
   * instead of rethrowing it.
   */
  public static void main(String[] args) {
    try {
      GroupingSettings.setDictionary("./products/insight/FocalPoint/etc/group-dictionary.xml");
      GroupingSettings.registerInterface(new GroupingControl());


      Document doc = new SAXBuilder().build(new FileReader("./SYNC.xml"));

      DstRequestNotifyOnly msg = new DstRequestNotifyOnly(new TableConfig(doc.getRootElement().getChild("table1")));


      new DimTableChangeEvent().handleEvent(msg);
    } catch (Exception e) {
      e.printStackTrace();
    }


  }
}
