/*
 * Stand-in for com.vmware.apputils.ArgumentHandlingException of the VMware VI SDK sample utilities (apputils, not served by any Maven
 * registry). This is a stand-in, not the original: own code written from the project's calls,
 * working through the vSphere web service client of vijava (com.vmware.vim25.VimPortType).
 */
package com.vmware.apputils;

/**
 * The connection options given are incomplete or wrong.
 */
public class ArgumentHandlingException extends Exception {

    private static final long serialVersionUID = 1L;

    public ArgumentHandlingException(String message) {
        super(message);
    }
}
