/*
 * getUrlList turns the JSON array in the reply into one HashMap per object, keyed by the object's
 * own field names. deleteUrl and extendUrl return the reply text unchanged. All three go through
 * post, which builds the form body, sends it and reads the whole reply as UTF-8. Any I/O or JSON
 * failure comes out as a RuntimeException, which ApiTask hands to onFailure.
 */
package app.url;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

/** The app's server calls: each POSTs its params form-encoded to the address in the system property api.url. */
public class ApiRequest {
  public List<Object> getUrlList(HashMap<String, Object> params) {
    try {
      JSONArray rows = new JSONArray(post("getUrlList", params));
      List<Object> list = new ArrayList<>();
      for (int i = 0; i < rows.length(); i++) {
        JSONObject row = rows.getJSONObject(i);
        HashMap<String, Object> map = new HashMap<>();
        for (Iterator<String> keys = row.keys(); keys.hasNext(); ) {
          String key = keys.next();
          // Values keep their JSON types, so an id arrives as a number rather than a String, and
          // MapUtil reads it through String.valueOf.
          map.put(key, row.get(key));
        }
        list.add(map);
      }
      return list;
    } catch (JSONException e) {
      throw new RuntimeException(e);
    }
  }

  public String deleteUrl(HashMap<String, Object> params) {
    return post("deleteUrl", params);
  }

  public String extendUrl(HashMap<String, Object> params) {
    return post("extendUrl", params);
  }

  private String post(String method, Map<String, Object> params) {
    try {
      StringJoiner form = new StringJoiner("&");
      for (Map.Entry<String, Object> param : params.entrySet()) {
        // Only values are URL-encoded. Keys go in as written, and a null value is sent as the text
        // "null".
        form.add(param.getKey() + "=" + URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
      }
      // method is appended straight to the base address, so the property value needs its trailing
      // slash.
      URL url = new URL(System.getProperty("api.url", "http://127.0.0.1:8080/") + method);
      HttpURLConnection connection = (HttpURLConnection) url.openConnection();
      // Enabling output makes HttpURLConnection send the form as a POST.
      connection.setDoOutput(true);
      connection.getOutputStream().write(form.toString().getBytes("UTF-8"));
      return new String(connection.getInputStream().readAllBytes(), "UTF-8");
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }
}
