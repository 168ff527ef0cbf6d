package edu.stanford.jms;

import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;
import javax.naming.Context;

import securebroker.SecureBrokerClient;

/**
 * Various JMS utility methods.
 *
 */
public final class JmsUtils
{
  private JmsUtils() {}

  /**
   * Returns the credential of a login.
   * @param loginId login.
   * @param useSecureBroker true to ask the secure credential broker, false to read the JMS_CREDENTIAL
   *        environment variable.
   * @return credential.
   */
  public static String getCredential(String loginId, boolean useSecureBroker)
  {
    String credential=useSecureBroker?SecureBrokerClient.getCredential(loginId):System.getenv("JMS_CREDENTIAL");
    if (credential == null) throw new RuntimeException("No credential found for login "+loginId);
    return credential;
  }

  /**
   * Connects to a JMX MBean server of the WebLogic server.
   * @param serverUrl server URL, such as t3://localhost:7002.
   * @param loginId login.
   * @param credential credential.
   * @param jndiName JNDI name of the MBean server.
   * @return connected JMX connector.
   * @throws IOException when the connection fails.
   */
  public static JMXConnector getMBeanServerConnector(String serverUrl, String loginId, String credential, String jndiName)
    throws IOException
  {
    URI uri=URI.create(serverUrl);
    JMXServiceURL serviceUrl=new JMXServiceURL(uri.getScheme(), uri.getHost(), uri.getPort(), jndiName);
    Map<String, Object> env=new HashMap<String, Object>();
    env.put(Context.SECURITY_PRINCIPAL, loginId);
    env.put(Context.SECURITY_CREDENTIALS, credential);
    env.put(JMXConnectorFactory.PROTOCOL_PROVIDER_PACKAGES, "weblogic.management.remote");
    return JMXConnectorFactory.connect(serviceUrl, env);
  }
}
