// Stand-in for the client of the secure credential broker, an outside sign-in service that is not
// rebuilt here. It answers the credential stored for a login in credentials.properties beside it.
package securebroker;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public final class SecureBrokerClient
{
  private SecureBrokerClient() {}

  /**
   * Returns the credential stored for loginId, or null for a login the broker does not hold.
   */
  public static String getCredential(String loginId)
  {
    Properties credentials=new Properties();
    try (InputStream in=SecureBrokerClient.class.getResourceAsStream("credentials.properties"))
    {
      credentials.load(in);
    }
    catch (IOException e)
    {
      throw new RuntimeException("Unable to read the secure broker's credentials", e);
    }
    return credentials.getProperty(loginId);
  }
}
