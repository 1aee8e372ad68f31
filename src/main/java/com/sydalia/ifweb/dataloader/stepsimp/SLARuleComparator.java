package com.sydalia.ifweb.dataloader.stepsimp;

import com.sydalia.api.dataloader.infra.record.ReadOnlyRecord;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.configuration.Configurable;

import java.util.Comparator;

/**
 * Orders SLA rule records by rule type ascending, then by rule text descending.
 */
public class SLARuleComparator implements Comparator, Configurable {
    protected String ruleType;
    protected String slaRule;


    public SLARuleComparator() {
    }

    public void init(Conf configuration) throws Exception {
        this.ruleType = configuration.getString("rule-type-field");
        this.slaRule = configuration.getString("sla-rule-field");

    }

    /**
     * First: compares the results of the ruleType<br>
     * Second: compares the results of the slaRule (reversed)<br>
     * <p/>
     * <pre>
     * <p/>
     * ruleType     slaRule
     * -------      -------
     * <p/>
     * 0            /deutsche/index.shtml
     * 0            /deutsche/index.s*
     * 0            /deutsche/*
     * 1            /deutsche/index.shtml
     * 1            /deutsche/index.s*
     * 2            /*
     * 2            *
     * 2            %.s?b
     * <p/>
     * </pre>
     *
     * @param o1 The object to be compared.
     * @param o2 The object to be compared against.
     * @return a negative value, zero or a positive value
     */
    public int compare(Object o1, Object o2) {
        ReadOnlyRecord r1 = (ReadOnlyRecord) o1;
        ReadOnlyRecord r2 = (ReadOnlyRecord) o2;

        if (r1.getLongValue(this.ruleType) != r2.getLongValue(this.ruleType))
            return (int) (r1.getLongValue(this.ruleType) - r2.getLongValue(this.ruleType));

        // Reverse the slaRule order (as per algorithm to find SLA Category based on the rule).
        return -r1.getStringValue(this.slaRule).compareTo(r2.getStringValue(this.slaRule));
    }
}
