/*
 * Loads a named group of rules, optional precondition rule sets and reporters from configuration.
 * doRules runs the rules in order until one fails, then hands the overall result and each
 * collected status to every reporter. run calls doRules on a fixed period with one shared empty
 * TaskParameters, and only when a schedule-period is configured. The Long.MIN_VALUE sentinel marks
 * the absence of a schedule.
 */
package com.sydalia.shared.util.controller.verify;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.configuration.ConfigurationException;
import com.sydalia.api.sharedutil.utilities.InstanceFactory;
import com.sydalia.shared.util.controller.report.Reporter;
import com.sydalia.shared.util.controller.report.RuleSetStatus;
import com.sydalia.shared.util.controller.report.RuleStatus;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * DefaultRuleSet.
 * <p>
 */
public class DefaultRuleSet implements RuleSet {

    @SuppressWarnings("unchecked")
    public void init(Conf configuration) throws Exception {
        m_useCachedResults = configuration.getBoolean("use-cached-tests-results", true);
        m_schedule = configuration.getLong("schedule-period", NO_SCHEDULE);
        // Zero or a negative period is rejected; only the sentinel is allowed, and it is the value
        // used when the tag is absent.
        if (m_schedule <= 0 && m_schedule != NO_SCHEDULE) {
            throw new ConfigurationException(
                    "RuleSet's schedule-period must be positive. To use no schedule omit this tag. ");
        }
        m_taskName = configuration.getString("name");
        Iterator<Conf> confIterator = configuration.getConf("rules").getConfs("rule");
        Conf ruleConf = null;
        Rule ruleObj = null;
        while (confIterator.hasNext()) {
            ruleConf = confIterator.next();
            ruleObj = (Rule) InstanceFactory.newInstance(ruleConf);
            m_rules.add(ruleObj);
        }

        Conf precondRuleSetsConf = null;
        try {
            precondRuleSetsConf = configuration.getConf("precondition-rule-sets");
        } catch (ConfigurationException e) {
            precondRuleSetsConf = null;
        }
        if (precondRuleSetsConf != null) {
            confIterator = precondRuleSetsConf.getConfs("rule-set");
            Conf ruleSetConf = null;
            DefaultRuleSet ruleSetObj = null;
            int precondRuleCount = 0;
            while (confIterator.hasNext()) {
                ruleSetConf = confIterator.next();
                // Only the rules of each precondition set are merged, in order, ahead of
                // this set's own rules. Their reporters and schedule are ignored.
                ruleSetObj = (DefaultRuleSet) InstanceFactory.newInstance(ruleSetConf);
                // The insert position grows with each set. If precondition A has 2 rules and B has
                // 3, A's rules go to positions 0 to 1, B's to 2 to 4, and this set's own rules
                // follow from 5.
                m_rules.addAll(precondRuleCount, ruleSetObj.m_rules);
                precondRuleCount += ruleSetObj.m_rules.size();
            }
        }

        confIterator = configuration.getConf("reporters").getConfs("reporter");
        Conf reporterConf = null;
        Reporter reporter = null;
        while (confIterator.hasNext()) {
            reporterConf = confIterator.next();
            reporter = (Reporter) InstanceFactory.newInstance(reporterConf);
            m_reporters.add(reporter);
        }
    }

    /**
     * This function is similar to {@link #run(long)} function with the only difference that it forces
     * the task execution (whereas the 'run' function performs the task only every m_schedule period).
     */
    public boolean doRules(boolean forceTests, TaskParameters taskParameters) throws PssInternalException {
        // Forcing turns caching off for every rule. Without forcing, the configured default
        // applies, and that default is true.
        boolean useCachedRes = !forceTests && m_useCachedResults;
        List<RuleStatus> rulesResults = new ArrayList<RuleStatus>();
       
        boolean result = true;
        // The loop stops after the first failing rule. Later rules do not run and have no status
        // in the list, and an empty rule list yields true.
        for (Iterator<Rule> iter = m_rules.iterator(); iter.hasNext() && result;) {
            Rule rule = iter.next();

            RuleStatus ruleStatus = rule.doRule(useCachedRes, taskParameters);
            rulesResults.add(ruleStatus);
            result = result && ruleStatus.isPass();
        }
        RuleSetStatus ruleSetStatus = new RuleSetStatus();
        // Reporters get the overall result, the set name and the caller's output writer as entries
        // under these fixed keys.
        ruleSetStatus.put("ruleSetStatus", result);
        ruleSetStatus.put("ruleSetName", m_taskName);
        ruleSetStatus.put("outputWriter", taskParameters.getOutputWriter());

        // Every reporter is called on every run, whether the set passed or failed.
        Iterator<Reporter> iter = m_reporters.iterator();
        Reporter reporter;
        while (iter.hasNext()) {
            reporter = iter.next();
            reporter.report(ruleSetStatus, rulesResults);
        }

        return result;
    }
    /**
     * This function performs the task according to the schedule, using empty task parameters.
     */
    public void run(long currentTime) throws PssInternalException {
        // The sentinel check comes first because m_lastRunTime plus Long.MIN_VALUE would otherwise
        // be negative and trigger a run. For example, with a 60000 ms period and a last run at
        // 1000000, the next run happens only for a current time of 1060001 or later.
        if ((m_schedule != NO_SCHEDULE)
                && ((m_lastRunTime + m_schedule) < currentTime)) {
            doRules(false, m_emptyParameters);
            // The time is recorded only after doRules returns. If doRules throws, the next call
            // tries again.
            m_lastRunTime = currentTime;
        }
    }

    //-- Members
    protected static final long NO_SCHEDULE = Long.MIN_VALUE;
    private long m_schedule;
    private long m_lastRunTime;
    private boolean m_useCachedResults;
    private List<Rule> m_rules = new ArrayList<Rule>();
    private List<Reporter> m_reporters = new ArrayList<Reporter>();
    private String m_taskName;
    /**
     * One instance is reused for every scheduled run, so each rule's per-parameter last status
     * keeps matching the same key.
     */
    private TaskParameters m_emptyParameters = new TaskParameters();

}
