/*
 * Constant attribute-key strings for describing a request, plus getKey for the key that identifies
 * the request. The fields are implicitly public, static and final.
 */
package com.sydalia.db.shared;

/**
 *       Keys of the attributes that describe a request.
 */
public interface IFpRequestDescriptor {

  static final String CLASS_NAME        = "className";
  static final String USER_ID           = "userID";
  static final String REQUEST_ID        = "requestID";

  static final String SPHERE            = "sphere";
  static final String ENTITY            = "entity";

  static final String METHOD            = "method";

  static final String SUMMARY_LEVEL     = "summaryLevel";

  static final String PARSING_TYPE      = "parsingType";

  static final String REQUEST_NUM       = "requestNum";

  /**
   * Keys for recording how long the tuner, PW and DR stages of a request took.
   */
  static final String TUNER_DURATION_STR= "TunerExecutionDuration";
  static final String PW_DURATION_STR   = "PWRequestDuration";
  static final String DR_DURATION_STR   = "DrRequestDuration";


  // Return the key identifying this request
  public String getKey();
}
