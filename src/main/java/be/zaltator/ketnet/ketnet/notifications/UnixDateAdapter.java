package be.zaltator.ketnet.ketnet.notifications;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Date;

/**
 * Reads and writes a Date as a Unix timestamp in seconds, so the persisted list and the tap payload
 * read back the same publishTime they were written with.
 */
public class UnixDateAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {

   @Override
   public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
      try {
         return new Date((long) (json.getAsDouble() * 1000));
      } catch (RuntimeException e) {
         throw new JsonParseException("Not a Unix timestamp: " + json, e);
      }
   }

   @Override
   public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
      return new JsonPrimitive(src.getTime() / 1000);
   }
}
