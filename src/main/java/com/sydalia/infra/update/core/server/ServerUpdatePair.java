/*
 * Pairs one server, with the status kept by the Server base, with one update and its update time,
 * and turns them into named parameters for a list view. Installation details are optional: they
 * are attached later through addInstallationDetails and shown as one translated, de-duplicated
 * text. Equality and hashing both use the toString text, so they stay consistent with each other.
 */
package com.sydalia.infra.update.core.server;

import com.sydalia.infra.db.DbInstallation;
import com.sydalia.infra.db.DbInstallations;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationType;
import com.sydalia.infra.update.core.Update;
import com.sydalia.shared.util.collection.EnhancedSet;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.time.PsDateFormat;
import com.sydalia.shared.util.ui.UiLanguage;

public class ServerUpdatePair extends Server {

	public static final String UPDATE_ID = "update-id";
	public static final String UPDATE_TIME = "update-time";
	public static final String INSTALLATIONS = "installations";
	public static final String PRODUCT = "product";

	private Update m_update;
	private long m_updateTime;
	/**
	 * Stays null until addInstallationDetails is first called; getInstallations then yields an
	 * empty string.
	 */
	private DbInstallations m_installations;

	public ServerUpdatePair(DbServer server, ServerStatus status, Update update, long updateTime)
			throws PssInternalException {
		super(server, status);
		m_update = update;
		m_updateTime = updateTime;
	}

	public Update getUpdate() {
		return m_update;
	}

	public long getUpdateTime() {
		return m_updateTime;
	}

	@Override
	public String toString() {
		return super.toString() + " update " + m_update;
	}

	/**
	 * Two pairs are equal when their toString text matches, which is the base Server text plus the
	 * update; the update time and installations are not part of this class's text.
	 */
	@Override
	public boolean equals(Object other) {
		// Anything that is not a pair (including null) is not equal.
		return other instanceof ServerUpdatePair && equals((ServerUpdatePair) other);
	}

	public boolean equals(ServerUpdatePair other) {
		return toString().equals(other.toString());
	}

	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	@Override
	public Parameters getParameters(Object config) throws PssInternalException {
		// The config must be a UiLanguage, or the cast throws ClassCastException.
		UiLanguage language = (UiLanguage) config;
		Parameters parameters = super.getParameters(config);

		// With a null update the id, product and description parameters are empty strings, but the
		// update time is still formatted.
		String updateId = "";
		String product = "";
		String description = "";
		if (m_update != null) {
			updateId = m_update.getId().toString();
			product = m_update.getResources().getProduct().getResourceText(language);
			description = m_update.getShortDescription(language, true);
		}
		parameters.setParameter(UPDATE_ID, updateId);
		parameters.setParameter("description", description);
		parameters.setParameter(PRODUCT, product);
		parameters.setParameter(UPDATE_TIME, PsDateFormat.formatGMT(m_updateTime));

		parameters.setParameter(INSTALLATIONS, getInstallations(language));

		return parameters;
	}

	private String getInstallations(UiLanguage language) throws PssInternalException {
		if (m_installations == null) {
			return ""; // no installation details were added
		}
		// The set collapses duplicates, so two installations with the same product and type codes
		// give one translated entry.
		EnhancedSet<String> installations = new EnhancedSet<>();
		for (DbInstallation installation : m_installations) {
			String fromTranslation = ComponentInstallationType.getNiceTranslation(installation.getProduct().getCode(),
					installation.getType().getCode(), language);
			installations.add(fromTranslation);
		}
		return installations.toNiceString();
	}

	public void addInstallationDetails(DbInstallation installation) {
		if (m_installations == null) {
			m_installations = new DbInstallations();
		}
		m_installations.add(installation);
	}

	/**
	 * True when highest versions are requested, the server failed, or its status is up to date;
	 * false in every other case.
	 */
	public boolean isUpdateVersionRequired(boolean printByHighestVersions) {
		if (printByHighestVersions)
			return true;
		if (isFailed())
			return true;
		if (getStatus().isUpToDate())
			return true;
		return false;
	}
}
