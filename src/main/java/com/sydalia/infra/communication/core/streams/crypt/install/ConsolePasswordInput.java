/*
 * Reads a password from standard input one byte at a time until a line end or end of stream, while
 * a PasswordMaskingThread blanks the console line until the first byte arrives.
 */
package com.sydalia.infra.communication.core.streams.crypt.install;

import java.io.IOException;

public class ConsolePasswordInput {

  static public String getPassword() throws IOException   
  {   
    // read the password
    PasswordMaskingThread t = new PasswordMaskingThread();
    t.start();
    char c;
    String pass = "";
    do
    {
      int r = System.in.read();
      t.quit();
      if (r == -1)
        break;
      c = (char)r;
      // A carriage return ends input only when the next byte is a line feed; otherwise both bytes
      // are dropped and reading goes on.
      if (c=='\r') 
      {
        c = (char)System.in.read();
        if (c=='\n')
          break;        
      } 
        else
      { 
        if (c=='\n')
        {
          break;
        }
          else
        {
           pass = pass + c;
        }  
      }
    }
    while (true);
    return pass;

  }
}
