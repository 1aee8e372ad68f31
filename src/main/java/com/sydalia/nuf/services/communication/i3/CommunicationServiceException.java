package com.sydalia.nuf.services.communication.i3;

/**
 * Class which represents a communication service exception.
 *
 */
public class CommunicationServiceException extends Exception {

  /** Serial VUID. */
  private static final long serialVersionUID = 1L;

  /**
   * Constructor of class with message and master exception.
   *
   * @param message Exception message
   * @param e Master exception
   */
  public CommunicationServiceException(String message, Throwable e) {
    // Keeps the cause chained so callers can inspect the underlying communication or parsing
    // error.
    super(message, e);
  }

  /**
   * Constructor of class with message.
   *
   * @param message Exception message
   */
  public CommunicationServiceException(String message) {
    super(message);
  }

}
