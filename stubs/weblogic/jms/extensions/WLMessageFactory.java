// Stand-in for the WebLogic client's weblogic.jms.extensions.WLMessageFactory.
package weblogic.jms.extensions;

import javax.jms.TextMessage;

public interface WLMessageFactory
{
  TextMessage createTextMessage();
}
