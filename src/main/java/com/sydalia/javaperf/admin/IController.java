/*
 * Contract for process controllers: start, stop, running state, log paths and a process ID.
 */
package com.sydalia.javaperf.admin;

public interface IController {
	public String[] getLogs() throws ControllerException;
	public void setRunning(boolean running);
	public boolean isRunning();
	public String getUniqueProcessID() throws ControllerException;
	public boolean start() throws ControllerException;
	public boolean stop() throws ControllerException;

}
