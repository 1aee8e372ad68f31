/*
 * Installer step that starts or stops the monitoring agent of a component installation, either on
 * the server or for a single instance. The constructor decides once whether agent handling is
 * enabled, first from a registry setting and then from an installation parameter. The agent object
 * is built lazily by getAgent, which caches it. Install and edit start the agent, and uninstall
 * stops it unless a server-level agent still serves other instances. Priority and time estimates
 * fall back to neutral values when handling is disabled.
 */
package com.sydalia.infra.setup.core.installers.predefined;

import com.sydalia.infra.db.manage.PmdbManager;
import com.sydalia.infra.setup.core.agents.InstalledAgent;
import com.sydalia.infra.setup.core.agents.InstalledAgentPerInstance;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.installers.InstallerComponent;
import com.sydalia.infra.setup.core.installers.InstallerPriority;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessTier;
import com.sydalia.infra.setup.core.registry.SetupRegistrySettings;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.infra.setup.core.types.mode.SetupModeUninstall;
import com.sydalia.pw.setup.components.RegisteredProductPw;
import com.sydalia.shared.util.exception.PssInternalException;

public class AgentControl extends InstallerComponent
{

	public static final String HANDLE_AGENTS = "handle-agents";

	/**
	 * Created on first use by getAgent and reused afterwards. It stays null after construction
	 * when the database manager is not ready.
	 */
	private InstalledAgent m_agent = null;

	private String m_description;
	private boolean m_enabled;
	private boolean m_isPerInstance;

	public AgentControl( SetupProcess a_setup_process, ComponentInstallation a_installation ) throws PssInternalException
	{
		this( a_setup_process, a_installation, false );
	}

	public AgentControl( SetupProcess a_setup_process, ComponentInstallation a_installation, boolean a_is_per_instance ) throws PssInternalException
	{
		super( a_setup_process, a_installation );

		// Must be set before getAgent runs at the end of the constructor, because it picks the
		// agent type.
		m_isPerInstance = a_is_per_instance;

		initDescription( a_setup_process, a_installation );

		m_enabled = SetupRegistrySettings.getInstance().getSettingBoolean( HANDLE_AGENTS );
		if ( !m_enabled ) return;

		// Reached only when the registry setting is on; a missing parameter counts as true.
		m_enabled = getParameters().getParameterValueAsBooleanWithDefault( "uninstall-run-scripts", true );
		if ( !m_enabled ) return;

		// Handling stays enabled on this path; the agent is simply created later, on first use.
		if ( !PmdbManager.getInstance().isReady() ) return;

		getAgent();
	}

	private InstalledAgent getAgent() throws PssInternalException
	{
		SetupProcess setup_process = getSetupProcess();
		ComponentInstallation installation = getComponentInstallation();

		if ( m_agent == null )
		{
			if ( m_isPerInstance )
			{
				// Per-instance agents need a tier setup process, and any other process type fails
				// this cast.
				SetupProcessTier tier_setup_process = (SetupProcessTier)setup_process;

				m_agent = new InstalledAgentPerInstance( setup_process, installation.getComponentInstallationType().getProductCode(), installation.getComponentInstallationType().getInstallationCode(), installation.getServer().getName(),
				    tier_setup_process.getInstanceServerName(), tier_setup_process.getInstanceName(), tier_setup_process.getInstanceTechnology() );
			}
			else
				m_agent = new InstalledAgent( setup_process, installation.getComponentInstallationType().getProductCode(), installation.getComponentInstallationType().getInstallationCode(), installation.getServer().getName() );
		}
		return m_agent;
	}

	private void initDescription( SetupProcess a_setup_process, ComponentInstallation a_installation ) throws PssInternalException
	{
		if ( getComponentInstallation().getMode() instanceof SetupModeUninstall )
		{
			m_description = "stop";
		}
		else
		{
			m_description = "start";
		}

		// Yields text such as "stop of <installation>" in uninstall mode, which toString appends.
		m_description += " of " + a_installation.toString();
	}

	@Override
	protected void doInstall() throws PssInternalException
	{
		if ( m_enabled ) getAgent().start( true );
	}

	@Override
	protected void doUninstall() throws PssInternalException
	{
		if ( !m_enabled ) return;
		// Leaves a server-level agent running while it still serves other instances. For example,
		// two recorded instances give size 2, which is above 1, so stop is skipped.
		if ( isPerServerAndHasOtherInstances() ) return;
		getAgent().stop( true );
	}

	private boolean isPerServerAndHasOtherInstances() throws PssInternalException
	{
		// A per-instance agent belongs to one instance only, so it is always stopped.
		if ( getAgent() instanceof InstalledAgentPerInstance ) return false;

		if ( getAgent().getDbInstallation().getInstallationInstances( false ).size() <= 1 ) return false;

		return true;
	}

	@Override
	protected void doEdit() throws PssInternalException
	{
		if ( m_enabled ) getAgent().start( true );
	}

	/**
	 * this function defines the priority of this installer; when agents are not
	 * controlled, the priority for other agents is used
	 */
	@Override
	protected InstallerPriority getPriority()
	{
		if ( !m_enabled ) return InstallerPriority.CONTROL_AGENTS_OTHER;

		ProductCode product_code = getComponentInstallation().getComponentInstallationType().getProductCode();
		InstallationCode installation_code = getComponentInstallation().getComponentInstallationType().getInstallationCode();

		// The PW product check comes first, so a PW focal gets the PW priority rather than the
		// focal one.
		if ( product_code.equals( RegisteredProductPw.PRODUCT_CODE ) ) return InstallerPriority.CONTROL_AGENTS_PW;
		if ( installation_code.equals( InstallationCode.FOCAL ) ) return InstallerPriority.CONTROL_AGENTS_FOCALS;

		return InstallerPriority.CONTROL_AGENTS_OTHER;
	}

	@Override
	protected int getTimeEstimationEdit() throws PssInternalException
	{
		if ( !m_enabled ) return 0;

		return 5;
	}

	@Override
	protected int getTimeEstimationInstall() throws PssInternalException
	{
		if ( !m_enabled ) return 0;

		return 5;
	}

	@Override
	protected int getTimeEstimationUninstall() throws PssInternalException
	{
		if ( !m_enabled ) return 0;

		// Loads the agent's state during estimation, which also creates the agent if it has not
		// been built yet.
		getAgent().load();
		return 5;
	}

	/**
	 * add the start / stop description of this component
	 */
	@Override
	public String toString()
	{
		return super.toString() + " " + m_description;
	}

	/**
	 * Lets subclasses switch agent handling on or off after construction, overriding the settings
	 * read there.
	 */
	protected void setEnabled( boolean a_enabled )
	{
		m_enabled = a_enabled;
	}

}
