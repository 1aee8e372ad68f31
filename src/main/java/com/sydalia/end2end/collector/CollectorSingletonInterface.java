package com.sydalia.end2end.collector;

import com.sydalia.end2end.collector.ControlManager.Controllable;

/**
 * A process-wide collector component (one instance per collector) that registers itself with
 * the control manager and re-reads its configuration on refresh.
 */
public interface CollectorSingletonInterface extends Controllable
{
	public boolean init() throws Exception;

	public void refreshConf() throws Exception;

	public void setLogger();
}
