/*
 * Holds expiry display data for a message, read from JSON through its @Expose fields: expired text
 * and its type, an end time, a text color, and an expiry tip with its type. Only getEndTime
 * transforms its field, turning a millisecond epoch into seconds when a SwitchManager flag allows
 * it. The other getters return their fields as stored.
 */
package com.dalrolio.ecg.chat.core.model.extra;

import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.google.gson.annotations.Expose;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

import java.io.Serializable;

public class EndTimeInfo implements Serializable {

  //{"expiredContent":"A5:0A0:44","expiredTextType":0,"endTime":1615577552,"textColor":"#f42eff"}
  private static final String TAG = "EndTimeInfo";
  @Expose
  private String expiredContent;

  @Expose
  private int expiredTextType;

  @Expose
  private long endTime;

  @Expose
  private String textColor;

  @Expose
  private String expiredTip;

  @Expose
  private int expiredTipType;

  public String getExpiredTip() {
    return expiredTip;
  }

  public int getExpiredTipType() {
    return expiredTipType;
  }

  public String getExpiredContent() {
    return expiredContent;
  }

  public int getExpiredTextType() {
    return expiredTextType;
  }

  /**
   * Returns the converted value, while equals and hashCode use the raw field. Two objects whose
   * end times are the same instant, one in seconds and one in milliseconds, read the same here yet
   * compare unequal.
   */
  public long getEndTime() {
    return convertTimestampToSeconds(endTime);
  }

  public String getTextColor() {
    return textColor;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof EndTimeInfo)) return false;

    EndTimeInfo that = (EndTimeInfo) o;

    return new EqualsBuilder().append(expiredTextType, that.expiredTextType)
                              .append(endTime, that.endTime)
                              .append(expiredContent, that.expiredContent)
                              .append(textColor, that.textColor)
                              .append(expiredTip, that.expiredTip)
                              .append(expiredTipType, that.expiredTipType)
                              .isEquals();
  }

  @Override
  public int hashCode() {
    return new HashCodeBuilder(17, 37).append(expiredContent)
                                      .append(expiredTextType)
                                      .append(endTime)
                                      .append(textColor)
                                      .append(expiredTip)
                                      .append(expiredTipType)
                                      .toHashCode();
  }

  /**
   * Divides by 1000 only when the switch is on and the decimal form has exactly 13 digits, as
   * millisecond epochs do; e.g. 1615577552000 becomes 1615577552. A 10-digit value, or any value
   * while the switch is off, is returned unchanged.
   */
  private long convertTimestampToSeconds(long timestamp) {
    if (SwitchManager.get().isAndroidConvertMsToSEnable()) {
      String timeString = String.valueOf(timestamp);
      // the length of timestamp should be 10
      int length = timeString.length();
      if (length == 13) {
        return timestamp / 1000;
      }
    }
    return timestamp;
  }
}
