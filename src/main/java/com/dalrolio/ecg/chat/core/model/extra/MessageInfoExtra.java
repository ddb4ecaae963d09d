/*
 * Carries the app-level payload attached to a chat message and returned by IMessage.getAppExtra,
 * mapped by Gson through @Expose fields. It holds nested content, title, image, end-time, SDK and
 * photo info, mentioned users, a recall flag, media fields, server timing and ids. Twelve fields
 * have both getter and setter; the five nested info objects and recall have getters only. equals
 * and hashCode are built from the same sixteen fields, leaving out sdkParams and cmdInfo, and
 * toString prints all eighteen.
 */
package com.dalrolio.ecg.chat.core.model.extra;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class MessageInfoExtra implements Serializable {

  private static final String TAG = "MessageInfoExtra";
  /**
   * This and the next four nested objects have no setter in this class; they are filled from JSON,
   * and their equality here relies on each type's own equals.
   */
  @Expose
  private ContentInfo contentInfo;

  @Expose
  private TitleInfo titleInfo;

  @Expose
  private ImageInfo imageInfo;

  @Expose
  private EndTimeInfo endTimeInfo;

  @Expose
  private ChatSDKInfo chatSDKInfo;

  /**
   * equals compares this with List.equals, so the same users in a different order make two extras
   * unequal; null and an empty list also differ.
   */
  @Expose
  private List<MessageAtUserInfo> atUsers;

  /**
   * Read from and written to the JSON key isRecalled as an int, not a boolean; getRecall returns
   * the raw number, and no setter exists here.
   */
  @Expose
  @SerializedName("isRecalled")
  private int recall;

  @Expose
  private int duration;

  @Expose
  private String fileMd5;

  @Expose
  private String mediaUrl;

  @Expose
  private PhotoInfo photoInfo;

  /**
   * Kept as the string received rather than parsed into a number, so equals compares it as text.
   */
  @Expose
  private String sendServerTime;

  /**
   * Defaults to -1; Gson calls the no-argument constructor, so a payload without this key leaves
   * -1 rather than 0.
   */
  @Expose
  private int fromServerId = -1;

  /**
   * Excluded from equals and hashCode, as is cmdInfo, so extras that differ only in these two
   * fields are equal.
   */
  @Expose
  private String sdkParams;

  @Expose
  private String redEnvelopeId;

  @Expose
  private String gameEventId;

  @Expose
  private int status;

  @Expose
  private CmdInfo cmdInfo;


  public MessageInfoExtra() {
  }

  /**
   * Stores the caller's list reference, so later changes to that list show in getAtUsers, equals
   * and hashCode.
   */
  public MessageInfoExtra(List<MessageAtUserInfo> atUsers) {
    this.atUsers = atUsers;
  }

  public CmdInfo getCmdInfo() {
    return cmdInfo;
  }

  public void setCmdInfo(CmdInfo cmdInfo) {
    this.cmdInfo = cmdInfo;
  }

  public int getStatus() {
    return status;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  public String getRedEnvelopeId() {
    return redEnvelopeId;
  }

  public void setRedEnvelopeId(String redEnvelopeId) {
    this.redEnvelopeId = redEnvelopeId;
  }

  public String getGameEventId() {
    return gameEventId;
  }

  public void setGameEventId(String gameEventId) {
    this.gameEventId = gameEventId;
  }

  public String getSdkParams() {
    return sdkParams;
  }

  public void setSdkParams(String sdkParams) {
    this.sdkParams = sdkParams;
  }

  public String getSendServerTime() {
    return sendServerTime;
  }

  public void setSendServerTime(String sendServerTime) {
    this.sendServerTime = sendServerTime;
  }

  public ChatSDKInfo getChatSDKInfo() {
    return chatSDKInfo;
  }

  public EndTimeInfo getEndTimeInfo() {
    return endTimeInfo;
  }

  public TitleInfo getTitleInfo() {
    return titleInfo;
  }

  public ContentInfo getContentInfo() {
    return contentInfo;
  }

  public ImageInfo getImageInfo() {
    return imageInfo;
  }

  public List<MessageAtUserInfo> getAtUsers() {
    return atUsers;
  }

  public void setAtUsers(List<MessageAtUserInfo> atUsers) {
    this.atUsers = atUsers;
  }

  public int getRecall() {
    return recall;
  }

  public int getDuration() {
    return duration;
  }

  public void setDuration(int duration) {
    this.duration = duration;
  }

  public String getFileMd5() {
    return fileMd5;
  }

  public void setFileMd5(String fileMd5) {
    this.fileMd5 = fileMd5;
  }

  public String getMediaUrl() {
    return mediaUrl;
  }

  public void setMediaUrl(String mediaUrl) {
    this.mediaUrl = mediaUrl;
  }

  public PhotoInfo getPhotoInfo() {
    return photoInfo;
  }

  public void setPhotoInfo(PhotoInfo photoInfo) {
    this.photoInfo = photoInfo;
  }

  public int getFromServerId() {
    return fromServerId;
  }

  public void setFromServerId(int fromServerId) {
    this.fromServerId = fromServerId;
  }

  /**
   * Compares primitives by value and objects through their own equals, with two nulls counting as
   * equal. The field set must stay the same as in hashCode, or equal objects could hash
   * differently.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof MessageInfoExtra)) return false;

    MessageInfoExtra extra = (MessageInfoExtra) o;

    return new EqualsBuilder().append(recall, extra.recall)
                              .append(contentInfo, extra.contentInfo)
                              .append(titleInfo, extra.titleInfo)
                              .append(imageInfo, extra.imageInfo)
                              .append(endTimeInfo, extra.endTimeInfo)
                              .append(chatSDKInfo, extra.chatSDKInfo)
                              .append(atUsers, extra.atUsers)
                              .append(duration, extra.duration)
                              .append(fileMd5, extra.fileMd5)
                              .append(mediaUrl, extra.mediaUrl)
                              .append(photoInfo, extra.photoInfo)
                              .append(sendServerTime, extra.sendServerTime)
                              .append(fromServerId, extra.fromServerId)
                              .append(redEnvelopeId, extra.redEnvelopeId)
                              .append(gameEventId, extra.gameEventId)
                              .append(status, extra.status)
                              .isEquals();
  }

  /**
   * HashCodeBuilder folds the fields in this order; its two seeds must be odd and nonzero, which
   * 17 and 37 satisfy.
   */
  @Override
  public int hashCode() {
    return new HashCodeBuilder(17, 37).append(contentInfo)
                                      .append(titleInfo)
                                      .append(imageInfo)
                                      .append(endTimeInfo)
                                      .append(chatSDKInfo)
                                      .append(atUsers)
                                      .append(recall)
                                      .append(duration)
                                      .append(fileMd5)
                                      .append(mediaUrl)
                                      .append(photoInfo)
                                      .append(sendServerTime)
                                      .append(fromServerId)
                                      .append(redEnvelopeId)
                                      .append(gameEventId)
                                      .append(status)
                                      .toHashCode();
  }

  @Override
  public String toString() {
    // Nested objects print through their own toString, and nulls print as null. If any nested
    // toString throws, the catch falls back to Object's default form of class name and hash.
    try {
      return "MessageInfoExtra{" + "contentInfo=" + contentInfo + ", titleInfo=" + titleInfo + ", imageInfo=" + imageInfo + ", endTimeInfo=" + endTimeInfo + ", chatSDKInfo=" + chatSDKInfo + ", atUsers=" + atUsers + ", recall=" + recall + ", duration=" + duration + ", fileMd5='" + fileMd5 + '\'' + ", mediaUrl='" + mediaUrl + '\'' + ", photoInfo=" + photoInfo + ", sendServerTime='" + sendServerTime + '\'' + ", fromServerId=" + fromServerId + ", sdkParams='" + sdkParams + '\'' + ", redEnvelopeId='" + redEnvelopeId + '\'' + ", gameEventId='" + gameEventId + '\'' + ", status=" + status + ", cmdInfo=" + cmdInfo + '}';
    } catch (Exception e) {
      return super.toString();
    }
  }
}
