/*
 * Base for process controllers: subclasses supply start, stop, running state and logs, while every
 * subclass shares one fixed instance ID.
 */
package com.sydalia.javaperf.admin;

import java.util.ArrayList;

public abstract class AbstractController implements IController 
{
	ArrayList logs;
	
	public abstract String[] getLogs() throws ControllerException;
	
	public abstract void setRunning(boolean running);
	
	public abstract boolean isRunning();
	
	public abstract String getUniqueProcessID() throws ControllerException;
	
	public abstract boolean start() throws ControllerException;
	 
	public abstract boolean stop() throws ControllerException;
	
	/**
	 * Returns the same literal for every controller and never actually throws.
	 */
	public String getIstanceID() throws ControllerException {
		return "DaInstanceID";
	}
}
