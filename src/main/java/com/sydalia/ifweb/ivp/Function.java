package com.sydalia.ifweb.ivp;

import com.sydalia.api.sharedutil.configuration.Configurable;

/** This class represents an IVP Function.
 * The class should contain two implementations of check method:
 * the first one is with one argument, the second one is with no arguments argument param.
 * In case of retreiving argument, this argument (typically instance name) used to check.
 * For execution check, no arguments needed, and empty methos is performed.
 * 
 * Use getResult method to recieve results.
 */
public interface Function extends Configurable {
  /**
   * Runs the check with no context; IVPRunner itself always calls the one-argument form.
   */
  AbstractResult check();
  /**
   * IVPRunner passes the instance name here, which may be null.
   */
  AbstractResult check(Object argument);
  AbstractResult getResult();
}
