package com.sydalia.oracle.tuner.explain.util;

import com.sydalia.oracle.tuner.util.TunerException;

import java.sql.SQLException;

/**
 * ExplainException class is a representation of the shared exception of PRISM
 * INSIGHT for Oracle. The ExplainException extends TunerException and represents
 * the generic exception of the explain mechanism.
 *
 */
public class ExplainException extends TunerException
{
  /**
   * Part of the serialized form; changing it breaks deserialization of instances written by older
   * builds.
   */
  static final long serialVersionUID = 59470835717847654L;
  /**
   * Tag passed to TunerException by every constructor except the wrapping one, marking the explain
   * mechanism as the thrower.
   */
  public static final String m_thrower = "EXPLAIN";

  /**
   * Constructs a <b> ExplainException </b> object object given the following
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
  public ExplainException(String debugMsg, int internalCode, SQLException esql, int origin)
  {
    // Origin tells TunerException whether the SQLException is the cause, 1 for SQL and 0
    // otherwise.
    super(debugMsg, internalCode, esql, origin, m_thrower);
  }

  /**
   * Constructs a <b> ExplainException </b> object object given the
   * following parameters.
   * 
   * @param debugMsg
   *          a String containing a general approach to where the exception was
   *          throw
   * @param internalCode
   *          an int containing an internal Code
   */
  public ExplainException(String debugMsg, int internalCode)
  {
    super(debugMsg, internalCode, m_thrower);
  }

  /**
   * Constructs a <b> ExplainException </b> object object given the
   * following parameters.
   * 
   * @param debugMsg
   *          a String containing a general approach to where the exception was
   *          throw
   */
  public ExplainException(String debugMsg)
  {
    super(debugMsg, m_thrower);
  }

  /**
   * Constructs a <b> ExplainException </b> object object given the following
   * parameters.
   * 
   * @param debugMsg
   *          a String containing a general approach to where the exception was
   *          throw
   * @param e
   *          java.lang.Throwable object
   */
  public ExplainException(String debugMsg, Throwable e)
  {
    super(debugMsg, e, m_thrower);
  }

  /**
   * Constructs a <b> ExplainException </b> object object given the following
   * parameters.
   * 
   * @param te
   *          Tuner exception
   */
  public ExplainException(TunerException te)
  {
    // Keeps the wrapped exception's own thrower instead of applying m_thrower.
    super(te);
  }

}
