/*
 * Reply message for a source request: a boolean status plus result rows appended to the inherited
 * vector.
 */
package com.sydalia.shared.util.sync.DataProvider;

import com.sydalia.shared.util.sync.Config.TableConfig;

public class SrcAnswerMsgData extends SrcMsgData
{
  public boolean answerStatus = false;

  /**
   * This constructor leaves the inherited vector unset, so addResult needs one of the TableConfig
   * constructors.
   */
  public SrcAnswerMsgData()
  {
  }


  public SrcAnswerMsgData(boolean _answerStatus, TableConfig _tc)
  {
    super(_tc);
    answerStatus = _answerStatus;
  }

  /**
   * Defaults the status to true.
   */
  public SrcAnswerMsgData(TableConfig _tc)
  {
    this(true, _tc);
  }

  /**
   * Builds an answer with a null table configuration.
   */
  public SrcAnswerMsgData(boolean _answerStatus)
  {
    this(_answerStatus, null);
  }

  public void addResult(DataInterface data)
  {
    m_actionVec.addElement(data);
  }

  public boolean getAnswerStatus()
  {
    return answerStatus;
  }

}
