package com.sydalia.infra.communication.relay;

/**
 * Holds constant for ancestor proxy.<br/> <br/>
 * 
 */
public class RelayConsts {

  /**
   * Registry paths are built by concatenation, so each prefix must end with "/".
   */
  public static final String PROXY_RELAY_CONFIG_PREFIX = "/registry/products/infrastructure/relay/";
  public static final String PROXY_RELAY_CONFIG_PATH = PROXY_RELAY_CONFIG_PREFIX + "settings/";

  // the element telling whether the relay is active
  public final static String ELEMENT_ACTIVE = "active";

  /**
   * Resolves to "/registry/products/infrastructure/relay/settings/active".
   */
  public final static String PROXY_RELAY_ACTIVE = PROXY_RELAY_CONFIG_PATH + ELEMENT_ACTIVE;

  // the listener port of the ancestor
  public final static String PROXY_RELAY_PORT = PROXY_RELAY_CONFIG_PATH + "port";
}
