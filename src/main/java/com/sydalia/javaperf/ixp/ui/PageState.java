package com.sydalia.javaperf.ixp.ui;

import com.sydalia.javaperf.bootstrap.BootstrapProperties;
import com.sydalia.javaperf.ixp.InstrumentationType;
import com.sydalia.javaperf.ixp.TreeNodeType;
import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.trace.TraceLevel;

/**
 * This class is the state of the survey view within a session
 * which stores and retrieves all the information which applies to a View that is
 * shown on a page.  This class provides a convenient way to store and retrieve information
 * that pertains to the interplay of the user entering information into a view, and
 * having that information sent to the server.
 *
 */
public class PageState{
    // static
    public static final String SESSION_KEY = "com.sydalia.javaperf.ixp.ui.PageState";
    /**
     * Used when the ixp.items.per.page property is missing or does not parse as an int.
     */
    public static final int DEFAULT_ITEMS_PER_PAGE = 500;
    public static final String ITEMS_PER_PAGE_PROPERTY = "ixp.items.per.page";


    /**
     * These column names are the values stored through setSortColumn. NAME_COLUMN is the default.
     */
    public static final String NAME_COLUMN = "Name";
    public static final String INSTRUMENTATION_TYPE_COLUMN = "Type";
    public static final String INVOCATION_COUNT_COLUMN = "CumulativeInvocationCount";
    public static final String RESPONSE_TIME_COLUMN = "CumulativeResponseTime";
    public static final String MEAN_RESPONSE_TIME_COLUMN = "MeanResponseTime";
    public static final String WORK_TIME_COLUMN = "CumulativeWorkTime";
    public static final String LAST_CHANGED_BY_COLUMN = "LastChangedBy";
    public static final String CALLEE_SEQUENCE_COLUMN = "CalleeSequence";

    public static final boolean DEFAULT_SORT_ASCENDING = true;

    private InstrumentationType currentDataType;
    private String invocationCountFilterNumber;
    private String invocationCountFilterType;
    private String invocationTypeFilter;
    private String methodNameFilter;
    private String responseTimeFilterNumber;
    private String responseTimeFilterType;
    private String instrumentationStatusFilter;
    private String sortColumn;
    private boolean sortAscending;
    private boolean inverseMethodFilter;
    private int pageStartIndex;
    private TreeNodeType rootNodeType;
    private static Trace trace = Trace.getInstance(PageState.class);

    /**
     * Constructs the PageState with defaults to help prevent nulls
     */
    public PageState() {
        // Setting these defaults keeps the sort column and data type from being null. The root
        // node type and all filter strings still start as null, and the boolean filter flags start
        // as false.
        setSortColumn(NAME_COLUMN);
        setSortAscending(DEFAULT_SORT_ASCENDING);
        setCurrentDataType(InstrumentationType.CALLER);
        // Start indices are 1-based, the same as the start index SurveyQueryResult sets.
        this.setPageStartIndex(1);
    }

     /**
     * Sets the last data type which was downloaded.
     *
     * @param type The InstrumentationType of the last data which was displayed.
     */
    public void setCurrentDataType(InstrumentationType type) {
        this.currentDataType = type;
    }

    /**
     * Returns the last data type which was downloaded by a view. This can be
     * used to control whether if the currently viewed data is still valid,
     * whether a redisplay of the same invocation data can be done with a
     * different view format (top down/bottom up), etc.
     *
     * @return The instrumentation type that is currently displayed by the view.
     */
    public InstrumentationType getCurrentDataType() {
        return this.currentDataType;
    }

    /**
     * Sets the last invocation count which was entered into a view.
     *
     * @param invocationCountFilterNumberAsStr Invocation count, as a String
     */
    public void setInvocationCountFilterNumber(String invocationCountFilterNumberAsStr) {
        this.invocationCountFilterNumber = invocationCountFilterNumberAsStr;
    }

    /**
     * Gets the last invocation count that was entered into a view.
     *
     *
     * @return This last invocation count for the view.
     */
    public String getInvocationCountFilterNumber() {
        return invocationCountFilterNumber;
    }

    /**
     * Sets the last InvocationCount type (i.e. Greater than) value which was entered into a view.
     *
     * @param invocationCountFilterTypeAsStr
     */
    public void setInvocationCountFilterType(String invocationCountFilterTypeAsStr) {
        this.invocationCountFilterType = invocationCountFilterTypeAsStr;
    }

    /**
     * Gets the last invocation count type which was entered into a view.
     * See also the Invocation Count Filter object
     * @return This last invocation count for the view.
     */
    public String getInvocationCountFilterType() {
        return this.invocationCountFilterType;
    }

    /**
     * Sets the invocation type string which is meant to filter the invocation types
     * shown in a view.
     *
     * @param invocationType
     */
    public void setInvocationTypeFilter(String invocationType) {
        this.invocationTypeFilter = invocationType;
    } // setInvocationTypeFilter

    /**
     * Gets the last invocation type string which was entered into a view.
     *
     * @return This invocation type string that was requested to be matched
     * against invocations.
     */
    public String getInvocationTypeFilter() {
        return this.invocationTypeFilter;
    } // getInvocationTypeFilter

    /**
     * Sets the method name filter text.
     *
     * @param methodNameFilterText
     */
    public void setMethodNameFilter(String methodNameFilterText) {
        this.methodNameFilter = methodNameFilterText;
    } // setMethodNameFilter

    /**
     * Gets the last method name filter text which was entered into a view.
     *
     * @return The method name text which probably is used to filter which
     *         methods should be shown by the view
     */
    public String getMethodNameFilter() {
        return this.methodNameFilter;
    } // getMethodNameFilter

    /**
     * Sets the index of the first entry shown on the page.
     *
     * @param pageStartIndex
     */
    public void setPageStartIndex(int pageStartIndex) {
        this.pageStartIndex = pageStartIndex;
    }

    /**
     * Gets the index of the first entry shown on the page.
     *
     * @return The page start index
     */
    public int getPageStartIndex() {
        return this.pageStartIndex;
    }
    /**
     * Sets the last ResponseTime which was entered into a view.
     *
     * @param responseTimeFilterNumberAsStr
     */
    public void setResponseTimeFilterNumber(String responseTimeFilterNumberAsStr) {
        this.responseTimeFilterNumber = responseTimeFilterNumberAsStr;
    }

    /**
     * Gets the last Response Time that was entered into a view.
     *
     * @return This last Response Time for the view.
     */
    public String getResponseTimeFilterNumber() {
        return this.responseTimeFilterNumber;
    }

    /**
     * Sets the last Response Time type (i.e. Greater than) value which was
     * entered into a view.
     *
     * @param responseTimeFilterTypeAsStr
     */
    public void setResponseTimeFilterType(String responseTimeFilterTypeAsStr) {
        this.responseTimeFilterType = responseTimeFilterTypeAsStr;
    }

    /**
     * Gets the last Response Time type which was entered into a view.
     *
     * @return This last ResponseTime for the view.
     */
    public String getResponseTimeFilterType() {
        return this.responseTimeFilterType;
    }

    /**
     * Reads the property again on every call, so a changed property takes effect without
     * rebuilding this object.
     */
    public int getResultsPerPage() {
        int result = DEFAULT_ITEMS_PER_PAGE;
        String perPageResultsString = BootstrapProperties.getInstance().getProperty(ITEMS_PER_PAGE_PROPERTY);
        // A value that does not parse is logged and the default is kept. A parsed value is not
        // range-checked, so zero or a negative number is returned as it is.
        if (perPageResultsString != null)
            try {
                result = Integer.parseInt(perPageResultsString);
            } catch (Exception e) {
                trace.log(TraceLevel.ERROR, "Non-numeric " + ITEMS_PER_PAGE_PROPERTY + " value specified: "
                    + perPageResultsString, e);
            }
        return result;
    }

    /**
     * Set whether entries should be sorted in an ascending fashion or not.
     *
     * @param sortAscending <code>true</code> if entries are to be sorted in
     *            ascending order; <code>false</code> if they are to be sorted
     *            in descending order. (ascending is call specific, e.g., time
     *            may be descending if lowest is best...)
     */
    public void setSortAscending(boolean sortAscending) {
        this.sortAscending = sortAscending;
    }

    /**
     * Get whether entries should be sorted in an ascending fashion or not.
     *
     * @return Whether entries should be sorted in an ascending fashion or not.
     */
    public boolean isSortAscending() {
        return this.sortAscending;
    }

    /**
     * Sets the column that the user has sorted the data by
     *
     * @param sortColumn
     */
    public void setSortColumn(String sortColumn) {
        this.sortColumn = sortColumn;
    }

    /**
     * Gets the column that the user has sorted the data by
     *
     * @return The column name
     */
    public String getSortColumn() {
        return this.sortColumn;
    }

    /**
     * This method returns the root node type that is currently requested by the view.
     *
     */
    public TreeNodeType getRootNodeType() {
        return rootNodeType;
    }

    /**
     * This method sets the root node type that is requested by the user.
     *
     * @param rootNodeType The root node type.
     */
    public void setRootNodeType(TreeNodeType rootNodeType) {
        this.rootNodeType = rootNodeType;
    } // setRootNodeType

    /**
     * This method will return whether the current view is showing the invocations
     * in the bottom-up calling method view or not.
     */
    public boolean isCallerBottomUpView() {
        // Bottom-up means CALLER data shown with METHOD roots, the same pairing that
        // SurveyQueryResult regroups by caller.
        boolean isBottomUpView = false;
        // Compares by reference, so this only matches the shared InstrumentationType and
        // TreeNodeType instances.
        if (getCurrentDataType() == InstrumentationType.CALLER && getRootNodeType() == TreeNodeType.METHOD)
            isBottomUpView = true;
        return isBottomUpView;
    }

    /**
     * This method will return whether the current view is showing the survey are organized
     * by type or not.
     */
    public boolean isViewOrganizedByInvocationType() {
        boolean isInvocationTypeView = false;
        // Matches whatever the data type is. A null root node type, which is the initial state,
        // gives false.
        if (getRootNodeType() == TreeNodeType.INVOCATION_TYPE)
            isInvocationTypeView = true;
        return isInvocationTypeView;
    }

    /**
     * This method will return whether the current survey display is showing who is
     * calling which method
     *
     */
    public boolean isCallerView() {
        boolean callerView = false;
        // Since the constructor sets CALLER, this is true until the data type is changed.
        // isCallerView and isCalleeView are both false only when the data type is null or some
        // other value.
        if (getCurrentDataType() == InstrumentationType.CALLER) {
            callerView = true;
        }
        return callerView;
    }

    /**
     * This method will return whether the current survey display is showing which
     * methods are calling other methods.
     *
     */
    public boolean isCalleeView() {
        boolean calleeView = false;
        if (getCurrentDataType() == InstrumentationType.CALLEE) {
            calleeView = true;
        }
        return calleeView;
    }

    /**
     * Is the Method Name filter inverted
     *
     * @return true if the method name filter is inverted, false otherwise
     */
    public boolean isInverseMethodFilter() {
        return this.inverseMethodFilter;
    }

    /**
     * Set the methodNameFilter state
     *
     * @param isInverseMethodFilter
     */
    public void setInverseMethodFilter(boolean isInverseMethodFilter) {
        this.inverseMethodFilter = isInverseMethodFilter;
    }

    /**
     * Get the Instrumentation Status Filter
     */
    public String getInstrumentationStatusFilter() {
        return instrumentationStatusFilter;
    }

    /**
     * Set the Instrumentation Status Filter
     */
    public void setInstrumentationStatusFilter(String instrumentationStatusFilter) {
        this.instrumentationStatusFilter = instrumentationStatusFilter;
    }

}
