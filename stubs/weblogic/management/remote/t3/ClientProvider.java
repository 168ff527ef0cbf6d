// Stand-in for the WebLogic client's JMX provider for t3 URLs: connects to the stand-in server's
// RMI connector at the same host and port, under the same JNDI name.
package weblogic.management.remote.t3;

import java.io.IOException;
import java.util.Map;

import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXConnectorProvider;
import javax.management.remote.JMXServiceURL;

public class ClientProvider implements JMXConnectorProvider
{
  public JMXConnector newJMXConnector(JMXServiceURL serviceURL, Map<String, ?> environment) throws IOException
  {
    String path=serviceURL.getURLPath().replaceFirst("^/jndi/", "/jndi/rmi://"+serviceURL.getHost()+":"+serviceURL.getPort()+"/");
    return JMXConnectorFactory.newJMXConnector(new JMXServiceURL("rmi", null, 0, path), environment);
  }
}
