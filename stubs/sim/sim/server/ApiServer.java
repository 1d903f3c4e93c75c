// Stands in for the app's HTTP server (API on port 8066 under /index.php/, firmware files on port 80): in memory, no accounts.
package sim.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

/**
 * Answers each call as {"errcode":0,"errmsg":"ok","data":…}, or errcode 1 with the reason. The app sends no
 * working login (it has none), so uid and token are taken as they come and everything is one user's.
 */
public final class ApiServer {
    /** The firmware files of the BLE update, made at start: Update1..4.bin for switches, Update.bin for the socket. */
    public static final Map<String, byte[]> FIRMWARE = new HashMap<>();
    private static final Map<String, JSONObject> addresses = new LinkedHashMap<>();
    private static final Map<String, JSONObject> gateways = new LinkedHashMap<>();
    private static JSONArray regions;
    private static int nextId;
    private static HttpServer api, files;

    /** Starts on host (a random 127.x.y.z when null) with empty lists; returns the host for the setting "server_host". */
    public static synchronized String start(String host) throws IOException {
        Random random = new Random();
        if (host == null) {
            host = "127." + (1 + random.nextInt(254)) + "." + random.nextInt(256) + "." + (1 + random.nextInt(254));
        }
        regions = JSON.parseArray(new String(Files.readAllBytes(
                Paths.get("stubs/sim/sim/server/regions.json")), StandardCharsets.UTF_8));
        addresses.clear();
        gateways.clear();
        nextId = 1;
        for (int n = 0; n <= 4; n++) {
            byte[] bytes = new byte[256 * (n + 1)];
            random.nextBytes(bytes);
            FIRMWARE.put(n == 0 ? "/SmartSocketBin/Update.bin" : "/SmartSwitchBin/Update" + n + ".bin", bytes);
        }
        api = HttpServer.create(new InetSocketAddress(host, 8066), 0);
        api.createContext("/index.php/", ApiServer::answer);
        api.start();
        files = HttpServer.create(new InetSocketAddress(host, 80), 0);
        files.createContext("/", exchange -> send(exchange, FIRMWARE.get(exchange.getRequestURI().getPath())));
        files.start();
        return host;
    }

    public static synchronized void stop() {
        if (api != null) {
            api.stop(0);
            files.stop(0);
            api = files = null;
        }
    }

    private static synchronized void answer(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(exchange);
        Object data = null;
        String error = null;
        switch (exchange.getRequestURI().getPath().substring("/index.php/".length())) {
            case "region/get_list":
                data = regions;
                break;
            case "address/get_list":
                data = new ArrayList<>(addresses.values());
                break;
            case "address/add":
                error = addAddress(form);
                break;
            case "address/del":
                error = addresses.remove(form.get("id")) == null ? "no such address" : null;
                break;
            case "user/get_user_info":
                JSONObject user = new JSONObject(true);
                user.put("uid", form.get("uid"));
                user.put("mac", form.get("mac"));
                user.put("addresses", addresses.size());
                user.put("devices", gateways.size());
                data = user;
                break;
            case "gateway/get_user_gateway_list":
                data = new ArrayList<>(gateways.values());
                break;
            case "gateway/add":
                error = addGateway(form);
                break;
            case "gateway/modify_user_gateway_name":
                JSONObject gateway = gateways.get(form.get("id"));
                if (gateway == null) {
                    error = "no such device";
                } else {
                    gateway.put("name", form.get("device_name"));
                }
                break;
            default:
                send(exchange, null);
                return;
        }
        JSONObject body = new JSONObject(true);
        body.put("errcode", error == null ? 0 : 1);
        body.put("errmsg", error == null ? "ok" : error);
        body.put("data", data);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(exchange, body.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    /** Stores the address with the names of its province, city and district, found by their codes. */
    private static String addAddress(Map<String, String> form) {
        JSONObject province = find(regions, form.get("province_code"));
        JSONObject city = province == null ? null : find(province.getJSONArray("data"), form.get("city_code"));
        JSONObject district = city == null ? null : find(city.getJSONArray("data"), form.get("district_code"));
        if (district == null) return "no such region";
        JSONObject address = new JSONObject(true);
        address.put("id", String.valueOf(nextId++));
        for (String key : new String[]{"name", "province_code", "city_code", "district_code", "area_id",
                "detailed_address", "longitude", "latitude"}) {
            address.put(key, form.get(key));
        }
        address.put("province", province.getString("region_name"));
        address.put("city", city.getString("region_name"));
        address.put("district", district.getString("region_name"));
        addresses.put(address.getString("id"), address);
        return null;
    }

    /** Binds the device to one of the addresses; a device bound again keeps its id and takes the new values. */
    private static String addGateway(Map<String, String> form) {
        if (!addresses.containsKey(form.get("address_id"))) return "no such address";
        JSONObject gateway = null;
        for (JSONObject each : gateways.values()) {
            if (each.getString("mac").equalsIgnoreCase(form.get("device_mac"))) gateway = each;
        }
        if (gateway == null) {
            gateway = new JSONObject(true);
            gateway.put("id", String.valueOf(nextId++));
            gateways.put(gateway.getString("id"), gateway);
        }
        gateway.put("mac", form.get("device_mac"));
        gateway.put("name", form.get("device_name"));
        gateway.put("address_id", form.get("address_id"));
        gateway.put("type_id", form.get("type_id"));
        return null;
    }

    private static JSONObject find(JSONArray list, String code) {
        for (int i = 0; list != null && i < list.size(); i++) {
            if (list.getJSONObject(i).getString("region_code").equals(code)) return list.getJSONObject(i);
        }
        return null;
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        for (int b = in.read(); b != -1; b = in.read()) body.write(b);
        Map<String, String> form = new HashMap<>();
        for (String pair : body.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }

    /** Sends body, or 404 when it is null. */
    private static void send(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (body != null) out.write(body);
        }
    }

    /** The start command: serves on the host given (or a random 127.x.y.z) until stopped. */
    public static void main(String[] args) throws IOException {
        System.out.println("server_host=" + start(args.length > 0 ? args[0] : null));
    }
}
