/*
 * Drives PerlPoster end to end against one weblogic.Server, started for the whole class on two
 * free ports with the subscriptions PersonFeed and CourseFeed. Each test writes a properties file
 * for the environment named test and builds a poster from it. It then checks either the messages
 * read back by ActiveMQ topic consumers on the JMS port or the messages imported into the server's
 * subscriber beans. The server and its beans are shared across tests, so their message lists are
 * cleared before each test and consumer connections are closed after it.
 */
package edu.stanford.event.poster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.Session;
import javax.management.openmbean.CompositeData;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.command.ActiveMQTopic;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import weblogic.Server;

/**
 * Each job of PerlPoster, against the stand-in server started in-process on free ports.
 */
public class PerlPosterTest
{
  @Rule
  public TemporaryFolder folder=new TemporaryFolder();

  private static int jmsPort;
  private static int adminPort;
  private static Server server;
  /**
   * Connections opened by consumer(); they are closed after each test so their topic subscriptions
   * do not outlive it.
   */
  private final List<Connection> consumers=new ArrayList<Connection>();

  @BeforeClass
  public static void startServer() throws Exception
  {
    jmsPort=freePort();
    adminPort=freePort();
    // The Server constructor also adds an archiver bean archiver_h<topic> for each entry, so this
    // gives four beans: PersonFeed, archiver_hPerson, CourseFeed and archiver_hCourse.
    Map<String, String> subscriptions=new HashMap<String, String>();
    subscriptions.put("PersonFeed", "Person");
    subscriptions.put("CourseFeed", "Course");
    server=new Server(jmsPort, adminPort, subscriptions);
    server.start();
  }

  @AfterClass
  public static void stopServer() throws Exception
  {
    server.stop();
  }

  @Before
  public void emptySubscribers()
  {
    // Beans keep imported messages from earlier tests; clearing them makes each test's counts
    // reflect only its own posts.
    for (Server.Subscriber subscriber : server.subscribers.values()) subscriber.messages.clear();
  }

  @After
  public void closeConsumers() throws JMSException
  {
    for (Connection connection : consumers) connection.close();
  }

  @Test
  public void configuresFromPropertiesAndGetsTheCredential() throws Exception
  {
    // An empty loginId overrides the default eventposter, because extra lines follow the defaults,
    // and it must be rejected with exactly this message.
    RuntimeException e=assertThrows(RuntimeException.class, () -> poster("loginId="));
    assertEquals("loginId property must be set", e.getMessage());
    assertEquals("stub-credential", credential(poster()));
    // The default poster and one with useSecureBroker=false must get their credentials from
    // different sources; this second value is not set in this class, so the environment of the run
    // has to supply it.
    assertEquals("from-environment", credential(poster("useSecureBroker=false")));
    // A login the broker does not hold must fail, with the login named in the message.
    e=assertThrows(RuntimeException.class, () -> poster("loginId=nobody"));
    assertTrue(e.getMessage().contains("nobody"));
  }

  @Test
  public void postsOneEventToTheDomainTopic() throws Exception
  {
    // The consumer is created before posting because a non-durable topic consumer receives only
    // messages published after it exists.
    MessageConsumer person=consumer("Person");
    // The five-argument post names no subscription, so the event is expected to arrive on the
    // Person topic itself.
    poster().post("alice", "Person", "Updated", "1001", new String[] {"email", "phone"});
    Message message=person.receive(5000);
    assertEquals("Person", message.getStringProperty(Event.DOMAIN_TOPIC));
    assertEquals("Updated", message.getStringProperty(Event.SUB_TOPIC));
    assertEquals("1001", message.getStringProperty(Event.REFERENCE_ID));
    assertEquals("alice", message.getStringProperty(Event.POSTED_BY));
    assertEquals("email", message.getStringProperty(Event.PARM1));
    assertEquals("phone", message.getStringProperty(Event.PARM2));
    // Only two parms were given, so PARM3 stays unset.
    assertNull(message.getStringProperty(Event.PARM3));
  }

  @Test
  public void postsOneEventIntoTheSubscriberAndTheArchiver() throws Exception
  {
    // The six-argument post names PersonFeed, and the event is expected in both the PersonFeed and
    // archiver_hPerson beans through importMessages.
    poster().post("alice", "PersonFeed", "Person", "Updated", "1001", new String[0]);
    // The second post sets a time to live so that its expiration can be told apart from the first
    // one's.
    poster("testJmsTimeToLive=60000").post("alice", "PersonFeed", "Person", "Created", "1002", new String[0]);
    for (String bean : new String[] {"PersonFeed", "archiver_hPerson"})
    {
      List<CompositeData> messages=server.subscribers.get(bean).messages;
      assertEquals(2, messages.size());
      for (CompositeData message : messages)
      {
        // Even the archiver bean's copy carries SubscriberId PersonFeed, the subscription named in
        // the post.
        assertEquals("PersonFeed", message.get("SubscriberId"));
        assertTrue(((String)message.get("JMSCorrelationID")).matches("\\d+\\.0"));
        // In JMS, 2 is DeliveryMode.PERSISTENT.
        assertEquals(2, message.get("JMSDeliveryMode"));
      }
      // Messages are in posting order: the first had no time to live, so its expiration is 0,
      // meaning it never expires. The second expires at the posting time plus 60000 ms, which is
      // still in the future.
      assertEquals(0L, messages.get(0).get("JMSExpiration"));
      assertTrue((Long)messages.get(1).get("JMSExpiration") > System.currentTimeMillis());
    }
  }

  @Test
  public void rejectsAnEmptyRefidAndASubscriptionOfAnotherTopic() throws Exception
  {
    // A refid of a single space counts as empty.
    JMSException e=assertThrows(JMSException.class,
      () -> poster().post("alice", "PersonFeed", "Person", "Updated", " ", new String[0]));
    assertEquals("Cannot post an event with an empty refid", e.getMessage());
    // CourseFeed's destination info names JmsModule!Course, so a Person event sent to it is
    // expected to be refused.
    RuntimeException mismatch=assertThrows(RuntimeException.class,
      () -> poster().post("alice", "CourseFeed", "Person", "Updated", "1001", new String[0]));
    assertEquals("Subscription name [CourseFeed] does not match domain [Person]", mismatch.getMessage());
  }

  @Test
  public void postsEachDistinctEventOfAFileToItsDomainTopic() throws Exception
  {
    MessageConsumer person=consumer("Person");
    MessageConsumer course=consumer("Course");
    // The third line repeats the first, so one Person message and one Course message should
    // arrive; the later 500 ms receives check that nothing else came.
    poster().postBulkEvents("alice", eventFile("Person Updated 1 a", "Course Created 2", "Person Updated 1 a"), "true");
    assertEquals("1", person.receive(5000).getStringProperty(Event.REFERENCE_ID));
    assertEquals("2", course.receive(5000).getStringProperty(Event.REFERENCE_ID));
    assertNull(person.receive(500));
    assertNull(course.receive(500));
  }

  @Test
  public void importsAFileIntoOneSubscriberInBatches() throws Exception
  {
    // With maxEventsInBatch=2 the three events go in batches of 2 and 1; totals of 3 show that
    // every batch reached both CourseFeed and archiver_hCourse.
    poster("maxEventsInBatch=2").postBulkEvents("alice", eventFile("Course Created 1", "Course Created 2", "Course Created 3"), "true", "CourseFeed");
    assertEquals(3, server.subscribers.get("CourseFeed").getMessagesCurrentCount());
    assertEquals(3, server.subscribers.get("archiver_hCourse").getMessagesCurrentCount());
    // A file that mixes Course and Person events cannot be imported into a single subscriber.
    JMSException e=assertThrows(JMSException.class,
      () -> poster().postBulkEvents("alice", eventFile("Course Created 1", "Person Created 2"), "true", "CourseFeed"));
    assertEquals("Cannot post events of different topics to a single subscriber, exit!", e.getMessage());
  }

  /**
   * The test and testJmsAdminServer properties give the t3 URLs of the JMS and admin ports. Extra
   * lines are appended after these defaults, so a repeated key such as loginId= is expected to
   * override its default, which the first test relies on.
   */
  private PerlPoster poster(String... lines) throws Exception
  {
    List<String> properties=new ArrayList<String>(Arrays.asList("test=t3://localhost:"+jmsPort,
      "testJmsAdminServer=t3://localhost:"+adminPort, "loginId=eventposter", "connectionFactory=ConnectionFactory"));
    properties.addAll(Arrays.asList(lines));
    File file=folder.newFile();
    Files.write(file.toPath(), properties);
    return new PerlPoster("test", file.getPath());
  }

  private String eventFile(String... lines) throws Exception
  {
    File file=folder.newFile();
    Files.write(file.toPath(), Arrays.asList(lines));
    return file.getPath();
  }

  private MessageConsumer consumer(String topic) throws JMSException
  {
    // A plain ActiveMQ connection to the server's tcp connector on the JMS port.
    Connection connection=new ActiveMQConnectionFactory("tcp://localhost:"+jmsPort).createConnection();
    consumers.add(connection);
    // The connection must be started, or receive delivers nothing.
    connection.start();
    return connection.createSession(false, Session.AUTO_ACKNOWLEDGE).createConsumer(new ActiveMQTopic(topic));
  }

  private static String credential(PerlPoster poster) throws Exception
  {
    // Reads PerlPoster's private credential field by reflection, so renaming that field breaks
    // this helper.
    Field field=PerlPoster.class.getDeclaredField("credential");
    field.setAccessible(true);
    return (String)field.get(poster);
  }

  private static int freePort() throws Exception
  {
    // Port 0 lets the operating system choose a free port; try-with-resources closes the socket on
    // return so the server can bind that port later.
    try (ServerSocket socket=new ServerSocket(0))
    {
      return socket.getLocalPort();
    }
  }
}
