// Stand-in for flutter_local_notifications' models.NotificationDetails (the plugin's Android class, under the
// package the app uses): the scheduling fields of a notification request. The repeat fields are enums in the
// plugin; here only whether they are set matters.
package com.talralin.flutterlocalnotifications.models;

public class NotificationDetails {
    public Integer id;
    public String timeZoneName;
    public String scheduledDateTime;
    public Object scheduledNotificationRepeatFrequency;
    public Object matchDateTimeComponents;
    public Object repeatInterval;
    public Long repeatIntervalMilliseconds;
}
