// Stands in for the cloudcenter server's database: in-memory data seeded from cloudcenter.json.
package com.ellerix.cloudcenter.stub;

import com.ellerix.cloudcenter.api.response.DictionaryItemDto;
import com.ellerix.cloudcenter.api.response.MonthProductDto;
import com.ellerix.cloudcenter.domain.device.ParkDevrecord;
import com.ellerix.cloudcenter.domain.merchant.DiscountDay;
import com.ellerix.cloudcenter.domain.monthcar.MonthInfo;
import com.ellerix.cloudcenter.domain.monthcar.MonthOrder;
import com.ellerix.cloudcenter.domain.order.OrderAuthInfo;
import com.ellerix.cloudcenter.domain.park.ParkConfig;
import com.ellerix.cloudcenter.domain.park.ParkVisit;
import com.ellerix.commonbase.domain.OrderDiscount;
import com.ellerix.commonbase.domain.OrderInfo;
import com.ellerix.commonbase.domain.OrderPay;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import lombok.Data;
import lombok.Getter;
import org.apache.commons.lang3.StringUtils;
import org.springframework.core.io.ClassPathResource;
import org.springframework.stereotype.Component;
import org.springframework.util.DigestUtils;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;
import java.util.stream.Collectors;

@Component
@Getter
public class CloudStore {

    public static final String TIME = "yyyy-MM-dd HH:mm:ss";

    private List<ParkRec> parks = new ArrayList<>();
    private Map<String, List<DictionaryItemDto>> dictionary = new HashMap<>();
    private List<User> users = new ArrayList<>();
    private List<MpUserRec> mpUsers = new CopyOnWriteArrayList<>();
    private List<Merchant> merchants = new ArrayList<>();
    private List<MonthInfo> monthCards = new CopyOnWriteArrayList<>();
    private final List<Order> orders = new CopyOnWriteArrayList<>();
    private final List<OrderPay> pays = new CopyOnWriteArrayList<>();
    private final List<OrderDiscount> discounts = new CopyOnWriteArrayList<>();
    private final List<DiscountDay> discountDays = new CopyOnWriteArrayList<>();
    private final List<MonthOrder> monthOrders = new CopyOnWriteArrayList<>();
    private final List<ParkVisit> visits = new CopyOnWriteArrayList<>();
    private final List<OrderAuthInfo> auths = new CopyOnWriteArrayList<>();
    private final List<CallLog> callLogs = new CopyOnWriteArrayList<>();
    private final List<ParkDevrecord> deviceRecords = new CopyOnWriteArrayList<>();
    private final List<WorkReport> workReports = new CopyOnWriteArrayList<>();
    private final AtomicLong ids = new AtomicLong(1000);

    /**
     * All data lives only in memory and is rebuilt from cloudcenter.json each time this class is
     * constructed, so anything the stub services write is lost on restart, unlike the database
     * this class stands in for.
     */
    public CloudStore() throws IOException {
        ObjectMapper mapper = new ObjectMapper().setDateFormat(new SimpleDateFormat(TIME))
                .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        Seed seed;
        try (InputStream in = new ClassPathResource("cloudcenter.json").getInputStream()) {
            seed = mapper.readValue(in, Seed.class);
        }
        parks = seed.parks;
        dictionary = seed.dictionary;
        users = seed.users;
        mpUsers.addAll(seed.mpUsers);
        merchants = seed.merchants;
        merchants.forEach(m -> m.users.forEach(u -> u.password = md5(u.password)));
        monthCards.addAll(seed.monthCards);
        long now = now();
        for (SeedCar c : seed.cars) {
            Order o = enter(park(c.parkCode), c.plateNum, c.carType, c.type, c.lane, now - c.minutesAgo * 60);
            o.reliability = c.reliability;
            if (c.orderNum != null) {
                o.orderNum = c.orderNum;
            }
            if (c.pay != null) { // paid now, e.g. at a pay robot
                c.pay.setId(nextId());
                c.pay.setOrderNum(o.orderNum);
                c.pay.setParkId(o.parkId);
                c.pay.setPayTime(now);
                pays.add(c.pay);
            }
        }
    }

    // ---------- model ----------

    @Data
    public static class Seed {
        private List<ParkRec> parks = new ArrayList<>();
        private Map<String, List<DictionaryItemDto>> dictionary = new HashMap<>();
        private List<User> users = new ArrayList<>();
        private List<MpUserRec> mpUsers = new ArrayList<>();
        private List<Merchant> merchants = new ArrayList<>();
        private List<MonthInfo> monthCards = new ArrayList<>();
        private List<SeedCar> cars = new ArrayList<>();
    }

    @Data
    public static class SeedCar {
        /** orderNum: a fixed order number instead of a generated one. */
        private String parkCode, plateNum, lane, orderNum;
        private OrderPay pay;
        private Integer carType, type;
        private long minutesAgo;
        private Integer reliability = 100;
    }

    @Data
    public static class ParkRec {
        private Long id;
        private String parkCode, parkName, telphone, key, payType;
        private Long freeMinutes;
        private int capacity;
        private ParkConfig config;
        private Tariff tariff;
        private List<Lane> lanes = new ArrayList<>();
        private List<MonthProductDto> products = new ArrayList<>();
    }

    /** Free minutes, then a price per started hour, at most dayCap per 24 hours. */
    @Data
    public static class Tariff {
        private long freeMinutes;
        private BigDecimal hourPrice, dayCap;

        public BigDecimal fee(long seconds) {
            if (seconds <= freeMinutes * 60) {
                return BigDecimal.ZERO.setScale(2);
            }
            long days = seconds / 86400, rest = seconds % 86400;
            BigDecimal restFee = hourPrice.multiply(BigDecimal.valueOf((rest + 3599) / 3600)).min(dayCap);
            return dayCap.multiply(BigDecimal.valueOf(days)).add(restFee).setScale(2, RoundingMode.HALF_UP);
        }
    }

    @Data
    public static class Lane {
        private Long id;
        private String code, name, serverNum;
        private Integer type, isAllowTempcarrun, isAllowNocardrun;
        private List<Device> devices = new ArrayList<>();
    }

    @Data
    public static class Device {
        private Long id;
        private String serialNumber;
        private Integer deviceType, status;
    }

    @Data
    public static class User {
        private Integer id;
        private String username, password, name, phone, defaultAisles = "";
        private List<Integer> apps = new ArrayList<>();
        private boolean localAdmin;
        private List<Long> parkIds = new ArrayList<>();
    }

    @Data
    public static class MpUserRec {
        private Integer id;
        private String openId, mobile;
        private List<String> plates = new ArrayList<>();
    }

    @Data
    public static class Merchant {
        private Integer id, parkId, overdrawFlag, spaceNum;
        private String name;
        private BigDecimal balance, overdrawAmount;
        private List<MerchantUser> users = new ArrayList<>();
        private List<Template> templates = new ArrayList<>();
        private List<Recharge> recharges = new ArrayList<>();
    }

    @Data
    public static class MerchantUser {
        private Integer id;
        private String loginName, password, name, phone, imgUrl;
    }

    @Data
    public static class Template {
        private Long id;
        private String name, amount;
        private Integer type;
        private BigDecimal deductMoney;
        private Date startTime, endTime;
        private boolean day;
    }

    @Data
    public static class Recharge {
        private Integer id;
        private BigDecimal money;
        private Date time;
        private String operAccount;
    }

    @Data
    public static class Order {
        private Long id;
        private String orderNum, plateNum, parkCode, enterLane, exitLane, enterImg, exitImg;
        private Long parkId, enterTime, exitTime;
        private Integer carType, type, reliability = 100;
        /** 1 in park, 2 left, 0 cancelled. */
        private int status = 1;
    }

    @Data
    public static class CallLog {
        private Long id;
        private String parkCode, aisleCode, messageCode, deviceCode, operAccount;
        private Integer direction, status;
        private Date callTime, endTime;
    }

    @Data
    public static class WorkReport {
        private Integer id, userId;
        private Long parkId;
        private Date startTime, endTime;
        private List<Long> payIds = new CopyOnWriteArrayList<>();
    }

    /** The fee of an order now: tariff on its time in park, less what was paid and discounted. */
    @Data
    public static class Fee {
        /** discount: all coupons of the order; used: the part earlier payments already took. */
        private BigDecimal total, paid, discount, used, unpay;
        private long parkTime, queryTime;
        private Long lastPayTime;
        private int status;
    }

    // ---------- lookups ----------

    public long nextId() {
        return ids.incrementAndGet();
    }

    public static long now() {
        return System.currentTimeMillis() / 1000;
    }

    public static String md5(String s) {
        return s == null ? null : DigestUtils.md5DigestAsHex(s.getBytes(StandardCharsets.UTF_8));
    }

    public static Date parse(String s) {
        if (StringUtils.isBlank(s)) {
            return null;
        }
        String p = s.trim().replace('/', '-');
        try {
            return new SimpleDateFormat(TIME.substring(0, Math.min(p.length(), TIME.length()))).parse(p);
        } catch (ParseException e) {
            throw new IllegalArgumentException("时间格式错误: " + s);
        }
    }

    /** A "yyyy-MM-dd" day, its start or its last second; a day past the month's end (e.g. "-31") means the month's end. */
    public static Date day(String s, boolean end) {
        if (StringUtils.isBlank(s)) {
            return null;
        }
        String[] f = s.trim().substring(0, 10).split("-");
        java.time.YearMonth ym = java.time.YearMonth.of(Integer.parseInt(f[0]), Integer.parseInt(f[1]));
        java.time.LocalDate d = ym.atDay(Math.min(Integer.parseInt(f[2]), ym.lengthOfMonth()));
        java.time.LocalDateTime t = end ? d.atTime(23, 59, 59) : d.atStartOfDay();
        return Date.from(t.atZone(java.time.ZoneId.systemDefault()).toInstant());
    }

    public static String format(Date d) {
        return d == null ? null : new SimpleDateFormat(TIME).format(d);
    }

    /** "a,b" -> [a, b]; blank -> empty. */
    public static Set<String> split(String s) {
        return s == null ? new HashSet<>() : Arrays.stream(s.split(",")).map(String::trim).filter(StringUtils::isNotEmpty).collect(Collectors.toSet());
    }

    public static <T> List<T> page(List<T> list, Integer pageNo, Integer pageSize) {
        if (pageNo == null || pageSize == null || pageSize <= 0) {
            return list;
        }
        int from = Math.max(0, (pageNo - 1) * pageSize);
        return from >= list.size() ? new ArrayList<>() : new ArrayList<>(list.subList(from, Math.min(list.size(), from + pageSize)));
    }

    public static boolean in(Date d, Date start, Date end) {
        return d != null && (start == null || !d.before(start)) && (end == null || !d.after(end));
    }

    public static String yuan(BigDecimal b) {
        return b == null ? "0.00" : b.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    public static BigDecimal money(String s) {
        return StringUtils.isBlank(s) ? BigDecimal.ZERO : new BigDecimal(s.trim());
    }

    /** "1 天 2 小时 3 分钟" style length of a stay. */
    public static String duration(long seconds) {
        long d = seconds / 86400, h = seconds % 86400 / 3600, m = seconds % 3600 / 60;
        return (d > 0 ? d + "天" : "") + (d > 0 || h > 0 ? h + "小时" : "") + m + "分钟";
    }

    /** Boss statistics period: day 1 or 3 today (the dashboard's uncached day view), 2 yesterday, N the N days before today, 0/null the month "yyyy-MM" or "yyyy/MM". */
    public static Date[] period(Integer day, String month) {
        Calendar c = Calendar.getInstance();
        if (day == null || day == 0) {
            c.setTime(parse(month + "-01"));
            Date start = c.getTime();
            c.add(Calendar.MONTH, 1);
            c.add(Calendar.SECOND, -1);
            return new Date[]{start, c.getTime()};
        }
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        if (day == 1 || day == 3) {
            return new Date[]{c.getTime(), new Date()};
        }
        Date end = new Date(c.getTimeInMillis() - 1000);
        c.add(Calendar.DATE, day == 2 ? -1 : -day);
        return new Date[]{c.getTime(), end};
    }

    public static Date date(Long epochSeconds) {
        return epochSeconds == null ? null : new Date(epochSeconds * 1000);
    }

    public OrderInfo info(Order o) {
        OrderInfo i = new OrderInfo();
        i.setId(o.id);
        i.setParkId(o.parkId);
        i.setOrderNum(o.orderNum);
        i.setPlateNum(o.plateNum);
        i.setType(o.type);
        i.setCarType(o.carType);
        i.setEnterTime(o.enterTime);
        return i;
    }

    public String laneName(Long parkId, String code) {
        Lane l = lane(park(parkId), code);
        return l == null ? null : l.name;
    }

    public ParkRec park(String parkCode) {
        return parks.stream().filter(p -> p.parkCode.equals(parkCode)).findFirst().orElse(null);
    }

    public ParkRec park(Long id) {
        return parks.stream().filter(p -> p.id.equals(id)).findFirst().orElse(null);
    }

    /** Parks named by a comma list of codes. */
    public List<ParkRec> parksByCodes(String codes) {
        Set<String> set = split(codes);
        return parks.stream().filter(p -> set.contains(p.parkCode)).collect(Collectors.toList());
    }

    /** Parks named by a comma list of ids. */
    public List<ParkRec> parksByIds(String parkIds) {
        Set<String> set = split(parkIds);
        return parks.stream().filter(p -> set.contains(String.valueOf(p.id))).collect(Collectors.toList());
    }

    public Lane lane(ParkRec park, String code) {
        return park == null ? null : park.lanes.stream().filter(l -> l.code.equals(code)).findFirst().orElse(null);
    }

    /** Where a device is mounted. */
    @Data
    public static class DeviceAt {
        private final ParkRec park;
        private final Lane lane;
        private final Device device;
    }

    public DeviceAt device(String serialNumber) {
        for (ParkRec p : parks) {
            for (Lane l : p.lanes) {
                for (Device d : l.devices) {
                    if (d.serialNumber.equals(serialNumber)) {
                        return new DeviceAt(p, l, d);
                    }
                }
            }
        }
        return null;
    }

    public User user(Integer id) {
        return users.stream().filter(u -> u.id.equals(id)).findFirst().orElse(null);
    }

    public List<ParkRec> parksOf(User u) {
        return u == null ? new ArrayList<>() : parks.stream().filter(p -> u.parkIds.contains(p.id)).collect(Collectors.toList());
    }

    public Merchant merchant(Integer id) {
        return merchants.stream().filter(m -> m.id.equals(id)).findFirst().orElse(null);
    }

    public Order order(String orderNum) {
        return orders.stream().filter(o -> o.orderNum.equals(orderNum)).findFirst().orElse(null);
    }

    public Order order(Long id) {
        return orders.stream().filter(o -> o.id.equals(id)).findFirst().orElse(null);
    }

    /** The car's order still in that park (any park when parkId is null). */
    public Order inPark(String plateNum, Long parkId) {
        return orders.stream().filter(o -> o.status == 1 && o.plateNum.equalsIgnoreCase(String.valueOf(plateNum))
                && (parkId == null || o.parkId.equals(parkId))).max(Comparator.comparing(Order::getEnterTime)).orElse(null);
    }

    public List<Order> orders(Predicate<Order> filter) {
        return orders.stream().filter(filter).sorted(Comparator.comparing(Order::getEnterTime).reversed()).collect(Collectors.toList());
    }

    /**
     * The car a lane camera sees: at an entry lane the car still in park that entered there last, at an exit lane the
     * car of that park that entered last (its entry recorded last) and is still in.
     */
    public Order atLane(String parkCode, String laneCode, boolean entry) {
        ParkRec park = park(parkCode);
        return lane(park, laneCode) == null ? null : orders.stream().filter(o -> o.status == 1 && o.parkId.equals(park.id)
                && (!entry || laneCode.equals(o.enterLane))).max(Comparator.comparing(Order::getId)).orElse(null);
    }

    public List<OrderPay> paysOf(String orderNum) {
        return pays.stream().filter(p -> orderNum.equals(p.getOrderNum())).collect(Collectors.toList());
    }

    public MonthInfo monthCard(Long parkId, String plateNum) {
        return monthCards.stream().filter(m -> m.getParkId().equals(parkId) && split(m.getPlateNums()).contains(plateNum))
                .max(Comparator.comparing(MonthInfo::getEndTime)).orElse(null);
    }

    // ---------- writes ----------

    public synchronized Order enter(ParkRec park, String plateNum, Integer carType, Integer type, String laneCode, long enterTime) {
        Order o = new Order();
        o.id = nextId();
        o.orderNum = park.parkCode + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(enterTime * 1000)) + o.id;
        o.plateNum = plateNum;
        o.parkId = park.id;
        o.parkCode = park.parkCode;
        o.carType = carType == null ? 1 : carType;
        o.type = type == null ? 1 : type;
        o.enterLane = laneCode;
        o.enterTime = enterTime;
        o.enterImg = "enter/" + o.orderNum + ".jpg";
        orders.add(o);
        return o;
    }

    /** The car leaves by that lane; used by the park-device stand-in when the exit gate opens. */
    public synchronized Order exit(String orderNum, String laneCode, long exitTime) {
        Order o = order(orderNum);
        if (o != null && o.status == 1) {
            o.status = 2;
            o.exitLane = laneCode;
            o.exitTime = exitTime;
            o.exitImg = "exit/" + o.orderNum + ".jpg";
        }
        return o;
    }

    // ---------- fee ----------

    public Fee fee(Order o) {
        ParkRec park = park(o.parkId);
        long now = now();
        long end = o.exitTime != null ? o.exitTime : now;
        List<OrderPay> paid = paysOf(o.orderNum).stream().filter(p -> Integer.valueOf(2).equals(p.getPayStatus())).collect(Collectors.toList());
        Long lastPay = paid.stream().map(OrderPay::getPayTime).filter(Objects::nonNull).max(Long::compare).orElse(null);
        // a paid car leaves free within the park's free minutes after its last pay
        boolean inFreeTime = lastPay != null && end <= lastPay + park.freeMinutes * 60;
        long to = inFreeTime ? lastPay : end, from = o.enterTime;
        // time covered by a month card valid at entry is not charged
        MonthInfo card = monthCard(o.parkId, o.plateNum);
        if (card != null && card.getStartTime().getTime() / 1000 <= from && card.getEndTime().getTime() / 1000 > from) {
            from = card.getEndTime().getTime() / 1000;
        }
        long charged = Math.max(0, to - from);
        Fee f = new Fee();
        f.total = park.tariff.fee(charged);
        f.paid = paid.stream().map(p -> money(p.getPaidPrice())).reduce(BigDecimal.ZERO, BigDecimal::add);
        f.discount = discount(o, park, charged, to).min(f.total);
        f.used = paid.stream().map(p -> money(p.getDiscountPrice())).reduce(BigDecimal.ZERO, BigDecimal::add).min(f.discount);
        f.unpay = f.total.subtract(f.paid).subtract(f.discount).max(BigDecimal.ZERO).setScale(2, RoundingMode.HALF_UP);
        f.parkTime = end - o.enterTime;
        f.queryTime = now;
        f.lastPayTime = lastPay;
        f.status = f.unpay.signum() > 0 ? (f.paid.signum() > 0 ? 4 : 2) : (f.paid.signum() > 0 ? 3 : 1);
        return f;
    }

    /** Coupons on the order (1 free, 2 minutes, 3 yuan, 4 tenths of the fee to pay; a day pass's own record adds nothing) plus a day pass covering the stay. */
    private BigDecimal discount(Order o, ParkRec park, long charged, long to) {
        BigDecimal total = park.tariff.fee(charged), sum = BigDecimal.ZERO;
        for (OrderDiscount d : discounts) {
            if (!o.orderNum.equals(d.getOrderNum())) {
                continue;
            }
            BigDecimal amount = money(d.getAmount());
            int type = d.getType() == null ? 3 : d.getType();
            if (type == 1) {
                sum = sum.add(total);
            } else if (type == 2) {
                sum = sum.add(total.subtract(park.tariff.fee(Math.max(0, charged - amount.longValue() * 60))));
            } else if (type == 4) {
                sum = sum.add(total.multiply(BigDecimal.TEN.subtract(amount)).divide(BigDecimal.TEN, 2, RoundingMode.HALF_UP));
            } else if (type == 3) {
                sum = sum.add(amount);
            }
        }
        long enterMs = o.enterTime * 1000;
        for (DiscountDay d : discountDays) {
            if (d.getPlateNum().equals(o.plateNum) && o.parkId.equals(d.getParkId().longValue()) && d.getEndTime().getTime() > enterMs) {
                long after = Math.min(charged, to - d.getEndTime().getTime() / 1000);
                sum = sum.add(total.subtract(park.tariff.fee(Math.max(0, after))));
            }
        }
        return sum;
    }
}
