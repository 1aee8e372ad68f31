/*
 * An answer with an unnamed, row-less rowset, so only the general error record is output.
 */
package com.sydalia.db.tuner.util.answerTypes;

public class ExplainNonExplainedAnswer extends Answer
        implements InterfaceTunerAnswer {
    public ExplainNonExplainedAnswer() {
        super(null);
    }
}
