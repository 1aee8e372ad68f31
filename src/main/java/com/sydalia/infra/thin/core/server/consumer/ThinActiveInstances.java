/*
 * Process-wide collector of keys for packages whose handling has finished. Workers add keys
 * through handled, and sendHandled drains them as newline-prefixed text that ThinConsumer appends
 * to its next data request.
 */
package com.sydalia.infra.thin.core.server.consumer;

import com.sydalia.shared.util.exception.PssInternalException;

import java.util.LinkedList;

public class ThinActiveInstances
	{
	private static volatile ThinActiveInstances	m_instance;

	private LinkedList<String>									m_handledKeys;

	public static synchronized ThinActiveInstances getInstance() throws PssInternalException
		{
		if (m_instance == null)
			{
			m_instance = new ThinActiveInstances();
			}

		return m_instance;
		}

	private ThinActiveInstances()
		{
		m_handledKeys = new LinkedList<String>();
		}

	public synchronized void handled(String handledKey)
		{
		m_handledKeys.add(handledKey);
		}

	public synchronized String sendHandled()
		{
		StringBuilder result = new StringBuilder();
		for (String key : m_handledKeys)
			{
			result.append("\n" + key);
			}

		// Replacing the list drains it, so each key is reported once; keys a and b give "\na\nb",
		// and an empty list gives an empty string.
		m_handledKeys = new LinkedList<String>();
		return result.toString();
		}
	}
