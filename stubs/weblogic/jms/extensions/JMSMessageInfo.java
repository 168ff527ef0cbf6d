// Stand-in for the WebLogic client's weblogic.jms.extensions.JMSMessageInfo: a message as open data,
// with the headers that PerlPoster sets and each of its properties under its own name.
package weblogic.jms.extensions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.jms.JMSException;
import javax.management.openmbean.CompositeData;
import javax.management.openmbean.CompositeDataSupport;
import javax.management.openmbean.CompositeType;
import javax.management.openmbean.OpenDataException;
import javax.management.openmbean.OpenType;
import javax.management.openmbean.SimpleType;

public class JMSMessageInfo
{
  private final WLMessage message;

  public JMSMessageInfo(WLMessage message)
  {
    this.message=message;
  }

  public CompositeData toCompositeData() throws OpenDataException
  {
    try
    {
      List<String> names=new ArrayList<String>(Arrays.asList("JMSCorrelationID", "JMSDeliveryMode", "JMSPriority", "JMSExpiration"));
      List<OpenType<?>> types=new ArrayList<OpenType<?>>(Arrays.asList(SimpleType.STRING, SimpleType.INTEGER, SimpleType.INTEGER, SimpleType.LONG));
      List<Object> values=new ArrayList<Object>(Arrays.asList(message.getJMSCorrelationID(), message.getJMSDeliveryMode(), message.getJMSPriority(), message.getJMSExpiration()));
      for (Object name : Collections.list(message.getPropertyNames()))
      {
        names.add((String)name);
        types.add(SimpleType.STRING);
        values.add(message.getStringProperty((String)name));
      }
      String[] items=names.toArray(new String[0]);
      CompositeType type=new CompositeType("JMSMessageInfo", "JMS message", items, items, types.toArray(new OpenType<?>[0]));
      return new CompositeDataSupport(type, items, values.toArray());
    }
    catch (JMSException e)
    {
      throw new OpenDataException(e.getMessage());
    }
  }
}
