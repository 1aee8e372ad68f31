/*
 * Static helpers that validate dotted IPv4 strings and port numbers, convert IPv4 addresses
 * between dotted text and a packed long, and resolve host names. Validation failures are thrown as
 * InfraException or CommunicationException, some carrying an error number and parameters for the
 * message.
 */
package com.sydalia.shared.util.communication;

import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.StringTokenizer;

public class IpUtil {
	/**
	 * Local host name, filled on the first call to getLocalHostName and reused afterwards.
	 */
	private static volatile String m_localHost = null;

	/**
	 * Needs exactly four dot-separated integers, each 0..255, with a tighter limit on the first
	 * one.
	 */
	public static void validateIp(String ip) throws PssInternalException {
		boolean invalid = false;
		try {
			StringTokenizer st = new StringTokenizer(ip, ".");
			if (st.countTokens() == 4) {
				while (st.hasMoreTokens()) {
					int myByte = Integer.parseInt(st.nextToken());
					if (myByte < 0 || (st.countTokens() == 3 && myByte > 253) || myByte > 255)
						invalid = true;
				}
			} else
				invalid = true;
			if (invalid)
				throw new InfraException(null, ip + "is an invalid IP address.");
		} catch (NumberFormatException e) {
			throw new InfraException(e, ip + "is an invalid IP address.");
		}
	}

	/**
	 * Same rules as validateIp, but failures carry error number 17741 with the location name, or
	 * 17742 when locationName is null.
	 */
	public static void validateIpForLocation(String ip, String locationName) throws PssInternalException {
		boolean firstByte = true;
		boolean invalid = false;

		try {
			StringTokenizer st = new StringTokenizer(ip, ".");
			if (st.countTokens() == 4) {
				while (st.hasMoreTokens()) {
					int myByte = Integer.parseInt(st.nextToken());
					if (myByte < 0 || (firstByte && myByte > 253) || (!firstByte && myByte > 255)) {
						invalid = true;
					}
					firstByte = false;
				}
			} else {
				invalid = true;
			}

			if (invalid) {
				throwValidiateIpError(null, locationName, ip);
			}
		} catch (NumberFormatException e) {
			throwValidiateIpError(e, locationName, ip);
		}
	}

	private static void throwValidiateIpError(NumberFormatException cause, String locationName, String ip) throws PssInternalException {
		InfraException e = new InfraException(cause, "invalid ip");
		if (locationName == null) {
			e.setErrorNumber(17742);
		} else {
			e.setErrorNumber(17741);
			e.setParameter("location", locationName);
		}
		e.setParameter("ip", ip);
		throw e;
	}

	public static long convertIpToLong(String s) throws PssInternalException {
		long num = 0;
		StringTokenizer st = new StringTokenizer(s, ".");
		String octetString = null;
		long octet;
		for (int shift = 24; shift >= 0; shift -= 8) {
			try {
				octetString = st.nextToken();
				octet = Long.valueOf(octetString).longValue();
			} catch (Exception e) {
				throw new InfraException(e, "Failed to convert IP " + s + " to long.");
			}
			if (octet < 0 || octet > 255) {
				throw new InfraException(null, "Failed to convert IP " + s + " to long.");
			}
			num |= octet << shift;
		}
		if (st.hasMoreTokens()) {
			throw new InfraException(null, "Failed to convert IP " + s + " to long.");
		}
		return num;
	}

	public static String convertLongToIP(long nIP) {
		long l1 = (nIP) & 0xFF;
		long l2 = (nIP >> 8) & 0xFF;
		long l3 = (nIP >> 16) & 0xFF;
		long l4 = (nIP >> 24) & 0xFF;
		return l4 + "." + l3 + "." + l2 + "." + l1;
	}

	/**
	 * Accepts 1..65535; 0 and larger values throw error 17671 with the allowed range as
	 * parameters.
	 */
	public static void validatePort(int port) throws PssInternalException {
		if (port > 0 && port < 65536) {
			return;
		}
		CommunicationException e = new CommunicationException("port " + port + " is out of range");
		e.setErrorNumber(17671);
		e.setParameter("port", port);
		e.setParameter("from", 1);
		e.setParameter("to", 65535);
		throw e;
	}

	public static void validatePort(String port) throws PssInternalException {
		try {
			int portInt = Integer.parseInt(port);
			validatePort(portInt);
		} catch (NumberFormatException e) {
			throw new CommunicationException("port " + port + " is not valid number");
		}
	}

	public static String getIpFromName(String hostName) throws PssInternalException {
		try {
			return InetAddress.getByName(hostName).getHostAddress();
		} catch (UnknownHostException e) {
			throw new CommunicationException("Unable to convert host name " + hostName + " to IP.", e);
		}
	}

	public static String getLocalHostName() {
		if (m_localHost == null) {
			try {
				m_localHost = InetAddress.getLocalHost().getHostName();
			} catch (UnknownHostException e) {
				m_localHost = "127.0.0.1";
			}
		}
		return m_localHost;
	}

	public static String makeAddress(InetAddress address) {
		byte[] add = address.getAddress();
		String ret = "";
		for (int i = 0; i < add.length; i++) {
			// The & 0xff turns Java's signed bytes into 0..255, so byte -64 prints as 192; the
			// trailing dot is cut after the loop. A 16-byte address gives 16 dot-separated parts.
			ret = ret + (add[i] & 0xff) + ".";
		}
		ret = ret.substring(0, ret.length() - 1);
		return ret;
	}
}
