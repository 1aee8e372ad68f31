/*
 * A destination message that carries a boolean answer status along with the table config passed to
 * DstMsgData. The config-only constructor sets the status to true, and the no-argument constructor
 * leaves it false.
 */
package com.sydalia.shared.util.sync.DataProvider;

import com.sydalia.shared.util.sync.Config.TableConfig;

public class DstAnswerMsgData extends DstMsgData{
    public boolean answerStatus = false;
    
    public DstAnswerMsgData() {
        
    }
    
    public DstAnswerMsgData(boolean _answerStatus, TableConfig _tc) {super(_tc);answerStatus = _answerStatus;}
    
    public DstAnswerMsgData(TableConfig _tc) {this(true,_tc);}
    
    public DstAnswerMsgData(boolean _answerStatus) {
        this(_answerStatus, null);
    }
    
    public boolean getAnswerStatus() {return answerStatus;}
}
