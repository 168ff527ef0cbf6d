// Stand-in for the WebLogic client's weblogic.jms.extensions.WLMessage.
package weblogic.jms.extensions;

import javax.jms.Message;

public interface WLMessage extends Message
{
}
