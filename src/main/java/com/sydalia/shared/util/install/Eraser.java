package com.sydalia.shared.util.install;

import java.io.PrintStream;

/*==============================================================================
 =
 = This class is used by the PasswordReader class in order to mask the typed
 = characters with stars and in this way erase the terminal buffer.
 = In case the platform does not run in command line interpreter mode (cmd/ksh)
 = clearing the text buffer may not be possible. In order to avoid potential
 = clutter we only put stars in the stdout.
 = Useful to call this routine when prompting user for password answer.
 =
 =============================================================================*/
class Eraser extends Thread
{
    /**
     * Stream the star masking is written to.
     */
    PrintStream out;

    /**
     * Not volatile and only set from run(); the loop in practice stops through interrupt.
     */
    boolean finish = false;

    /* Constructor ============================================================*/
    public Eraser(PrintStream _out)
    {
        out = _out;
    }

    /* run -----------------------------------------------------------*/
    @Override
    public void run()
    {
        while(!finish)
        {
            // Every 10 ms this backspaces one column and writes a star, overwriting whatever was
            // just echoed.
            out.print("\b*");
            try
            {
                sleep(10);
            }
            catch(InterruptedException inte)
            {
                // An interrupt during sleep is the stop signal; an interrupt outside sleep is only
                // seen at the next sleep.
                finish = true;
            }
        }
    }
}
