// Stand-in for the app's URL server, which can't be had here: the JDK's HttpServer over URL records kept in memory.
// Run: java stubs/UrlServer.java PORT FILE, FILE holding tab-separated url_id, login_id, pkg_name, app_name, reg_dt, expire_dt.
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

public class UrlServer {
  public static HttpServer start(int port, String file) throws IOException {
    List<String[]> rows = new ArrayList<>();
    for (String line : Files.readAllLines(Paths.get(file))) {
      rows.add(line.split("\t"));
    }
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/", exchange -> {
      Map<String, String> params = new HashMap<>();
      for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
        String[] keyValue = pair.split("=", 2);
        params.put(keyValue[0], URLDecoder.decode(keyValue[keyValue.length - 1], StandardCharsets.UTF_8));
      }
      byte[] body;
      synchronized (rows) {
        body = handle(exchange.getRequestURI().getPath(), params, rows).getBytes(StandardCharsets.UTF_8);
      }
      exchange.sendResponseHeaders(200, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    server.start();
    return server;
  }

  static String handle(String path, Map<String, String> params, List<String[]> rows) {
    String loginId = params.get("login_id");
    String[] row = rows.stream().filter(r -> r[0].equals(params.get("url_id")) && r[1].equals(loginId)).findFirst().orElse(null);
    if (path.equals("/getUrlList")) {
      StringJoiner list = new StringJoiner(",", "[", "]");
      rows.stream().filter(r -> r[1].equals(loginId)).forEach(r -> list.add(String.format(
          "{\"url_id\":%s,\"pkg_name\":\"%s\",\"app_name\":\"%s\",\"reg_dt\":\"%s\",\"expire_dt\":\"%s\"}", r[0], r[2], r[3], r[4], r[5])));
      return list.toString();
    } else if (path.equals("/deleteUrl") && rows.remove(row)) {
      return "success";
    } else if (path.equals("/extendUrl") && row != null && "Y".equals(params.get("has_purchase"))) {
      row[5] = new SimpleDateFormat("yyyyMMddHHmmss").format(System.currentTimeMillis() + 7 * 24 * 60 * 60 * 1000L);
      return row[5];
    }
    return "fail";
  }

  public static void main(String[] args) throws IOException {
    start(Integer.parseInt(args[0]), args[1]);
  }
}
