/*
 * Holds one helper, built eagerly when the class loads. It supplies TLS client sockets and TLS
 * server sockets, and wraps already-connected plain sockets in TLS, all from the JVM default
 * factories.
 */
package com.sydalia.javaperf.util.ssl;

import com.sydalia.javaperf.util.ConfigManager;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import javax.net.ServerSocketFactory;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class SSLSocketFactoryHelper
{
   private static final SSLSocketFactoryHelper helper;
   
   static 
   {
      helper = new SSLSocketFactoryHelper();
   }
   
   public static SSLSocketFactoryHelper getInstance()
   {
      return helper;
   }
   
   protected SSLSocketFactory socketFactory;
   protected ServerSocketFactory serverSocketFactory;

   private SSLSocketFactoryHelper()
   {
      // The keystore properties are JVM-wide. They are set before the getDefault calls because the
      // default SSL context reads them when it is first built.
      String keyStore = ConfigManager.getConfigDirectoryName() + "i4j2ee_store";
      System.setProperty( "javax.net.ssl.keyStore", keyStore );
      System.setProperty( "javax.net.ssl.keyStorePassword", "KEYSTORE_PASSWORD" );
      
      socketFactory = (SSLSocketFactory)SSLSocketFactory.getDefault();
      serverSocketFactory = SSLServerSocketFactory.getDefault();
   }

   /**
    * Layers TLS over a connected socket; closing the returned socket leaves the underlying one
    * open. This side acts as the handshake server, so the keystore supplies the certificate.
    * startHandshake blocks until negotiation finishes or throws IOException.
    */
   public Socket wrapperSocket( Socket socket )
      throws IOException
   {
     SSLSocket sslSocket = (SSLSocket)socketFactory.createSocket( socket, 
        socket.getInetAddress().getHostName(), socket.getPort(), false );
     sslSocket.setUseClientMode( false );
     sslSocket.startHandshake();
     
     return sslSocket;
  }
   
   public Socket createSocket( String hostName, int port )
      throws IOException
   {
      return socketFactory.createSocket( hostName, port );
   }
   
   public ServerSocket createServerSocket( int port )
      throws IOException
   {
      return serverSocketFactory.createServerSocket( port );
   }
}
