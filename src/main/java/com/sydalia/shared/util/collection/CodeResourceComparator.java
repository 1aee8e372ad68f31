package com.sydalia.shared.util.collection;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.exception.PssInternalRuntimeException;
import com.sydalia.shared.util.ui.UiLanguage;

import java.util.Comparator;

/** orders codes by their display (resource) text in the given language, ignoring case */
public class CodeResourceComparator implements Comparator<Code>
{
	private UiLanguage m_language;

	public CodeResourceComparator(UiLanguage language)
	{
		m_language = language;
	}

	@Override
	public int compare(Code codeA, Code codeB)
	{
		try
		{
			return codeA.getResourceText(m_language).compareToIgnoreCase(codeB.getResourceText(m_language));
		}
		catch (PssInternalException ex)
		{
			// Comparator cannot throw checked exceptions, so the failure is wrapped in a runtime
			// exception.
			throw new PssInternalRuntimeException(ex, "get resource text error");
		}
	}
}
