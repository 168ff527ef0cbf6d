// Stand-in for the WebLogic server, a host program that is not rebuilt here. Its JMS work is handed on
// to an embedded ActiveMQ broker on localhost at the JMS port; at the admin port, a JMX connector
// serves the domain runtime MBean server with a durable subscriber bean for each subscription and an
// archiver bean for each topic, into which messages are imported.
// Usage: weblogic.Server JMS_PORT ADMIN_PORT SUBSCRIPTION=TOPIC...
package weblogic;

import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.jms.Connection;
import javax.jms.Session;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.management.StandardMBean;
import javax.management.openmbean.CompositeData;
import javax.management.openmbean.CompositeDataSupport;
import javax.management.openmbean.CompositeType;
import javax.management.openmbean.OpenDataException;
import javax.management.openmbean.OpenType;
import javax.management.openmbean.SimpleType;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.command.ActiveMQMessage;
import org.apache.activemq.command.ActiveMQTopic;

public class Server
{
  /** Durable subscriber and archiver beans by their Name. */
  public final Map<String, Subscriber> subscribers=new LinkedHashMap<String, Subscriber>();
  private final int jmsPort;
  private final int adminPort;
  private final BrokerService broker=new BrokerService();
  private Connection printer;
  private Registry registry;
  private JMXConnectorServer connectorServer;

  public Server(int jmsPort, int adminPort, Map<String, String> subscriptions)
  {
    this.jmsPort=jmsPort;
    this.adminPort=adminPort;
    for (Map.Entry<String, String> entry : subscriptions.entrySet())
    {
      subscribers.put(entry.getKey(), new Subscriber(entry.getKey(), entry.getValue()));
      subscribers.put("archiver_h"+entry.getValue(), new Subscriber("archiver_h"+entry.getValue(), entry.getValue()));
    }
  }

  public void start() throws Exception
  {
    broker.setBrokerName("stub"+jmsPort);
    broker.setPersistent(false);
    broker.setUseJmx(false);
    broker.setAdvisorySupport(false);
    broker.addConnector("tcp://localhost:"+jmsPort);
    broker.start();
    printer=new ActiveMQConnectionFactory(broker.getVmConnectorURI()).createConnection();
    Session session=printer.createSession(false, Session.AUTO_ACKNOWLEDGE);
    session.createConsumer(new ActiveMQTopic(">")).setMessageListener(message -> {
      try
      {
        System.out.println("Posted to "+message.getJMSDestination()+": "+new TreeMap<String, Object>(((ActiveMQMessage)message).getProperties()));
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    });
    printer.start();

    MBeanServer mbeanServer=MBeanServerFactory.newMBeanServer();
    for (Subscriber subscriber : subscribers.values())
    {
      // These beans are registered in the stub domain, whereas WebLogic's own runtime MBeans are
      // named in the com.bea domain; only the Type and Name keys follow its naming.
      mbeanServer.registerMBean(new StandardMBean(subscriber, SubscriberMBean.class),
                                new ObjectName("stub:Type=JMSDurableSubscriberRuntime,Name="+subscriber.name));
    }
    registry=LocateRegistry.createRegistry(adminPort);
    // The connector is served over RMI from this registry, whereas WebLogic serves this JNDI name
    // over its own t3 protocol; ClientProvider maps t3 URLs onto it.
    connectorServer=JMXConnectorServerFactory.newJMXConnectorServer(
      new JMXServiceURL("service:jmx:rmi:///jndi/rmi://localhost:"+adminPort+"/weblogic.management.mbeanservers.domainruntime"), null, mbeanServer);
    connectorServer.start();
  }

  public void stop() throws Exception
  {
    connectorServer.stop();
    UnicastRemoteObject.unexportObject(registry, true);
    printer.close();
    broker.stop();
    broker.waitUntilStopped();
  }

  public static void main(String[] args) throws Exception
  {
    Map<String, String> subscriptions=new LinkedHashMap<String, String>();
    for (int i=2; i < args.length; i++)
    {
      String[] pair=args[i].split("=", 2);
      subscriptions.put(pair[0], pair[1]);
    }
    new Server(Integer.parseInt(args[0]), Integer.parseInt(args[1]), subscriptions).start();
    System.out.println("Stand-in WebLogic server: JMS at t3://localhost:"+args[0]+", admin at t3://localhost:"+args[1]);
  }

  public interface SubscriberMBean
  {
    String getSubscriptionName();
    CompositeData getDestinationInfo() throws OpenDataException;
    int getMessagesCurrentCount();
    void importMessages(CompositeData[] messages, Boolean replaceOnly);
  }

  /** A durable subscriber runtime bean, which holds the messages imported into it. */
  public static class Subscriber implements SubscriberMBean
  {
    /**
     * Holds and counts only messages passed to importMessages. A message published through the
     * broker never reaches these beans, unlike a WebLogic durable subscriber, which keeps the
     * topic messages it has not yet delivered.
     */
    public final List<CompositeData> messages=Collections.synchronizedList(new ArrayList<CompositeData>());
    private final String name;
    private final String topic;

    Subscriber(String name, String topic)
    {
      this.name=name;
      this.topic=topic;
    }

    public String getSubscriptionName()
    {
      return name;
    }

    public CompositeData getDestinationInfo() throws OpenDataException
    {
      String[] items={"Name"};
      CompositeType type=new CompositeType("DestinationInfo", "destination", items, items, new OpenType<?>[] {SimpleType.STRING});
      return new CompositeDataSupport(type, items, new Object[] {"JmsModule!"+topic});
    }

    public int getMessagesCurrentCount()
    {
      return messages.size();
    }

    public void importMessages(CompositeData[] imported, Boolean replaceOnly)
    {
      for (CompositeData message : imported)
      {
        messages.add(message);
        Map<String, Object> items=new TreeMap<String, Object>();
        for (String key : message.getCompositeType().keySet()) items.put(key, message.get(key));
        System.out.println("Imported into "+name+": "+items);
      }
    }
  }
}
