package com.sydalia.oracle.tuner.explain.util;

import com.sydalia.oracle.tuner.util.TunerException;

import java.sql.SQLException;

/**
 * ActualLoadException class is a representation of the shared exception of
 * PRISM INSIGHT for Oracle. The ActualLoadException extends TunerException and
 * represents the generic exception for PRISM INSIGHT for Oracle.
 *
 */
public class ActualLoadException extends ExplainException {
  /**
   * Part of the serialized form; changing it breaks deserialization of instances written by older
   * builds.
   */
  static final long serialVersionUID = 4804875853211212L;

  /**
   * Constructs a <b> ActualLoadException </b> object object given the following
   * parameters.
   * 
   * @param debugMsg
   *          a String containing a general approach to where the exception was
   *          throw
   * @param internalCode
   *          an int containing an internal Code
   * @param esql
   *          SQLException object
   * @param origin 1 if is an SQLException / else = 0 (TunerException)
   */
  public ActualLoadException(String debugMsg, int internalCode, SQLException esql, int origin) {
    // Origin tells the parent whether the SQLException or the internal code is the primary cause,
    // 1 for SQL and 0 otherwise.
    super(debugMsg, internalCode, esql, origin);
  }

  /**
   * Constructs a <b> ActualLoadException </b> object object given the
   * following parameters.
   * 
   * @param debugMsg
   *          a String containing a general approach to where the exception was
   *          throw
   * @param internalCode
   *          an int containing an internal Code
   */
  public ActualLoadException(String debugMsg, int internalCode) {
    super(debugMsg, internalCode);
  }

  /**
   * Constructs a <b> ActualLoadException </b> object object given the
   * following parameters.
   * 
   * @param debugMsg
   *          a String containing a general approach to where the exception was
   *          throw
   */
  public ActualLoadException(String debugMsg) {
    super(debugMsg);
  }

  /**
   * Constructs a <b> ActualLoadException </b> object object given the following
   * parameters.
   * 
   * @param debugMsg
   *          a String containing a general approach to where the exception was
   *          throw
   * @param e
   *          java.lang.Throwable object
   */
  public ActualLoadException(String debugMsg, Throwable e) {
    super(debugMsg, e);
  }

  /**
   * Constructs a <b> ActualLoadException </b> object object given the following
   * parameters.
   * 
   * @param te
   *          Tuner exception
   */
  public ActualLoadException(TunerException te) {
    // Wraps an existing TunerException, so its code and thrower are taken from that exception
    // rather than from this class.
    super(te);
  }

}
