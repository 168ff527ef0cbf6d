/*
 * Tests that readEventFile turns a file's lines into a set of distinct events, leaving out lines
 * with no reference id and blank lines, and throws once the distinct events exceed the maximum.
 */
package edu.stanford.event.poster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EventUtilsTest
{
  @Rule
  public TemporaryFolder folder=new TemporaryFolder();

  @Test
  public void readsDistinctEventsUpToTheMaximum() throws Exception
  {
    File file=folder.newFile();
    // The repeated line should give a single event, the two-word line and the blank line should
    // give none, and the tab-led line should still parse.
    Files.write(file.toPath(), Arrays.asList("Person Updated 1 a b", "Person Updated", "", "Person Updated 1 a b", "\tCourse Created 2"));
    Set<Event> expected=new HashSet<Event>(Arrays.asList(
      new Event().setDomainTopic("Person").setSubTopic("Updated").setReferenceId("1").setParms(Arrays.asList("a", "b")),
      new Event().setDomainTopic("Course").setSubTopic("Created").setReferenceId("2")));
    assertEquals(expected, EventUtils.readEventFile(file, 2));
    // The same file holds two distinct events, one more than a maximum of 1 allows.
    assertThrows(RuntimeException.class, () -> EventUtils.readEventFile(file, 1));
  }
}
