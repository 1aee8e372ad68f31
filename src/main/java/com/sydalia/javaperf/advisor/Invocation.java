/*
 * Represents one method's invocation statistics as a node in a performance tree. Counts and times
 * live in the base tree node, and this class adds ids, service-request and category flags, root
 * totals and advice. Contributors are child invocations held in the base node's children map,
 * keyed by ClassMethod. addContributor passes the caller, depth and root totals down as each node
 * is attached. Metric values come from optional reflective Method calculators and fall back to
 * total time; they drive ordering, means and percent-of-root figures. The copy methods rebuild
 * nodes through the full constructor, so a copy keeps its source's id and compares equal to it.
 */
package com.sydalia.javaperf.advisor;

import com.sydalia.javaperf.lib.aggregator.ClassMethod;
import com.sydalia.javaperf.lib.aggregator.Event;
import com.sydalia.javaperf.lib.aggregator.PerformanceTreeNode;
import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.trace.TraceLevel;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * Represents an invocation statistics for a single method.
 * 
 */
 public class Invocation extends PerformanceTreeNode implements Comparable,Serializable
 {
  private static final long serialVersionUID = 1L;
  private static final transient Trace trace = Trace.getInstance(Invocation.class);
  /**
   * Shared counter behind makeId. Each generated id is the next integer as a string, so the first
   * generated id in a JVM run is "1", and ids stay distinct only within that run.
   */
  private static transient int syntheticId = 0;
  
  private String _id;			// id for each invocation in the graph
  private String _contextId;	// id for each path
  private String _shortname;	// name up to the opening parenthesis
  private String _category;		// category of this invocation's method name
  private boolean _isServiceRequest;	// true if this invocation is the root of a service request
  private boolean _isCommonCause;		// true if this invocation is in multiple service requests.
  /**
   * The service-request root this invocation is reported against. Unlike the transient fields
   * below, it is kept on serialization.
   */
  private Invocation _rootReference = null;
  /**
   * Transient fields are not serialized, so a deserialized invocation has zero times, null advice
   * and calculators, and a false problem flag until they are set again.
   */
  private transient long _pathWorkTime;
  private transient long _rootTotalTime;		// this is actually the total work time of the service request.
  private transient long _rootTotalCPUTime;	// this is the total cpu time of the service request.
  private transient long _rootCounts;
  private transient boolean _problematic;

  /**
   * Optional no-argument methods, invoked on this invocation, that must return a long.
   * getMetricValue and getMetricWorktimeValue fall back to total time when their calculator is
   * null.
   */
  transient Method _total_calculator = null;
  transient Method _metric_calculator = null;
  transient Method _worktime_calculator = null;
  private transient Advice _contributionAdvice;
  private transient Advice _commonCauseAdvice;
  private transient IRule _matchedRule = null;
  
  private int _depth; // nesting depth below the node this one was added to.

  // -------------------------------------------------
  // Basic Constructors
  // -------------------------------------------------

  public Invocation(String name,
                    String type,
                    int count,
                    long totalTime)
  {
   // Passes no id or context id, so fresh synthetic ids are drawn for both, and work and CPU times
   // start at zero.
   this(null, null, name, type, false,
        count, totalTime, 0, 0, 0);
  }

  public Invocation(String name,
                    String type, 
                    boolean isSR,
                    int count,
                    long totalTime)
  {
   this(null, null, name, type, isSR,
        count, totalTime, 0, 0, 0);
  }

  public Invocation(String name,
                    String type,
                    long count,
                    long totalTime,
                    long workTime)
  {
   this(null, null, name, type, false,
        count, totalTime, workTime, 0, 0);
  }


  public Invocation(String name,
                    String type,
                    boolean isSR,
                    long count,
                    long totalTime,
                    long workTime)
  {
   this(null, null, name, type, isSR,
        count, totalTime, workTime, 0, 0);
  }

  /**
   * Full constructor that every other constructor and both copy methods go through. Times are
   * stored in the base tree node, and a null id or context id is replaced by a new synthetic id,
   * with each replacement drawing its own number.
   */
  public Invocation(String id,
                    String contextId,
                    String name,
                    String type,
                    boolean isServiceRequest,
                    long count,
                    long totalTime,
                    long workTime,
                    long totalCPUTime,
                    long workCPUTime)
  {
   // The node gets a new Event labelled Root and a ClassMethod built from the given name. getName
   // later returns that ClassMethod's string form, and a parent stores this node under the same
   // ClassMethod as its key.
   super(new Event("Root","Root",null,0,"Root","","","",0,0.0,0)
         , new ClassMethod(name,null,null), 0, 0, null);

   // Inconsistent times are only logged at warning level; the values are still stored unchanged.
   if (totalTime<workTime)
   {
    trace.log(TraceLevel.WARNING,
      "ERROR totalTime < workTime new Invocation rt="+totalTime+" worktime="+workTime+" cputime="+totalCPUTime+" workCPUtime="+workCPUTime+" name="+name);
   }
   if (totalCPUTime<workCPUTime)
   {
    trace.log(TraceLevel.WARNING,
      "ERROR totalCPUTime < workCPUTime new Invocation rt="+totalTime+" worktime="+workTime+" cputime="+totalCPUTime+" workCPUtime="+workCPUTime+" name="+name);
   }

   // With both ids null, the id and context id get consecutive numbers, for example "7" and "8".
   if (id==null)
    id=makeId();
   _id = id;
   if (contextId==null)
    contextId=makeId();
   _contextId = contextId;

   setName(name);
   if (name!=null)
   {
    // The short name stops before the first parenthesis, so "run(int)" gives "run". A name with no
    // parenthesis, or one starting with it, is kept whole.
    int ind = name.indexOf("(");
    if (ind>0)
     _shortname = name.substring(0, ind);
    else
     _shortname = name;
   } else
   {
    _shortname = "";
   }

   // set undefined category for now.
   _category = null;

   _isServiceRequest = isServiceRequest;

   setType(type);
   setCount(count);
   setTotalTime(totalTime);
   setWorkTime(workTime);
   setTotalCPUTime(totalCPUTime);
   setWorkCPUTime(workCPUTime);
   setCaller(null);
   
   // reset zeroes the root totals and depth and clears the advice and problem flag, so a new node
   // starts from the same state that a reused node gets.
   reset();
  }
  
  /**
   * Clears per-analysis state only; counts, times, ids, category and root reference are left as
   * they are.
   */
  public void reset()
  {
   _rootTotalCPUTime = 0;
   _rootTotalTime = 0;
   _rootCounts = 0;
   _contributionAdvice = null;
   _commonCauseAdvice = null;
   _depth = 0;
   _problematic = false;
  }

  private String makeId()
  {
   return Integer.toString(++syntheticId);
  }
  
  public String getId()
  {
   return _id;
  }
  
  public String getContextId()
  {
   return _contextId;
  }
  
  /**
   * Combines the name and the context id, so the same method on different paths yields different
   * keys; a name N with context id 4 gives "N_4".
   */
  public String makeContextKey()
  {
   return getName()+"_"+getContextId();
  }
  
  public String setContextId(String id)
  {
   return _contextId = id;
  }

  
  
  public String getName() {
   ClassMethod cm = super.getClassMethod();
   if (cm != null) {
    return cm.toString();
   }
   else {
    return "undefined";
   }
  }

  public String getRootName() {
   if (_rootReference != null)
   return _rootReference.getName();
   else
   return "undefined";
  }
  
  
  
  public Invocation getRootReference()
  {
   return _rootReference;
  }
   
  public void setRootReference(Invocation i)
  {
   _rootReference = i;
  }
  
/**
 * Return the full name of the invocation.
 */
  public String getShortName() {
   return getName();
  }
  
  /**
   * Keeps the last length characters behind "...". For a 12-character name and length 5, the
   * result is "..." followed by the final 5 characters. A name no longer than length is returned
   * whole, and length 0 or less gives an empty string.
   */
  public String getShortName(int length)
  {
   String n = getName();
   if (n == null || length <= 0 )
    return "";
   if (n.length() <= length)
    return n;
   return "..."+n.substring(n.length()-length,n.length());
  }
  
  public String getCategory()
  {
   return _category;
  }
  
  public void setCategory(String category)
  {
   _category = category;
  }
  
  public boolean isServiceRequest()
  {
   return _isServiceRequest;
  }
  
  public void isServiceRequest(boolean b)
  {
   _isServiceRequest = b;
  }
  
  public boolean isCommonCause()
  {
   return _isCommonCause;
  }

  
  public long getCount()
  {
   return getInvocationCount();
  }
  
  public long setCount(long c)
  {
   return setInvocationCount(c);
  }
  
  public long setTotalTime(long t)
  {
   return setDuration(t);
  }
  
/** get the average response time for a single invocation in the common cause */
 public double getMeanTime()
 {
 double time = getMetricValue();
  // With a count of 0 or 1 the raw metric value is returned. Otherwise the value is averaged, so a
  // metric of 300 over a count of 3 gives 100.0.
  if (getCount() > 1)
  {  
   time = (double)getMetricValue() / (double)getCount();
  }
 return time;
 }
 
 public void setCommonCauseAdvice(Advice a)
 {
  _commonCauseAdvice = a;
 }
 
 public Advice getCommonCauseAdvice()
 {
  return _commonCauseAdvice;
 }
 
 public void setContributionAdvice(Advice a)
 {
  _contributionAdvice = a;
 }
 
 public Advice getContributionAdvice()
 {
  return _contributionAdvice;
 }
 
/** returns a copy of the Invocation */
 public Object clone()
 {
  // The clone has no contributors and no caller.
  return copyWithoutContributors();
 }
 
 public Invocation copyWithoutContributors()
 {
  // Id and context id are carried over, so equals treats the copy as the same invocation. Depth,
  // path work time, root CPU time and the matched rule are not copied and start at their defaults.
  Invocation copy = new Invocation(getId(),getContextId(),getName(),getType(),isServiceRequest(),
                                   getCount(), getTotalTime(),getWorkTime(),
                                   getTotalCPUTime(),getWorkCPUTime());
  copy.setRootReference(getRootReference());
  copy.setRootTotalTime(getRootTotalTime());
  copy.setRootCounts(getRootCounts());
  copy.setCategory(getCategory());
  copy.setContributionAdvice(getContributionAdvice());
  copy.setCommonCauseAdvice(getCommonCauseAdvice());
  copy.setProblematic(getProblematic());
  copy.setMetricCalculator(getMetricCalculator());
  copy.setMetricWorktimeCalculator(getMetricWorktimeCalculator());
  return copy;
 }
 
 /*
  * copy the entire tree with all contributors.
  */
 public Invocation copyWithContributors()
 {
  // Recurses depth-first. Each contributor copy is attached through addContributor, which sets its
  // caller to the new copy and passes down the depth and the root totals copied above.
  Invocation copy = copyWithoutContributors();
  Iterator i = getContributors().iterator();
  while ( i.hasNext())
  {
   Invocation contributor =  (Invocation)i.next();
   Invocation contributorCopy = contributor.copyWithContributors();
   copy.addContributor(contributorCopy);
  } 
  // The top copy keeps the original's caller, but that caller's contributors still hold the
  // originals.
  copy.setCaller(getCaller());
  return copy;
 }
 
/** add counts and time in an update **/
 public void update(Invocation i)
 {
  // Merges the other invocation's counts and times into this one through the base node's
  // addStatistics.
  addStatistics(null,i);
 }
 
 public void addContributor(Invocation i)
 {
  // Duplicates are found by equals, which compares ids. An invocation whose id is already among
  // the children is ignored and keeps its own caller and depth.
  ArrayList contributors = new ArrayList( getChildren().values());
   if (contributors.indexOf(i) < 0)
   {
    // Caller, depth and root totals are copied down only at attach time. Later changes to this
    // node's root totals do not reach contributors already added.
    i.setCaller(this);
    i.setDepth(getDepth()+1);
    i.setRootTotalTime(getRootTotalTime());
    i.setRootCounts(getRootCounts());
    // Children are stored keyed by the contributor's ClassMethod.
    getChildren().put(i.getClassMethod(),i);
   }
  }

 /**
  * Stores the child without setting its caller, depth or root totals and without the duplicate
  * check.
  */
 public void addContributorItemOnly(Invocation i)
 {
    getChildren().put(i.getClassMethod(),i);
  }
 
 /** enter the list of invocations as all contributors of this invocation. */ 
 public void addContributors(Collection invocations)
 {
  Iterator iter = invocations.iterator();
  while( iter.hasNext())
  {
   Invocation inv = (Invocation)iter.next();
   addContributor(inv);
  }
 }
 
 public void setContributors(Collection invocations)
 {
  Iterator iter = invocations.iterator();
  // Existing children are dropped first, then each new one is linked through addContributor.
  getChildren().clear();
  while( iter.hasNext())
  {
   Invocation inv = (Invocation)iter.next();
   addContributor(inv);
  }
 }
 
 public Collection getContributors()
 {
  // Returns the children's values, or an empty list if that collection is null, so callers can
  // iterate without a null check.
  Collection kids = getChildren().values();
  if (kids == null)
   return new ArrayList();
  else
  return kids;
 }
 
 public Collection getProblematicContributors()
 {
  Collection problematic = new ArrayList();
  Iterator iter = getContributors().iterator();
  while (iter.hasNext())
  {
   Invocation next = (Invocation)iter.next();
   if (next.getProblematic())
   {
    problematic.add(next);
   }
  }
  return problematic;
 }
 
 
 /**
  * Sums only the direct contributors' total times, not those of deeper descendants; with no
  * contributors the result is 0.
  */
 public double getShallowContributorsTime()
 {
  double ctime = 0;
  Iterator iter = getContributors().iterator();
  while( iter.hasNext())
  {
   Invocation next = (Invocation)iter.next();
   ctime += next.getTotalTime();
  }
  return ctime;
 }
 
/** return the caller up the chain with the lowest count. */ 
 public Invocation getLowCountCaller()
 {
  // Starts from the direct caller's count and walks up through every ancestor below the tree root,
  // keeping the one with the strictly lowest count. Ties keep the nearer caller, and with no
  // caller the result is null.
  Invocation ii = this;
  Invocation mincountinvocation = (Invocation)getCaller();
  long mincount = 1000000;
  if (mincountinvocation !=null)
   mincount = mincountinvocation.getCount();
  while (!ii.isRoot())
  {
   ii = (Invocation)ii.getCaller();
   if (ii.getCount() < mincount)
   {
    mincount = ii.getCount();
    mincountinvocation = ii;
   }
  }
  return mincountinvocation;
 }
 
 
 /**
  * A node counts as a root when it has no caller or its caller is the performance tree root, so
  * loops that walk callers stop one level below that root.
  */
 public boolean isRoot()
 {
  Invocation caller = (Invocation)getCaller();
  if (caller == null) {
   return true;
  }
  if (caller.isPerformanceTreeRoot()) {
   return true;
  }
  return false;
 }
 
 public boolean isLeaf()
 {
  if (getChildren()==null || getChildren().isEmpty())
   return true;
  else
  return false;
 }
 
/** return the root of the Service Request. null if none */ 
 public Invocation getSRRoot()
 {
  // Only ancestors are tested, not this node. The walk stops at the topmost ancestor below the
  // tree root and returns null if none is flagged as a service request.
  Invocation ii = this;
  while (!ii.isRoot())
  {
   ii = (Invocation)ii.getCaller();
   if (ii.isServiceRequest())
   {
    return ii;
   }
  }
  return null;
 }
 
 public boolean equals(Object other) {
  // Equality is by id alone; names and statistics are ignored.
  if (other instanceof Invocation) {
  Invocation otherInvocation = (Invocation)other;
   if (this.getId().equals(
        otherInvocation.getId()))
    return true;
  else
   return false;
  }
 return false;
 }
 
 public double getTotalPercentOfRoot()
 {
  if (getRootTotalTime() <= 0)
   return 0;
  // The expression reduces to metric divided by root total, times 100. A root total of 200 and a
  // metric of 50 give (1 - 150/200) * 100 = 25.0, and a root total of zero or less gives 0.
  return ((1.0 - ((double) getRootTotalTime() - getMetricValue()) / (double) getRootTotalTime()) * 100);
 }

 public double getTotalWorkPercentOfRoot()
 {
  if (getRootTotalTime() <= 0)
   return 0;
  return ((1.0 - ((double) getRootTotalTime() - getMetricWorktimeValue()) / (double) getRootTotalTime()) * 100);
 }

 public void setMetricCalculator(Method metric_calculator)
 {
  _metric_calculator = metric_calculator;
 }

 public Method getMetricCalculator() {
  return _metric_calculator;
 }

 public void setMetricWorktimeCalculator(Method worktime_calculator)
 {
  _worktime_calculator = worktime_calculator;
 }

 public Method getMetricWorktimeCalculator() {
  return _worktime_calculator;
 }

/** returns the base number displayed by the current work time metric. */
 public long getMetricWorktimeValue() {
  try {
   Method m = this.getMetricWorktimeCalculator();
   if (m == null) {
    return getTotalTime();
   }
   // The calculator is called with no arguments on this invocation, and its result is unboxed as a
   // long. Any reflective failure or non-Long result is printed and yields 0.
   return (Long) m.invoke(this, null);
  }
  catch (Exception e) {
   e.printStackTrace();
  }
  return 0;
 }

/** returns the base number displayed by the current metric. */
 public long getMetricValue() {
  try {
   Method m = this.getMetricCalculator();
   if (m == null)
    return getTotalTime();
   return (Long) m.invoke(this, null);
  }
  catch (Exception e) {
   e.printStackTrace();
  }
  return 0;
 }
 
 
 public void setPathWorkTime(long time)
 {
  _pathWorkTime = time;
 }
 
 public long getPathWorkTime()
 {
  return _pathWorkTime;
 }
 
 public void setRootTotalTime(long time)
 {
  _rootTotalTime = time;
 }
 
 public long getRootTotalTime()
 {
  return _rootTotalTime;
 }
 
 public void setRootTotalCPUTime(long time)
 {
  _rootTotalCPUTime = time;
 }
 
 public long getRootTotalCPUTime()
 {
  return _rootTotalCPUTime;
 }
  
 public void setRootCounts(long counts)
 {
  _rootCounts = counts;
 }
 
 public long getRootCounts()
 {
  return _rootCounts;
 }
 
 public void setDepth(int depth)
 {
  _depth = depth;
 }
 
 public int getDepth()
 {
  return _depth;
 }
 
 public void setProblematic(boolean b)
 {
  _problematic = b;
 }
 
 public boolean getProblematic()
 {
  return _problematic;
 }
 
 public int compareTo(Object obj)
 {
  Invocation other = (Invocation)obj;
  // Sorts by descending metric value, then by descending count, so the largest contributor comes
  // first; metrics of 80 and 50 put the 80 first.
  if (getMetricValue() < other.getMetricValue())
   return 1;
  if (getMetricValue() > other.getMetricValue())
   return -1;
  if (getCount() < other.getCount())
   return 1;
  if (getCount() > other.getCount())
   return -1;
  return 0;
 }

 public void setMatchedRule(IRule rule)
 {
  _matchedRule = rule;
 }

 public IRule getMatchedRule()
 {
  return _matchedRule;
 }

 public String toString()
 {
  // The advice descriptions come from the matched rule, and the caller is shown only by id, so
  // printing does not recurse up the tree.
  return new StringBuffer()
   .append(" KEY=").append(makeContextKey())
   .append(", ID=").append(getId())
   .append(", CTXID=").append(getContextId())
   .append(", Count=").append(getCount())
   .append(", RT=").append(getTotalTime())
   .append(", WRT=").append(getWorkTime())
   .append(", CPU=").append(getTotalCPUTime())
   .append(", WCPU=").append(getWorkCPUTime())
   .append(", WTPATH=").append(getPathWorkTime())
   .append(", TYPE=").append(getType())
   .append(", isRoot=").append(isRoot())
   .append(", isSR=").append(isServiceRequest()) 
   .append(", isCommonCause=").append(isCommonCause()) 
   .append(", category=").append(getCategory())
   .append(", getCommonCauseDescription=")
   .append(getMatchedRule()==null?"null":getMatchedRule().getCommonCauseAdvice().getDescription())
   .append(", getResponseTimeDescription=")
   .append(getMatchedRule()==null?"null":getMatchedRule().getResponseTimeAdvice().getDescription())
   .append(", caller=")
   .append(getCaller()==null?"null":((Invocation)getCaller()).getId())
   .append(", rootref=")
   .append(getRootReference()==null?"null":getRootReference().getName())
   .toString();
 }
 
 }
