/*
 * Holds a feedback submission, filled through setters only. It has no getters because it is only
 * read by Retrofit's Gson converter, which writes the private fields into the request body under
 * their field names.
 */
package com.data.bean;

/** The feedback form as the API takes it. */
public class FeedbackBean {
    private String appSource;
    private String appVersion;
    private String deviceId;
    private String content;
    private String contactInformation;
    private int feedbackType;

    public void setAppSource(String appSource) { this.appSource = appSource; }
    public void setAppVersion(String appVersion) { this.appVersion = appVersion; }
    public void setDeviceId(String deviceId) { this.deviceId = deviceId; }
    public void setContent(String content) { this.content = content; }
    public void setContactInformation(String contactInformation) { this.contactInformation = contactInformation; }
    public void setFeedbackType(int feedbackType) { this.feedbackType = feedbackType; }
}
