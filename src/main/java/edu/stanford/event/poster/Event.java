package edu.stanford.event.poster;

import java.util.Date;
import java.util.List;

import org.apache.commons.collections.ListUtils;

/**
 * Event carried by one JMS message. The topic, refid and parms setters return this so they can be
 * chained.
 */
public class Event
{
  /**
   * Names of the JMS string properties used for event fields. Renaming one changes the property
   * name on every posted message.
   */
  public static final String DOMAIN_TOPIC = "DomainTopic";
  public static final String SUB_TOPIC = "SubTopic";
  public static final String REFERENCE_ID = "ReferenceId";
  public static final String PARM1 = "Parm1";
  public static final String PARM2 = "Parm2";
  public static final String PARM3 = "Parm3";
  public static final String PARM4 = "Parm4";
  public static final String PARM5 = "Parm5";
  public static final String PARM6 = "Parm6";
  public static final String PARM7 = "Parm7";
  public static final String POSTED_BY = "PostedBy";
  public static final String ORIGINAL_MESSAGE_ID = "OriginalMsgId";
  public static final String HARVEST_COUNT = "HarvestCount";
  public static final String LAST_HARVESTED_AT = "LastHarvestedAt";
  public static final String EXCEPTED_AT = "ExceptedAt";
  public static final String STATUS = "Status";
  public static final String ERR_ID = "ErrId";
  public static final String ERR_MSG = "ErrMsg";

  private String domainTopic;
  private String subTopic;
  private String referenceId;
  private List<String> parms;
  private String postedBy;
  private String messageId;
  private Date postedAt;

  /**
   * Constructs empty Event (no-args).
   */
  public Event() {}

  /**
   * Sets domain topic.
   * @param domainTopic domain topic.
   * @return this method returns current object with populated domainTopic.
   */
  public Event setDomainTopic(String domainTopic)
  {
    this.domainTopic=domainTopic;
    return this;
  }
  /**
   * Sets sub topic.
   * @param subTopic topic.
   * @return this method returns current object with populated subTopic.
   */
  public Event setSubTopic(String subTopic)
  {
    this.subTopic=subTopic;
    return this;
  }
  /**
   * Sets reference Id.
   * @param referenceId reference Id.
   * @return this method returns current object with populated referenceId.
   */
  public Event setReferenceId(String referenceId)
  {
    this.referenceId=referenceId;
    return this;
  }
  /**
   * Sets parms.
   * @param parms list of parms.
   * @return this method returns current object with populated parms.
   */
  public Event setParms(List<String> parms)
  {
    // Keeps the caller's list itself, so later changes to that list change this event's equality
    // and hash code, even while it sits in a HashSet.
    this.parms=parms;
    return this;
  }

  /**
   * Sets posted by.
   * @param postedBy posted by.
   */
  public void setPostedBy(String postedBy) {
    this.postedBy = postedBy;
  }

  /**
   * Sets message Id.
   * @param messageId message Id.
   */
  public void setMessageId(String messageId) {
    this.messageId = messageId;
  }

  /**
   * Sets posted date.
   * @param timestamp posted time in milliseconds.
   */
  public void setPostedAt(long timestamp) {
    // Takes milliseconds since the epoch, as java.util.Date does.
    postedAt = new Date(timestamp);
  }

  /**
   * Returns domain topic.
   * @return this method returns current object domainTopic.
   */
  public String getDomainTopic()
  {
    return domainTopic;
  }
  /**
   * Returns subTopic.
   * @return this method returns current object subTopic.
   */
  public String getSubTopic()
  {
    return subTopic;
  }
  /**
   * Returns referenceId.
   * @return this method returns current object referenceId.
   */
  public String getReferenceId()
  {
    return referenceId;
  }
  /**
   * Returns parms list.
   * @return this method returns current object parms.
   */
  public List<String> getParms()
  {
    return parms;
  }
  /**
   * Returns parm at index.
   * @param index index of parm from parms list.
   * @return this method returns parm at index.
   */
  public String getParm(int index)
  {
    // Returns null for a null list or an index at or past the end, e.g. index 3 on a three-element
    // list. populateMessage relies on this to fill Parm1 to Parm7 from shorter lists.
    return parms==null?null:parms.size() >= index+1?parms.get(index):null;
  }

  /**
   * Returns posted by.
   * @return posted by.
   */
  public String getPostedBy() {
    return postedBy;
  }

  /**
   * Returns message Id.
   * @return message Id.
   */
  public String getMessageId() {
    return messageId;
  }

  /**
   * Returns posted date.
   * @return posted date.
   */
  public Date getPostedAt() {
    return postedAt;
  }

  public boolean equals(Object obj)
  {
    if (this == obj) {
      return true;
    }
    if ((obj == null) || !(obj instanceof Event)) {
      return false;
    }

    Event event = (Event)obj;

    // Equality uses only domainTopic, subTopic, referenceId and parms. postedBy, messageId and
    // postedAt are ignored, so a HashSet keeps just one of two events that differ only in those
    // fields.
    if (!(event.domainTopic.equals(this.domainTopic) && event.subTopic.equals(this.subTopic))
            || !(event.referenceId.equals(this.referenceId))
            || !(ListUtils.isEqualList(event.parms, parms)))
    {
      return false;
    }

    return true;
  }

  public int hashCode()
  {
    StringBuilder sb=null;
    if (parms != null && !parms.isEmpty())
    {
      sb = new StringBuilder();
      for (String parm : parms) {
        sb.append(parm+":");
      }
    }
    // Stays consistent with equals. Parms ["a","b"] add the hash of "a:b:", and null or empty
    // parms both add the hash of "". No other fields are mixed in.
    return domainTopic.hashCode() + subTopic.hashCode() +  referenceId.hashCode() + (sb==null?"".hashCode():sb.toString().hashCode());
  }

  public String toString()
  {
    StringBuilder sb = new StringBuilder();
    sb.append("domainTopic: ").append(domainTopic).append(" subTopic: ")
            .append(subTopic).append(" referenceId: ").append(referenceId)
            .append(" parms: ").append(parms).append(" postedBy: ").append(postedBy)
            .append(" messageId: ").append(messageId).append(" postedAt: ").append(postedAt);
    return sb.toString();
  }
}
