/*
 * Turns a text file of whitespace-separated event lines into a set of Event objects. readEventFile
 * reads every line and passes it to parseEvent, keeping each non-null result in a HashSet, so
 * lines that are equal under Event.equals collapse into one entry. The size limit is checked only
 * after the whole file has been read.
 */
package edu.stanford.event.poster;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Various Event utility methods.
 *
 */
public final class EventUtils
{
  private EventUtils() {}

  /**
   * Reads input event file and returns set of events.
   * @param file input file.
   * @param maxEvents maximum number of events allowed.
   * @return set of events.
   */
  public static Set<Event> readEventFile(File file, int maxEvents)
  {
    BufferedReader reader=null;
    try
    {
      Set<Event> set=new HashSet<Event>();
      reader = new BufferedReader(new FileReader(file));

      String line;
      while ((line = reader.readLine()) != null)
      {
        Event event = parseEvent(line);
        if (event != null) set.add(event);
      }

      // The limit applies to distinct events after de-duplication, so a file of 6000 lines holding
      // only 4000 distinct events passes a limit of 5000.
      if (set.size() > maxEvents) throw new RuntimeException("Too many events in the file, the maximun allowed size is "+maxEvents);

      return set;
    }
    catch (Exception e) {
      // Any failure, including the too-many-events error above, is wrapped in a further
      // RuntimeException, so callers see a single unchecked type.
      throw new RuntimeException(e);
    }
    finally
    {
      if (reader!=null) try {reader.close();} catch (IOException e) {System.err.println("Exception during input stream close: " + e.getMessage());}
    }
  }

  private static Event parseEvent(String line)
  {
    Event event=null;
    if (line != null && !line.isEmpty())
    {
      // Trimming first stops a leading space from producing an empty first token; " D S 42 a"
      // splits into D, S, 42, a.
      String[] tokens = line.trim().split("\\s+");
      // Fewer than three tokens, including a whitespace-only line, is reported and yields null,
      // which the caller skips; a line with exactly three tokens leaves parms null rather than
      // empty.
      if (tokens.length >=3)
      {
        event = new Event();
        event.setDomainTopic(tokens[0]);
        event.setSubTopic(tokens[1]);
        event.setReferenceId(tokens[2]);
        if (tokens.length > 3)
        {
          List<String> parms=new ArrayList<String>();
          for (int i=3; i < tokens.length; i++)
          {
            parms.add(tokens[i]);
          }
          event.setParms(parms);
        }
      }
      else
      {
        System.out.println("Invalid event "+line);
      }
    }
    return event;
  }
}
