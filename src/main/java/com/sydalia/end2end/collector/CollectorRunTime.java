package com.sydalia.end2end.collector;

import com.sydalia.end2end.collector.ControlManager.AbstractControlManager;
import com.sydalia.end2end.collector.DataProcessor.AbstractDataProcessorManager;
import com.sydalia.end2end.collector.InputManager.AbstractInputManager;

/**
 * Holds the three managers of the running collector; the entry point sets them before it starts
 * the control manager.
 */
public class CollectorRunTime
{
	private static AbstractControlManager controlManager = null;
	private static AbstractDataProcessorManager dataProcessorManager = null;
	private static AbstractInputManager inputManager = null;

	public static AbstractControlManager getControlManager()
	{
		return controlManager;
	}

	public static void setControlManager(AbstractControlManager controlManager)
	{
		CollectorRunTime.controlManager = controlManager;
	}

	public static AbstractDataProcessorManager getDataProcessorManager()
	{
		return dataProcessorManager;
	}

	public static void setDataProcessorManager(AbstractDataProcessorManager dataProcessorManager)
	{
		CollectorRunTime.dataProcessorManager = dataProcessorManager;
	}

	public static AbstractInputManager getInputManager()
	{
		return inputManager;
	}

	public static void setInputManager(AbstractInputManager inputManager)
	{
		CollectorRunTime.inputManager = inputManager;
	}
}
