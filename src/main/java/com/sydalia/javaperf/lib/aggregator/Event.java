/*
 * Holds one trace record for a class/method call, marked as begin or end, with optional captured
 * arguments, HTTP method, URI, SQL text, timestamp, CPU time and lwpid. The full constructor hands
 * everything to initialize, which stores the values and turns too-short URI and HTTP method
 * strings into null. appendString renders the record as one line, and classMethodMatches tests it
 * against a class, method and argument triple.
 */
package com.sydalia.javaperf.lib.aggregator;

public class Event {
  String type;

  String className;
  String methodName;
  String capturedArguments;

  /**
   * Compared against BEGIN_LOG_EVENT (0): that value prints BEGIN, and any other value prints END.
   */
  int beginEnd;

  String uri;

  String httpMethod;

  String sql;

  long eventTime;
  double CPU;

  int lwpid;

  public static final int BEGIN_LOG_EVENT = 0;

  public Event() {
  }

  public Event(String type, String obj_name, Object capturedArguments, int begin_end, String tagname, String uri,
      String method, String sql, long event_time, double lwp_cpu_time, int lwpid) {
    initialize(type, obj_name, capturedArguments, begin_end, tagname, uri, method, sql, event_time, lwp_cpu_time, lwpid);
  }

  protected void initialize(String type, String obj_name, Object capturedArguments, int begin_end, String tagname,
      String uri, String method, String sql, long event_time, double lwp_cpu_time, int lwpid) {

    this.type = type;

    className = obj_name;
    methodName = tagname;

    if (capturedArguments != null) {
      this.capturedArguments = capturedArguments.toString();
    } else {
      this.capturedArguments = null;
    }

    beginEnd = begin_end;
    // A URI or HTTP method of one character or less is stored as null, so "/" is dropped while
    // "/a" is kept, and appendString then leaves that part out.
    this.uri = uri != null && uri.length() > 1 ? uri : null;
    this.httpMethod = method.length() > 1 ? method : null;
    this.sql = sql;

    eventTime = event_time;

    CPU = lwp_cpu_time;

    this.lwpid = lwpid;

  }

  public void appendString(StringBuffer result) {
    ClassMethod classMethod = new ClassMethod(className, methodName, capturedArguments);

    result.append(type).append(" ").append(classMethod).append((beginEnd == BEGIN_LOG_EVENT) ? " BEGIN" : " END");

    if (httpMethod != null) {
      result.append(" ").append(httpMethod).append(" ");
    }

    if (uri != null) {
      result.append(" uri = ").append(uri);
    }

    if (sql != null) {
      result.append(" SQL = ").append(sql);
    }
  }
  
  public String getClassName() {
    return className;
  }
  
  public String getMethodName() {
    return methodName;
  }
  public String getURI () {
    return uri;
  }
  public String getType () {
    return type ;
  }
  public String getHttpMethod() {
    return httpMethod;
  }
  public long getEventTime() {
	    return eventTime ;
  }
  /**
   * Names are compared with ==, so a match needs the very same String instances; arguments are
   * checked with equals only when this event captured some, and are otherwise ignored.
   */
  boolean classMethodMatches (String className, String methodName, Object capturedArguments) {
    boolean b = this.className == className && this.methodName == methodName;
    if (this.capturedArguments != null)
      b = b && this.capturedArguments.equals(capturedArguments);

    return b;
  }
}
