/*
 * Contract for writing a file stamped with a time value, and for deleting it.
 */
package com.sydalia.end2end.collector.InputManager;

import java.io.File;

public interface PortFileWriterInterface {
 void write(long filetime, File fil) throws Exception;
 void delete(File fil) throws Exception;
}
