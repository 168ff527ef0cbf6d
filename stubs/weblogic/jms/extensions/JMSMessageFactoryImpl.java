// Stand-in for the WebLogic client's message factory: its text messages are ActiveMQ text messages
// that are WLMessages.
package weblogic.jms.extensions;

import javax.jms.TextMessage;

import org.apache.activemq.command.ActiveMQTextMessage;

public class JMSMessageFactoryImpl implements WLMessageFactory
{
  public static WLMessageFactory getFactory()
  {
    return new JMSMessageFactoryImpl();
  }

  public TextMessage createTextMessage()
  {
    return new TextWLMessage();
  }

  private static class TextWLMessage extends ActiveMQTextMessage implements WLMessage
  {
  }
}
