// Stand-in for the app's API server at https://tvapp.example, which can't be reached from here: a
// small HTTP server on 127.0.0.1 that computes each answer from the JSON data file it is given
// ("{server}" in that file stands for this server's address). Every answer is {"data": {"list": ...}}.
package tvapp;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.telmero.utils.Contants;

public class ApiServer {
    private final JSONObject data;
    public final String base;

    public ApiServer(File dataFile) throws IOException, JSONException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8).replace("{server}", base));
        server.createContext("/", this::handle);
        server.start();
    }

    /** The setting: points every Contants URL and the YouTube stand-in at this server. */
    public void pointAppHere() throws IllegalAccessException {
        for (Field field : Contants.class.getFields()) {
            if (field.getType() == String.class) {
                field.set(null, ((String) field.get(null)).replace("https://tvapp.example", base));
            }
        }
        System.setProperty("youtubeExtractor.base", base + "/youtube/");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        JSONObject answer = new JSONObject();
        int status = 200;
        try {
            if (path.startsWith("/api/lichphatsong/tv/")) {
                answer.put("list", schedule(path.substring("/api/lichphatsong/tv/".length())));
                answer.put("live_url", data.getString("live_url"));
            } else if (path.equals("/api/videos")) {
                answer.put("list", data.getJSONArray("videos"));
            } else if (path.equals("/api/banners")) {
                answer.put("list", data.getJSONArray("banners"));
            } else if (path.equals("/api/relatedvideos") && query != null && query.startsWith("videoId=")) {
                answer.put("list", related(query.substring("videoId=".length())));
            }
            if (!answer.has("list")) {
                status = 404;
            }
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException | DateTimeException e) {
            status = 400;
        } catch (JSONException e) {
            status = 500;
        }
        byte[] body = (status == 200 ? "{\"data\":" + answer + "}" : "{\"status\":" + status + "}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    /** The daily grid for y-m-d: each start as seconds since midnight, each duration until the next start. */
    private JSONArray schedule(String day) throws JSONException {
        String[] ymd = day.split("-");
        LocalDate date = LocalDate.of(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]), Integer.parseInt(ymd[2]));
        JSONArray grid = data.getJSONArray("grid");
        JSONArray list = new JSONArray();
        for (int i = 0; i < grid.length(); i++) {
            JSONObject slot = grid.getJSONObject(i);
            int start = LocalTime.parse(slot.getString("start")).toSecondOfDay();
            int end = i + 1 < grid.length() ? LocalTime.parse(grid.getJSONObject(i + 1).getString("start")).toSecondOfDay() : 24 * 3600;
            list.put(new JSONObject()
                    .put("title", slot.getString("title"))
                    .put("milisecon", start)
                    .put("playliststart", date.atStartOfDay().plusSeconds(start).format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")))
                    .put("duration", (end - start) * 1000L)
                    .put("youtubeid", slot.optString("youtubeid"))
                    .put("url_mp4", slot.optString("url_mp4")));
        }
        return list;
    }

    /** The other videos of videoId's category, or null for an unknown id. */
    private JSONArray related(String videoId) throws JSONException {
        JSONArray videos = data.getJSONArray("videos");
        String category = null;
        for (int i = 0; i < videos.length(); i++) {
            if (videos.getJSONObject(i).getString("id").equals(videoId)) {
                category = videos.getJSONObject(i).getString("category_title");
            }
        }
        if (category == null) {
            return null;
        }
        JSONArray list = new JSONArray();
        for (int i = 0; i < videos.length(); i++) {
            JSONObject video = videos.getJSONObject(i);
            if (!video.getString("id").equals(videoId) && video.getString("category_title").equals(category)) {
                list.put(video);
            }
        }
        return list;
    }
}
