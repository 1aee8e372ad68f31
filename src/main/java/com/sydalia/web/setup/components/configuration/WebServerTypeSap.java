/*
 * Subclass of WebServerType that inherits every behavior unchanged.
 */
package com.sydalia.web.setup.components.configuration;

public class WebServerTypeSap extends WebServerType {

}
