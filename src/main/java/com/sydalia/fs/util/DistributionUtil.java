/*
 * Static get and set pairs for seven focal point mail settings, each backed by a RegistryElement
 * built once when the class loads. Every call sends its own registry request, and nothing is
 * cached here. Reads go through RegistryElement.getString, so a missing or failed entry yields
 * null for the string getters and false for the boolean ones. Setters store the text form and
 * rethrow the PssInternalException after RegistryElement logs it.
 */
package com.sydalia.fs.util;

import com.sydalia.shared.util.exception.PssInternalException;

/**
 * Accessors for the focal point mail distribution registry entries.
 *
*/

public class DistributionUtil {

    /**
     * Read with getBoolean() and no default, so only text equal to "true" (in any case) counts as
     * true.
     */
    private static final RegistryElement sendYNElement =
        new RegistryElement("/registry/products/foresight/focalpoint/mail/sendMail");
    private static final RegistryElement serverElement =
        new RegistryElement("/registry/products/foresight/focalpoint/mail/mailServer");
    private static final RegistryElement portElement =
        new RegistryElement("/registry/products/foresight/focalpoint/mail/port");
    private static final RegistryElement useAuthElement =
        new RegistryElement("/registry/products/foresight/focalpoint/mail/useAuth");
    private static final RegistryElement userElement =
        new RegistryElement("/registry/products/foresight/focalpoint/mail/user");
    private static final RegistryElement passElement =
        new RegistryElement("/registry/products/foresight/focalpoint/mail/password");
    private static final RegistryElement senderElement =
        new RegistryElement("/registry/products/foresight/focalpoint/mail/sender");

    /**
     * A missing entry or a failed read gives false here, not an exception.
     */
    public static boolean getSendMail() {
        return sendYNElement.getBoolean();
    }

    public static void setSendMail(boolean sendMail) throws PssInternalException {
        sendYNElement.setBoolean(sendMail);
    }

    public static String getServer() {
        return serverElement.getString();
    }

    public static void setServer(String server) throws PssInternalException {
        serverElement.setString(server);
    }

    /**
     * The port stays text, so callers must parse it themselves and handle null.
     */
    public static String getPort() {
        return portElement.getString();
    }

    public static void setPort(String port) throws PssInternalException {
        portElement.setString(port);
    }

    public static boolean getUseAuth() {
        return useAuthElement.getBoolean();
    }

    public static void setUseAuth(boolean useAuth) throws PssInternalException {
        useAuthElement.setBoolean(useAuth);
    }

    public static String getUser() {
        return userElement.getString();
    }

    public static void setUser(String user) throws PssInternalException {
        userElement.setString(user);
    }

    public static String getPassword() {
        return passElement.getString();
    }

    /**
     * setString logs only the path on failure, never the value, so the password stays out of the
     * log.
     */
    public static void setPassword(String password) throws PssInternalException {
        passElement.setString(password);
    }

    public static String getSender() {
        return senderElement.getString();
    }

    public static void setSender(String sender) throws PssInternalException {
        senderElement.setString(sender);
    }

}
