/*
 * Posts events to WebLogic JMS in one of two ways. Normally it looks up the domain topic over JNDI
 * and sends persistent text messages through a producer. When a subscription name is given, it
 * builds the messages offline and imports them over JMX into that one durable subscriber and into
 * the topic's archiver subscriber. The constructor loads a properties file and calls init, which
 * fills in every connection setting and the credential that both paths use. populateMessage maps
 * an Event onto message properties for both paths, and the context and JMX connector fields are
 * opened per post and closed by closeResources.
 */
package edu.stanford.event.poster;

import edu.stanford.jms.JmsUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.DeliveryMode;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.Topic;
import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanServerConnection;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.Query;
import javax.management.QueryExp;
import javax.management.ReflectionException;
import javax.management.openmbean.CompositeData;
import javax.management.openmbean.OpenDataException;
import javax.management.remote.JMXConnector;
import javax.naming.Context;
import javax.naming.NamingException;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.StopWatch;

import weblogic.jms.extensions.JMSMessageFactoryImpl;
import weblogic.jms.extensions.JMSMessageInfo;
import weblogic.jms.extensions.WLMessage;
import weblogic.jms.extensions.WLMessageFactory;
import weblogic.jndi.Environment;

/**
 * Posts events to JMS topics or directly to durable subscribers.
 *
 */
public class PerlPoster
{
  /**
   * Started in init and never reset, so the time printed at the end of a bulk post counts from
   * construction, not from the start of the post.
   */
  private StopWatch stopWatch = new StopWatch();

  protected String jmsServerUrl;
  private String loginId;
  private String credential;
  private String connectionFactory;
  /**
   * Set by getInitialContext or createConnection on the producer path, read by the destination
   * lookups and closed by closeResources.
   */
  private Context context;
  protected String appEnv;
  protected String jmsAdminServerUrl;
  /**
   * Created on first use by getJmxConnector and set back to null by closeResources, so each later
   * subscriber import opens a fresh connection.
   */
  private JMXConnector jmxConnector;
  /**
   * Zero or negative means imported messages get no expiration; only init changes it.
   */
  private long jmsTimeToLive=0L;
  /**
   * Default ceiling on distinct events per file; init overrides it from the maxEventsInFile
   * property.
   */
  private int maxEventsInFile=5000;
  /**
   * Default number of events per JMX import call; init overrides it from the maxEventsInBatch
   * property.
   */
  private int maxEventsInBatch=1000;

  /**
   * Constructs empty Perl Poster.
   */
  public PerlPoster() {}

  /**
   * Constructs Perl poster.
   * @param env Environment constant name.
   * @param propFileLocation Configuration property file absolute location.
   */
  public PerlPoster(String env, String propFileLocation)
  {
    Properties properties=new Properties();
    try (FileInputStream inputStream=new FileInputStream(propFileLocation))
    {
      properties.load(inputStream);
    }
    catch (Exception e)
    {
      throw new RuntimeException("Unable to load JMS properties file", e);
    }
    // The server URL is the property whose key is the env name itself, so env "dev" reads the
    // property "dev".
    jmsServerUrl=properties.getProperty(env);
    if (StringUtils.isBlank(jmsServerUrl)) throw new RuntimeException("jmsServerUrl property must be set");
    // These are JVM-wide system properties set before any WebLogic client call; java.security.egd
    // selects the seed source for SecureRandom.
    System.setProperty("java.security.egd", "file:///dev/urandom");
    System.setProperty("weblogic.StdoutSeverityLevel", "16");

    // appEnv must be assigned before init, which builds env-prefixed keys from it; env "dev" reads
    // "devJmsAdminServer" and "devJmsTimeToLive".
    appEnv=env;
    init(properties);
  }

  /**
   * Initializes Perl poster.
   * @param properties List of poster parameters.
   */
  protected void init(Properties properties)
  {
    stopWatch.start();
    loginId=properties.getProperty("loginId");
    if (StringUtils.isBlank(loginId)) throw new RuntimeException("loginId property must be set");

    connectionFactory=properties.getProperty("connectionFactory");
    if (StringUtils.isBlank(connectionFactory)) throw new RuntimeException("connectionFactory property must be set for using JMS server");
    // The admin URL is read from properties only when the protected field is still null, so a
    // value set beforehand is kept as is.
    if (jmsAdminServerUrl == null)
    {
      jmsAdminServerUrl = properties.getProperty(appEnv+"JmsAdminServer");
      if (StringUtils.isBlank(jmsAdminServerUrl)) throw new RuntimeException("jmsAdminServerUrl property must be set");
      jmsAdminServerUrl=jmsAdminServerUrl.trim();
    }
    String jmsTimeToLiveStr=properties.getProperty(appEnv+"JmsTimeToLive");
    if (!StringUtils.isBlank(jmsTimeToLiveStr))
    {
      // A non-numeric value throws NumberFormatException here and construction fails; the same
      // holds for the two size limits below.
      jmsTimeToLive=Long.parseLong(jmsTimeToLiveStr.trim());
    }
    String maxEventsInFileStr=properties.getProperty("maxEventsInFile");
    if (!StringUtils.isBlank(maxEventsInFileStr))
    {
      maxEventsInFile=Integer.parseInt(maxEventsInFileStr.trim());
    }
    String maxEventsInBatchStr=properties.getProperty("maxEventsInBatch");
    if (!StringUtils.isBlank(maxEventsInBatchStr))
    {
      maxEventsInBatch=Integer.parseInt(maxEventsInBatchStr.trim());
    }

    // Defaults to true when absent; any value other than "true", ignoring case, means false.
    boolean useSecureBroker = properties.getProperty("useSecureBroker", "true").equalsIgnoreCase("true");

    // The credential is fetched once and reused for the JNDI context, the JMS connections and the
    // JMX connector.
    credential = JmsUtils.getCredential(loginId, useSecureBroker);
  }

  /**
   * This method posts events read from a file to all subscribers by performing bulk upload.
   * @param actorId name of the actor.
   * @param fileLocation File location containing events to be posted.
   * @param quiet By default verbose output is posted which can be extremely high at times, you can go quiet by passing true.
   * @throws JMSException exception.
   */
  public void postBulkEvents(String actorId, String fileLocation, String quiet)
    throws JMSException
  {
    postBulkEvents(actorId, fileLocation, quiet, null);
  }

  /**
   * This method will allow you to post all events in file to the specified subscriber by performing bulk upload.
   * @param actorId name of the actor.
   * @param fileLocation File location containing events to be posted.
   * @param quiet By default verbose output is posted which can be extremely high at times, you can go quiet by passing true.
   * @param subscriptionName Optional subscription name to post the events directly to.
   * @throws JMSException exception.
   */
  public void postBulkEvents(String actorId, String fileLocation, String quiet, String subscriptionName)
    throws JMSException
  {
    // Boolean.parseBoolean is true only for "true" in any case, so a null or any other value keeps
    // the verbose output on.
    boolean log=!Boolean.parseBoolean(quiet);
    File file=new File(fileLocation);
    if (log) System.out.println("Events posted by: "+actorId);
    if (log) System.out.println("File location: "+file.getAbsolutePath());

    // The whole file is read and validated before any connection is opened, so an oversized or
    // unreadable file posts nothing.
    Set<Event> events=EventUtils.readEventFile(file, maxEventsInFile);

    Map<String, List<Event>> eventsByDomain=new HashMap<String, List<Event>>();

    // Groups events by domain topic, because each topic is posted with its own connection or its
    // own subscriber import.
    for (Event event : events)
    {
      String domainTopic=event.getDomainTopic();
      List<Event> domainEvents=eventsByDomain.get(domainTopic);
      if (domainEvents==null)
      {
        domainEvents=new ArrayList<Event>();
        domainEvents.add(event);
        eventsByDomain.put(domainTopic, domainEvents);
      }
      else
      {
        domainEvents.add(event);
      }
    }

    // A direct post targets one durable subscription, which lookupSubscriber requires to belong to
    // the same topic, so a file spanning two domains is refused before anything is sent.
    if (subscriptionName != null && eventsByDomain.size() > 1) throw new JMSException("Cannot post events of different topics to a single subscriber, exit!");
    if (log)
    {
      if (subscriptionName == null) System.out.println("Following events posted to all subscribers:");
      else System.out.println("Following events posted to ["+subscriptionName+"] subscriber:");
    }
    // HashMap order means topics are posted in no fixed order, and a failure on one topic leaves
    // topics handled before it already posted.
    for (Map.Entry<String, List<Event>> entry : eventsByDomain.entrySet())
    {
      String domainTopic=entry.getKey();
      List<Event> domainEvents=entry.getValue();
      if ((domainEvents != null) && !domainEvents.isEmpty())
      {
        Connection connection=null;
        Session session=null;
        MessageProducer messageProducer=null;

        try
        {
          if (subscriptionName == null)
          {
            // Each topic gets a fresh JNDI context and connection, which the finally block below
            // closes.
            context=getInitialContext();
            ConnectionFactory factory=(ConnectionFactory)context.lookup(connectionFactory);
            connection=factory.createConnection(loginId, credential);
            connection.setClientID(actorId);
            session=connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
            Destination destination=(Topic)context.lookup(domainTopic);
            messageProducer = session.createProducer(destination);
            messageProducer.setDeliveryMode(DeliveryMode.PERSISTENT);
            // Messages are sent in the order of the topic's list, which follows the set iteration
            // order rather than the file order.
            connection.start();
            for (Event event : domainEvents)
            {
              Message message=session.createTextMessage();
              populateMessage(event, message, actorId);
              messageProducer.send(message);
              if (log) System.out.println(event.getDomainTopic()+" "+event.getSubTopic()+" "+event.getReferenceId()+(event.getParms() != null && !event.getParms().isEmpty()?" "+event.getParms():""));
            }
          }
          else
          {
            // This path works only through JMX, so the connection, session and producer stay null
            // and closeResources closes just the context and the JMX connector.
            postEventsToSubscriber(domainTopic, domainEvents, actorId, subscriptionName, log);
          }
        }
        catch (NamingException e)
        {
          // Only the message of the naming failure is kept in the JMSException; the cause is not
          // attached.
          throw new JMSException(e.getMessage());
        }
        finally
        {
          // Runs for every topic, even on failure, and also closes the shared context and JMX
          // connector.
          closeResources(messageProducer, session, connection);
        }
      }
    }
    // Integer division truncates the elapsed time, so 2500 ms prints "2 sec".
    if (log) System.out.println(stopWatch.getTime()/1000+" sec");
  }

  /**
   * Posts an event.
   * @param actorId name of the actor.
   * @param domain domain topic name.
   * @param name event subTopic name.
   * @param refid object ID.
   * @param params Event parameters.
   * @throws JMSException jms exception.
   */
  public void post(String actorId, String domain, String name, String refid, String[] params)
    throws JMSException {
    post(actorId, null, domain, name, refid, params);
  }

  /**
   * Posts an event.
   * @param actorId name of the actor.
   * @param subscriptionName Optional subscription name to post the event directly to.
   * @param domain domain topic name.
   * @param name event subTopic name.
   * @param refid object ID.
   * @param params Event parameters.
   * @throws JMSException jms exception.
   */
  public void post(String actorId, String subscriptionName, String domain, String name, String refid, String[] params)
    throws JMSException
  {
    Connection connection=null;
    Event event = new Event();
    event.setDomainTopic(domain);
    event.setSubTopic(name);
    event.setReferenceId(refid);
    // params must not be null, since Arrays.asList would throw; the list is a fixed-size view
    // backed by the array.
    event.setParms(Arrays.asList(params));
    Session session=null;
    MessageProducer messageProducer=null;
    try
    {
      if (subscriptionName == null)
      {
        // createConnection also stores the JNDI context in the field that the destination lookup
        // on the next lines depends on.
        connection=createConnection();
        connection.setClientID(actorId);
        session=connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
        Destination dest=(Topic)context.lookup(domain);
        messageProducer = session.createProducer(dest);
        messageProducer.setDeliveryMode(DeliveryMode.PERSISTENT);
        Message message=session.createTextMessage();
        connection.start();
        // Validation in populateMessage can throw after the connection has started; the finally
        // block still closes everything.
        populateMessage(event, message, actorId);
        messageProducer.send(message);
      }
      else
      {
        List<Event> events=new ArrayList<Event>();
        events.add(event);
        // A single event becomes a one-element batch with logging off.
        postEventsToSubscriber(domain, events, actorId, subscriptionName, false);
      }
    }
    catch (NamingException e)
    {
      throw new JMSException(e.getMessage());
    }
    finally
    {
      closeResources(messageProducer, session, connection);
    }
  }

  /**
   * Splits events into slices of maxEventsInBatch and imports each slice over JMX; with 2500
   * events and a batch size of 1000 the slices are [0,1000), [1000,2000) and [2000,2500). An empty
   * list yields no batches and no JMX calls.
   */
  protected void postEventsToSubscriber(String domain, List<Event> events, String actorId, String subscriptionName, boolean log) throws JMSException
  {
    List<List<Event>> batchList = new ArrayList<List<Event>>();
    for (int startIndex=0; startIndex < events.size();)
    {
      int endIndex=startIndex+maxEventsInBatch < events.size()?startIndex+maxEventsInBatch:events.size();
      // subList returns views backed by the caller's list, so that list must not change while the
      // batches are processed.
      batchList.add(events.subList(startIndex, endIndex));
      startIndex=endIndex;
    }
    int batchCount=1;
    int eventCount=0;
    // now is taken once and eventCount is never reset, so the correlation IDs run now.0, now.1, …
    // across all batches and stay distinct within one call.
    long now=Calendar.getInstance().getTimeInMillis();
    for (List<Event> batch : batchList)
    {
      System.out.println("Processing batch #"+batchCount++ +" with "+batch.size()+" events");
      try
      {
        // The subscriber and archiver are looked up again for every batch, and a lookup that finds
        // no match, or more than one, throws a RuntimeException that the catch blocks below do not
        // handle.
        ObjectName subscriber=lookupSubscriber(domain, subscriptionName);
        ObjectName archiver=lookupArchiver(domain);
        WLMessageFactory factory=JMSMessageFactoryImpl.getFactory();
        CompositeData[] datalist=new CompositeData[batch.size()];
        int i=0;
        // parameters holds a reference to datalist before it is filled; the loop below fills that
        // same array, and it is then passed to both imports.
        Object[] parameters={datalist, false};
        // Type names for the importMessages operation: a CompositeData array followed by a
        // Boolean, matching the order in parameters.
        String[] signature={"[Ljavax.management.openmbean.CompositeData;", "java.lang.Boolean"};

        for (Event event : batch)
        {
          WLMessage wlmsg=(WLMessage)factory.createTextMessage();
          populateMessage(event, wlmsg, actorId, subscriptionName, now+"."+eventCount++);
          // Each WebLogic message is converted to CompositeData so it can be passed as an
          // open-type JMX argument.
          datalist[i++]=new JMSMessageInfo(wlmsg).toCompositeData();
          if (log) System.out.println(event.getDomainTopic()+" "+event.getSubTopic()+" "+event.getReferenceId()+(event.getParms() != null && !event.getParms().isEmpty()?" "+event.getParms():""));
        }
        System.out.println("--> lookup "+subscriptionName);
        MBeanServerConnection connection = getJmxConnector().getMBeanServerConnection();
        // The same batch goes to the subscriber first and the archiver second; if the archiver
        // import fails, the subscriber already holds the batch.
        connection.invoke(subscriber, "importMessages",
                parameters,
                signature);
        connection.invoke(archiver, "importMessages",
                parameters,
                signature);
      }
      catch (IOException e)
      {
        // Each checked JMX failure, and NullPointerException, becomes a JMSException that carries
        // only the original message.
        throw new JMSException(e.getMessage());
      }
      catch (InstanceNotFoundException e)
      {
        throw new JMSException(e.getMessage());
      }
      catch (MBeanException e)
      {
        throw new JMSException(e.getMessage());
      }
      catch (ReflectionException e)
      {
        throw new JMSException(e.getMessage());
      }
      catch (OpenDataException e)
      {
        throw new JMSException(e.getMessage());
      }
      catch (MalformedObjectNameException e)
      {
        throw new JMSException(e.getMessage());
      }
      catch (NullPointerException e)
      {
        throw new JMSException(e.getMessage());
      }
    }
  }

  /**
   * Closes the producer, session and connection in the reverse of their creation order, each in
   * its own try so one failure does not skip the rest. It then closes the shared context and the
   * JMX connector, setting the connector to null so the next getJmxConnector call reconnects.
   */
  private void closeResources(MessageProducer messageProducer, Session session, Connection connection)
  {
    try
    {
      if (messageProducer != null) messageProducer.close();
    }
    catch (JMSException e)
    {
      e.printStackTrace();
    }
    try
    {
      if (session != null) session.close();
    }
    catch (JMSException e)
    {
      e.printStackTrace();
    }
    try
    {
      if (connection != null) connection.close();
    }
    catch (JMSException e)
    {
      e.printStackTrace();
    }
    try
    {
      if (context != null) context.close();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    try
    {
      if (jmxConnector != null) {jmxConnector.close();jmxConnector=null;}
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Builds a WebLogic JNDI context from the server URL, login and credential; any failure is
   * printed and rethrown as a JMSException.
   */
  private Context getInitialContext()
    throws JMSException
  {
    try
    {
      Environment env=new Environment();
      env.setProviderUrl(jmsServerUrl);
      env.setInitialContextFactory("weblogic.jndi.WLInitialContextFactory");
      env.setSecurityPrincipal(loginId);
      env.setSecurityCredentials(credential);
      return env.getInitialContext();
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
      throw new JMSException("Exception at getting Initial Context"
                             + ex.getMessage());
    }
  }

  /**
   * Stores the new context in the field as a side effect, and post relies on that field to look up
   * the topic.
   */
  private Connection createConnection() throws JMSException, NamingException
  {
    context = getInitialContext();
    ConnectionFactory factory=(ConnectionFactory)context.lookup(connectionFactory);
    return factory.createConnection(loginId, credential);
  }

  /**
   * Producer-path variant: with no subscription name the header block is skipped, and the
   * producer's own send settings apply.
   */
  protected void populateMessage(Event eventToSend, Message toSend, String user) throws JMSException
  {
    populateMessage(eventToSend, toSend, user, null, null);
  }

  protected void populateMessage(Event eventToSend, Message toSend, String user, String subscriptionName, String corrId) throws JMSException
  {
    // Blank or whitespace-only refid and subTopic are rejected before any property is set; the
    // domain topic is not checked here.
    if ((eventToSend.getReferenceId() == null)
        || eventToSend.getReferenceId().trim().equals(""))
    {
      throw new JMSException("Cannot post an event with an empty refid");
    }
    if ((eventToSend.getSubTopic() == null)
        || eventToSend.getSubTopic().trim().equals(""))
    {
      throw new JMSException("Cannot post an event with an empty SubTopic");
    }

    if (subscriptionName != null)
    {
      // These headers are set on the message directly because it is imported through JMX, not sent
      // by a producer that would set them on send.
      toSend.setJMSDeliveryMode(DeliveryMode.PERSISTENT);
      toSend.setJMSPriority(Message.DEFAULT_PRIORITY);
      toSend.setStringProperty("SubscriberId", subscriptionName);
      toSend.setJMSCorrelationID(corrId);
      // Expiration is absolute: a time-to-live of 3600000 ms expires the message one hour after it
      // is built. Messages on the producer path never get an expiration here.
      if (jmsTimeToLive > 0)
      {
        long now=Calendar.getInstance().getTimeInMillis();
        toSend.setJMSExpiration(now+jmsTimeToLive);
      }
    }
    toSend.setStringProperty(Event.DOMAIN_TOPIC, eventToSend.getDomainTopic());
    toSend.setStringProperty(Event.SUB_TOPIC, eventToSend.getSubTopic());
    toSend.setStringProperty(Event.REFERENCE_ID, eventToSend.getReferenceId());
    toSend.setStringProperty(Event.POSTED_BY, user);
    // Only the first seven parms are copied, and missing indexes give null; parms [a, b] set
    // Parm1=a and Parm2=b, with Parm3 to Parm7 null, and an eighth parm would be dropped.
    toSend.setStringProperty(Event.PARM1, eventToSend.getParm(0));
    toSend.setStringProperty(Event.PARM2, eventToSend.getParm(1));
    toSend.setStringProperty(Event.PARM3, eventToSend.getParm(2));
    toSend.setStringProperty(Event.PARM4, eventToSend.getParm(3));
    toSend.setStringProperty(Event.PARM5, eventToSend.getParm(4));
    toSend.setStringProperty(Event.PARM6, eventToSend.getParm(5));
    toSend.setStringProperty(Event.PARM7, eventToSend.getParm(6));
  }

  /**
   * Connects to the domain runtime MBean server on first use and caches the connector until
   * closeResources clears it; an IOException becomes a RuntimeException.
   */
  private JMXConnector getJmxConnector()
  {
    if (jmxConnector==null)
    {
      try
      {
        jmxConnector=JmsUtils.getMBeanServerConnector(jmsAdminServerUrl, loginId, credential,
                                                      "/jndi/weblogic.management.mbeanservers.domainruntime");
      }
      catch (IOException e)
      {
        throw new RuntimeException("Exception while connecting to JMX MBean Server - "+e.getMessage());
      }
    }

    return jmxConnector;
  }

  /**
   * Finds durable subscriber runtime MBeans whose SubscriptionName equals the given name. Exactly
   * one must match, and its destination must equal the domain, otherwise a RuntimeException is
   * thrown.
   */
  protected ObjectName lookupSubscriber(String domain, String subscriptionName) throws IOException, MalformedObjectNameException, NullPointerException, InstanceNotFoundException, ReflectionException
  {
    MBeanServerConnection connection = getJmxConnector().getMBeanServerConnection();

    QueryExp query = Query.eq(Query.attr("SubscriptionName"), Query.value(subscriptionName));
    Set<ObjectName> mbeanSet=connection.queryNames(new ObjectName("*:*,Type=JMSDurableSubscriberRuntime"), query);
    // We should be able to uniquely identify only one subscriber
    if (mbeanSet.size() < 1) throw new RuntimeException("No matching subscriber found - "+subscriptionName);
    if (mbeanSet.size() > 1) throw new RuntimeException("More than 1 matching subscribers found - "+subscriptionName);
    ObjectName found=null;
    // The set holds exactly one element at this point, so the loop simply picks it.
    for (ObjectName mbean : mbeanSet) found=mbean;

    String destination=getDestinationFromSubscriber(found);
    if (!domain.equals(destination)) throw new RuntimeException("Subscription name ["+subscriptionName+"] does not match domain ["+domain+"]");

    return found;
  }

  protected ObjectName lookupArchiver(String domain) throws IOException, MalformedObjectNameException, NullPointerException, InstanceNotFoundException, ReflectionException
  {
    MBeanServerConnection connection = getJmxConnector().getMBeanServerConnection();

    // The archiver is matched by its name pattern, so domain "Order" would also match an archiver
    // whose name contains "OrderHistory" and fail with the more-than-one error.
    String clientPattern="Name=archiver_h*"+domain+"*";
    Set<ObjectName> mbeanSet=connection.queryNames(new ObjectName("*:*,Type=JMSDurableSubscriberRuntime,"+clientPattern), null);
    // We should be able to uniquely identify only one subscriber
    if (mbeanSet.size() < 1) throw new RuntimeException("No matching archiver/subscriber found ");
    if (mbeanSet.size() > 1) throw new RuntimeException("More than 1 matching archivers/subscribers found");
    ObjectName found=null;
    for (ObjectName mbean : mbeanSet) found=mbean;

    return found;
  }

  /**
   * Reads the subscriber's DestinationInfo and strips everything up to and including the first
   * "!", so "Module!Orders" gives "Orders", and a name with no "!" is returned whole. It returns
   * null when the attribute or name is missing, which lookupSubscriber then reports as a domain
   * mismatch.
   */
  protected String getDestinationFromSubscriber(ObjectName subscriber) throws IOException, InstanceNotFoundException, ReflectionException
  {
    MBeanServerConnection connection = getJmxConnector().getMBeanServerConnection();

    String[] mBeanAttributes = { "DestinationInfo" };

    AttributeList attributes = connection.getAttributes(subscriber, mBeanAttributes);
    if (attributes.size() == mBeanAttributes.length)
    {
      Attribute destinationInfo=(Attribute)attributes.get(0);
      CompositeData destination=(CompositeData)destinationInfo.getValue();
      String destName=(String)destination.get("Name");
      if (destName != null) return destName.substring(destName.indexOf("!")+1, destName.length());
    }
    return null;
  }

  /**
   * Prints the canonical name, domain and key properties of each given MBean name to standard
   * output.
   */
  private void printSubscribers(Set<ObjectName> mbeanSet)
  {
    for (ObjectName mbean : mbeanSet)
    {
      // Dump the name properties of each mbean.
      System.out.println("--> CanonicalName: "+mbean.getCanonicalName());
      System.out.println("--> Domain: "+mbean.getDomain());
      System.out.println("--> Properties: "+mbean.getKeyPropertyListString());
    }
  }
}
