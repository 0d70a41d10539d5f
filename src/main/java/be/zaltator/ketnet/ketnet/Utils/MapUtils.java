package be.zaltator.ketnet.ketnet.Utils;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableType;

import java.util.HashMap;
import java.util.Map;

public class MapUtils {


   /**
    * Converts a ReadableMap of string keys and string values into a Java Map.
    * @param readableMap input map
    * @return a map
    */
   public static Map<String, String> toStringMap(ReadableMap readableMap){
      // A null input yields null rather than an empty map.
      if (readableMap == null) {
         return null;
      }

      Map<String, String> map = new HashMap<>();
      ReadableMapKeySetIterator iterator = readableMap.keySetIterator();
      while (iterator.hasNextKey()) {
         String key = iterator.nextKey();
         ReadableType readableType = readableMap.getType(key);
         // Only Null and String values are copied, so the result can hold fewer keys than the
         // input.
         switch (readableType) {
            case Null:
               // The key is kept with a null value rather than dropped.
               map.put(key, null);
               break;
            case String:
               map.put(key, readableMap.getString(key));
               break;
            default:
               // Other value types are skipped
         }
      }
      return map;
   }
}
