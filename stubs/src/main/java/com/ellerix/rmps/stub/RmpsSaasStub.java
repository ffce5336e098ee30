// Stands in for the roadside parking SaaS (RMPS) that RmpsServiceImpl POSTs to at ${web.rmps.url}.
package com.ellerix.rmps.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import lombok.Data;
import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.io.ClassPathResource;
import org.springframework.stereotype.Component;

/**
 * Serves the service names unpayOrderList, paidOrderList, orderDetail and tradeList on the host port and
 * path of web.rmps.url, answering from its roadside orders (seeded from classpath rmps.json).
 */
@Slf4j
@Component
public class RmpsSaasStub {

    private static final String TIME = "yyyy-MM-dd HH:mm:ss";
    private final Gson gson = new GsonBuilder().setDateFormat(TIME).create();
    private List<RoadOrder> orders;
    private HttpServer server;
    private boolean waiting;
    private final ScheduledExecutorService retry = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "rmps-stub-bind");
        t.setDaemon(true);
        return t;
    });

    @Value("${web.rmps.url}")
    private String url;

    @Data
    public static class RoadOrder {
        private String orderNum;
        private Long parkId;
        private String parkCode;
        private String parkName;
        private String plateNum;
        private String enterTime;
        private String exitTime;
        private String parkTime;
        /** 0 待支付, 1 已支付 */
        private Integer payStatus;
        private String totalPrice;
        private String discountPrice;
        private String paidPrice;
        private String tradeNo;
        private String payTime;
    }

    @PostConstruct
    public void start() throws IOException {
        // Orders are loaded once from rmps.json and never changed afterwards, so no payment made
        // elsewhere moves an order from unpaid to paid.
        orders = gson.fromJson(new InputStreamReader(new ClassPathResource("rmps.json").getInputStream(), StandardCharsets.UTF_8),
                new TypeToken<List<RoadOrder>>() { }.getType());
        bind();
    }

    /** While another process holds the port, tries again every 2 seconds. */
    private synchronized void bind() {
        URI uri = URI.create(url);
        try {
            server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        } catch (IOException e) {
            if (!waiting) {
                log.warn("<路内SAAS替身> 端口 {} 已被占用，每2秒重试", uri.getPort());
            }
            waiting = true;
            retry.schedule(this::bind, 2, TimeUnit.SECONDS);
            return;
        }
        // HttpServer matches contexts by path prefix, and handle checks neither the method nor the
        // exact path, so any request under this path is answered.
        server.createContext(uri.getPath().isEmpty() ? "/" : uri.getPath(), this::handle);
        server.start();
        log.info("<路内SAAS替身> 已启动 {}", url);
    }

    @PreDestroy
    public synchronized void stop() {
        retry.shutdownNow();
        if (server != null) {
            server.stop(0);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, Object> resp = new LinkedHashMap<>();
        try {
            JsonObject req = gson.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
            JsonObject biz = req.getAsJsonObject("bizContent");
            Object data = answer(req.get("serviceName").getAsString(), biz == null ? new JsonObject() : biz);
            resp.put("code", data == null ? "404" : "200");
            resp.put("msg", data == null ? "未找到" : "成功");
            resp.put("data", data);
        } catch (RuntimeException e) {
            resp.put("code", "400");
            resp.put("msg", "请求参数错误");
        }
        byte[] body = gson.toJson(resp).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        // The HTTP status is always 200; failures show only in the body code: 404 when nothing is
        // found, 400 when the body, serviceName or a needed field is unusable.
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Object answer(String serviceName, JsonObject biz) {
        switch (serviceName) {
            case "unpayOrderList":
                return page(biz, 0);
            case "paidOrderList":
                return page(biz, 1);
            case "orderDetail":
                String orderNum = biz.get("orderNum").getAsString();
                return orders.stream().filter(o -> o.getOrderNum().equals(orderNum)).findFirst().orElse(null);
            case "tradeList":
                List<String> tradeNos = gson.fromJson(biz.get("tradeNos"), new TypeToken<List<String>>() { }.getType());
                return orders.stream().filter(o -> o.getTradeNo() != null && tradeNos.contains(o.getTradeNo()))
                        .map(this::trade).collect(Collectors.toList());
            default:
                throw new IllegalArgumentException(serviceName);
        }
    }

    /** Orders of the given pay status whose plate is one of plateNums (and plateNum when given), in the time range. */
    private Map<String, Object> page(JsonObject biz, int payStatus) {
        List<String> plates = biz.has("plateNums") ? gson.fromJson(biz.get("plateNums"), new TypeToken<List<String>>() { }.getType()) : new ArrayList<>();
        String plate = str(biz, "plateNum");
        String start = str(biz, "startTime");
        String end = str(biz, "endTime");
        // An empty or missing plateNums matches nothing; times compare as text, which orders
        // correctly when both are in the yyyy-MM-dd HH:mm:ss form.
        List<RoadOrder> found = orders.stream().filter(o -> o.getPayStatus() == payStatus && plates.contains(o.getPlateNum())
                        && (plate == null || plate.equals(o.getPlateNum()))
                        && (start == null || o.getEnterTime().compareTo(start) >= 0)
                        && (end == null || o.getEnterTime().compareTo(end) <= 0))
                .collect(Collectors.toList());
        int pageNo = biz.has("pageNo") ? biz.get("pageNo").getAsInt() : 1;
        int pageSize = biz.has("pageSize") ? biz.get("pageSize").getAsInt() : 10;
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("total", found.size());
        page.put("pageNo", pageNo);
        page.put("pageSize", pageSize);
        // A pageNo below 1 skips like page 1 but is echoed as sent; e.g. pageNo 3 with pageSize 10
        // skips 20 orders.
        page.put("dataList", found.stream().skip((long) Math.max(pageNo - 1, 0) * pageSize).limit(pageSize).collect(Collectors.toList()));
        return page;
    }

    private Map<String, Object> trade(RoadOrder o) {
        Map<String, Object> t = new LinkedHashMap<>();
        t.put("parkId", o.getParkId());
        t.put("parkCode", o.getParkCode());
        t.put("parkName", o.getParkName());
        t.put("plateNum", o.getPlateNum());
        t.put("enterTime", seconds(o.getEnterTime()));
        t.put("exitTime", seconds(o.getExitTime()));
        t.put("tradeNo", o.getTradeNo());
        t.put("orderNum", o.getOrderNum());
        t.put("paidPrice", o.getPaidPrice());
        t.put("totalPrice", o.getTotalPrice());
        t.put("discountPrice", o.getDiscountPrice());
        return t;
    }

    private static Long seconds(String time) {
        return time == null ? null : java.sql.Timestamp.valueOf(time).getTime() / 1000;
    }

    private static String str(JsonObject biz, String key) {
        return biz.has(key) && !biz.get(key).isJsonNull() && !biz.get(key).getAsString().isEmpty() ? biz.get(key).getAsString() : null;
    }
}
