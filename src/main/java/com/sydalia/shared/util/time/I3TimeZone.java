package com.sydalia.shared.util.time;

import com.sydalia.infra.time.CommonTimeLogger;
import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.jdom.Document;
import org.jdom.Element;

/**
 * this is the timezone implementation
 */
public class I3TimeZone {
	private static float m_offset;

	private static TimeZone m_tz;

	private static boolean m_loaded = false;
	private final static String CACHE_FILE = "infra/clock/timezone.txt";
	private final static float HOUR = 1000 * 60 * 60;

	/**
	 * default constructor.
	 */
	public I3TimeZone() {
		// The timezone fields are static, so only the first instance loads them. Later instances
		// reuse the shared values until the class is reloaded.
		if (m_loaded) return;
		try {
			loadTZ();
			findOffset();
		}
		catch (PssInternalException e) {
			String errmsg = "cannot load timezone";
			CommonTimeLogger.logWarning(1001000, errmsg, e, new Object[] { errmsg });
			// If neither source worked, the JVM default zone is used. Nothing is written to the
			// cache in this case.
			m_tz = Calendar.getInstance().getTimeZone();
			findOffset();
		}
		m_loaded = true;
	}

	/**
	 * init the timezone members.
	 * @throws PssInternalException
	 */
	private synchronized void loadTZ() throws PssInternalException {
		// The i3fp answer takes precedence, and a successful fetch also rewrites the cache. The
		// cache is read only when i3fp fails.
		if (loadFromI3FP()) return;
		if (loadFromCache()) return;
		throw new InfraException(null, "cannot get timezone from i3fp or from cache");
	}

	/**
	 * init the timezone from a cache file.
	 * @return true if successful.
	 * @throws PssInternalException
	 */
	private boolean loadFromCache() throws PssInternalException {
		try {
			FileInputStream fin = new FileInputStream(CACHE_FILE);
			getTZFromStream(fin);
			return true;
		}
		catch (IOException e) {
			return false;
		}
	}

	/**
	 * save the timezone in a cache file.
	 * @throws PssInternalException
	 */
	private void saveToCache() throws PssInternalException {
		try {
			FileOutputStream fout = new FileOutputStream(CACHE_FILE);
			ObjectOutputStream oout = new ObjectOutputStream(fout);
			oout.writeObject(m_tz);
			oout.close();
		}
		catch (Exception e) {
			throw new InfraException(e, "error saving timezone data to cache");
		}
	}

	/**
	 * use stream from i3fp to load timezone.
	 * @return true if successful, else return false.
	 * @throws PssInternalException
	 */
	private boolean loadFromI3FP() throws PssInternalException {
		try {
			Element main = new Element("get-tz");
			Document docOut = new Document(main);
			ClientData data = new ClientData(docOut);
			ClientRequestor req = new ClientRequestor("in-get-tz");
			data = req.sendAndReceive(data);
			InputStream in = data.getReturnedInputStream();

			getTZFromStream(in);

			try {
				// A failed cache write does not undo the timezone that was just read.
				saveToCache();
			}
			catch (PssInternalException e) {
				// the cache is optional; keep the timezone already loaded
			}
			return true;
		}
		catch (PssInternalException e) {
			return false;
		}
	}

	/**
	 * load tz from an object stream.
	 * @param in
	 * @throws PssInternalException
	 */
	private void getTZFromStream(InputStream in) throws PssInternalException {
		try {
			ObjectInputStream oin = new ObjectInputStream(in) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					Class<?> c = super.resolveClass(desc);
					// Only TimeZone subclasses and primitive arrays may appear in the stream. Any
					// other class raises InvalidClassException, which reaches the caller as
					// InfraException.
					if (TimeZone.class.isAssignableFrom(c) || (c.isArray() && c.getComponentType().isPrimitive())) {
						return c;
					}
					throw new InvalidClassException(desc.getName(), "unexpected class in timezone stream");
				}
			};
			m_tz = (TimeZone) oin.readObject();
		}
		catch (Exception e) {
			throw new InfraException(e, "error loading timezone from stream");
		}
	}

	/**
	 * set the time offset.
	 */
	private void findOffset() {
		// HOUR is a float, so half-hour zones keep their fraction: a raw offset of 19800000 ms
		// gives 5.5, and 7200000 ms gives 2.0.
		m_offset = m_tz.getRawOffset();
		m_offset /= HOUR;
		boolean isDaylight = m_tz.inDaylightTime(new Date());
		// Daylight time always adds exactly one hour here.
		if (isDaylight) m_offset++;
	}

	/**
	 * get the current time offset.
	 * @return offset in hours
	 */
	public float getOffset() {
		// This value is computed once at load time and does not follow daylight changes made
		// afterwards. Use getOffset(Date) for a specific instant.
		return m_offset;
	}

	/**
	 * get the time offset for a specified date.
	 * @param date
	 * @return offset in hours
	 */
	public float getOffset(Date date) {
		float ret = m_tz.getRawOffset();
		ret /= HOUR;
		boolean isDaylight = m_tz.inDaylightTime(date);
		if (isDaylight) ret++;
		return ret;
	}

	/**
	 * the default timezone object.
	 * @return the timezone
	 */
	public TimeZone getTimeZone() {
		return m_tz;
	}

}
