/*
 * Converts between JSON and NotificationDTO objects with one Gson instance in which every Date
 * goes through UnixDateAdapter. The worker uses it to read the server's array, and the scheduler
 * uses it to store its scheduled list and to build tap payloads.
 */
package be.zaltator.ketnet.ketnet.notifications;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Date;

public class NotificationDTOParser {
   private Gson gson;
   private UnixDateAdapter dateAdapter;

   public NotificationDTOParser(){
      dateAdapter = new UnixDateAdapter();
      // Parsing and writing share this Gson, so a publishTime that is stored and read back goes
      // through the same adapter both ways.
      this.gson = new GsonBuilder().registerTypeAdapter(Date.class, dateAdapter).create();
   }

   public NotificationDTO[] parseNotificationsArray(String jsonArray) {
      return gson.fromJson(jsonArray, NotificationDTO[].class);
   }

   public String toJson(NotificationDTO notificationDTO) {
      return gson.toJson(notificationDTO);
   }

   public String arrayToJson(NotificationDTO[] notificationDTOS) {
      return gson.toJson(notificationDTOS);
   }


}
