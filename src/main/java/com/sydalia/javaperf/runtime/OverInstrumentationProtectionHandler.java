/*
 * Decides, for one method or one call site, whether logging should be switched off because logging
 * costs too much next to the work it measures. Each check overload reads counts and times from a
 * MetricsClassHandle while holding the instance's sample lock. It then tests an absolute cost per
 * data collection, and after that a cost ratio. When a test is met, it writes ClientType.OIP.tag
 * into the method's conditionals byte at the LOGGING offset. The limits are static fields, loaded
 * when the class initializes and reloaded each time the system configuration notifies the
 * registered listener.
 */
package com.sydalia.javaperf.runtime;

import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.trace.TraceLevel;
import com.sydalia.javaperf.util.Configuration;
import com.sydalia.javaperf.util.ConfigurationListener;
import com.sydalia.javaperf.util.SystemConfiguration;

/**
 *  The <code>OverInstrumentationProtectionHandler</code> class provides the
 *  implementation for the OIP handler.
 */
public final class OverInstrumentationProtectionHandler
{
    /**
     *  Checks for an OIP event affecting the callee logging context.
     *
     *  @param class_ [type=MetricsClassHandle] The handle for the method's class.
     *  @param method [type=int] The index of the method for which an OIP decision is requested.
     *
     *  @return The logging state to use for subsequent processing.
     */
    public static byte check(MetricsClassHandle class_, int method)
    {
        InstrumentedClassInstanceHandle instance = class_.getInstrumentedClassInstanceHandle();

        // With no instance handle there is nothing to lock or inspect, so 0 is returned and no
        // conditionals byte is touched.
        if (instance == null)
        {
            return 0;
        }
        else
        {
            Object sampleLock = instance.getSampleLock();

            // A null sample lock is treated the same way as a missing instance: the result is 0
            // and no state changes.
            if (sampleLock == null)
            {
                return 0;
            }
            else
            synchronized (sampleLock)
            {
                // Every read and the possible write happen inside one synchronized block on the
                // sample lock, so the decision and the stored byte come from a single locked step.
                long invocationCount = class_.getAccumulator(method, CalleeAccumulatorType.INVOCATION_COUNT);
                long loggerCount = class_.getAccumulator(method, CalleeAccumulatorType.DATA_COLLECTION_COUNT);
                long executionTime = class_.getAccumulator(method, CalleeAccumulatorType.EXECUTION_TIME);
                long loggerTime = class_.getAccumulator(method, CalleeAccumulatorType.DATA_COLLECTION_TIME);
                byte[] conditionals = class_.getConditionalsField(method);
                // This is an index into the conditionals array returned just above, and it selects
                // the callee LOGGING byte that this method reads and may overwrite.
                int logging = class_.getConditionalOffset(method, CalleeConditionalType.LOGGING);

                // The absolute test compares average logger time per collection with
                // absoluteThreshold; for example, with a threshold of 2000, 100 collections and
                // loggerTime 250000, 250000 >= 200000 and logging is disabled. A negative
                // absoluteThreshold skips this test, and the double cast keeps the product from
                // overflowing a long.
                if (absoluteThreshold >= 0 &&
                    invocationCount >= absoluteMinimumInvocationCount &&
                    loggerCount >= absoluteMinimumDataCollectionCount &&
                    loggerTime >= (double)absoluteThreshold * loggerCount)
                {
                    // The OIP tag is stored in the shared byte, so later checks and readers of
                    // this conditional see logging as disabled by OIP; the method then returns at
                    // once without trying the relative test.
                    conditionals[logging] = (byte)ClientType.OIP.tag;
                    trace.log(TraceLevel.SYSTEM, "disabled_logging_absolute", new Object[] { class_.getClassName(), class_.getInstrumentedClassInstanceHandle().getMethodName(method), class_.getInstrumentedClassInstanceHandle().getSignature(method), new Long(invocationCount), new Long(executionTime), new Long(loggerCount), new Long(loggerTime), new Long(absoluteThreshold) });
                    return conditionals[logging];
                }
                else
                if (threshold < 0 ||
                    invocationCount < minimumInvocationCount ||
                    loggerCount < minimumDataCollectionCount)
                {
                    // A negative threshold, or counts below either relative minimum, leave the
                    // byte as it was and return its current value.
                    return conditionals[logging];
                }
                else
                if (executionTime > 0 &&
                    200.0 * loggerTime * invocationCount >= (double)threshold * executionTime * loggerCount)
                {
                    // The relative test is met when 200 × (loggerTime/loggerCount) ÷
                    // (executionTime/invocationCount) ≥ threshold, with both sides multiplied out
                    // to avoid division. Example: threshold 200, 1000 invocations, executionTime
                    // 50000, 500 collections and loggerTime 30000 give 6e9 ≥ 5e9, so logging is
                    // disabled. Zero execution time skips the test.
                    conditionals[logging] = (byte)ClientType.OIP.tag;
                    trace.log(TraceLevel.SYSTEM, "disabled_logging", new Object[] { class_.getClassName(), class_.getInstrumentedClassInstanceHandle().getMethodName(method), class_.getInstrumentedClassInstanceHandle().getSignature(method), new Long(invocationCount), new Long(executionTime), new Long(loggerCount), new Long(loggerTime), new Long(threshold) });
                }

                // This byte is either the tag just written or the value already stored, which may
                // be an earlier OIP tag.
                return conditionals[logging];
            }
        }
    }

    /**
     *  Checks for an OIP event affecting the caller logging context.
     *
     *  @param class_ [type=MetricsClassHandle] The handle for the method's class.
     *  @param method [type=int] The index of the method for which an OIP decision is requested.
     *  @param call [type=int] The index of the call for which an OIP decision is requested.
     *
     *  @return The logging state to use for subsequent processing.
     */
    public static byte check(MetricsClassHandle class_, int method, int call)
    {
        // This overload follows the same order of tests as the callee overload, but it decides for
        // a single call inside the method.
        InstrumentedClassInstanceHandle instance = class_.getInstrumentedClassInstanceHandle();

        if (instance == null)
        {
            return 0;
        }
        else
        {
            Object sampleLock = instance.getSampleLock();

            if (sampleLock == null)
            {
                return 0;
            }
            else
            synchronized (sampleLock)
            {
                // Invocation count and execution time come from the call-site accumulators, while
                // logger count and logger time come from the enclosing method's callee
                // accumulators.
                long invocationCount = class_.getAccumulator(method, call, CallerAccumulatorType.INVOCATION_COUNT);
                long loggerCount = class_.getAccumulator(method, CalleeAccumulatorType.DATA_COLLECTION_COUNT);
                long executionTime = class_.getAccumulator(method, call, CallerAccumulatorType.EXECUTION_TIME);
                long loggerTime = class_.getAccumulator(method, CalleeAccumulatorType.DATA_COLLECTION_TIME);
                byte[] conditionals = class_.getConditionalsField(method);
                // The offset is the call-specific LOGGING slot, but it still indexes the method's
                // conditionals array fetched above.
                int logging = class_.getConditionalOffset(method, call, CallerConditionalType.LOGGING);

                if (absoluteThreshold >= 0 &&
                    invocationCount >= absoluteMinimumInvocationCount &&
                    loggerCount >= absoluteMinimumDataCollectionCount &&
                    loggerTime >= (double)absoluteThreshold * loggerCount)
                {
                    conditionals[logging] = (byte)ClientType.OIP.tag;
                    // The trace arguments add the called class, method and signature after the
                    // calling method's, so the message can name both ends of the call.
                    trace.log(TraceLevel.SYSTEM, "disabled_logging_absolute", new Object[] { class_.getClassName(), class_.getInstrumentedClassInstanceHandle().getMethodName(method), class_.getInstrumentedClassInstanceHandle().getSignature(method), class_.getInstrumentedClassInstanceHandle().getClassName(method, call), class_.getInstrumentedClassInstanceHandle().getMethodName(method, call), class_.getInstrumentedClassInstanceHandle().getSignature(method, call), new Long(invocationCount), new Long(executionTime), new Long(loggerCount), new Long(loggerTime), new Long(absoluteThreshold) });
                    return conditionals[logging];
                }
                else
                if (threshold < 0 ||
                    invocationCount < minimumInvocationCount ||
                    loggerCount < minimumDataCollectionCount)
                {
                    // When the call is below the minimums or the threshold is negative, the stored
                    // byte is returned unchanged.
                    return conditionals[logging];
                }
                else
                if (executionTime > 0 &&
                    200.0 * loggerTime * invocationCount >= (double)threshold * executionTime * loggerCount)
                {
                    conditionals[logging] = (byte)ClientType.OIP.tag;
                    trace.log(TraceLevel.SYSTEM, "disabled_logging", new Object[] { class_.getClassName(), class_.getInstrumentedClassInstanceHandle().getMethodName(method), class_.getInstrumentedClassInstanceHandle().getSignature(method), class_.getInstrumentedClassInstanceHandle().getClassName(method, call), class_.getInstrumentedClassInstanceHandle().getMethodName(method, call), class_.getInstrumentedClassInstanceHandle().getSignature(method, call), new Long(invocationCount), new Long(executionTime), new Long(loggerCount), new Long(loggerTime), new Long(threshold) });
                }

                // The returned value is the call's logging byte, whether it was just set or left
                // as it was.
                return conditionals[logging];
            }
        }
    }

    private static final Trace trace = Trace.getInstance(OverInstrumentationProtectionHandler.class);

    /**
     *  The sampling rate.
     */
    public static int sampleRate = 1;

    /**
     * The relative threshold is compared against a ratio already scaled by 200, so a value of 200
     * means logger time per collection equals execution time per invocation.
     */
    private static long threshold = 200;

    private static long minimumInvocationCount = 100L;

    private static long minimumDataCollectionCount = 100L;

    /**
     * This is measured in the same units as the DATA_COLLECTION_TIME accumulator, as an average
     * per collection.
     */
    private static long absoluteThreshold = 2000L;

    /**
     * These initializers copy the relative minimums declared above, so they rely on field
     * declaration order.
     */
    private static long absoluteMinimumInvocationCount = minimumInvocationCount;

    private static long absoluteMinimumDataCollectionCount = minimumDataCollectionCount;

    /**
     * The static block registers the listener first and then loads the values once. Any failure is
     * logged and leaves the declared defaults in place.
     */
    static
    {
        try
        {
            SystemConfiguration.getInstance().addConfigurationListener(
                new ConfigurationListener()
                {
                    public void configurationChanged(Configuration configuration)
                    {
                        OverInstrumentationProtectionHandler.configurationChanged();
                    }
                }                                                     );

            // This initial load is needed because the listener only runs when the configuration
            // changes later.
            configurationChanged();
        }
        catch (Throwable unexpected)
        {
            trace.log(TraceLevel.ERROR, "unexpected", unexpected);
        }
    }

    /**
     *  Method configurationChanged.
     */
    private static void configurationChanged()
    {
        // Fields are assigned one after another, so an exception partway through keeps the new
        // values for the earlier fields and the previous values for the later ones.
        try
        {
            SystemConfiguration systemConfiguration = SystemConfiguration.getInstance();

            sampleRate =
                systemConfiguration.getInteger(
                "indepth.j2ee.runtime.overInstrumentationProtection.sampleRate",
                1                            );

            trace.log(TraceLevel.DEBUG, "data", new Object[] { "sampleRate", new Integer(sampleRate) });

            threshold =
                systemConfiguration.getLong(
                "indepth.j2ee.runtime.overInstrumentationProtection.threshold",
                200L                                              );

            trace.log(TraceLevel.DEBUG, "data", new Object[] { "threshold", new Long(threshold) });

            minimumInvocationCount =
                systemConfiguration.getLong(
                "indepth.j2ee.runtime.overInstrumentationProtection.minimumInvocationCount",
                100L                                                              );

            trace.log(TraceLevel.DEBUG, "data", new Object[] { "minimumInvocationCount", new Long(minimumInvocationCount) });

            minimumDataCollectionCount =
                systemConfiguration.getLong(
                "indepth.j2ee.runtime.overInstrumentationProtection.minimumDataCollectionCount",
                100L                                                                   );

            trace.log(TraceLevel.DEBUG, "data", new Object[] { "minimumDataCollectionCount", new Long(minimumDataCollectionCount) });

            absoluteThreshold =
                systemConfiguration.getLong(
                "indepth.j2ee.runtime.overInstrumentationProtection.absolute.threshold",
                2000L                                                        );

            trace.log(TraceLevel.DEBUG, "data", new Object[] { "absoluteThreshold", new Long(absoluteThreshold) });

            // The default here is the minimumInvocationCount just loaded, so this read must stay
            // after it; the same holds for the data collection minimum below.
            absoluteMinimumInvocationCount =
                systemConfiguration.getLong(
                "indepth.j2ee.runtime.overInstrumentationProtection.absolute.minimumInvocationCount",
                minimumInvocationCount                                                    );

            trace.log(TraceLevel.DEBUG, "data", new Object[] { "absoluteMinimumInvocationCount", new Long(absoluteMinimumInvocationCount) });

            absoluteMinimumDataCollectionCount =
                systemConfiguration.getLong(
                "indepth.j2ee.runtime.overInstrumentationProtection.absolute.minimumDataCollectionCount",
                minimumDataCollectionCount                                                     );

            trace.log(TraceLevel.DEBUG, "data", new Object[] { "absoluteMinimumDataCollectionCount", new Long(absoluteMinimumDataCollectionCount) });
        }
        catch (Throwable unexpected)
        {
            trace.log(TraceLevel.ERROR, "unexpected", unexpected);
        }
    }

}
