/*
 * Collects per-statement SQL timings for one aggregation point, keyed in a Hashtable by the
 * statement's hash string so that repeated statements are summed into one SQLContributor.
 * Statement text is shared through the SQLStatements cache from PerformanceTree.getSQLs(), whose
 * reference counts this class raises and lowers as contributors are merged or dropped.
 * addSmartlinkContributor keys each entry by time plus hash instead, so those entries stay
 * separate. removeNotTopNSqls trims the set to the maxContributors longest entries and folds the
 * rest into one summary entry, and appendIndentedString renders the entries as XML fragments.
 */
package com.sydalia.javaperf.lib.aggregator;

import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.trace.TraceLevel;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * Encapsulates a set of SQLContributor objects.
 */
public class SQLContributors implements java.io.Serializable 
{
    private static final long serialVersionUID = 5011231989617974015L;
    
    /**
     * Maps a string key, usually the statement hash, to its SQLContributor; its size() is what
     * getContributorCount reports.
     */
    private Hashtable contributors;

    /**
     * Upper bound used by removeNotTopNSqls; zero or less disables trimming.
     */
    private int maxContributors;
    
    /**
     * Running count kept alongside the table by the add and remove paths.
     */
    private int contributorsCount;

    /**
     * Durations below this value are not recorded; it is compared against a double duration, so a
     * threshold of 5 drops 4.9 but keeps 5.0.
     */
    private long minThreshold;

    private static final Trace trace = Trace.getInstance(SQLContributors.class);

    /**
     * Constructor of an SQL Contributors object.
     *
     * @param maxCount    The maximum amount of contributors that can be added to this object.
     * @param threshold   SQL statements shorter than minThreshold are ignored
     */
    public SQLContributors(int maxCount, long threshold)
    {
        initialize(maxCount, threshold);
    }

    /**
     * Resets the object for reuse: an existing table is cleared rather than reallocated and the
     * count is zeroed, so an instance can be recycled with new limits.
     */
    public void initialize(int maxCount, long threshold)
    {
        if (trace.isTraceLevelEnabled(TraceLevel.VERBOSE))
        {
            trace.log(TraceLevel.VERBOSE, "a new SQLContributors was initialized : maxContributors = "
                 + maxCount + ", minThreshold = " + threshold);
        }

        maxContributors = maxCount;
        minThreshold = threshold;
        if (contributors == null)
        {
            contributors = new Hashtable();
        }
        else
            contributors.clear();
        contributorsCount = 0;
    }
    
    public void removeNotTopNSqls()
    {
    
        // Folds every contributor beyond the top maxContributors (by duration)
        // into a single "Additional Sqls" entry.
        if (maxContributors > 0 && contributors.size() > maxContributors) {
            // The summary entry's hash comes from SQLStatement.getHashCode, which gives the fixed
            // Additional Sqls text its own hashing branch, so repeated trims look up the same key.
            SQLStatement dummyStmt = new SQLStatement("Additional Sqls");
            SQLContributor dummy = new SQLContributor(dummyStmt, 0);
            // The constructor starts at one invocation; zero here makes the summary count only the
            // folded entries.
            dummy.invocations = 0;
            Object [] sqlArray = contributors.values().toArray();
            // Sorted longest first, so indices from maxContributors on are the ones to fold; with
            // maxContributors 2 and durations 50, 40, 30, 20, 10, the last three fold into a
            // summary with duration 60.
            Arrays.sort(sqlArray, new SqlTimeComparator());

            
            for (int i=maxContributors;i<sqlArray.length;i++) {
                SQLContributor current = (SQLContributor) sqlArray[i];
                
                String hashcode = current.getSqlStatement().getHashCode();
                // Releases this contributor's reference in the shared statement cache, which drops
                // the text once its last reference goes.
                PerformanceTree.getSQLs().removeStatement(hashcode);
                // Removed by identity, since keys may carry a time prefix.
                for (Iterator it = contributors.values().iterator(); it.hasNext();)
                {
                    if (it.next() == current)
                    {
                        it.remove();
                        break;
                    }
                }
                contributorsCount--;
                
                // Adds this entry's time and invocation count into the summary.
                dummy.addDuration(current.duration);
                dummy.invocations += current.invocations;   
            }
            
            // An earlier trim may already have left a summary entry under the same key; if so, the
            // new totals are added to it rather than replacing it.
            SQLContributor oldDummy = (SQLContributor) contributors.get(dummy.getHashCode());
            if (oldDummy != null)
            {
                oldDummy.addDuration(dummy.duration);
                oldDummy.invocations += dummy.invocations;
            }
            else
                contributors.put(dummy.getHashCode(), dummy);

        }
    }
    /**
     * adds a new SqlContributors object for an SQL statement.
     *
     * @param statement    The SQL statement of the contributors
     * @param duration    the total duration of the db event
     */
    public void addContributor(String statement, double duration, long invocations)
    {
        // Null and empty statements are dropped before any cache lookup, so they never get a hash.
        if (statement == null || statement.length() == 0)
        {
            if (trace.isTraceLevelEnabled(TraceLevel.VERBOSE))
            {
                trace.log(TraceLevel.VERBOSE, "statement was ignored because the string is empty");
            }
            return;
        }
        if (duration < minThreshold)
        {
            if (trace.isTraceLevelEnabled(TraceLevel.VERBOSE))
            {
                trace.log(TraceLevel.VERBOSE, "SQL statement :" + statement);
                trace.log(TraceLevel.VERBOSE, "is ignored because it's duration (" + duration + ") is shorter than the threshold (" + minThreshold + ")");
            }
            return;
        }

        // Skips a statement that is exactly one space: a leading space is accepted only when more
        // text follows, so " x" is kept but " " is not.
        if (statement.charAt(0) != ' ' || statement.length() > 1)
        {
            SQLStatements sqls = PerformanceTree.getSQLs();
            // Returns the cached statement for this hash, adding a reference if it exists or
            // creating it with one reference if it does not.
            SQLStatement stmt = sqls.AddStatemnt(statement);

            SQLContributor newContributor = new SQLContributor(stmt, duration);

            // The same hash means the same statement or, with collapsing on, the same structure,
            // so entries that differ only in literal values are merged here.
            SQLContributor oldContributor = (SQLContributor) contributors.get(newContributor.getHashCode());

            if (oldContributor != null)
            {
                // Adds the caller's count, as a new contributor also starts with the
                // passed count.
                oldContributor.addInvocations(invocations);
                // Durations are summed, so the merged entry reports total time across all calls.
                oldContributor.addDuration(newContributor.getDuration());

                // In this case we can remove the statement reference from
                // sqlStatements
                stmt.removeReference();
            }
            else
            {
                // A new entry takes the caller's count in place of the constructor's default of
                // one.
                newContributor.invocations = invocations;
                contributors.put(newContributor.getHashCode(), newContributor);
                contributorsCount++;
                if (trace.isTraceLevelEnabled(TraceLevel.VERBOSE))
                    trace.log(TraceLevel.VERBOSE, "a new statement was added : hashCode = " + newContributor.getHashCode()+"statement:"+statement+" duration:"+duration+" invoc:"+invocations);
            }
        }
    }

    /**
     * adds a new SqlContributors object for an SQL statement.
     *
     * @param statement    The SQL statement of the contributors
     * @param duration    the total duration of the db event
     */
    public void addSmartlinkContributor(String statement, double duration, long invocations)
    {
        if (statement == null || statement.length() == 0)
        {
            if (trace.isTraceLevelEnabled(TraceLevel.VERBOSE))
            {
                trace.log(TraceLevel.VERBOSE, "statement was ignored because the string is empty");
            }
            return;
        }
        if (duration < minThreshold)
        {
            if (trace.isTraceLevelEnabled(TraceLevel.VERBOSE))
            {
                trace.log(TraceLevel.VERBOSE, "SQL statement :" + statement);
                trace.log(TraceLevel.VERBOSE, "is ignored because it's duration (" + duration + ") is shorter than the threshold (" + minThreshold + ")");
            }
            return;
        }

        // Uses the same single-space rule and cache registration as addContributor, but every
        // accepted call here adds a new entry and keeps its statement reference.
        if (statement.charAt(0) != ' ' || statement.length() > 1)
        {
            SQLStatements sqls = PerformanceTree.getSQLs();
            SQLStatement stmt = sqls.AddStatemnt(statement);

            SQLContributor newContributor = new SQLContributor(stmt, duration);

            // Keyed by the current time as well, so contributors are not aggregated by statement hash.
            String key = Long.valueOf(System.currentTimeMillis())+newContributor.getHashCode();
            // Two additions in the same millisecond with the same hash get "+" appended until the
            // key is free, so neither overwrites the other.
            while (contributors.containsKey(key))
                key = key + "+";
            contributors.put(key, newContributor);
            contributorsCount++;
            if (trace.isTraceLevelEnabled(TraceLevel.VERBOSE))
                trace.log(TraceLevel.VERBOSE, "a new statement was added : hashCode = " + newContributor.getHashCode()+"statement:"+statement+" duration:"+duration+" invoc:"+invocations);
        }
    }
    
    /**
     * Emits one sql_statement element per entry in table order; response_time is duration divided
     * by 1000 as a float, so 1500 prints as 1.5, and hashCode is the statement hash decoded from
     * Base64 to a long.
     */
    public void appendIndentedString(StringBuffer retVal, int indent)
    {
         for (Iterator i=contributors.values().iterator(); i.hasNext();)
        {
            SQLContributor contributor = (SQLContributor)i.next();

            retVal.append("<sql_statement>");
            retVal.append("<response_time>");
            retVal.append(Float.toString((float)contributor.duration/1000.0f));
            retVal.append("</response_time>");
            retVal.append("<invocations>");
            retVal.append(Long.toString(contributor.invocations));
            retVal.append("</invocations>");
            retVal.append("<hashCode>");
            retVal.append(Long.toString(contributor.getSmartlinkHashCode()));
            retVal.append("</hashCode>");
            // Text is wrapped in CDATA so SQL operators such as < need no escaping.
            retVal.append("<sql><![CDATA[");
            retVal.append(contributor.getSqlStatement().getStatement());
            retVal.append("]]></sql>");
            retVal.append("</sql_statement>");

        }
    }

    /**
     * Iterates the live table values; the Hashtable iterator is fail-fast, so adding or removing
     * entries during iteration throws ConcurrentModificationException.
     */
    public Iterator iterator()
    {
        return contributors.values().iterator();
    }

    public int getContributorCount()
    {
        return contributors.size();
    }

    /**
     * Returns the same XML fragments as appendIndentedString, with no root element.
     */
    public String toString()
    {
        StringBuffer resultSbf = new StringBuffer("");

        appendIndentedString(resultSbf, 0);

        return (resultSbf.toString());
    }
}
