/*
 * Tracks a named count of work done against a total and renders it, with a UI status message, as a
 * "progress" XML element whose current value is scaled to a fixed range of one million. Each
 * mutator logs the change at FINE level. Most of them then run checkSane, which throws if the
 * total is not positive or the current value lies outside 0..total; setCompleted and
 * setInitialProgressMode skip that check. After setInitialProgressMode, the next addToTotal
 * replaces the total instead of adding to it.
 */
package com.sydalia.shared.util.requests.progress;

import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.ui.UiMessage;
import com.sydalia.shared.util.ui.UiMessageXml;

import org.jdom.Element;

public class Progress {
  private static Logger m_logger = LogService.loadLogger(//
      "com.sydalia.shared.util.requests.progress", //
      null, "IN", "INBA", null, null, false, null);

  /**
   * Session key under which ProgressRequestThread looks up the Progress object it reports to the
   * GUI.
   */
  public static final String SESSION_NAME = "__progress";

  public static final String ELEMENT_PROGRESS = "progress";
  public static final String ELEMENT_STATUS = "status";

  public static final String OUT_OF = "out-of";
  public static final String CURRENT = "current";

  public static final String STEP = "step";

  private int m_total;
  private int m_current = 0;
  private UiMessage m_uiMessage;
  private String m_name;
  private boolean m_messageSet;
  /**
   * Cleared only by setInitialProgressMode. setTotal, addToTotal and setStatus set it again, so
   * only the first addToTotal after a reset overwrites the total.
   */
  private boolean m_totalWasSet = false;

  public Progress(//
      int start, int end, UiMessage desc, String name) throws PssInternalException {
    m_current = start;
    m_uiMessage = desc;
    m_name = name;
    // The total is set last so checkSane sees start and end together; for example, start 5 with
    // end 3 throws.
    setTotal(end, "progress creation");
  }

  public Progress(//
      int end, String name) throws PssInternalException {
    m_name = name;
    // Default message has an empty "details" parameter; the current value stays at 0.
    m_uiMessage = new UiMessage(UiMessage.CODE_GENERAL_WITH_DETAILS);
    m_uiMessage.setParameter("details", "");
    setTotal(end, "progress creation");
  }

  /**
   * Throws for 0/0, 11/10 or -1/10. The fields are already changed and logged when it throws, so a
   * failed call leaves the invalid values in place.
   */
  private void checkSane() throws PssInternalException {
    if (m_total <= 0) {
      throw new InfraException(null, "invalid progress size (" + m_total + ")");
    }
    if (m_current > m_total) {
      throw new InfraException(null, "invalid progress (" + m_current + "/" + m_total + ")");
    }
    if (m_current < 0) {
      throw new InfraException(null, "invalid progress (" + m_current + "/" + m_total + ")");
    }
  }

  private void setTotal(int total, String description) throws PssInternalException {
    m_total = total;
    m_totalWasSet = true;
    // Logging happens before the check, so a rejected value still shows up in the log.
    logProgress(this, "set total - " + description);
    checkSane();
  }

  /**
   * The argument is an increment once a total exists, and it may be negative as long as the result
   * stays positive and not below the current value.
   */
  public void addToTotal(int total, String description) throws PssInternalException {
    if (m_totalWasSet) {
      m_total += total;
    }
    else {
      m_total = total;
      m_totalWasSet = true;
    }
    logProgress(this, "add to total - " + description);
    checkSane();
  }

  public void addToCurrent(int current, String description) throws PssInternalException {
    m_current += current;
    logProgress(this, "add to current - " + description);
    checkSane();
  }

  /**
   * No sanity check runs here, so with a total of 0 the current value becomes 0 and isCompleted
   * still returns false.
   */
  public void setCompleted() {
    m_current = m_total;
    logProgress(this, "completed");
  }

  /**
   * A zero total never counts as complete; otherwise the run is complete once current reaches or
   * passes total.
   */
  public boolean isCompleted() {
    if (m_total == 0) {
      return false;
    }
    if (m_current < m_total) {
      return false;
    }
    return true;
  }

  public Element toXml() throws PssInternalException {
    Element progress = new Element(ELEMENT_PROGRESS);
    addProgressStep(progress);
    progress.addContent(UiMessageXml.toXml(m_uiMessage, ELEMENT_STATUS));
    return progress;
  }

  public String toString() {
    return "progress " + m_name + " " + m_current + "/" + m_total;
  }

  /**
   * Scales a weight to millionths of the total and truncates it: weight 3 with total 8 gives
   * 0.375, then 375000.
   */
  public int getGuiNormalizedWeight(int weight) {
    int cur;
    if (m_total == 0) {
      cur = 0;
    }
    else {
      float percent = (float)weight / (float)m_total;
      cur = (int)(percent * 1e6f);
    }
    return cur;
  }

  private void addProgressStep(Element progress) {
    Element step = new Element(STEP);
    progress.addContent(step);
    Element current = new Element(CURRENT);
    Element total = new Element(OUT_OF);
    step.addContent(current);
    step.addContent(total);
    // The current value is scaled to millionths, which matches the fixed out-of value of 1000000
    // below.
    current.setText(new Integer(getGuiNormalizedWeight(m_current)).toString());
    total.setText("1000000");
  }

  public void setUiMessage(UiMessage desc) {
    logProgress(this, "set ui " + desc.getTextSafe());
    m_uiMessage = desc;
    m_messageSet = true;
  }

  /**
   * Setting both values before a single check allows jumps that two separate calls would reject
   * midway: going from 5/10 to 15/20 with setCurrent(15) first would throw.
   */
  public void setStatus(int current, int end, String description) throws PssInternalException {
    m_total = end;
    m_totalWasSet = true;
    m_current = current;
    logProgress(this, "set status - " + description);
    checkSane();
  }

  public UiMessage getUiMessage() {
    return m_uiMessage;
  }

  public int getCurrent() {
    return m_current;
  }

  public int getCurrentPercent() {
    if (m_total == 0) {
      return 0;
    }
    return m_current * 100 / m_total; // rounds down
  }

  public void setCurrent(int current, String description) throws PssInternalException {
    m_current = current;
    logProgress(this, "set current - " + description);
    checkSane();
  }

  public int getTotal() {
    return m_total;
  }

  public void setInitialProgressMode() {
    m_totalWasSet = false;
  }

  /**
   * The message is built only when FINE is enabled. The attached new Exception puts the caller's
   * stack in the log, and the object id tells apart instances that share a name.
   */
  public static void logProgress(Progress progress, String description) {
    if (m_logger.isLoggerLevelEnabled(Level.FINE)) {
      m_logger.fine(
          "action (" + description + ") on progress (" + progress.toString() + "\n object id:" //
              + progress.getObjectId(), new Exception("this is for viewing the stacktrace"));
    }
  }

  public String getName() {
    return m_name;
  }

  public void setName(String name) {
    m_name = name;
  }

  /**
   * The current and total values pass through the checking constructor, so cloning throws if this
   * object is in a state checkSane rejects. The flag is copied after construction because the
   * constructor always sets it true.
   */
  public Object deepClone() throws PssInternalException {
    Progress cloned = new Progress(m_current, m_total, m_uiMessage.deepClone(), m_name);
    cloned.m_totalWasSet = m_totalWasSet;
    return cloned;
  }

  private String getObjectId() {
    // Because toString is overridden, super.toString yields Object's class name and hash code,
    // which identifies this instance.
    return super.toString();
  }

  /**
   * True only after setUiMessage; the message given to a constructor does not count.
   */
  public boolean isMessageSet() {
    return m_messageSet;
  }
}
