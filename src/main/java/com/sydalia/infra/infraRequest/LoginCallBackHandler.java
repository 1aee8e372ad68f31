package com.sydalia.infra.infraRequest;

import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.TextInputCallback;
import javax.security.auth.callback.TextOutputCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

public class LoginCallBackHandler implements CallbackHandler
{
	public static final String CLEINT_AUTHENTICATED_PROMT = "client authenticated: ";
	private String m_user;
	private String m_password;
	private boolean m_clientAuthentication;
	protected static Logger logger = LogService.loadLoggerUniqueComponent("com.sydalia.infra.infraRequest", "IN", "FP", null);
	
	public LoginCallBackHandler(String user, String password, boolean clientAuthentication)
	{
		m_user = user;
		m_password = password;
		m_clientAuthentication = clientAuthentication;
	}

	@Override
	public void handle(Callback[] callbacks)
	throws IOException, UnsupportedCallbackException
	{
		for (int i = 0; i < callbacks.length; i++)
		{
			if (callbacks[i] instanceof TextOutputCallback)
			{
				TextOutputCallback toc = (TextOutputCallback)callbacks[i];
				switch(toc.getMessageType())
				{
					case TextOutputCallback.INFORMATION:
						logger.log(Level.INFO, "1001950", "Login failed, reason: " + toc.getMessage(), new Object[]{toc.getMessage()});
						break;
					case TextOutputCallback.WARNING:
						logger.log(Level.WARNING, "1001950", "Login failed, reason: " + toc.getMessage(), new Object[]{toc.getMessage()});
						break;
					case TextOutputCallback.ERROR:
						logger.log(Level.SEVERE, "1001950", "Login failed, reason: " + toc.getMessage(), new Object[]{toc.getMessage()});
						break;
					default:
						throw new IOException("Unsupported message type: " +
						toc.getMessageType());
				}
			}
			else if(callbacks[i] instanceof TextInputCallback)
			{
				// text input callbacks are ignored
			}
			else if (callbacks[i] instanceof NameCallback)
			{
				NameCallback nc = (NameCallback)callbacks[i];
				if(nc.getPrompt().equals(CLEINT_AUTHENTICATED_PROMT))
				{
					nc.setName(String.valueOf(m_clientAuthentication));
				}
				else
				{
					nc.setName(m_user);
				}
			}
			else if (callbacks[i] instanceof PasswordCallback)
			{
				PasswordCallback pc = (PasswordCallback)callbacks[i];
				pc.setPassword(m_password.toCharArray());
			}
			else
			{
				//log unrecognized callback
				logger.log(Level.FINE, "-1", "Unrecognized Callback" + callbacks[i], null);
				throw new UnsupportedCallbackException(callbacks[i], "Unrecognized Callback");
			}	
		}
	}
}
