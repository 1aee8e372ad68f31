/*
 * Request message that lists actions to run against the source, each pairing an action code with a
 * data row, kept in the order added.
 */
package com.sydalia.shared.util.sync.DataProvider;

import com.sydalia.shared.util.sync.Config.TableConfig;

public class SrcRequestMsgData extends SrcMsgData
{

  public SrcRequestMsgData()
  {
    super();
  }

  public SrcRequestMsgData(TableConfig _tc)
  {
    super(_tc);
  }

  public void addDBAction(DBAction dbAction)
  {
    m_actionVec.add(dbAction);
  }


  /**
   * Wraps the code and row into a DBAction before appending it.
   */
  public void addDBAction(int action, DataInterface data)
  {
    addDBAction(new DBAction(action, data));
  }
}
