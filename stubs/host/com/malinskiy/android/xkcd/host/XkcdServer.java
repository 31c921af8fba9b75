/*
 * Stand-in for the xkcd JSON API, on 127.0.0.1, for the start and the tests. It serves
 * /info.0.json (the newest comic), /{num}/info.0.json and the images that their img fields name
 * (placeholder PNGs of each comic's size) from the comics it is handed. An unknown comic or image
 * answers 404, and a comic marked failing answers 500.
 */
package com.malinskiy.android.xkcd.host;

import com.google.gson.Gson;
import com.malinskiy.android.xkcd.model.Comic;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class XkcdServer implements HttpHandler {
    private static final Pattern COMIC = Pattern.compile("/(\\d+)/info\\.0\\.json");
    private static final Pattern IMAGE = Pattern.compile("/comics/(\\d+)\\.png");

    private final HttpServer server;
    private final TreeMap<Integer, Comic> comics = new TreeMap<>();
    /** Numbers of the comics that answer 500. */
    public final Set<Integer> failing = ConcurrentHashMap.newKeySet();
    /** Every path asked for, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    public XkcdServer() throws IOException {
        System.setProperty("java.awt.headless", "true");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Serves a comic published on the given day, with an image of the given size. */
    public Comic add(int num, String title, String alt, int year, int month, int day, int width, int height) {
        Comic comic = new Comic();
        comic.num = num;
        comic.title = title;
        comic.alt = alt;
        comic.year = year;
        comic.month = month;
        comic.day = day;
        comic.width = width;
        comic.height = height;
        comic.img = url() + "/comics/" + num + ".png";
        synchronized (comics) {
            comics.put(num, comic);
        }
        return comic;
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(path);
        int status = 200;
        byte[] body = new byte[0];
        synchronized (comics) {
            Matcher comicPath = COMIC.matcher(path);
            Matcher imagePath = IMAGE.matcher(path);
            Comic comic = null;
            if (path.equals("/info.0.json") && !comics.isEmpty()) {
                comic = comics.lastEntry().getValue();
            } else if (comicPath.matches()) {
                comic = comics.get(Integer.valueOf(comicPath.group(1)));
            }
            if (comic != null && failing.contains(comic.num)) {
                status = 500;
            } else if (comic != null) {
                body = json(comic).getBytes("UTF-8");
            } else if (imagePath.matches() && comics.containsKey(Integer.valueOf(imagePath.group(1)))) {
                Comic shown = comics.get(Integer.valueOf(imagePath.group(1)));
                body = placeholderPng(shown.width, shown.height);
            } else {
                status = 404;
            }
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The API's fields: the date as strings, and no image size. */
    private static String json(Comic comic) {
        Map<String, Object> fields = new LinkedHashMap<>();
        // The xkcd API's news and transcript fields are left out, and safe_title here always
        // repeats title.
        fields.put("month", String.valueOf(comic.month));
        fields.put("num", comic.num);
        fields.put("link", "");
        fields.put("year", String.valueOf(comic.year));
        fields.put("safe_title", comic.title);
        fields.put("alt", comic.alt);
        fields.put("img", comic.img);
        fields.put("title", comic.title);
        fields.put("day", String.valueOf(comic.day));
        return new Gson().toJson(fields);
    }

    private static byte[] placeholderPng(int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, 0xB0BEC5);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }
}
