/*
 * Special category holding items whose criticality is IGNORE, named by a localized message and
 * typed IGNORED.
 */
package com.sydalia.infra.dashboard.core;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.shared.util.ui.UiMessage;

/**
 * <p>Description: Contain all items that were ignored and only displayed</p>
 */
public class DashboardCategoryIgnored extends DashboardCategory {
	public DashboardCategoryIgnored(UiLanguage language) throws PssInternalException {
		super(new UiMessage(17992, "ignored").getTextSafe(language), DashboardDetailType.IGNORED);
	}

	  /*
	   * Irrelevant properties
	   */
	  protected int getStatusValue() {
		  // The smallest int, so this category's status value sorts below every real category,
		  // including all-OK and downtime ones.
		  return Integer.MIN_VALUE;
	  }

	  protected Status getMaxStatus() {
		  return Status.IGNORE;
	  }
	  
}
