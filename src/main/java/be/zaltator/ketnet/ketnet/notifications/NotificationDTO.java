/*
 * Holds one notification as read from JSON by NotificationDTOParser; there are no setters, so
 * fields get their values only from Gson's field-based parsing, and the getters feed the
 * scheduler.
 */
package be.zaltator.ketnet.ketnet.notifications;

import java.util.Date;

public class NotificationDTO {
   private String title;
   private String body;
   /**
    * Used by the scheduler as the alarm's PendingIntent request code, where it is unboxed to int,
    * so it must be non-null.
    */
   private Integer id;
   private String uuid;
   private String type;
   private Date publishTime;
   private String linkItemType;
   private String linkItemId;

   @Override
   public String toString() {
      return "Notification with title " + this.title + " and body " + this.body;
   }

   public String getTitle() {
      return title;
   }

   public String getBody() {
      return body;
   }

   public Integer getId() {
      return id;
   }

   public String getUuid() {
      return uuid;
   }

   public Date getPublishTime() {
      return publishTime;
   }
}
