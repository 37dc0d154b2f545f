/*
 * Parses JSON text into plain Java collections: getList turns an array of objects into a list of
 * maps, building each map with jsonToMap from one object's keys.
 */
package unnamed;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
    
    

  /**
   * Copies only the top level; nested objects and arrays stay as JSONObject and JSONArray values.
   * Returns null when the text is not a JSON object.
   */
  protected static Map jsonToMap(String str) {
    try{
      JSONObject jsonRoot=new JSONObject(str);
      Iterator iterRoot=jsonRoot.keys();
      Map map=new HashMap();
      while (iterRoot.hasNext()) {
            String key=(String)iterRoot.next();
            Object val=jsonRoot.get(key);
            map.put(key, val);
      }
      return map;
    } catch (JSONException ex) {
      Log.e("Json map error", ex.getMessage());
      ex.printStackTrace();
    }
    return null;
  }
  
  public static List getList(String jsonString) {
    List list=null;
    try {
      JSONArray jArray = new JSONArray(jsonString);
      // The list exists before the loop, so an element that is not an object stops it and the
      // items read so far are returned; "[{\"a\":1},2]" yields one map. Text that is not a valid
      // array returns null.
      list=new ArrayList();
      for (int i = 0; i < jArray.length(); i++) {
        list.add(jsonToMap(jArray.getJSONObject(i).toString()));
      }
      return list;
    }catch(Exception exception) {
      exception.printStackTrace();
    }
    return list;
  }
}
