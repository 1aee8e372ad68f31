package com.sydalia.ifweb.dataloader.stepsimp;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.steps.StepException;
import com.sydalia.api.dataloader.stepsimp.SplitterBuilderStep;

/*
 functionality description:
 -	gets any Page or Entry and its calculating the following:
 o	Rendering Period
 o	Text Period


 validation checking:
 - none

 run statistics:
 - none

 error handling:
 - none

 code dependencey:
 SplitterBuilderStep

 contract:
 input
 - Page or Entry
 - -
 configuration:  
 - SplitterBuilderSupport - Extendings should implement getServicePeriod() and fixSplittedRecord() to reflect the specific behavior
 of
 this format (RenderingPeriod + TextPeriod) while fixing splitted requests.
 output result:
 - none
 output:
 - an outgoing record (using incoming record factory) with its text period and rendering period fixed for the branch

 */

public class PageSplitterBuilderStep extends SplitterBuilderStep {

    // period fields, recalculated for splitted records
    public String fieldTextPeriod;
    public String fieldRenderingPeriod;


    // time fields
    public String fieldTextTime;
    public String fieldEndTime;

    //******************************* implementation of abstract methods *******************************//

    protected long getServicePeriod(Record record) throws StepException {
        return record.getLongValue(fieldTextPeriod) + record.getLongValue(fieldRenderingPeriod);
    }


    protected void fixSplittedRecord(Record record) throws StepException {

        long startTime = record.getLongValue(fieldStartTime);
        long textTime = record.getLongValue(fieldTextTime);
        long endTime = record.getLongValue(fieldEndTime);

        // Rounds up to the next branch boundary strictly after startTime: with branchPeriod 60 and
        // startTime 125, this gives 180; with startTime 120, it gives 180 too.
        long nextBranchTime = (startTime + branchPeriod) / branchPeriod * branchPeriod;
        // A text time before this piece's start means the text phase ended in an earlier piece, so
        // this piece holds only rendering time.
        if (textTime < startTime) // according to the textTime, it was in the last branch
        {
            record.setLongValue(fieldTextPeriod, 0);
            if (endTime < nextBranchTime) // the request finished in the last branch, there is no more splitting
            {
                record.setLongValue(fieldRenderingPeriod, endTime - startTime); // all the time goes to the rendering time
            } else // still some part left for you
            {
                record.setLongValue(fieldRenderingPeriod, nextBranchTime - startTime); // only what left in this branch goes to rendering
                // time
            }
        } else // we are in the current branch
        {

            // Otherwise text is still running when this piece starts; if it ends before the
            // boundary, the piece is split between text and rendering.
            if (textTime < nextBranchTime) // text ended in the current branch, the rest goes to rendering
            {
                record.setLongValue(fieldTextPeriod, textTime - startTime); // the time until the text ended goes to text time
                record.setLongValue(fieldRenderingPeriod, Math.min(endTime, nextBranchTime) - textTime); // the rest within this branch goes to rendering time
            } else {
                // Text runs past this branch, so the whole piece up to the boundary is text time.
                record.setLongValue(fieldTextPeriod, nextBranchTime - startTime); // only what left in this branch goes to text time
                record.setLongValue(fieldRenderingPeriod, 0); // nothing to give rendering
            }
        }

    }


}
