package com.sydalia.ifweb.ivp;

import java.util.HashMap;
import java.util.Iterator;

/** This class represents the result of IVP Function.
 * The result can be OK status, without any additional mechanims.
 * If the result is not OK then error description and error resource code is required.
 */
public class Result extends AbstractResult {
  /** An object that represents an OK result */
  public static Result OK = new Result(Result.STATUS_OK, -1, null);

  /** Status is OK */
  public static final int STATUS_OK = 1;
  
  /** Status is FAILED */  
  public static final int STATUS_FAILED = 0;

  private static final String PARAM_KEY = "+PARAM ";

  /** Error description */
  protected String desc;

  /** Error resource code */
  protected int resource;

  /** Map with additional parameters */
  protected HashMap params;

  private Result(int theStatus, int theResource, String description) {
    status = theStatus;
    resource = theResource;
    desc = description;
    params = new HashMap();
  }
  
  public static Result failed(int resource, String description) {
    return new Result(STATUS_FAILED, resource, description);
    
  }

  /** Adds new parameter to the parmas map. */
  public void addParam(String name, String value) {
    // Adding a name twice replaces the earlier value.
    params.put(name, value);
  }

  /** Adds new parameter to the parmas map. */
  public void addParam(String name, long value) {
    params.put(name, new Long(value));
  }

  /** Adds new parameter to the parmas map. */
  public void addParam(String name, int value) {
    params.put(name, new Integer(value));
  }

  /** Represent status and params map. */  
  public String toString() {
    // Failed output format, for example resource 6570044 and desc "x" with param Path=/a gives
    // "+6570044:x\n+PARAM Path=/a\n". HashMap gives no fixed order for the params.
    switch (status) {
      case STATUS_OK :
        return "";
      default :
        StringBuffer sb = new StringBuffer();
        sb.append("+");
        sb.append(resource);
        sb.append(":");
        sb.append(desc);
        sb.append("\n");

        Iterator names = params.keySet().iterator();
        
        Object tempName;
        while (names.hasNext()) {
          tempName = names.next();
          sb.append(PARAM_KEY);
          sb.append(tempName);
          sb.append("=");
          sb.append(params.get(tempName));
          sb.append("\n");
        }

        return sb.toString();
    }
  }
}
