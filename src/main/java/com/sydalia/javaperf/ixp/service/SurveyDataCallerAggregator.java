/*
 * Aggregates survey figures for one caller method, shown as a "caller" node. Its invocation count,
 * response time and work time are sums of the matching totals of each child passed to addChild,
 * and the mean response time is derived from those sums. Identity fields come from the wrapped
 * CallerData: unique id, name, survey flag, type and changer. Host and jvmid are kept so the
 * display name can be looked up through Method.
 */
package com.sydalia.javaperf.ixp.service;

import com.sydalia.javaperf.ixp.interfaces.ISurveyData;
import com.sydalia.javaperf.util.xml.XMLEncoder;

import java.util.ArrayList;
import java.util.List;

public class SurveyDataCallerAggregator implements ISurveyData {
  
  //------------------------------------------------------------------------
  // Member Data
  //------------------------------------------------------------------------
  private CallerData caller;
  /**
   * Created on first use by getChildren, so hasChildren stays false until a child is added or a
   * list is set.
   */
  private List children;
  private String host;
  private String jvmid;
  private long cumulativeInvocationCount;
  private long cumulativeResponseTime;
  private long cumulativeWorkTime;

  /**
   * Keeps only the CallerData from the given wrapper; all three totals start at zero.
   */
  public SurveyDataCallerAggregator(String host, String jvmid, SurveyDataCallerData caller) {
    this.host = host;
    this.jvmid = jvmid;
    this.caller = caller.getCaller();
  }
  
  /**
   * Used only by clone, which fills in the fields itself.
   */
  private SurveyDataCallerAggregator(){
    
  }

  public int getCalleeSequence() {
    return 0;
  }

  /**
   * Replaces the list without recomputing totals, so the sums reflect only children added through
   * addChild.
   */
  public void setChildren(List children) {
    this.children = children;
  }

  public List getChildren() {
    if(children == null) {
      children = new ArrayList();
    }
    return this.children;
  }

  public long getCumulativeInvocationCount() {
    return cumulativeInvocationCount;
  }

  public long getCumulativeResponseTime() {
    return cumulativeResponseTime;
  }

  public long getCumulativeWorkTime() {
    return cumulativeWorkTime;
  }

  public String getDataType() {
    return "caller";
  }

  public String getDisplayName() {
    String val = null;
    if(caller != null) {
      // The display name comes from the Method registered under the caller's method id for this
      // host and JVM; an unknown id gives null.
      Method method = Method.getMethod(host, jvmid, caller.getCallerMethodId());
      if(method != null){
        val = Method.getMethod(host, jvmid, caller.getCallerMethodId()).getDisplayName();
      }
    }
    return val;
  }

  public boolean isInstrumentationEnabled() {
    return true;
  }

  public boolean isSurveyEnabled() {
    boolean enabled = false;
    if(caller != null) {
      enabled = caller.isSurveyEnabled();
    }
    return enabled;
  }

  public String getInstrumentationType() {
    // Like the other getters this returns null when there is no caller.
    String val = null;
    if(caller != null) {
      val = caller.getInstrumentationType();
    }
    return val;
  }

  public String getInternalName() {
    String val = null;
    if(caller != null) {
      // The caller method id is XML-encoded here, while getUniqueId returns the same id raw.
      val = XMLEncoder.encode(caller.getCallerMethodId());
    }
    return val;
  }

  public String getLastChangedBy() {
    String val = null;
    if(caller != null) {
      val = caller.getChangedBy();
    }
    return val;
  }

  /**
   * Integer division over the summed totals: a response time of 250 across 3 invocations gives 83.
   * Zero invocations return 0 instead of dividing.
   */
  public long getMeanResponseTime() {
    long retVal = 0L;
    if(getCumulativeInvocationCount() != 0){
      retVal = getCumulativeResponseTime() / getCumulativeInvocationCount();
    }
    return retVal;
  }

  public boolean isMutable() {
    return false;
  }

  public void setParent(ISurveyData parent) {
  }
  
  public ISurveyData getParent(){
    return null;
  }

  public String getParentUniqueId() {
    return null;
  }

  public String getUniqueId() {
    String val = null;
    if(caller != null) {
      val = caller.getCallerMethodId();
    }
    return val;
  }

  /**
   * Each child's totals are folded in at the moment it is added; later changes to a child are not
   * reflected.
   */
  public void addChild(ISurveyData child){
    getChildren().add(child);
    addToCumulativeInvocationCount(child.getCumulativeInvocationCount());
    addToCumulativeResponseTime(child.getCumulativeResponseTime());
    addToCumulativeWorkTime(child.getCumulativeWorkTime());
  }

  public void addToCumulativeInvocationCount(long count) {
    this.cumulativeInvocationCount += count;
  }

  public void addToCumulativeResponseTime(long responseTime) {
    this.cumulativeResponseTime += responseTime;
  }

  public void addToCumulativeWorkTime(long workTime) {
    this.cumulativeWorkTime += workTime;
  }
  
  /**
   * The copy starts with no children but keeps the totals, so hasChildren is false while the sums
   * are non-zero. Host and jvmid are copied, so getDisplayName on the copy matches the original.
   * The caller reference is shared.
   */
  public Object clone(){
    SurveyDataCallerAggregator clone = new SurveyDataCallerAggregator();
    clone.host = host;
    clone.jvmid = jvmid;
    clone.cumulativeInvocationCount = cumulativeInvocationCount;
    clone.cumulativeResponseTime = cumulativeResponseTime;
    clone.cumulativeWorkTime = cumulativeWorkTime;
    clone.caller = this.caller;
    return clone;
  }
  
  public boolean hasChildren() {
    return children != null && children.size() > 0;
  }  
  
  /**
   * Zeroes the three totals but leaves children in place, so adding them again counts them twice.
   */
  public void resetCumulativeValues(){
    cumulativeInvocationCount = 0;
    cumulativeResponseTime = 0;
    cumulativeWorkTime = 0;
  }
}
