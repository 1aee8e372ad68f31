package com.sydalia.nuf.security.login.i3;

/**
 * Class which represents a failed login to the I3 server; the message is the text the server
 * gave for the refusal.
 *
 */
public class LoginException extends Exception {

  /** Serial VUID. */
  private static final long serialVersionUID = 1L;

  /**
   * Constructor of class with message.
   *
   * @param message Exception message
   */
  public LoginException(String message) {
    super(message);
  }

}
