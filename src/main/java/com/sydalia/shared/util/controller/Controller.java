package com.sydalia.shared.util.controller;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.configuration.ConfigurationException;
import com.sydalia.api.sharedutil.service.ServiceTask;
import com.sydalia.api.sharedutil.utilities.InstanceFactory;
import com.sydalia.api.sharedutil.utilities.Logger;
import com.sydalia.shared.util.collection.EnhancedSet;
import com.sydalia.shared.util.controller.report.message.MessageManager;
import com.sydalia.shared.util.controller.verify.RuleSet;
import com.sydalia.shared.util.controller.verify.TaskParameters;
import com.sydalia.shared.util.controller.verify.Verifier;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Controller is a component responsible for controlling other PRECISE
 * components and tasks (such as agent start-up) by being able to come to a decision whether a certain task
 * can be started with the availability of the given resources as it perceives them.
 * It holds a list of rule-sets, and decides whether a task is allowed to run,
 * or whether the rule set prevents it form performing.<BR />
 * Controller is a Singleton, since within a process, it's likely to be inappropriate or confusing to have
 * some components see a different rule set or resulting state than others.<BR />
 * Controller can run periodical runs on its rulesets in order to always have an updated decision for each.
 */
public class Controller implements ServiceTask
{

    /**
     * Long.MIN_VALUE stands for an omitted main-cycle-period, so it cannot clash with any valid
     * positive period.
     */
    private static final long NO_SCHEDULE = Long.MIN_VALUE;
    
    /**
     * The context is computed once, at class load, from the logger context in effect at that
     * moment.
     */
    public static final String CONTROLLER_CONTEXT = Logger.getContext() == null ? "com.sydalia.shared.util.controller" : Logger.getContext() + ".controller";

    /**
     * The singleton of <code>Controller</code>
     */
    private static Controller m_instance = null;
    /**
     * interval for periodic testing periods by the controller
     */
    private long m_cyclePeriod;
    /**
     * is the controller running or stopped.
     */
    private boolean m_running = true;
    /**
     * List of verifier implementations that may be used in the controller's rule sets
     */
    private Map<String, Verifier> m_verifiers = new HashMap<String, Verifier>();
    /**
     * List of the controller's rule sets
     */
    private Map<String, RuleSet> m_ruleSets = new HashMap<String, RuleSet>();

    /**
     * Task names already traced as having no rule set, so the trace is written only once per name.
     */
    private List<String> m_nonExistingRuleSets = new ArrayList<String>();

    /**
     * a MessageManager - controller's delegate to resolve ngmt messages files resources.
     */
    private MessageManager m_messageMgr;
    /**
     * Shared empty parameters passed by the overloads that take no TaskParameters.
     */
    private TaskParameters m_emptyParameters = new TaskParameters();

    /**
     * constructor - sets the static instance if it is not currently set.
     */
    public Controller()
    {
        // Only the first Controller constructed becomes the singleton; later instances stay
        // outside getInstance.
        if (m_instance == null)
        {
            m_instance = this;
        }
    }

    /**
     * Initializes the controller:
     * <li>Create the verifiers.<BR />
     * <li>Create the rule sets.<BR />
     * <li>sets the controller's cycle period (omitted for no cycles).<BR />
     */
    @Override
    public void init(Conf configuration) throws Exception
    {
        // A missing tag yields NO_SCHEDULE; zero or a negative value is rejected just below.
        m_cyclePeriod = configuration.getLong("main-cycle-period", NO_SCHEDULE);
        if ((m_cyclePeriod <= 0) && (m_cyclePeriod != NO_SCHEDULE ))
        {
            // main-cycle-period must be positive or we use "no schedule"
            throw new ConfigurationException("Controller's main-cycle-period must be positive. " +
                    "To use no schedule omit this tag. ");
        }
        // Get list of all verifiers definitions
        Iterator<Conf> confIterator = configuration.getConf("verifiers").getConfs("verifier");
        String verifierName = null;
        Conf verifierConf = null;
        Verifier verifierObj = null;
        // Create the Verifier objects and put them in Verifier list by name
        while (confIterator.hasNext())
        {
            verifierConf = confIterator.next();
            verifierName = verifierConf.getString("name");
            // A later verifier with a duplicate name replaces the earlier one in the map.
            verifierObj = (Verifier)InstanceFactory.newInstance(verifierConf);
            m_verifiers.put(verifierName, verifierObj);
        }

        // Get list of all rule-sets definitions
        confIterator = configuration.getConf("rules").getConfs("rule-set");
        String ruleSetName = null;
        Conf ruleSetConf = null;
        RuleSet ruleSetObj = null;
        // Create the RuleSet objects and put them in Rule Set list by name
        while (confIterator.hasNext())
        {
            ruleSetConf = confIterator.next();
            ruleSetName = ruleSetConf.getString("name");
            // A later rule set with a duplicate name replaces the earlier one, so the last
            // definition wins.
            ruleSetObj = (RuleSet)InstanceFactory.newInstance(ruleSetConf);
            m_ruleSets.put(ruleSetName, ruleSetObj);
        }

        m_messageMgr = (MessageManager)InstanceFactory.newInstance(configuration.getConf("message-manager"));
    }

    /**
     * <code>canRun</code> signals the controller to test whether the particular (named) rule set yields a decision
     * that permits the task to run given the state of the resources.
     * If no rule set is defined for the task, the task is permitted.<BR />
     * @param taskName
     * @param taskParameters for rule sets to retrieve processed data from the caller
     * @return <code>true</code> if the ruleset permits the run.
     * @throws PssInternalException
     */
    public boolean canRun(String taskName, TaskParameters taskParameters) throws PssInternalException
    {
        RuleSet ruleSet = m_ruleSets.get(taskName);
        if (ruleSet != null)
        {
            // The false argument asks for the rule set's current decision rather than a forced
            // re-check.
            return ruleSet.doRules(false, taskParameters);
        }
        else
        {
            noRuleSetMessage(taskName);
            // A task with no rule set is always permitted.
            return true;
        }
    }

    /**
     * Traces, once per task, that no rule set was defined for it.
     * @param taskName
     */
    private void noRuleSetMessage(String taskName)
    {
        // Check and add are not synchronized, so concurrent callers may trace the same name twice.
        if (!m_nonExistingRuleSets.contains(taskName))
        {
            // we write the message to trace with fine logging required.
            Logger.trace(CONTROLLER_CONTEXT, Level.FINE, "No ruleset was defined for task "+taskName);
            m_nonExistingRuleSets.add(taskName);
        }
    }

    /**
     * <code>canRun</code> signals the controller to test whether the particular (named) rule set yields a decision
     * that permits the task to run given the state of the resources.
     *
     * @param taskName
     * @return <code>true</code> if the ruleset permits the run.
     * @throws PssInternalException
     */
    public boolean canRun(String taskName) throws PssInternalException
    {
        return canRun(taskName, m_emptyParameters);
    }

    /**
     * <code>asynchronousReTest</code> signals the controller to run in parallel a re-test of
     * the particular (named) rule set.
     *
     * Unlike reTest, this method does not hang in case, for example of blocking test.
     * The caller need pay no attention if a decision is reached or not...
     *
     * @param taskName
     */
    public void asynchronousReTest(String taskName)
    {
        asynchronousReTest(taskName, m_emptyParameters);
    }

    /**
     * <code>asynchronousReTest</code> signals the controller to run in parallel a re-test of
     * the particular (named) rule set.
     *
     * Unlike reTest, this method does not hang in case, for example of blocking test.
     * The caller need pay no attention if a decision is reached or not...
     * @param taskName
     * @param taskParameters for rule sets to retrieve processed data from the caller
     */
    public void asynchronousReTest(String taskName, TaskParameters taskParameters)
    {
        // A fresh thread is started on every call; nothing waits for it or reads the result.
        ControllerReTestRunnable controllerReTestRunnable =
            new ControllerReTestRunnable(taskName, taskParameters);
        Thread reTestThread = new Thread(controllerReTestRunnable);
        reTestThread.start();
    }

    /**
     * <code>reTest</code> signals the controller to force re-check of the input resources and rerun the
     * rule set.
     * This method may block if one of the rules it tests blocks...
     *
     * @param taskName
     * @return <code>true</code> if the ruleset permits running, <code>false</code> on error.
     */
    public boolean reTest(String taskName)
    {
        return reTest(taskName, m_emptyParameters);
    }

    /**
     * <code>reTest</code> signals the controller to force re-check of the input resources and rerun the
     * rule set.
     * This method may block if one of the rules it tests blocks...
     *
     * @param taskName
     * @param taskParameters for rule sets to retrieve processed data from the caller
     * @return <code>true</code> if the ruleset permits running, <code>false</code> on error.
     */
    public boolean reTest(String taskName, TaskParameters taskParameters)
    {
        // Any exception is traced and turned into false, unlike canRun, which lets
        // PssInternalException propagate.
        try
        {
            RuleSet ruleSet = m_ruleSets.get(taskName);
            if (ruleSet != null)
            {
                // The true argument forces the rules to re-check their resources.
                return ruleSet.doRules(true, taskParameters);
            }
            else
            {
                noRuleSetMessage(taskName);
                // As in canRun, a missing rule set permits the task.
                return true;
            }
        }
        catch (Exception e)
        {
            Logger.trace(Level.WARNING, e, "error in re test");
            return false;
        }
    }
    
    /**
     * Returns the verifier by a specific name
     */
    public Verifier getVerifier(String verifierName) throws PssInternalException
    {
        Verifier verifier = m_verifiers.get(verifierName);
        if (verifier == null)
        {
            // The message lists every valid verifier name to help correct a misspelled
            // configuration entry.
            InfraException controllerException = new InfraException(null, "verifier " + verifierName +
                    " does not exist\nvalid verifiers:" + new EnhancedSet(m_verifiers.keySet()).toNiceString());
            throw controllerException;
        }
        return verifier;
    }

    /**
    * @return the message manager
    */
    public MessageManager getMessageMgr()
    {
       return m_messageMgr;
    }

    /**
     * instance retrieves the singleton Controller instance
     * @return the active <code>Controller</code>
     */
    public static synchronized Controller getInstance()
    {
        if (m_instance == null)
        {
            createNewInstance();
        }
        return m_instance;
    }

    /**
     * Create a new instance of a <code>Controller</code> singleton
     */
    private static synchronized void createNewInstance()
    {
        // Checked again because the constructor alone decides whether the new object becomes the
        // singleton.
        if (m_instance == null)
        {
            new Controller();
        }
    }
    /**
     *  Shuts down the controller, and ceases operation
     */
    @Override
    public void shutdown()  throws Exception
    {
        // The loop in run sees this only after its current sleep finishes.
        m_running = false;
    }
    /**
     * Run the controller.
     */
    @Override
    public void run()
    {
        // no scheduled runs when no cycle period is configured
        if ( m_cyclePeriod == NO_SCHEDULE )
        {
            // Without a period the loop is skipped and run returns at once.
            m_running = false;
        }
        while (m_running)
        {
            try
            {
                // All rule sets in one cycle get the same timestamp.
                long currentTime = System.currentTimeMillis();
                // Get the configured rule sets and run each one of them
                Iterator<RuleSet> iter = m_ruleSets.values().iterator();
                while (iter.hasNext())
                {
                    RuleSet ruleSet = iter.next();
                    try
                    {
                        // A failing rule set is traced and the others in the cycle still run.
                        ruleSet.run(currentTime);
                    }
                    catch (Exception e)
                    {
                        // in case of exception in run, we do not stop cycle.
                        Logger.trace(CONTROLLER_CONTEXT, Level.WARNING, e, "ruleset run failed");
                    }
                }
                // Periods are in milliseconds; an interrupt ends the sleep early and the next
                // cycle begins.
                Thread.sleep(m_cyclePeriod);
            }
            catch (InterruptedException ex)
            {
            }
        }
    }    
}
