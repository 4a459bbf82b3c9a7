/*
 * Stand-in for the app's server (www.appserver.example and www.feedback.example), which can't be
 * had here. It serves the same paths on a free local port; OkHttpHelper's "lingxin.server"
 * setting points the app at it. Config and accounts come from the data files beside this folder;
 * orders, bindings and feedback are kept in memory.
 */
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.UUID;

public final class AppServer {
    private static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";
    private static final String WX_PARTNER_ID = "stand-in-partner";
    private static final String WX_SIGN_KEY = "stand-in-sign-key";

    private final HttpServer server;
    private final Properties config = new Properties();
    private final Properties accounts = new Properties();
    private final Map<String, Order> orders = new HashMap<>();
    private final Map<String, String> deviceOfAccount = new HashMap<>();
    private final Map<String, String> accountOfDevice = new HashMap<>();
    private final List<Map<String, String>> feedback = new ArrayList<>();

    private static final class Order {
        String deviceId;
        String unionId;
        boolean paid;
    }

    private AppServer(File dataDir) throws Exception {
        load(config, new File(dataDir, "config.properties"));
        load(accounts, new File(dataDir, "accounts.properties"));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server on a free loopback port, with the data files of dataDir. */
    public static AppServer start(File dataDir) throws Exception {
        return new AppServer(dataDir);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The feedback posts received, each as its form params. */
    public synchronized List<Map<String, String>> feedback() {
        return new ArrayList<>(feedback);
    }

    private static void load(Properties properties, File file) throws Exception {
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            properties.load(reader);
        }
    }

    private void handle(HttpExchange exchange) {
        try {
            Map<String, String> params = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String reply;
            synchronized (this) {
                reply = route(exchange.getRequestURI().getPath(), params);
            }
            byte[] body = reply == null ? new byte[0] : reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(reply == null ? 404 : 200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            exchange.close();
        }
    }

    private String route(String path, Map<String, String> params) throws Exception {
        switch (path) {
            case "/app/get_config.php":
                return getConfig();
            case "/app/alipay_gen_order.php":
                return genOrder(params, false);
            case "/app/wxpay_gen_order.php":
                return genOrder(params, true);
            case "/konglinggu/post_payinfo.php":
                return postPayInfo(params);
            case "/app/get_payinfo.php":
                return getPayInfo(params);
            case "/app/get_userinfo.php":
                return getUserInfo(params);
            case "/app/close_account.php":
                return closeAccount(params);
            case "/konglinggu/post_feedback.php":
                feedback.add(params);
                return "success";
            default:
                return null;
        }
    }

    private String getConfig() throws Exception {
        JSONArray array = new JSONArray();
        for (String name : new TreeMap<>(toMap(config)).keySet()) {
            array.put(new JSONObject().put("name", name).put("value", config.getProperty(name)));
        }
        return array.toString();
    }

    private String genOrder(Map<String, String> params, boolean wechat) throws Exception {
        JSONObject passback = new JSONObject(URLDecoder.decode(params.get("passback_params"), "UTF-8"));
        Order order = new Order();
        order.deviceId = passback.getString("deviceId");
        order.unionId = passback.optString("wxunid", null);
        String outTradeNo = UUID.randomUUID().toString().replace("-", "");
        orders.put(outTradeNo, order);

        JSONObject reply = new JSONObject().put("out_trade_no", outTradeNo);
        if (wechat) {
            TreeMap<String, String> fields = new TreeMap<>();
            fields.put("appid", WX_APP_ID);
            fields.put("partnerid", WX_PARTNER_ID);
            // The prepay id is made up here, whereas a real one comes from WeChat Pay's order API;
            // it still works because the WeChat SDK stub reads no PayReq field.
            fields.put("prepay_id", "prepay_" + outTradeNo);
            fields.put("package", "Sign=WXPay");
            fields.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
            fields.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            JSONObject payParam = new JSONObject(toMap(fields));
            payParam.put("sign", sign(fields));
            reply.put("pay_param", payParam);
        } else {
            // This is an unsigned string built from the form, whereas Alipay itself takes only an
            // order string that also carries the app id and a signature.
            reply.put("pay_param", "out_trade_no=" + outTradeNo
                    + "&total_amount=" + params.get("total_amount")
                    + "&subject=" + params.get("subject")
                    + "&timestamp=" + params.get("client_time"));
        }
        return reply.toString();
    }

    private String postPayInfo(Map<String, String> params) {
        Order order = orders.get(params.get("orderNumber"));
        if (order == null) {
            return "fail";
        }
        order.paid = true;
        return "success";
    }

    private String getPayInfo(Map<String, String> params) {
        String deviceId = params.get("deviceId");
        String unionId = params.get("wxunid");
        String boundDevice = unionId == null ? null : deviceOfAccount.get(unionId);
        if (boundDevice != null && !boundDevice.equals(deviceId)) {
            return "logout";
        }
        for (Order order : orders.values()) {
            if (order.paid && (deviceId.equals(order.deviceId) || (unionId != null && unionId.equals(order.unionId)))) {
                return "true";
            }
        }
        return "false";
    }

    private String getUserInfo(Map<String, String> params) throws Exception {
        String deviceId = params.get("deviceId");
        // The sign-in code is looked up in accounts.properties as unionid,nickname,headimgurl,
        // whereas a real sign-in code is redeemed with WeChat for the profile.
        String account = accounts.getProperty(String.valueOf(params.get("code")));
        if (account == null) {
            return new JSONObject().put("errmsg", "invalid code").toString();
        }
        String[] fields = account.split(",", -1);
        String unionId = fields[0];
        boolean paid = false;
        for (Order order : orders.values()) {
            paid |= order.paid && unionId.equals(order.unionId);
        }
        String originWx = accountOfDevice.get(deviceId);
        if (originWx != null && deviceId.equals(deviceOfAccount.get(originWx))) {
            deviceOfAccount.remove(originWx);
        }
        deviceOfAccount.put(unionId, deviceId);
        accountOfDevice.put(deviceId, unionId);
        return new JSONObject()
                .put("unionid", unionId)
                .put("nickname", fields[1])
                .put("headimgurl", fields[2])
                .put("payStatus", paid ? "success" : "fail")
                .put("originWx", originWx == null ? "" : originWx)
                .toString();
    }

    private String closeAccount(Map<String, String> params) {
        String deviceId = params.get("deviceId");
        String unionId = params.get("wxunid");
        if (unionId != null && deviceId.equals(deviceOfAccount.get(unionId))) {
            deviceOfAccount.remove(unionId);
        }
        accountOfDevice.remove(deviceId);
        return "success";
    }

    private static String sign(TreeMap<String, String> fields) throws Exception {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            text.append(field.getKey()).append('=').append(field.getValue()).append('&');
        }
        text.append("key=").append(WX_SIGN_KEY);
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }

    private static Map<String, String> parseForm(String body) throws Exception {
        Map<String, String> params = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static Map<String, String> toMap(Map<?, ?> map) {
        Map<String, String> copy = new HashMap<>();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            copy.put(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
        }
        return copy;
    }
}
