package com.sydalia.javaperf.util.ssl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;

import javax.net.ssl.SSLSocketFactory;

import org.apache.commons.httpclient.ConnectTimeoutException;
import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;

/**
 * The HttpClient socket factory for "https" to the UI server: it makes its SSL
 * sockets with the product's SSL socket factory (SSLSocketFactoryHelper, which
 * sets up the product key store).
 */
public class CustomSSLProtocolSocketFactory implements SecureProtocolSocketFactory
{
   private final SSLSocketFactory socketFactory = SSLSocketFactoryHelper.getInstance().socketFactory;

   public CustomSSLProtocolSocketFactory()
   {
   }

   public Socket createSocket( String host, int port, InetAddress localAddress, int localPort )
      throws IOException, UnknownHostException
   {
      return socketFactory.createSocket( host, port, localAddress, localPort );
   }

   /**
    * Honours the connection timeout of the parameters; a timeout of 0 means none.
    */
   public Socket createSocket( String host, int port, InetAddress localAddress, int localPort,
                               HttpConnectionParams params )
      throws IOException, UnknownHostException, ConnectTimeoutException
   {
      if ( params == null )
      {
         throw new IllegalArgumentException( "Parameters may not be null" );
      }
      int timeout = params.getConnectionTimeout();
      if ( timeout == 0 )
      {
         return createSocket( host, port, localAddress, localPort );
      }
      Socket socket = socketFactory.createSocket();
      SocketAddress localSocketAddress = new InetSocketAddress( localAddress, localPort );
      SocketAddress remoteSocketAddress = new InetSocketAddress( host, port );
      socket.bind( localSocketAddress );
      try
      {
         socket.connect( remoteSocketAddress, timeout );
      }
      catch ( java.net.SocketTimeoutException e )
      {
         socket.close();
         throw new ConnectTimeoutException( "Connect to " + host + ":" + port + " timed out" );
      }
      return socket;
   }

   public Socket createSocket( String host, int port )
      throws IOException, UnknownHostException
   {
      return socketFactory.createSocket( host, port );
   }

   public Socket createSocket( Socket socket, String host, int port, boolean autoClose )
      throws IOException, UnknownHostException
   {
      return socketFactory.createSocket( socket, host, port, autoClose );
   }
}
