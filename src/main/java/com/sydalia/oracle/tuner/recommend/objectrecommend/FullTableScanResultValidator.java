/*
 * Validator that the full-table-scan recommendation hands out for checking the results it
 * generates.
 */
package com.sydalia.oracle.tuner.recommend.objectrecommend;

import com.sydalia.oracle.tuner.recommend.RecommendResultIfc;
import com.sydalia.oracle.tuner.recommend.ResultValidatorIfc;

public class FullTableScanResultValidator implements ResultValidatorIfc {

    public boolean validate(RecommendResultIfc recommendResult) {
        return false;
    }
}
