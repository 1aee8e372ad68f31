/*
 * Sorts a query result's tree of survey nodes in place by one chosen column, ascending or
 * descending. The column and direction are set through the constructor or setters before
 * applyFilter is called. applyFilter picks a comparator for the column and hands it to a recursive
 * helper that sorts each list of siblings, then descends into every node's children. Descending
 * order comes from sorting ascending and reversing each list, while most comparators flip their
 * name tie-break with nameSortScalar so that ties still end up in ascending name order.
 */
package com.sydalia.javaperf.ixp;

import com.sydalia.javaperf.ixp.interfaces.ISurveyData;
import com.sydalia.javaperf.ixp.interfaces.ISurveyQueryResult;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * A SortFilter object is responsible for sorting tree node data. The sort may be either ascending or
 * descending.
 */
public class SortFilter
{
    /**
     * Column whose values drive the sort; while it is null, applyFilter reorders nothing.
     */
    private SurveyColumnType columnToSortBy;
    /**
     * Direction flag read by sortSurveryDataList at every level of the tree; setSortAscending also
     * derives nameSortScalar from it.
     */
    private boolean sortAscending;

    /**
     * The nameSortScalar is used to multiply the sorting result for name comparison.
     */
    private int nameSortScalar = 1;

    /**
     * Creates a new SortFilter object with no sort column set.
     */
    public SortFilter()
    {
    }

    /**
     * Create a new SortFilter object. The columnToSortBy parameter
     * determines the column to sort on. The sortAscending parameter
     * determines the direction of the sort.
     */
    public SortFilter(final SurveyColumnType aColumnToSortBy, final boolean sortAscending)
    {
        // Routes both arguments through the setters so nameSortScalar is derived from the
        // direction instead of staying at its default.
        this();

        setColumnToSortBy(aColumnToSortBy);
        setSortAscending(sortAscending);
    }

    /**
     * Identify the column by which to sort.
     */
    public void setColumnToSortBy(final SurveyColumnType aColumnToSortBy)
    {
        columnToSortBy = aColumnToSortBy;
    }

    /**
     * Get the column by which to sort.
     */
    public SurveyColumnType getColumnToSortBy()
    {
        return columnToSortBy;
    }

    /**
     * Set the directionality of the sort to ascending if true,
     * descending if false.
     */
    public void setSortAscending(final boolean doSortAscending)
    {
        sortAscending = doSortAscending;

        // The scalar is 1 ascending and -1 descending. The comparators that tie-break on name
        // multiply that result by it, and a descending sort then reverses the whole list, so the
        // two flips cancel and nodes with equal values stay in ascending name order.
        if (sortAscending) nameSortScalar = 1;
        else nameSortScalar = -1;
    }

    /**
     * Is the sort order ascending?
     */
    public boolean isSortAscending()
    {
        return sortAscending;
    }

    /**
     * Apply the filter.
     */
    public void applyFilter(final ISurveyQueryResult queryResult)
    {
        if (queryResult != null)
        {
            // The list is sorted in place, so the caller's query result itself is reordered and
            // nothing is returned.
            List rootNode = queryResult.getResults();
            SurveyColumnType columnToSort = getColumnToSortBy();


            // Columns are matched by reference to the shared constants; INVOCATION_TYPE,
            // INSTRUMENTATION_ENABLED or a null column matches no branch and leaves the results in
            // their existing order.
            if (columnToSort == SurveyColumnType.CALLEE_SEQUENCE)
            {
                sortSurveryDataList(rootNode, new CalleeSequenceComparator());
            }
            else if (columnToSort == SurveyColumnType.INVOCATION_COUNT)
            {
                sortSurveryDataList(rootNode, new InvocationCountComparator());
            }
            else if (columnToSort == SurveyColumnType.LAST_CHANGED_BY)
            {
                sortSurveryDataList(rootNode, new ChangedByComparator());
            }
            else if (columnToSort == SurveyColumnType.NAME)
            {
                // The name sort uses the plain comparator with no scalar, so descending simply
                // reverses alphabetical order.
                sortSurveryDataList(rootNode, new NameComparator());
            }
            else if (columnToSort == SurveyColumnType.RESPONSE_TIME)
            {
                sortSurveryDataList(rootNode, new ResponseTimeComparator());
            }
            else if (columnToSort == SurveyColumnType.WORK_TIME)
            {
                sortSurveryDataList(rootNode, new WorkTimeComparator());
            }
            else if (columnToSort == SurveyColumnType.INSTRUMENTATION_TYPE)
            {
                sortSurveryDataList(rootNode, new InstrumentationTypeComparator());
            }
            else if (columnToSort == SurveyColumnType.MEAN_RESPONSE_TIME)
            {
                sortSurveryDataList(rootNode, new MeanResponseTimeComparator());
            }
        }
    }

    public String toString()
    {
        // A null column prints as null instead of throwing; otherwise the column's display name,
        // not its id, is shown.
        return getClass().getName()
                +"{ column="+(getColumnToSortBy() == null ? null : getColumnToSortBy().name)
                +"; isAscending="+isSortAscending()
                +" }";
    }

    /**
     * Recursive helper: a null list or comparator ends the recursion, which is what stops it at
     * nodes whose getChildren returns null. Every element is cast to ISurveyData, so the lists
     * must hold only such nodes.
     */
    private void sortSurveryDataList(final List surveyDataList, final Comparator comparator)
    {
        if ((surveyDataList != null) && (comparator != null))
        {
            Collections.sort(surveyDataList, comparator);

            // Sorting always runs ascending and the list is reversed afterwards for descending,
            // e.g. counts 5, 2, 9 sort to 2, 5, 9 and reverse to 9, 5, 2.
            if (!isSortAscending()) Collections.reverse(surveyDataList);

            // Children are sorted with the same comparator and direction, so every level of the
            // tree is ordered alike.
            Iterator iter = surveyDataList.iterator();
            while (iter.hasNext())
            {
                ISurveyData surveyData = (ISurveyData) iter.next();
                sortSurveryDataList(surveyData.getChildren(), comparator);
            }
        }
    }


    private class CalleeSequenceComparator implements Comparator
    {
        public final int compare(final Object a, final Object b)
        {
            int seqa = ((ISurveyData) a).getCalleeSequence();
            int seqb = ((ISurveyData) b).getCalleeSequence();

            // The int difference serves as the result, since Collections.sort uses only its sign.
            int answer = seqa - seqb;
            if (answer == 0)
            {
                // A fresh NameComparator is built per tie; it reads only display names, so any
                // instance gives the same answer.
                answer = nameSortScalar * new NameComparator().compare(a,b);
            }

            return answer;
        }
    }

    /**
     * Orders by last-changed-by text, with nulls first, then by scaled name.
     */
    private class ChangedByComparator implements Comparator
    {
        public final int compare(final Object a, final Object b)
        {
            String bya = ((ISurveyData) a).getLastChangedBy();
            String byb = ((ISurveyData) b).getLastChangedBy();

            int answer = compareStrings(bya, byb);
            if (answer == 0)
            {
                answer = nameSortScalar * new NameComparator().compare(a,b);
            }

            return answer;
        }
    }

    /**
     * Orders by cumulative invocation count; the long difference is reduced to -1 or 1 because
     * compare must return an int.
     */
    private class InvocationCountComparator implements Comparator
    {
        public final int compare(final Object a, final Object b)
        {
            long cnta = ((ISurveyData) a).getCumulativeInvocationCount();
            long cntb = ((ISurveyData) b).getCumulativeInvocationCount();


            long diff = cnta - cntb;

            // Starting at -1 covers the a-less-than-b case, so only equality and a positive
            // difference need branches. Example: counts 3 and 7 give diff -4 and keep -1; 7 and 3
            // give 4 and yield 1.
            int answer = -1;
            if (diff == 0)
            {
                answer = nameSortScalar * new NameComparator().compare(a,b);
            }
            else if (diff > 0)
            {
                answer = 1;
            }

            return answer;
        }
    }

    /**
     * Compares display names through compareStrings, so unnamed nodes sort before named ones; the
     * other comparators use it as their tie-breaker.
     */
    private class NameComparator implements Comparator
    {
        public final int compare(final Object a, final Object b)
        {
            String namea = ((ISurveyData) a).getDisplayName();
            String nameb = ((ISurveyData) b).getDisplayName();

            return compareStrings(namea, nameb);
        }
    }

    /**
     * Orders by instrumentation type text, with nulls first, then by scaled name.
     */
    private class InstrumentationTypeComparator implements Comparator
    {
        public final int compare(final Object a, final Object b)
        {
            String namea = ((ISurveyData) a).getInstrumentationType();
            String nameb = ((ISurveyData) b).getInstrumentationType();

            int answer = compareStrings(namea, nameb);
            if (answer == 0)
            {
                answer = nameSortScalar * new NameComparator().compare(a,b);
            }

            return answer;
        }
    }

    /**
     * Two nulls are equal and a null sorts before any string, so compareTo is reached only when
     * both are non-null. Example: (null, "x") gives -1 and ("x", null) gives 1.
     */
    private int compareStrings(final String s1, final String s2)
    {
        if ((s1 == null) && (s2 == null)) return 0;
        if (s2 == null) return 1;
        if (s1 == null) return -1;

        return s1.compareTo(s2);
    }

    /**
     * Same pattern as the invocation count comparator, applied to cumulative response time.
     */
    private class ResponseTimeComparator implements Comparator
    {
        public final int compare(final Object a, final Object b)
        {
            long cnta = ((ISurveyData) a).getCumulativeResponseTime();
            long cntb = ((ISurveyData) b).getCumulativeResponseTime();

            long diff = cnta - cntb;

            int answer = -1;
            if (diff == 0)
            {
                answer = nameSortScalar * new NameComparator().compare(a,b);
            }
            else if (diff > 0)
            {
                answer = 1;
            }

            return answer;
        }
    }

    /**
     * Same pattern, applied to mean response time.
     */
    private class MeanResponseTimeComparator implements Comparator
    {
        public final int compare(final Object a, final Object b)
        {
            long cnta = ((ISurveyData) a).getMeanResponseTime();
            long cntb = ((ISurveyData) b).getMeanResponseTime();

            long diff = cnta - cntb;

            int answer = -1;
            if (diff == 0)
            {
                answer = nameSortScalar * new NameComparator().compare(a,b);
            }
            else if (diff > 0)
            {
                answer = 1;
            }

            return answer;
        }
    }

    /**
     * Same pattern, applied to cumulative work time.
     */
    private class WorkTimeComparator implements Comparator
    {
        public final int compare(final Object a, final Object b)
        {
            long cnta = ((ISurveyData) a).getCumulativeWorkTime();
            long cntb = ((ISurveyData) b).getCumulativeWorkTime();

            long diff = cnta - cntb;

            int answer = -1;
            if (diff == 0)
            {
                answer = nameSortScalar * new NameComparator().compare(a,b);
            }
            else if (diff > 0)
            {
                answer = 1;
            }

            return answer;
        }
    }
}
