/*
 * Background thread that, until quit is called, prints a carriage return, spaces and another
 * carriage return every 5 ms to blank typed console characters.
 */
package com.sydalia.infra.communication.core.streams.crypt.install;

public class PasswordMaskingThread extends Thread  
{   
  private boolean m_stop = false;
  
  public void run ()
  {
    while (!m_stop)
    {
      try
      {
        sleep(5L);   
      } 
      catch (InterruptedException ie)
      {
      }

      // Checked again after sleeping so no blanking is printed once quit has been called.
      if (!m_stop)
      {
        System.out.print("\r        \r");// overwrite the typed characters on the current line
      }
      System.out.flush();
    }
  }
  public void quit()
  {
    m_stop=true;
  }
}
