/*
 * Holds the list of setup processes kept in one session and runs them together. load keeps a
 * single instance per session and creates a fresh one on reset. getOrCreate adds a process by name
 * and recursively pulls in the processes it requires. invoke runs a sorted copy of the list,
 * giving each process its own slice of the progress bar, and gathers their action items. The
 * remaining methods spread parameter loading, summary updates and class registration over every
 * process in the list.
 */
package com.sydalia.infra.setup.core.process;

import com.sydalia.infra.actionitem.core.ActionItems;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.parameters.ParametersXml;
import com.sydalia.infra.setup.core.collection.LoadPasswords;
import com.sydalia.infra.setup.core.collection.Summary;
import com.sydalia.infra.setup.core.types.mode.SetupMode;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.factory.ClassesTable;
import com.sydalia.shared.util.requests.progress.GuiApi;
import com.sydalia.shared.util.requests.progress.GuiApiProgress;
import com.sydalia.shared.util.requests.progress.GuiApiProgressSubComponent;
import com.sydalia.shared.util.requests.progress.Progress;
import com.sydalia.shared.util.session.Session;

import java.util.Collections;
import java.util.LinkedList;

import org.jdom.Element;

public class SetupProcesses
{
	/**
	 * Progress units given to each process. invoke sizes the total as count times this value, plus
	 * one, plus the caller's extra weight; for example, 3 processes with weight 0 give 30001.
	 */
	private final static int PROCESS_PROGRESS = 10000;

	private LinkedList<SetupProcess> m_processes = new LinkedList<SetupProcess>();

	public SetupProcesses()
	{
		
	}
	
	/**
	 * Copies the entries into this object's own list, so both objects share the same process
	 * instances but not the list itself.
	 */
	public SetupProcesses(SetupProcesses setupProcesses)
	{
		for (SetupProcess process : setupProcesses.m_processes)
		{
			addSetupProcess(process);
		}
	}

	public void addSetupProcess(SetupProcess process)
	{
		m_processes.add(process);
	}

	/**
	 * Duplicates are detected with isSameEntity rather than equals, through a linear scan of the
	 * list.
	 */
	public void addSetupProcessIfNotRegistered(SetupProcess newProcess) throws PssInternalException
	{
		for (SetupProcess process : m_processes)
		{
			if (process.isSameEntity(newProcess))
			{
				return; // already registered
			}
		}
		m_processes.add(newProcess);
	}

	/**
	 * Registers each process class under its process name, which is what lets
	 * ProductsSetupHandlers look processes up by name later.
	 */
	public void setClassHandlers(ClassesTable<SetupProcess> setupProcesses)
	{
		for (SetupProcess process : m_processes)
		{
			setupProcesses.addClassHandler(process.getName(), process.getClass());
		}
	}

	public LinkedList<SetupProcess> getProcesses()
	{
		// Returns the live list, so changes made by callers also change this object.
		return m_processes;
	}

	public static SetupProcesses load(GuiApi guiApi, boolean resetSession) throws PssInternalException
	{
		Session session = guiApi.getSession();
		return load(session, resetSession);
	}

	public static SetupProcesses load(Session session, boolean resetSession) throws PssInternalException
	{
		SetupProcesses processes = (SetupProcesses) session.getSessionObject(SetupProcesses.class, false);
		// A reset replaces the instance stored in the session, dropping any processes registered
		// before.
		if (resetSession || processes == null)
		{
			processes = new SetupProcesses();
			session.setSessionObjectByClass(processes);
		}
		return processes;
	}
	
	public ActionItems invoke(GuiApi guiApi, int additionalWeight) throws PssInternalException
	{
		ActionItems actionItems = new ActionItems();
		GuiApiProgress.updateProgress(guiApi, new Progress(m_processes.size() * PROCESS_PROGRESS + 1 + additionalWeight, "processes progress"));
		LinkedList<SetupProcess> processes = new LinkedList<SetupProcess>();
		processes.addAll(m_processes);
		// Sorting a copy leaves the registration order of m_processes unchanged, while processes
		// still run in their natural order.
		Collections.sort(processes);
		for (SetupProcess process : processes)
		{
			// Each process reports progress into its own sub-progress of PROCESS_PROGRESS units on
			// the shared GUI API.
			GuiApiProgressSubComponent guiApiProgressSubComponent = new GuiApiProgressSubComponent(guiApi, PROCESS_PROGRESS, "process sub progress");
			process.setGuiApi(guiApiProgressSubComponent);
			process.invoke();
			actionItems.add(process.getActionItems());
		}
		// The last single unit reserved in the total marks the end of invocation.
		GuiApiProgress.updateProgress(guiApi, 1, "processes invocation");
		return actionItems;
	}

	public void sort() throws PssInternalException
	{
		Collections.sort(m_processes);
	}

	public void loadParameters(Element process_e, SetupMode guiCollectionState) throws PssInternalException
	{
		for (SetupProcess process : getProcesses())
		{
			// The XML element is parsed again for each process, so each process gets its own
			// Parameters instance.
			Parameters parameters = ParametersXml.produce(process_e, true);
			process.getParameters().setParameters(parameters);
			process.loadParameters(LoadPasswords.produce(guiCollectionState), true);
		}
	}

	public void updateSummary(Summary summary) throws PssInternalException
	{
		for (SetupProcess process : getProcesses())
		{
			process.updateSummary(summary);
		}
	}

	public SetupProcess getOrCreate(String processName, Element process_e, GuiApiProgress guiApi) throws PssInternalException
	{
		for (SetupProcess process : m_processes)
		{
			// Lookup is by exact name. An existing process is returned without reading process_e
			// again.
			if (process.getName().equals(processName))
			{
				return process;
			}
		}
		// create new
		FactorySetupProcess factory = new FactorySetupProcess();
		SetupProcess process = factory.produce(process_e, guiApi, processName);
		// The new process is added before its requirements are visited. A cycle of required
		// processes therefore finds it already registered and stops recursing.
		addSetupProcess(process);

		// recursive register processes
		SetupProcesses requiredProcesses = process.getRequiredProcesses();
		if (requiredProcesses != null)
		{
			for (SetupProcess requiredProcess : requiredProcesses.m_processes)
			{
				getOrCreate(requiredProcess.getName(), process_e, guiApi);
			}
		}

		return process;
	}

	@Override
	public String toString()
	{
		String text = "";
		for (SetupProcess process : m_processes)
		{
			text += process.toString() + "\n";
		}
		return text;
	}
}
