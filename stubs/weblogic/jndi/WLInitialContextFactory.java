// Stand-in for the WebLogic client's JNDI factory: hands on to ActiveMQ's JNDI at tcp://host:port of
// the t3:// provider URL. A name that is bound nowhere, such as a bare domain name, is a topic.
package weblogic.jndi;

import java.util.Hashtable;
import java.util.Map;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;

import org.apache.activemq.command.ActiveMQTopic;
import org.apache.activemq.jndi.ActiveMQInitialContextFactory;
import org.apache.activemq.jndi.ReadOnlyContext;

public class WLInitialContextFactory extends ActiveMQInitialContextFactory
{
  @Override
  public Context getInitialContext(Hashtable environment) throws NamingException
  {
    Hashtable<Object, Object> env=new Hashtable<Object, Object>(environment);
    String url=(String)env.get(Context.PROVIDER_URL);
    env.put(Context.PROVIDER_URL, "tcp"+url.substring(url.indexOf("://")));
    return super.getInitialContext(env);
  }

  @Override
  protected ReadOnlyContext createContext(Hashtable environment, Map<String, Object> data)
  {
    return new ReadOnlyContext(environment, data)
    {
      @Override
      public Object lookup(String name) throws NamingException
      {
        try
        {
          return super.lookup(name);
        }
        catch (NameNotFoundException e)
        {
          return new ActiveMQTopic(name);
        }
      }
    };
  }
}
