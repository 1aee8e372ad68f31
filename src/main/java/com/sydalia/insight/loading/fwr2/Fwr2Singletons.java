package com.sydalia.insight.loading.fwr2;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.shared.util.time.I3Time;

/**
 *       This class aims at reloading the singletons
 */
public final class Fwr2Singletons {
  private Fwr2Singletons() {}

  static int last_reload = 0;
  /**
   * Reloading singletons<br>
   * from scratch: forced==true<br>
   * or every 15 minutes
   *
   * @param   forced  "True" if the reloading is forced
   * @exception   InsightException  if reloading a singleton fails
   */
  static void reloadSingletons(boolean forced)
      throws InsightException {
    // Seconds since the epoch; the int cast overflows in 2038.
    int now = (int)(I3Time.getTime() / 1000);
    // Zero means never loaded; otherwise reload after more than 900 s, which is 15 minutes.
    if (forced || last_reload == 0 || (now - last_reload) > 900) {
      // Set before reloading, so a throwing reload waits another 15 minutes unless forced.
      last_reload = now;
      LocationManager.reloadInstance();
      SlaManager.reloadInstance();
      InstanceManager.reloadInstance();
      DataStreamManager.reloadInstance();
      InputEncodingManager.reloadInstance();
      InputValidationManager.reloadInstance();
    }
  }
}
