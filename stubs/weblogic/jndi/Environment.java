// Stand-in for the WebLogic client's weblogic.jndi.Environment: only the members PerlPoster calls.
package weblogic.jndi;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class Environment
{
  /**
   * Starts empty, so no factory is set by default, unlike WebLogic's Environment, which defaults
   * to WLInitialContextFactory.
   */
  private final Hashtable<String, Object> env=new Hashtable<String, Object>();

  public void setProviderUrl(String url)
  {
    env.put(Context.PROVIDER_URL, url);
  }

  public void setInitialContextFactory(String factoryName)
  {
    env.put(Context.INITIAL_CONTEXT_FACTORY, factoryName);
  }

  public void setSecurityPrincipal(String principal)
  {
    env.put(Context.SECURITY_PRINCIPAL, principal);
  }

  public void setSecurityCredentials(Object credentials)
  {
    env.put(Context.SECURITY_CREDENTIALS, credentials);
  }

  public Context getInitialContext() throws NamingException
  {
    return new InitialContext(env);
  }
}
