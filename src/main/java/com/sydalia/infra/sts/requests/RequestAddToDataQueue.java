package com.sydalia.infra.sts.requests;

import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.sts.core.collector.DataQueueFactory;
import com.sydalia.infra.sts.core.collector.StsQueueType;
import com.sydalia.shared.util.communication.CommunicationException;
import com.sydalia.shared.util.communication.PortsData;
import com.sydalia.shared.util.communication.SiteConfigParms;
import com.sydalia.shared.util.encryption.I3Encrypt;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.InterfaceRequestXmlAndStream;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import org.jdom.Element;

/**
 * request to add data to Data queue<br>
 * In order to run this request in the Low Security mode it is required to provide verification string Described here.
 */
public class RequestAddToDataQueue implements InterfaceRequestXmlAndStream
  {
  /** the request type */
  public static final String REQUEST_TYPE          = "data-queue";
  /** The tag for unique id */
  public static final String UNIQUE_ID_ELEMENT     = "unique-id";
  /** The tag for the  byte[] size */
  public static final String BUFFER_SIZE           = "buffer-size";
  /** The tag for the verification string for connection Low Security mode */
  public static final String VERIFICATION_STRING   = "verification-string";

  /**
   * Expected clear text, built once from the local name and configured port and reused for every
   * request.
   */
  private static String m_verificationClearText = null;

  /**
   * Fills the cache only while it is null. Once set it is never recomputed, so a later port change
   * is not picked up while the class stays loaded.
   */
  private static void getVerificationValueClearText()
  throws
  CommunicationException
    {
    if (m_verificationClearText != null)
      {
      return;
      }
    m_verificationClearText = new SiteConfigParms().getLocalName() + PortsData.getConfiguredPort(RegisteredProductInfrastructure.PRODUCT_CODE.getCode());
    }

  /**
   * @see InterfaceRequestXmlAndStream#doWork(Element, InputStream, Element)
   */
  @Override
  public void doWork(final Element  request, final InputStream  in, final Element  response) throws Throwable
    {
    final String  uniqueId;
    final byte[]  data;
    final int     bufferSize;
    final String  verificationString;
    final StsQueueType  queueType;

    // Verification runs before the body is read, so a rejected request leaves its stream unread.
    verificationString = XmlUtility.getChildTextMandatory(request, VERIFICATION_STRING);
    verifySource(verificationString);

    bufferSize = XmlUtility.getChildTextMandatoryAsInt(request,  BUFFER_SIZE);
    data = readBuffer(in, bufferSize);
    uniqueId = XmlUtility.getChildTextMandatory(request, UNIQUE_ID_ELEMENT);
    queueType = StsQueueType.getType(request);
    DataQueueFactory.getDataQueue(queueType).addToQueue(uniqueId, data);
    }

  /**
   * Reads exactly size bytes and fails on a negative size or an early end of stream. Example: size
   * 20000 is read in chunks of at most 8192, 8192 and 3616.
   */
  private static byte[] readBuffer(final InputStream  in, final int  size) throws IOException
    {
    final ByteArrayOutputStream out;
    final byte[]                chunk;
    int                         remaining;

    if (size < 0)
      {
      throw new IOException("invalid buffer size: " + size);
      }
    // Initial capacity is capped at 8192, so a large declared size is not allocated up front. A
    // size of 0 returns an empty array.
    out = new ByteArrayOutputStream(Math.min(size, 8192));
    chunk = new byte[8192];
    remaining = size;
    while (remaining > 0)
      {
      // read may return fewer bytes than requested, so the loop repeats until remaining reaches
      // zero.
      final int read = in.read(chunk, 0, Math.min(chunk.length, remaining));
      if (read < 0)
        {
        throw new EOFException("end of stream reached before " + size + " bytes were read");
        }
      out.write(chunk, 0, read);
      remaining -= read;
      }
    return out.toByteArray();
    }

  /**
   * @see InterfaceRequestXmlAndStream#doWork(Element, Element)
   */
  @Override
  public void doWork (final Element request, final Element response) throws Throwable
    {
    }

  /**
   * @see InterfaceRequestXmlAndStream#getReturnedStream()
   */
  @Override
  public InputStream getReturnedStream() throws Exception
    {
    // This request returns no stream to the caller.
    return null;
    }
  /**
   * method makes sure that packet is not from remote source<br>
   * This is required due to the Low Security mode <br>
   * The verification string is the local name followed by the configured port
   * @throws PssInternalException exception
   */
  private void    verifySource(final String  verification)
  throws
  PssInternalException
    {
    // The sender encrypts server plus port (see getVerificationString). The decrypted text must
    // equal this side's local name plus configured port exactly; for example, "host" and 9000 give
    // "host9000".
    final String  clearPassword;

    getVerificationValueClearText();
    clearPassword = (new I3Encrypt()).decrypt(verification);
    if (clearPassword.equals(m_verificationClearText))
      {
      return;
      }
    throw new InfraException(null, "cannot perform request, invalid verification string. Injector side string: (" + (new I3Encrypt()).decrypt(verification) + ") " + "Queue side string: (" + m_verificationClearText + ")");
    }

  /**
   * method returns verification string for Low Security mode <br>
   * @param server  the host
   * @param port    the port
   * @return the encrypted verification string
   * @throws PssInternalException
   */
  public static String getVerificationString(
    final String  server,
    final int     port
    ) throws PssInternalException
    {
    // Produces the value a sender puts in verification-string. server and port must match the
    // receiving side's local name and configured port.
    return (new I3Encrypt()).encrypt(server + Integer.toString(port));
    }
  }
