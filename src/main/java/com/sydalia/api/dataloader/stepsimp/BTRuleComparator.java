/*
 * Orders rule records for sorting: first ascending by rule type, then ascending by work-on type,
 * and last descending by regular-expression string. The three field names are read from
 * configuration in init, which must run before compare.
 */
package com.sydalia.api.dataloader.stepsimp;

import com.sydalia.api.dataloader.infra.record.ReadOnlyRecord;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.configuration.Configurable;

import java.util.Comparator;


public class BTRuleComparator implements Comparator<Object>, Configurable {

    protected String ruleType;

    protected String workOnType;

    protected String regExp;


    public void init(Conf configuration) throws Exception {
        ruleType = configuration.getString("rule-type-field");
        workOnType = configuration.getString("work-on-type-field");
        regExp = configuration.getString("regular-expression-field");
    }


    public int compare(Object o1, Object o2) {
        ReadOnlyRecord r1 = (ReadOnlyRecord) o1;
        ReadOnlyRecord r2 = (ReadOnlyRecord) o2;

        if (r1.getLongValue(ruleType) != r2.getLongValue(ruleType)) {
            // Ascending by the long difference cast to int, e.g. types 1 and 2 give -1.
            return (int) (r1.getLongValue(ruleType) - r2.getLongValue(ruleType));
        } else if (r1.getLongValue(workOnType) != r2
                .getLongValue(workOnType)) {
            return (int) (r1.getLongValue(workOnType) - r2
                    .getLongValue(workOnType));
        } else {
            // Negated, so ties fall to descending string order, e.g. "b" sorts before "a".
            return -r1.getStringValue(regExp)
                    .compareTo(r2.getStringValue(regExp));
        }
    }
}
