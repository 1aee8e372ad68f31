/*
 * Holds an update's settings as read from its manifest.xml, and can write them back to that file
 * or turn them into a string. Loading picks the XML element to read, which is either the root or a
 * matching version-specific override. It then fills the version lists, packages, filter,
 * installer, prerequisites, related-update id lists and boolean flags from that element. toXml
 * writes the same element names back, and both save and deepClone are built on it.
 * getDynamicRequired runs the stored SQL template for a given server and returns the database
 * servers that the query lists.
 */
package com.sydalia.infra.update.core;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.db.DbServers;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.update.core.filter.FactoryUpdateFilter;
import com.sydalia.infra.update.core.filter.UpdateFilter;
import com.sydalia.infra.update.core.install.FactoryUpdateInstaller;
import com.sydalia.infra.update.core.install.UpdateInstaller;
import com.sydalia.infra.update.core.load.KnownUpdates;
import com.sydalia.infra.update.core.load.UpdatePackages;
import com.sydalia.infra.update.core.prerequisite.UpdatePrerequisites;
import com.sydalia.infra.update.core.version.UpdateVersion;
import com.sydalia.infra.update.core.version.UpdateVersions;
import com.sydalia.shared.util.dbms.I3DbFreeQuery;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.xml.XmlBuilder;
import com.sydalia.shared.util.xml.XmlPrinter;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.File;

import org.jdom.Element;

/**
 * display and management of manifest xml 
 */
public class UpdateManifest 
{
	private static final String ELEMENT_CUMULATIVE_FOR 				= "cumulative-for";
	private static final String ELEMENT_CUMULATIVE_IN 				= "cumulative-in";
	private static final String ELEMENT_UPDATE 						= "update";
	private static final String ELEMENT_AUTO_SELECT 				= "auto-select";
	private static final String ELEMENT_HIDDEN 						= "hidden";
	private static final String ELEMENT_BLOCK_ATTACH 				= "block-attach";
	private static final String ELEMENT_BLOCK_ATTACH_ALL 			= "block-attach-all";
	private static final String ELEMENT_STAGING 					= "staging-packages";
	private static final String ELEMENT_COLLIDING 					= "colliding";
	private static final String ELEMENT_ROLLBACK_SUPPORT 			= "rollback-support";
	private static final String ELEMENT_I3FP_RESTART_TIMEOUT 		= "timeout";
	private static final String ELEMENT_I3FP_RESTART 				= "i3fp-restart";
	private static final String ELEMENT_DYNAMIC_MANDATORY 			= "dynamic-mandatory";

	private UpdateVersions m_versionsSupported;
	private UpdateVersions m_versionsIgnored;
	private UpdateFilter m_filter;
	private UpdateInstaller m_installer;
	private UpdatesIds m_cumulativeFor;
	private UpdatesIds m_cumulativeIn;
	private UpdatesIds m_colliding;
	private UpdatePrerequisites m_prerequisites;
	private boolean m_isI3fpRestart;
	private long m_i3fpRestartTimeout;
	private boolean m_isBlockAttach;
	private boolean m_isBlockAttachAll;
	private boolean m_isRollbackSupport;
	private boolean m_isAutoStaging;
	private boolean m_isAutoSelect;
	private boolean m_isHidden;
	private UpdatePackages m_packages;
	private UpdateId m_updateId;
	/**
	 * SQL template that may contain the placeholders ~server~ and ~check~. It is null when the
	 * element is absent or blank, and a null value switches off both getDynamicRequired and its
	 * XML output.
	 */
	private String m_dynamicMadatoryServersQuery;
	
	public UpdateManifest(String folder) throws PssInternalException 
	{
		this(new File(folder));
	} 
	/**
	 * The folder's own name becomes the update id, and manifest.xml is read from inside that
	 * folder. Any failure is wrapped in an InfraException that names the folder.
	 */
	public UpdateManifest(File folder) throws PssInternalException 
	{
		super();
		try
		{
			UpdateId id = new UpdateId(folder.getName());
			Element manifest = new XmlBuilder(folder + "/" + "manifest.xml").getRoot();
			load(id, manifest);
		}
		catch(Exception e)
		{
			throw new InfraException(e, "error loading update from " + folder);
		}
	} 
	/**
	 * Builds a manifest from an XML element that is already in memory. deepClone uses it to
	 * re-parse the output of toXml.
	 */
	private UpdateManifest(UpdateId updateId, Element manifest) throws PssInternalException 
	{
		try
		{
			load(updateId, manifest);
		}
		catch(Exception e)
		{
			throw new InfraException(e, "error loading update " + updateId);
		}
	} 
	public UpdateManifest(	UpdateId updateId, 
							UpdateVersions versions, 
							UpdateVersions versionsIgnore, 
							UpdatePackages packages,
							UpdateFilter filter, 
							UpdateInstaller installer, 
							UpdatePrerequisites prerequisites, 
							UpdatesIds cumulativeFor, 
							UpdatesIds cumulativeIn, 
							UpdatesIds colliding, 
							boolean autoStaging, 
							boolean blockAttach, 
							boolean i3fpRestart, 
							long i3fpRestartTimout, 
							boolean rollbackSupport, 
							boolean autoSelect, 
							boolean isHidden, 
							boolean blockAttachAll)
							throws PssInternalException 
	{
		this.m_updateId = updateId;
		this.m_versionsSupported = versions;
		this.m_versionsIgnored = versionsIgnore;
		this.m_packages = packages;
		this.m_filter = filter;
		this.m_installer = installer;
		this.m_prerequisites = prerequisites;
		this.m_cumulativeFor = cumulativeFor;
		this.m_cumulativeIn = cumulativeIn;
		this.m_colliding = colliding;
		this.m_isAutoStaging = autoStaging;
		this.m_isBlockAttach = blockAttach;
		this.m_isBlockAttachAll = blockAttachAll;
		this.m_isI3fpRestart = i3fpRestart;
		this.m_i3fpRestartTimeout = i3fpRestartTimout;
		this.m_isRollbackSupport = rollbackSupport;		
		this.m_isAutoSelect = autoSelect;
		this.m_isHidden = isHidden;
	}
	
	/**
	 * The override selection has to run first, so that every field below is read from the chosen
	 * version element and not from the root. When an element is absent, staging-packages and
	 * rollback-support default to true, while block-attach, block-attach-all and auto-select
	 * default to false. The hidden element is mandatory.
	 */
	private void load(UpdateId updateId, Element manifest) 
	throws PssInternalException 
	{	
		manifest = getVersionManifest(manifest);
		this.m_updateId = updateId;
		this.m_versionsSupported = new UpdateVersions(manifest, false);
		this.m_versionsIgnored = new UpdateVersions(manifest, true);
		this.m_packages = new UpdatePackages(manifest, updateId);
		this.m_filter = FactoryUpdateFilter.produceFromManifest(updateId, manifest);
		this.m_installer = FactoryUpdateInstaller.produce(manifest, updateId);
		this.m_prerequisites = new UpdatePrerequisites(manifest);
		this.m_cumulativeFor = new UpdatesIds(manifest, ELEMENT_CUMULATIVE_FOR);
		this.m_cumulativeIn = new UpdatesIds(manifest, ELEMENT_CUMULATIVE_IN);
		this.m_colliding = new UpdatesIds(manifest, ELEMENT_COLLIDING);
		this.m_isAutoStaging = XmlUtility.getChildTextAsBooleanWithDefault(manifest, ELEMENT_STAGING, true);
		this.m_isBlockAttach = XmlUtility.getChildTextAsBooleanWithDefault(manifest, ELEMENT_BLOCK_ATTACH, false);
		this.m_isBlockAttachAll = XmlUtility.getChildTextAsBooleanWithDefault(manifest, ELEMENT_BLOCK_ATTACH_ALL, false);
		this.m_isAutoSelect = XmlUtility.getChildTextAsBooleanWithDefault(manifest, ELEMENT_AUTO_SELECT, false);
		this.m_isHidden = XmlUtility.getChildTextMandatoryAsBoolean(manifest, ELEMENT_HIDDEN);
		this.m_isRollbackSupport = XmlUtility.getChildTextAsBooleanWithDefault(manifest, ELEMENT_ROLLBACK_SUPPORT, true);
		this.m_dynamicMadatoryServersQuery = manifest.getChildText(ELEMENT_DYNAMIC_MANDATORY);
		// A blank query is stored as null, so that later code only needs a null check.
		if(new EnhancedString(m_dynamicMadatoryServersQuery).isEmptyOrNull())
		{
			m_dynamicMadatoryServersQuery = null;
		}
		
		// The mere presence of i3fp-restart turns the restart on, and its timeout child is then
		// mandatory. When the element is absent, the timeout keeps its default of 0.
		Element restart = manifest.getChild(ELEMENT_I3FP_RESTART);
		if(restart == null)
		{
			this.m_isI3fpRestart = false;
		}
		else
		{
			this.m_isI3fpRestart = true;
			this.m_i3fpRestartTimeout = XmlUtility.getChildTextMandatoryAsLong(restart, ELEMENT_I3FP_RESTART_TIMEOUT);
		}
	}
	
	/**
	 * Reads the children of override-manifest in document order. Each child must be named
	 * version-X, and the first one whose X is lower than or equal to the fixed main version
	 * replaces the root. For example, version-9.5 would be chosen over a later version-9.6.2. If
	 * no child qualifies, the root itself is used.
	 */
	private Element getVersionManifest(Element manifest)
	throws PssInternalException 
	{
		Element override = manifest.getChild("override-manifest");
		if(override == null)
		{
			return manifest;
		}
		UpdateVersion mainVersion = new UpdateVersion("9.6.3");
		String prefix = "version-";
		for(Element version : XmlUtility.getChildren(override))
		{
			String name = version.getName();
			if(name.startsWith(prefix) == false)
			{
				// A child with any other name aborts the whole load and is not skipped.
				throw new InfraException(null, "override version must start with " + prefix);
			}
			name = name.substring(prefix.length());
			UpdateVersion overrideVersion = new UpdateVersion(name);
			if(mainVersion.isHigherOrEqualThan(overrideVersion))
			{
				return version;
			}
		}

		return manifest;
	}
	public UpdatesIds getCumulativeFor()
	{
		return m_cumulativeFor;
	}
	public void setCumulativeFor(UpdatesIds ids)
	{
		this.m_cumulativeFor = ids;
	}
	public void setCumulativeIn(UpdatesIds ids)
	{
		this.m_cumulativeIn = ids;
	}
	public void setColliding(UpdatesIds ids)
	{
		this.m_colliding = ids;
	}
	public UpdatesIds getCumulativeIn()
	{
		return m_cumulativeIn;
	}
	public UpdatesIds getColliding()
	{
		return m_colliding;
	}
	public UpdatePrerequisites getPrerequisites()
	{
		return m_prerequisites;
	}
	public void setPrerequisites(UpdatePrerequisites prerequisites)
	{
		this.m_prerequisites = prerequisites;
	}
	public UpdateFilter getFilter() 
	{
		return m_filter;
	}
	public void setFilter(UpdateFilter filter)
	{
		this.m_filter = filter;
	}
	public UpdateVersions getVersions() 
	{
		return m_versionsSupported;
	}
	public UpdateVersions getVersionsIgnored() 
	{
		return m_versionsIgnored;
	}
	public void setVersions(UpdateVersions versions)
	{
		this.m_versionsSupported = versions;
	}
	public void setVersionsIgnored(UpdateVersions versions)
	{
		this.m_versionsIgnored = versions;
	}
	public boolean isAutoSelect() 
	{
		return m_isAutoSelect;
	}
	public boolean isHidden() 
	{
		return m_isHidden;
	}
	public boolean isAutoStaging() {
		return m_isAutoStaging;
	}
	public UpdateInstaller getInstaller() {
		return m_installer;
	}
	/**
	 * Setting block-attach-all also implies block-attach, even when the block-attach flag itself
	 * is false.
	 */
	public boolean isBlockAttach() {
		return m_isBlockAttach || m_isBlockAttachAll;
	}
	public boolean isBlockAttachAll() {
		return m_isBlockAttachAll;
	}
	public boolean isRollbackSupport() 
	{
		return m_isRollbackSupport;
	}
	public boolean isI3fpRestart() 
	{
		return m_isI3fpRestart;
	}
	public long getI3fpRestartTimeout() 
	{
		return m_i3fpRestartTimeout;
	}
	public void setAutoSelect(boolean auto) 
	{
		this.m_isAutoSelect = auto;
	}
	public void setHidden(boolean hidden) 
	{
		this.m_isHidden = hidden;
	}
	public void setAutoStaging(boolean auto) {
		this.m_isAutoStaging = auto;
	}
	public void setBlockAttach(boolean block) {
		this.m_isBlockAttach = block;
	}
	public void setBlockAttachAll(boolean block) {
		this.m_isBlockAttachAll = block;
	}
	public void setRollbackSupport(boolean support) {
		this.m_isRollbackSupport = support;
		
	}
	public void setInstaller(UpdateInstaller installer) {
		this.m_installer = installer;
	}
	/**
	 * Writes the same element names that load reads, so the result can be loaded again. No
	 * override-manifest is written, which means a reload uses this element as it is. i3fp-restart
	 * and dynamic-mandatory are only added when they are active, which matches the way load treats
	 * their absence.
	 */
	public Element toXml()
	throws PssInternalException 
	{
		Element manifest = new Element("manifest");
		manifest.addContent(m_filter.toXml());
		manifest.addContent(m_versionsSupported.toXml());
		manifest.addContent(m_versionsIgnored.toXml());
		manifest.addContent(m_packages.toXml());
		manifest.addContent(m_installer.toXml());
		manifest.addContent(m_prerequisites.toXml());
		manifest.addContent(m_cumulativeFor.toXml(ELEMENT_CUMULATIVE_FOR, ELEMENT_UPDATE));
		manifest.addContent(m_cumulativeIn.toXml(ELEMENT_CUMULATIVE_IN, ELEMENT_UPDATE));
		manifest.addContent(m_colliding.toXml(ELEMENT_COLLIDING, ELEMENT_UPDATE));
		manifest.addContent(new Element(ELEMENT_BLOCK_ATTACH).setText(Boolean.toString(m_isBlockAttach)));
		manifest.addContent(new Element(ELEMENT_BLOCK_ATTACH_ALL).setText(Boolean.toString(m_isBlockAttachAll)));
		manifest.addContent(new Element(ELEMENT_AUTO_SELECT).setText(Boolean.toString(m_isAutoSelect)));
		manifest.addContent(new Element(ELEMENT_HIDDEN).setText(Boolean.toString(m_isHidden)));
		manifest.addContent(new Element(ELEMENT_ROLLBACK_SUPPORT).setText(Boolean.toString(m_isRollbackSupport)));
		manifest.addContent(new Element(ELEMENT_STAGING).setText(Boolean.toString(m_isAutoStaging)));
		if(m_isI3fpRestart)
		{
			Element restart = new Element(ELEMENT_I3FP_RESTART);
			restart.addContent(new Element(ELEMENT_I3FP_RESTART_TIMEOUT).setText(Long.toString(m_i3fpRestartTimeout)));
			manifest.addContent(restart);
		}
		if(m_dynamicMadatoryServersQuery != null)
		{
			manifest.addContent(new Element(ELEMENT_DYNAMIC_MANDATORY).setText(m_dynamicMadatoryServersQuery));
		}
		return manifest;
	}
	public UpdatePackages getPackages() {
		return m_packages;
	}
	public void setPackages(UpdatePackages packages) {
		this.m_packages = packages;
	}
	
	/**
	 * Overwrites manifest.xml in the given folder with the current state.
	 */
	public void save(String folder) 
	throws PssInternalException
	{
		String manifestPath = folder + "/" + "manifest.xml";
		new XmlPrinter(toXml()).print(manifestPath);
		// The KnownUpdates cache is cleared after writing, so that later lookups read the new file
		// and not a stale copy.
		KnownUpdates.clearCache();
	}
	public UpdateId getUpdateId() {
		return m_updateId;
	}
	public void setUpdateId(UpdateId updateId) {
		this.m_updateId = updateId;
	}
	public void setDynamicDependSql(String sql) 
	{
		this.m_dynamicMadatoryServersQuery = sql; 
	}
	/**
	 * Copies by writing the state to XML and parsing it again through the private constructor, so
	 * the copy is built from freshly created member objects.
	 */
	public UpdateManifest deepClone() 
	throws PssInternalException 
	{
		return deepClone(m_updateId);
	}
	public UpdateManifest deepClone(UpdateId id) 
	throws PssInternalException
	{
		Element xml = toXml();
		return new UpdateManifest(m_updateId, xml);
	}
	
	/**
	 * Replaces references to the old id with the new one in the cumulative, colliding and
	 * prerequisite lists. m_updateId itself is not changed here.
	 */
	public void renameAll(UpdateId oldUpdateId, UpdateId newUpdateId)
	throws PssInternalException 
	{
		m_cumulativeFor.renameAll(oldUpdateId, newUpdateId);
		m_cumulativeIn.renameAll(oldUpdateId, newUpdateId);
		m_colliding.renameAll(oldUpdateId, newUpdateId);
		m_prerequisites.renameAll(oldUpdateId, newUpdateId);
	}
	
	/**
	 * Returns null when no query is configured, which is different from an empty result. For
	 * example, with server id 7 and check set to true, each ~server~ becomes 7 and each ~check~
	 * becomes true before the query runs.
	 */
	public DbServers getDynamicRequired(DbServer dbServer, boolean check) 
	throws PssInternalException 
	{
		DbServers servers = new DbServers();
		if(m_dynamicMadatoryServersQuery == null)
		{
			return null;
		}
		String sql = m_dynamicMadatoryServersQuery;
		sql = new EnhancedString(sql).replaceAll("~server~", Integer.toString(dbServer.getId()));
		sql = new EnhancedString(sql).replaceAll("~check~", Boolean.toString(check));
		
		DbServers allServers = DbServers.loadAll(true, false);
		I3DbFreeQuery query = new I3DbFreeQuery(sql);
		try
		{
			// Reads rows until getNextRow returns null. Each row's ID column is mapped to a server
			// from the full list, and addIfNotExists keeps every server only once.
			while(true)
			{
				Parameters row = query.getNextRow();
				if(row == null)
				{
					break;
				}
				int id = row.getParameterValueAsInteger("ID", true);
				DbServer server = allServers.getById(id, true);
				servers.addIfNotExists(server);
			}
		}
		finally
		{
			// The query is freed even when reading a row or resolving a server throws.
			query.free();
		}
		return servers;
	}

	/**
	 * Prints the manifest XML. If serialization fails, it falls back to the default Object form,
	 * so toString never throws.
	 */
	@Override
	public String toString()
	{
		try
		{
			return new XmlPrinter(toXml()).toString();
		}
		catch(Exception e)
		{
			return super.toString();
		}
	}
}
