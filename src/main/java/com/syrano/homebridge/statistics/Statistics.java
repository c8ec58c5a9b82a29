/*
 * Keeps process-wide transfer statistics in static state: a map of named sessions, the latest
 * outbox count and the latest sending progress, plus a queue of listeners. Callers first register
 * a session with createSession, then update its client, progress or speed by the same name. The
 * progress and speed updates and removal fire the no-argument notification. The outbox and
 * sending-progress setters store their values in public fields and push an UpdateObject to the
 * listeners. The getters aggregate sessions by type: 0 for the incoming queries and 1 for the
 * outgoing ones.
 */
package com.syrano.homebridge.statistics;

import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Statistics {
  private static final Logger LOGGER = LoggerFactory.getLogger(Statistics.class);
  /**
   * Latest values from showOutboxMessagesNumber and showSendingProgress, readable directly by
   * other code; they hold these initial values until the first such call.
   */
  public static int outboxMessageNumber = 0;
  public static String progressConnectionType = "---";
  public static String progressSendingTo = "---";
  public static long progressSent = 0;
  public static String progressSpeed = "---";
  public static long progressTotal = 0;
  /**
   * Keyed by session name; a name reused in createSession replaces the earlier entry together with
   * its progress.
   */
  private static ConcurrentHashMap<String, SessionData> sessions = new ConcurrentHashMap<>();
  /**
   * Iteration over this queue is weakly consistent, so binding or unbinding a listener during a
   * notification does not throw ConcurrentModificationException.
   */
  private static ConcurrentLinkedQueue<Listener> listeners = new ConcurrentLinkedQueue<>();

  public static void bindListener(Listener toAdd) {
    listeners.add(toAdd);
  }

  /**
   * Registers or overwrites the session under sessionName with zero progress and no client; no
   * listener is notified here. keySha256 is stored in the sessionProtocol field.
   */
  public static void createSession(String sessionName, int sessionType, String connectionType, String keySha256) {
    LOGGER.info("New session:" + sessionName + "," + connectionType + "," + keySha256);
    sessions.put(sessionName, new SessionData(sessionType, connectionType, keySha256));
  }

  /**
   * Joins the non-empty client names of type 0 sessions with commas, e.g. clients a and b give
   * "a,b"; order follows map iteration, and no clients give an empty string.
   */
  public static String getIncomingClients() {
    StringBuilder clients = new StringBuilder();
    for (SessionData sessionData : sessions.values()) {
      if (sessionData.sessionType == 0) {
        if (sessionData.sessionClient != null && !sessionData.sessionClient.isEmpty()) {
          clients.append(sessionData.sessionClient).append(",");
        }
      }
    }
    // strip the trailing separator, if any client was added
    if (clients.length() > 0) {
      // The builder always ends with the comma just appended, so lastIndexOf finds that trailing
      // one even when a client name itself holds commas.
      clients.deleteCharAt(clients.lastIndexOf(","));
    }
    return clients.toString();
  }

  /**
   * Returns the truncated integer percentage of bytes sent over bytes total across type 0
   * sessions: sent 150 of 400 gives 37.5, returned as 37.
   */
  public static int getIncomingProgress() {
    long i = 0;
    long j = 0;
    for (SessionData sessionData : sessions.values()) {
      if (sessionData.sessionType == 0) {
        // Totals are summed as long values.
        j += sessionData.sessionProgressTotal;
        i += sessionData.sessionProgressSent;
      }
    }
    // With no matching sessions both sums are 0, 0.0/0.0 is NaN, and the int cast yields 0; a
    // positive sent over a zero total gives Infinity, which casts to Integer.MAX_VALUE.
    return (int) ((double) i / (double) j * 100.0);
  }

  public static String getOutgoingClients() {
    StringBuilder clients = new StringBuilder();
    for (SessionData sessionData : sessions.values()) {
      if (sessionData.sessionType == 1) {
        if (sessionData.sessionClient != null && !sessionData.sessionClient.isEmpty()) {
          clients.append(sessionData.sessionClient).append(",");
        }
      }
    }
    // strip the trailing separator, if any client was added
    if (clients.length() > 0) {
      clients.deleteCharAt(clients.lastIndexOf(","));
    }
    return clients.toString();
  }

  /**
   * Same computation as getIncomingProgress, restricted to type 1 sessions.
   */
  public static int getOutgoingProgress() {
    long i = 0;
    long j = 0;
    for (SessionData sessionData : sessions.values()) {
      if (sessionData.sessionType == 1) {
        j += sessionData.sessionProgressTotal;
        i += sessionData.sessionProgressSent;
      }
    }
    return (int) ((double) i / (double) j * 100.0);
  }

  /**
   * Returns the live values view of the session map, so later creations, updates and removals show
   * through, and removing through the view removes from the map.
   */
  public static Collection<SessionData> getSessionsData() {
    return sessions.values();
  }

  /**
   * True once any type 0 session has reported more than zero bytes sent; a session created but not
   * yet updated does not count.
   */
  public static boolean hasIncomingSessions() {
    int sessionNumber = 0;
    for (SessionData sessionData : sessions.values()) {
      if (sessionData.sessionType == 0) {
        if (sessionData.sessionProgressSent > 0) {
          sessionNumber++;
        }
      }
    }
    return sessionNumber > 0;
  }

  /**
   * Type 1 counterpart of hasIncomingSessions.
   */
  public static boolean hasOutgoingSessions() {
    int sessionNumber = 0;
    for (SessionData sessionData : sessions.values()) {
      if (sessionData.sessionType == 1) {
        if (sessionData.sessionProgressSent > 0) {
          sessionNumber++;
        }
      }
    }
    return sessionNumber > 0;
  }

  /**
   * The argument-free signal carries no data, so a listener has to read the current state from
   * this class.
   */
  private static void notifyAllListeners() {
    for (Listener listen : listeners) {
      listen.sendNotify();
    }
  }

  /**
   * Hands the new values to each listener in registration order, since the queue iterates first-in
   * first-out.
   */
  private static void notifyAllListeners(UpdateObject updateObject) {
    for (Listener listen : listeners) {
      listen.sendNotify(updateObject);
    }
  }

  /**
   * Removing an absent name leaves the map unchanged, but the log line and the notification still
   * happen.
   */
  public static void removeSession(String sessionName) {
    sessions.remove(sessionName);
    LOGGER.info("Del session:" + sessionName);
    notifyAllListeners();
  }

  /**
   * Stores the count and sends a type 0 UpdateObject whose progress and text fields are zero or
   * null.
   */
  public static void showOutboxMessagesNumber(int i) {
    outboxMessageNumber = i;
    UpdateObject undateobject = new UpdateObject(0, i, 0, 0, null, null, null);
    notifyAllListeners(undateobject);
  }

  /**
   * The public fields are written before listeners are notified, so a listener reading them sees
   * this update's values.
   */
  public static void showSendingProgress(String sendingTo, long progressSent, long progressTotal, String connectionType, String speed) {
    Statistics.progressSent = progressSent;
    Statistics.progressTotal = progressTotal;
    Statistics.progressConnectionType = connectionType;
    Statistics.progressSendingTo = sendingTo;
    Statistics.progressSpeed = speed;
    UpdateObject updob = new UpdateObject(1, 0, progressSent, progressTotal, sendingTo, connectionType, speed);
    notifyAllListeners(updob);
  }

  public static void unbindListener(Listener toRemove) {
    listeners.remove(toRemove);
  }

  /**
   * The session must already exist: for an unknown name get returns null and the field assignment
   * throws NullPointerException. The object is changed in place, so replace puts back the same
   * reference.
   */
  public static void updateSessionClient(String sessionName, String sessionClient) {
    SessionData sessionData = sessions.get(sessionName);
    sessionData.sessionClient = sessionClient;
    sessions.replace(sessionName, sessionData);

  }

  /**
   * Stores the total and sent byte counts that feed the progress getters and the has*Sessions
   * checks, then notifies listeners; the name must already be registered, as for
   * updateSessionClient.
   */
  public static void updateSessionProgress(String sessionName, long sessionProgressTotal, long sessionProgressSent) {
    SessionData sessionData = sessions.get(sessionName);
    sessionData.sessionProgressTotal = sessionProgressTotal;
    sessionData.sessionProgressSent = sessionProgressSent;
    sessions.replace(sessionName, sessionData);
    notifyAllListeners();

  }

  public static void updateSessionSpeed(String sessionName, long sessionSpeed) {
    SessionData sessionData = sessions.get(sessionName);
    sessionData.sessionSpeed = sessionSpeed;
    sessions.replace(sessionName, sessionData);
    notifyAllListeners();

  }


  /**
   * Receivers of change signals: the no-argument form follows session changes, the UpdateObject
   * form follows outbox and sending-progress updates.
   */
  public static abstract class Listener {
    public abstract void sendNotify();

    public abstract void sendNotify(UpdateObject updob);
  }


  /**
   * Mutable record for one session; its private constructor limits creation to code inside
   * Statistics, and the update methods change its fields in place.
   */
  public static class SessionData {
    public String sessionClient;
    public String sessionConnectionType;
    public long sessionProgressSent;
    public long sessionProgressTotal;
    public String sessionProtocol;
    public long sessionSpeed;
    public int sessionType;

    private SessionData(int i, String connectionType, String keySha256) {
      super();
      sessionType = i;
      sessionConnectionType = connectionType;
      sessionProtocol = keySha256;
    }


  }


  /**
   * Message passed to listeners; showOutboxMessagesNumber fills only the count, and
   * showSendingProgress fills the progress, recipient, connection and speed fields.
   */
  public static class UpdateObject {
    /**
     * 0 - message number
     * 1 - sending progress
     */
    private int type = 0;
    private int outboxMessageCount = 0;
    private long progressSent = 0;
    private long progressTotal = 1;
    private String progressRecipient;
    private String progressConnectionType;
    private String progressSendingSpeed;

    public UpdateObject(int type, int count, long send, long total, String recipient, String connectionType, String sendingSpeed) {
      this.type = type;
      outboxMessageCount = count;
      progressSent = send;
      progressTotal = total;
      progressRecipient = recipient;
      progressConnectionType = connectionType;
      progressSendingSpeed = sendingSpeed;
    }

    public int getOutboxMessageCount() {
      return outboxMessageCount;
    }

    public String getProgressConnectionType() {
      return progressConnectionType;
    }

    public String getProgressRecipient() {
      return progressRecipient;
    }

    public String getProgressSendingSpeed() {
      return progressSendingSpeed;
    }

    public long getProgressSent() {
      return progressSent;
    }

    public long getProgressTotal() {
      return progressTotal;
    }

    public int getType() {
      return type;
    }

    public void setOutboxMessageCount(int outboxMessageCount) {
      this.outboxMessageCount = outboxMessageCount;
    }

    public void setProgressConnectionType(String progressConnectionType) {
      this.progressConnectionType = progressConnectionType;
    }

    public void setProgressRecipient(String progressRecipient) {
      this.progressRecipient = progressRecipient;
    }

    public void setProgressSendingSpeed(String progressSendingSpeed) {
      this.progressSendingSpeed = progressSendingSpeed;
    }

    public void setProgressSent(long progressSent) {
      this.progressSent = progressSent;
    }

    public void setProgressTotal(long progressTotal) {
      this.progressTotal = progressTotal;
    }

    public void setType(int type) {
      this.type = type;
    }

  }
}
