// Part of the backend stand-in that replaces the app's servers here (stubs/server/README.md):
// the in-memory data, its rules and seed.
package backend;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * The stand-in's in-memory data and the rules that change it. Every call runs while holding the
 * Store's lock (BackendServer.dispatch), so nothing here synchronises by itself.
 */
final class Store {
    static final String INSTALLED_VERSION = "1.0.0";
    static final String DEMO_PHONE = "13800138000";
    static final String DEMO_PASSWORD = "abc123";
    static final String DEMO_TRADE_PASSWORD = "123456";
    static final String IMG = "http://img.lender.example/";
    static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final int SMS_MINUTES = 10;
    static final int TRANSFER_VALID_DAYS = 3;
    static final double TRANSFER_FEE_RATE = 0.005;
    static final double WITHDRAW_FEE = 2.0;
    static final double BROKERAGE_RATE = 0.003;
    static final int[] LEVEL_GROWTH = {0, 1000, 5000, 20000, 50000, 100000};

    // holding states, as the transfer pages number them
    static final int HOLD = 6, TRANSFERRING = 7, TRANSFERRED = 8;

    static final class User {
        String id, phone, userName, password, tradePassword = "";
        String fullName = "", idNumber = "", email = "";
        String bankCode = "", bankName = "", cardNo = "";
        double balance, frozen, actualProfit, currentHolding;
        LocalDateTime regisDate, realNameDate, firstInvestDate;
        String inviteCode, invitedBy = "", channel = "";
        int growth, scores, signCount, withdrawTickets;

        boolean realName() {
            return !fullName.isEmpty();
        }

        boolean cardBound() {
            return !cardNo.isEmpty();
        }

        boolean newbie() {
            return firstInvestDate == null;
        }
    }

    static final class Product {
        int id, type, level, days, status, usercount, payMethod = 2;
        String title, guarantee = "", description = "", startYield = "", endYield = "";
        double amount, raised, yield, additional, min, increment, maxInvest;
        boolean transferable;
        LocalDateTime raiseBegin, investStart, investEnd;

        double residual() {
            return round2(amount - raised);
        }
    }

    /** One investment record (investRecordId), owned by a user, maybe offered on the market. */
    static final class Holding {
        int id, productId;
        String userId;
        double amount;   // principal
        double cost;     // what the owner paid for it
        double yield;    // yearly rate of the principal (product rate + rate coupon)
        LocalDateTime investDate;
        int state = HOLD;
        boolean fromTransfer;
        // transfer
        double transferCost, discount, price, fee;
        LocalDateTime applyDate, transferDate;
        String buyerId = "";
    }

    static final class Coupon {
        int id, ruleId, activityId;
        String code, userId, type, title, activityName, status = "1";
        double min, value;
        LocalDate received, validEnd;
        String consumeDate = "", consumeId = "";
    }

    static final class Gold {
        int id;
        String userId, status;
        double money;
        LocalDateTime created, validTime;
    }

    static final class Brokerage {
        String brokerId, customerId, name;
        double amount;
        LocalDate date;
        int status;
    }

    static final class Order {
        String no, userId, cardNo, bankCode, bankName;
        double amount;
        boolean paid;
        LocalDateTime created, paidAt;
    }

    static final class Version {
        String versionCode = INSTALLED_VERSION, forceUpdate = "0";
        String updateInfo = "1.修复已知问题\n2.优化投资体验";
        boolean failing;
    }

    static final class Sms {
        String code;
        LocalDateTime expires;
    }

    /**
     * All data lives only in these in-memory collections, and seed() refills them from fixed
     * values. Every registration, investment, transfer and payment is therefore lost when the
     * process ends.
     */
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<Integer, Product> products = new LinkedHashMap<>();
    final List<Holding> holdings = new ArrayList<>();
    final List<Coupon> coupons = new ArrayList<>();
    final List<Gold> golds = new ArrayList<>();
    final List<Brokerage> brokerages = new ArrayList<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    final Map<String, Sms> sms = new HashMap<>();
    final Map<String, String> lastSms = new HashMap<>();
    final Map<String, String> resetTokens = new HashMap<>();
    final Set<String> ipKeys = new HashSet<>();
    final Set<String> smsTickets = new HashSet<>();
    final Random random = new Random();
    Version version;
    // the current (demand) product shown as the list's header card
    double currentSale, currentLeft;
    int nextUser, nextHolding, nextCoupon, nextGold, orderSeq;

    Store() {
        seed();
    }

    // ------------------------------------------------------------------ helpers

    static double round2(double v) {
        return Math.round(v * 100.0) / 100.0;
    }

    static LocalDateTime now() {
        return LocalDateTime.now();
    }

    static String fmt(LocalDateTime t) {
        return t == null ? "" : t.format(DATE_TIME);
    }

    static String day(LocalDateTime t) {
        return t == null ? "" : t.format(DATE);
    }

    /** The check character of an 18-digit resident ID (GB 11643). */
    static char idCheck(String first17) {
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (first17.charAt(i) - '0') * w[i];
        }
        return "10X98765432".charAt(sum % 11);
    }

    static boolean validId(String id) {
        if (id == null || !id.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        try {
            LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
        } catch (RuntimeException e) {
            return false;
        }
        return Character.toUpperCase(id.charAt(17)) == idCheck(id.substring(0, 17));
    }

    static String makeId(String first17) {
        return first17 + idCheck(first17);
    }

    static int level(int growth) {
        int l = 0;
        for (int i = 0; i < LEVEL_GROWTH.length; i++) {
            if (growth >= LEVEL_GROWTH[i]) {
                l = i;
            }
        }
        return l;
    }

    // ------------------------------------------------------------------ users

    User user(String id) {
        return id == null ? null : users.get(id);
    }

    User userByPhone(String phone) {
        for (User u : users.values()) {
            if (u.phone.equals(phone)) {
                return u;
            }
        }
        return null;
    }

    User userByLogin(String name) {
        for (User u : users.values()) {
            if (u.phone.equals(name) || u.userName.equalsIgnoreCase(name)) {
                return u;
            }
        }
        return null;
    }

    User userByInviteCode(String code) {
        for (User u : users.values()) {
            if (u.inviteCode.equalsIgnoreCase(code)) {
                return u;
            }
        }
        return null;
    }

    User addUser(String phone, String password, LocalDateTime regis) {
        User u = new User();
        u.id = String.valueOf(nextUser++);
        u.phone = phone;
        u.userName = "hx" + phone.substring(phone.length() - 4) + u.id;
        u.password = password;
        u.regisDate = regis;
        u.inviteCode = "HX" + u.id;
        users.put(u.id, u);
        return u;
    }

    /** Registers a new user with the welcome gifts; the caller has checked phone and SMS code. */
    User register(String phone, String password, String invitedBy) {
        User u = addUser(phone, password, now());
        User broker = userByInviteCode(invitedBy);
        if (broker != null) {
            u.invitedBy = broker.inviteCode;
        } else {
            u.channel = invitedBy;
        }
        LocalDate today = LocalDate.now();
        addCoupon(u, "1", "注册红包", 1000, 20, today, today.plusDays(30));
        addCoupon(u, "2", "新人加息券", 5000, 1.0, today, today.plusDays(30));
        addGold(u, 888, "not_used", now(), now().plusDays(15));
        u.withdrawTickets = 1;
        return u;
    }

    int custStatus(User u) {
        return u.firstInvestDate != null ? 3 : u.realName() ? 2 : 1;
    }

    List<User> customersOf(User broker) {
        List<User> list = new ArrayList<>();
        for (User u : users.values()) {
            if (!u.invitedBy.isEmpty() && u.invitedBy.equalsIgnoreCase(broker.inviteCode)) {
                list.add(u);
            }
        }
        return list;
    }

    // ------------------------------------------------------------------ SMS codes

    String issueSms(String phone) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        Sms s = new Sms();
        s.code = code;
        s.expires = now().plusMinutes(SMS_MINUTES);
        sms.put(phone, s);
        lastSms.put(phone, code);
        // No text message is ever sent. The code is only printed to standard output and kept in
        // lastSms, so it has to be read from the server's console.
        System.out.println("[backend] SMS code for " + phone + ": " + code);
        System.out.flush();
        return code;
    }

    boolean smsMatches(String phone, String code) {
        Sms s = phone == null ? null : sms.get(phone);
        return s != null && s.code.equals(code) && now().isBefore(s.expires);
    }

    /** Checks and uses up the code; call it last, right before the change it allows. */
    boolean takeSms(String phone, String code) {
        if (!smsMatches(phone, code)) {
            return false;
        }
        sms.remove(phone);
        return true;
    }

    String newToken() {
        return Long.toHexString(random.nextLong() & Long.MAX_VALUE) + Long.toHexString(System.nanoTime());
    }

    // ------------------------------------------------------------------ money of a user

    List<Holding> holdingsOf(String userId, int state) {
        expireTransfers();
        List<Holding> list = new ArrayList<>();
        for (Holding h : holdings) {
            if (h.userId.equals(userId) && h.state == state) {
                list.add(h);
            }
        }
        return list;
    }

    /** Principal still owned (held or offered) by the user, at what the user paid. */
    double invested(User u) {
        double sum = 0;
        for (Holding h : holdings) {
            if (h.userId.equals(u.id) && h.state != TRANSFERRED) {
                sum += h.cost;
            }
        }
        return round2(sum);
    }

    /** Profit received plus the profit still expected from what the user owns. */
    double profit(User u) {
        double sum = u.actualProfit;
        for (Holding h : holdings) {
            if (h.userId.equals(u.id) && h.state != TRANSFERRED) {
                sum += maturity(h) - h.cost;
            }
        }
        return round2(sum);
    }

    double total(User u) {
        return round2(u.balance + u.frozen + invested(u) + u.currentHolding);
    }

    // ------------------------------------------------------------------ products and holdings

    Product product(int id) {
        return products.get(id);
    }

    Product product(String id) {
        try {
            return products.get(Integer.parseInt(id.trim()));
        } catch (NumberFormatException | NullPointerException e) {
            return null;
        }
    }

    /** Products in list order: open ones first, then full, repaying and finished. */
    List<Product> productList() {
        List<Product> list = new ArrayList<>(products.values());
        list.sort((a, b) -> a.status != b.status ? Integer.compare(order(a.status), order(b.status))
                : Integer.compare(a.id, b.id));
        return list;
    }

    private static int order(int status) {
        switch (status) {
            case 4: return 0;
            case 5: return 1;
            case 10: return 2;
            default: return 3;
        }
    }

    Holding holding(String id) {
        try {
            int n = Integer.parseInt(id.trim());
            for (Holding h : holdings) {
                if (h.id == n) {
                    return h;
                }
            }
        } catch (NumberFormatException | NullPointerException e) {
            // unknown
        }
        return null;
    }

    /** Days of interest earned so far (from the later of the purchase and the product's start). */
    long heldDays(Holding h) {
        Product p = product(h.productId);
        LocalDate from = (h.investDate.isAfter(p.investStart) ? h.investDate : p.investStart).toLocalDate();
        long d = ChronoUnit.DAYS.between(from, LocalDate.now());
        return Math.max(0, Math.min(d, p.days));
    }

    long remainingDays(Holding h) {
        Product p = product(h.productId);
        return Math.max(0, ChronoUnit.DAYS.between(LocalDate.now(), p.investEnd.toLocalDate()));
    }

    /** What the principal pays back at the end: principal plus the interest of the whole term. */
    double maturity(Holding h) {
        Product p = product(h.productId);
        return round2(h.amount * (1 + h.yield * p.days / 365.0));
    }

    /** The claim's value today: principal plus the interest earned so far. */
    double value(Holding h) {
        return round2(h.amount * (1 + h.yield * heldDays(h) / 365.0));
    }

    /** The largest discount allowed on a transfer: the interest earned so far, at most 1000. */
    double maxDiscount(Holding h) {
        return Math.min(1000, round2(value(h) - h.amount));
    }

    /** The yearly rate a buyer gets for the price (percent). */
    double buyerYield(Holding h) {
        long days = Math.max(1, remainingDays(h));
        return round2((maturity(h) / h.price - 1) * 365.0 / days * 100);
    }

    boolean canTransfer(Holding h) {
        Product p = product(h.productId);
        return h.state == HOLD && !h.fromTransfer && p.transferable && p.status == 10 && heldDays(h) >= 30
                && remainingDays(h) > TRANSFER_VALID_DAYS;
    }

    /** Offers not sold within their valid days go back to the owner. */
    void expireTransfers() {
        LocalDateTime limit = now().minusDays(TRANSFER_VALID_DAYS);
        for (Holding h : holdings) {
            if (h.state == TRANSFERRING && h.applyDate.isBefore(limit)) {
                h.state = HOLD;
            }
        }
    }

    List<Holding> market() {
        expireTransfers();
        List<Holding> list = new ArrayList<>();
        for (Holding h : holdings) {
            if (h.state == TRANSFERRING) {
                list.add(h);
            }
        }
        list.sort((a, b) -> b.applyDate.compareTo(a.applyDate));
        return list;
    }

    Holding addHolding(User u, Product p, double amount, double cost, double yield, LocalDateTime when) {
        Holding h = new Holding();
        h.id = nextHolding++;
        h.userId = u.id;
        h.productId = p.id;
        h.amount = amount;
        h.cost = cost;
        h.yield = yield;
        h.investDate = when;
        holdings.add(h);
        return h;
    }

    /** An investment the caller has validated: money moves, the product fills, the broker earns. */
    Holding invest(User u, Product p, double amount, Coupon coupon) {
        double pay = amount;
        double yield = p.yield;
        if (coupon != null) {
            if ("1".equals(coupon.type)) {
                pay = round2(amount - coupon.value);
            } else {
                yield += coupon.value / 100.0;
            }
            coupon.status = "2";
            coupon.consumeDate = fmt(now());
            coupon.consumeId = String.valueOf(p.id);
        }
        boolean first = true;
        for (Holding h : holdings) {
            if (h.productId == p.id && h.userId.equals(u.id)) {
                first = false;
                break;
            }
        }
        u.balance = round2(u.balance - pay);
        p.raised = round2(p.raised + amount);
        if (first) {
            p.usercount++;
        }
        if (p.residual() <= 0) {
            p.status = 5;
        }
        if (u.firstInvestDate == null) {
            u.firstInvestDate = now();
        }
        u.growth += (int) (amount / 100);
        u.scores += (int) (amount / 100);
        Holding h = addHolding(u, p, amount, amount, yield, now());
        User broker = u.invitedBy.isEmpty() ? null : userByInviteCode(u.invitedBy);
        if (broker != null) {
            addBrokerage(broker, u, round2(amount * BROKERAGE_RATE), p.investEnd.toLocalDate(), 0);
        }
        return h;
    }

    void addBrokerage(User broker, User customer, double amount, LocalDate date, int status) {
        Brokerage b = new Brokerage();
        b.brokerId = broker.id;
        b.customerId = customer.id;
        b.name = customer.realName() ? customer.fullName : "";
        b.amount = amount;
        b.date = date;
        b.status = status;
        brokerages.add(b);
    }

    /** A market purchase the caller has validated. */
    void buy(User buyer, Holding h) {
        User seller = user(h.userId);
        double got = round2(h.price - h.fee);
        buyer.balance = round2(buyer.balance - h.price);
        seller.balance = round2(seller.balance + got);
        seller.actualProfit = round2(seller.actualProfit + got - h.cost);
        h.state = TRANSFERRED;
        h.transferDate = now();
        h.buyerId = buyer.id;
        Holding mine = addHolding(buyer, product(h.productId), h.amount, h.price, h.yield, now());
        mine.fromTransfer = true;
        if (buyer.firstInvestDate == null) {
            buyer.firstInvestDate = now();
        }
    }

    void offer(Holding h, double discount) {
        h.transferCost = value(h);
        h.discount = round2(discount);
        h.price = round2(h.transferCost - h.discount);
        h.fee = round2(h.price * TRANSFER_FEE_RATE);
        h.applyDate = now();
        h.state = TRANSFERRING;
    }

    // ------------------------------------------------------------------ coupons, gold

    Coupon addCoupon(User u, String type, String title, double min, double value, LocalDate received, LocalDate end) {
        Coupon c = new Coupon();
        c.id = nextCoupon++;
        c.code = "CP" + (100000 + c.id);
        c.userId = u.id;
        c.type = type;
        c.title = title;
        c.min = min;
        c.value = value;
        c.received = received;
        c.validEnd = end;
        c.ruleId = "1".equals(type) ? 11 : 12;
        c.activityId = 3;
        c.activityName = "1".equals(type) ? "新手礼包" : "会员福利";
        coupons.add(c);
        return c;
    }

    /** Coupon status as the app reads it: "1" usable, "2" used, "3" expired. */
    String couponStatus(Coupon c) {
        if ("1".equals(c.status) && c.validEnd.isBefore(LocalDate.now())) {
            c.status = "3";
        }
        return c.status;
    }

    List<Coupon> couponsOf(String userId) {
        List<Coupon> list = new ArrayList<>();
        for (Coupon c : coupons) {
            if (c.userId.equals(userId)) {
                list.add(c);
            }
        }
        return list;
    }

    /** A coupon by its id or code. */
    Coupon coupon(String key) {
        for (Coupon c : coupons) {
            if (String.valueOf(c.id).equals(key) || c.code.equals(key)) {
                return c;
            }
        }
        return null;
    }

    void addGold(User u, double money, String status, LocalDateTime created, LocalDateTime valid) {
        Gold g = new Gold();
        g.id = nextGold++;
        g.userId = u.id;
        g.money = money;
        g.status = status;
        g.created = created;
        g.validTime = valid;
        golds.add(g);
    }

    // ------------------------------------------------------------------ charge orders

    Order newOrder(User u, double amount, String cardNo, String bankCode, String bankName) {
        Order o = new Order();
        o.no = "CZ" + now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + String.format("%04d", ++orderSeq);
        o.userId = u.id;
        o.amount = round2(amount);
        o.cardNo = cardNo;
        o.bankCode = bankCode;
        o.bankName = bankName;
        o.created = now();
        orders.put(o.no, o);
        return o;
    }

    String lastOrderOf(String userId) {
        String last = null;
        for (Order o : orders.values()) {
            if (o.userId.equals(userId)) {
                last = o.no;
            }
        }
        return last;
    }

    /** Pays a charge order: the money arrives, and the first paid card becomes the bound card. */
    boolean payOrder(String no) {
        Order o = orders.get(no);
        if (o == null || o.paid) {
            return false;
        }
        User u = user(o.userId);
        o.paid = true;
        o.paidAt = now();
        u.balance = round2(u.balance + o.amount);
        if (!u.cardBound() && o.cardNo != null && !o.cardNo.isEmpty()) {
            u.cardNo = o.cardNo;
            u.bankCode = o.bankCode;
            u.bankName = o.bankName;
        }
        return true;
    }

    // ------------------------------------------------------------------ seed data

    void seed() {
        users.clear();
        products.clear();
        holdings.clear();
        coupons.clear();
        golds.clear();
        brokerages.clear();
        orders.clear();
        sms.clear();
        lastSms.clear();
        resetTokens.clear();
        ipKeys.clear();
        smsTickets.clear();
        version = new Version();
        currentSale = 5_000_000;
        currentLeft = 1_865_000;
        nextUser = 10001;
        nextHolding = 50001;
        nextCoupon = 301;
        nextGold = 701;
        orderSeq = 0;
        LocalDateTime now = now().withNano(0);
        LocalDate today = now.toLocalDate();

        // products: open, full, repaying (transferable claims come from these) and finished
        product(1, "新手专享30天", 1, 1, 30, 500_000, 320_000, 0.10, 0.02, 100, 100, 10_000, 4, now.minusDays(2), false);
        product(2, "汇盈优选A-2401", 1, 0, 90, 1_000_000, 400_000, 0.085, 0, 1000, 100, 0, 4, now.minusDays(1), false);
        product(3, "银承宝B-0618", 3, 0, 60, 800_000, 150_000, 0.075, 0.005, 1000, 1000, 0, 4, now.minusDays(3), false)
                .guarantee = "银行承兑汇票到期兑付";
        Product range = product(4, "稳盈浮动C-12", 4, 0, 180, 2_000_000, 600_000, 0.08, 0, 1000, 1000, 0, 4,
                now.minusDays(1), false);
        range.startYield = "8";
        range.endYield = "12";
        product(5, "VIP尊享D-03", 1, 2, 120, 600_000, 100_000, 0.095, 0.01, 5000, 1000, 200_000, 4, now.minusDays(2), false);
        product(6, "汇盈优选A-2312", 1, 0, 90, 500_000, 500_000, 0.085, 0, 1000, 100, 0, 5, now.minusDays(8), false);
        product(7, "月月盈E-2309", 1, 0, 180, 1_000_000, 1_000_000, 0.09, 0, 1000, 100, 0, 10, now.minusDays(45), true)
                .payMethod = 3;
        product(8, "汇盈优选A-2310", 1, 0, 360, 1_500_000, 1_500_000, 0.095, 0.005, 1000, 100, 0, 10,
                now.minusDays(60), true);
        product(9, "银承宝B-0501", 3, 0, 270, 800_000, 800_000, 0.088, 0, 1000, 1000, 0, 10, now.minusDays(40), true)
                .guarantee = "银行承兑汇票到期兑付";
        product(10, "稳盈浮动C-08", 4, 0, 360, 1_200_000, 1_200_000, 0.09, 0, 1000, 1000, 0, 10, now.minusDays(90), true);
        product(11, "汇盈优选A-2207", 1, 0, 90, 500_000, 500_000, 0.08, 0, 1000, 100, 0, 11, now.minusDays(200), false);
        product(12, "新手专享A-2201", 1, 1, 30, 300_000, 300_000, 0.10, 0.02, 100, 100, 10_000, 11,
                now.minusDays(120), false);
        for (Product p : products.values()) {
            p.usercount = p.raised > 0 ? (int) Math.max(1, p.raised / 8000) : 0;
        }

        // users
        User demo = addUser(DEMO_PHONE, DEMO_PASSWORD, now.minusDays(400));
        demo.userName = "demo";
        demo.email = "demo@lender.example";
        demo.tradePassword = DEMO_TRADE_PASSWORD;
        verify(demo, "张明", makeId("11010519900307123"), now.minusDays(399));
        bind(demo, "01050000", "建设银行", "6217001234567890123");
        demo.balance = 50_000;
        demo.actualProfit = 1_286.40;
        demo.currentHolding = 3_000;
        demo.growth = 6_800;
        demo.scores = 6_800;
        demo.signCount = 12;
        demo.withdrawTickets = 2;

        User li = addUser("13900139000", DEMO_PASSWORD, now.minusDays(300));
        li.tradePassword = DEMO_TRADE_PASSWORD;
        li.invitedBy = demo.inviteCode;
        verify(li, "李华", makeId("31010419880512203"), now.minusDays(298));
        bind(li, "03080000", "招商银行", "6225881234567890");
        li.balance = 120_000;
        li.growth = 2_400;

        User wang = addUser("13700137000", DEMO_PASSWORD, now.minusDays(120));
        wang.tradePassword = DEMO_TRADE_PASSWORD;
        wang.invitedBy = demo.inviteCode;
        verify(wang, "王芳", makeId("44030419920815402"), now.minusDays(100));

        User newbie = addUser("13600136000", DEMO_PASSWORD, now.minusDays(20));
        newbie.invitedBy = demo.inviteCode;
        newbie.balance = 2_000;

        User fresh = addUser("13500135000", DEMO_PASSWORD, now.minusDays(5));
        fresh.invitedBy = demo.inviteCode;

        User zhao = addUser("13300133000", DEMO_PASSWORD, now.minusDays(200));
        zhao.tradePassword = DEMO_TRADE_PASSWORD;
        zhao.invitedBy = demo.inviteCode;
        verify(zhao, "赵强", makeId("32010619850101301"), now.minusDays(199));
        bind(zhao, "01050000", "建设银行", "6217009876543210987");
        zhao.balance = 35_000;

        User chen = addUser("13200132000", DEMO_PASSWORD, now.minusDays(60));
        chen.invitedBy = demo.inviteCode;
        verify(chen, "陈静", makeId("33010619950620502"), now.minusDays(30));

        // the demo user's claims: two transferable, two on the market, two sold
        Holding h;
        seedHolding(demo, 7, 10_000, now.minusDays(45));
        seedHolding(demo, 8, 20_000, now.minusDays(60));
        h = seedHolding(demo, 9, 15_000, now.minusDays(40));
        offer(h, 20);
        h.applyDate = now.minusHours(5);
        h = seedHolding(demo, 10, 8_000, now.minusDays(90));
        offer(h, 0);
        h.applyDate = now.minusHours(20);
        h = seedHolding(demo, 8, 5_000, now.minusDays(60));
        sold(h, li, 10, now.minusDays(10));
        h = seedHolding(demo, 7, 6_000, now.minusDays(45));
        sold(h, zhao, 0, now.minusDays(5));
        seedHolding(demo, 2, 5_000, now.minusHours(30)).fromTransfer = false;
        demo.firstInvestDate = now.minusDays(200);

        // other users' offers fill the market past one page (6 rows)
        int[][] offers = {{7, 30_000, 50}, {8, 12_000, 0}, {9, 9_000, 30}, {10, 50_000, 100}};
        int hours = 2;
        for (int[] o : offers) {
            h = seedHolding(li, o[0], o[1], now.minusDays(product(o[0]).id == 10 ? 90 : 40));
            offer(h, o[2]);
            h.applyDate = now.minusHours(hours++);
        }
        li.firstInvestDate = now.minusDays(150);
        h = seedHolding(zhao, 8, 25_000, now.minusDays(60));
        offer(h, 80);
        h.applyDate = now.minusHours(8);
        h = seedHolding(zhao, 9, 7_000, now.minusDays(40));
        offer(h, 0);
        h.applyDate = now.minusHours(9);
        zhao.firstInvestDate = now.minusDays(60);

        // coupons and experience gold
        addCoupon(demo, "1", "50元现金券", 5000, 50, today.minusDays(10), today.plusDays(20));
        addCoupon(demo, "1", "20元现金券", 1000, 20, today.minusDays(3), today.plusDays(27));
        addCoupon(demo, "2", "1.5%加息券", 10000, 1.5, today.minusDays(5), today.plusDays(25));
        Coupon used = addCoupon(demo, "1", "10元现金券", 1000, 10, today.minusDays(40), today.minusDays(10));
        used.status = "2";
        used.consumeDate = fmt(now.minusDays(30));
        used.consumeId = "6";
        addCoupon(demo, "2", "0.5%加息券", 1000, 0.5, today.minusDays(60), today.minusDays(30));
        addCoupon(newbie, "1", "注册红包", 1000, 20, today.minusDays(20), today.plusDays(10));
        addCoupon(newbie, "2", "新人加息券", 5000, 1.0, today.minusDays(20), today.plusDays(10));
        addGold(demo, 888, "not_used", now.minusDays(3), now.plusDays(12));
        addGold(demo, 500, "not_used", now.minusDays(1), now.plusDays(14));
        addGold(demo, 1000, "used", now.minusDays(50), now.minusDays(35));
        addGold(newbie, 888, "not_used", now.minusDays(20), now.plusDays(10));

        // brokerage of the demo user's customers
        addBrokerage(demo, li, 90.00, today.minusDays(60), 1);
        addBrokerage(demo, li, 36.00, today.minusDays(20), 1);
        addBrokerage(demo, zhao, 75.00, today.minusDays(5), 1);
        addBrokerage(demo, li, 150.00, today.plusDays(135), 0);
        addBrokerage(demo, zhao, 63.00, today.plusDays(230), 0);
    }

    private Product product(int id, String title, int type, int level, int days, double amount, double raised,
            double yield, double additional, double min, double increment, double max, int status,
            LocalDateTime start, boolean transferable) {
        Product p = new Product();
        p.id = id;
        p.title = title;
        p.type = type;
        p.level = level;
        p.days = days;
        p.amount = amount;
        p.raised = raised;
        p.yield = yield;
        p.additional = additional;
        p.min = min;
        p.increment = increment;
        p.maxInvest = max;
        p.status = status;
        p.raiseBegin = start.minusDays(3).withHour(10).withMinute(0).withSecond(0);
        p.investStart = start;
        p.investEnd = start.plusDays(days);
        p.transferable = transferable;
        p.description = title + "：资金用于优质借款项目，到期还本付息，期限" + days + "天。";
        products.put(id, p);
        return p;
    }

    private void verify(User u, String name, String id, LocalDateTime when) {
        u.fullName = name;
        u.idNumber = id;
        u.realNameDate = when;
    }

    private static void bind(User u, String code, String bank, String card) {
        u.bankCode = code;
        u.bankName = bank;
        u.cardNo = card;
    }

    private Holding seedHolding(User u, int productId, double amount, LocalDateTime when) {
        Product p = product(productId);
        return addHolding(u, p, amount, amount, p.yield, when);
    }

    private void sold(Holding h, User buyer, double discount, LocalDateTime when) {
        offer(h, discount);
        h.applyDate = when.minusDays(1);
        h.state = TRANSFERRED;
        h.transferDate = when;
        h.buyerId = buyer.id;
        Holding mine = addHolding(buyer, product(h.productId), h.amount, h.price, h.yield, when);
        mine.fromTransfer = true;
    }
}
