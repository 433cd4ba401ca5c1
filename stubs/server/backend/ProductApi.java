// Part of the backend stand-in that replaces the app's servers here (stubs/server/README.md):
// products, main page, invest, coupons and transfers.
package backend;

import java.text.DecimalFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.BackendServer.Handler;
import backend.Store.Coupon;
import backend.Store.Holding;
import backend.Store.Product;
import backend.Store.User;

/** Products (list, detail, main card, current card), investing with coupons, and claim transfers. */
final class ProductApi {
    private final Store s;

    private ProductApi(Store s) {
        this.s = s;
    }

    static void register(Map<String, Handler> routes, Store store) {
        ProductApi a = new ProductApi(store);
        routes.put("/borrow/borrowInfoApp.action", a::list);
        routes.put("/borrow/borrowDetail.action", a::detail);
        routes.put("/borrow/borrowIndexApp.action", a::index);
        routes.put("/currentMain/findCurrentInfo.do", a::current);
        routes.put("/repay/calculatePrice.do", a::expectIncome);
        routes.put("/borrow/investBorrow.action", a::invest);
        routes.put("/cashier/summary.action", a::summary);
        routes.put("/CouponControl/findUserCouponListForApp.do", a::couponsForInvest);
        routes.put("/CouponControl/findContractDetail.do", a::contract);
        routes.put("/transfer/queryCreditTransferPage.do", a::transfers);
        routes.put("/transfer/queryCreditTransferPageById.do", a::transferById);
        routes.put("/transfer/buyTransfer.do", a::buy);
        routes.put("/transfer/cancelTransfer.do", a::cancel);
        routes.put("/transfer/confirmTransfer.do", a::apply);
        routes.put("/cashier/transferDetail.action", r -> Json.obj("code", "0000", "msg", "",
                "validDays", Store.TRANSFER_VALID_DAYS, "transYield", Store.TRANSFER_FEE_RATE));
    }

    private static String grouped(double v) {
        return new DecimalFormat(",##0.00").format(v);
    }

    private static String typeName(Product p) {
        switch (p.type) {
            case 3: return "银行承兑";
            case 4: return "浮动收益";
            default: return "消费金融";
        }
    }

    /** The fields that the list rows (model.Borrow) and the detail item share. */
    private Map<String, Object> borrow(Product p) {
        return Json.obj("id", String.valueOf(p.id), "borrowTitle", p.title, "borrowDayStr", p.days + "天",
                "residualAmountStr", grouped(p.residual()) + "元", "BorrowAmount", p.amount, "status", p.status,
                "percent", Math.round(p.raised / p.amount * 10000) / 10000.0, "yield", p.yield,
                "borrowDay", p.days, "MinAmount", p.min, "increment", p.increment, "residualAmount", p.residual(),
                "borrowType", p.type, "borrowLevel", p.level, "MaxInvest", p.maxInvest,
                "InvestStartDate", Store.fmt(p.investStart), "GuaranteeRemark", p.guarantee,
                "StartYiled", p.startYield, "EndYiled", p.endYield, "PayMethodId", p.payMethod,
                "isTransfer", p.transferable ? 0 : 1, "usercount", p.usercount, "Additional", p.additional);
    }

    private List<Object> page(int begin, int endInclusive) {
        List<Product> all = s.productList();
        List<Object> list = new ArrayList<>();
        for (int i = Math.max(0, begin); i <= endInclusive && i < all.size(); i++) {
            list.add(borrow(all.get(i)));
        }
        return list;
    }

    private Object list(Req r) {
        int begin = r.intParam("begin", 0);
        return Json.obj("code", "0000", "result", "", "borrowInfoListBo", page(begin, r.intParam("end", begin + 9)),
                "borrowInfoListBoCount", s.products.size());
    }

    private Object detail(Req r) {
        Product p = s.product(r.str("borrowId"));
        if (p == null) {
            return Json.obj("code", "9999", "result", "标的不存在", "borrowInfoListBo", new ArrayList<>());
        }
        Map<String, Object> m = borrow(p);
        m.put("id", p.id);
        m.put("borrowLevel", String.valueOf(p.level));
        m.put("isTransfer", p.transferable ? 0.0 : 1.0);
        m.put("borrowTypeDesc", typeName(p));
        m.put("description", p.description);
        m.put("finishAmount", p.raised);
        m.put("RaiseBeginDate", Store.fmt(p.raiseBegin));
        m.put("RaiseEndDate", Store.fmt(p.investStart));
        m.put("InvestEndDate", Store.fmt(p.investEnd));
        return Json.obj("code", "0000", "result", "", "borrowInfoListBo", Json.arr(m));
    }

    /** The main page: one reply serves both parsers (Borrows for the preload, IndexEntity for the card). */
    private Object index(Req r) {
        User u = s.user(r.str("userId"));
        boolean newbieCard = u == null || u.newbie();
        Product card = null;
        for (Product p : s.productList()) { // open products come first
            if (newbieCard ? p.level == 1 && card == null
                    : p.level == 0 && p.status == 4 && (card == null || p.yield > card.yield)) {
                card = p;
            }
        }
        if (card == null) {
            card = s.productList().get(0);
        }
        double interest = 0;
        double total = 0;
        for (Product p : s.products.values()) {
            total += p.raised;
            interest += p.raised * p.yield * p.days / 365.0;
        }
        Map<String, Object> data = Json.obj("status", String.valueOf(card.status),
                "additional", Json.money(card.additional * 100), "firstLabel", card.title,
                "secondLabel", Json.money((card.yield - card.additional) * 100), "thirdLabel", String.valueOf(card.days),
                "fourthLabel", (int) card.min + "元起投", "fivethLabel", grouped(card.residual()),
                "sixthLabel", card.guarantee.isEmpty() ? "本息保障 · " + typeName(card) : card.guarantee,
                "borType", newbieCard ? "0" : "2", "interest", Json.money(interest), "borId", String.valueOf(card.id),
                "gifUrl", Store.IMG + "index/newbie_200x200.gif", "total", Json.money(total),
                "packetImg", Store.IMG + "index/packet_120x120.png", "packetUrl", "http://m.lender.example/#/myGift");
        return Json.obj("code", "0000", "result", "", "msg", "", "borrowInfoListBo", page(0, 9),
                "borrowInfoListBoCount", s.products.size(), "data", data);
    }

    private Object current(Req r) {
        LocalDate today = LocalDate.now();
        Map<String, Object> d = Json.obj("user_min_amount", "100", "leftAmount", Json.money(s.currentLeft),
                "sale_amount", Json.money(s.currentSale), "id", "1", "yield", "6.50",
                "start_time", today + " 10:00:00", "end_time", today.plusDays(30) + " 10:00:00",
                "isShow", s.currentLeft > 0 ? "1" : "0");
        return Json.obj("code", "0000", "msg", "", "data", Json.obj("data", d));
    }

    private static double interest(Product p, double amount, double yield) {
        return Store.round2(amount * yield * p.days / 365.0);
    }

    private Object expectIncome(Req r) {
        Product p = s.product(r.str("id"));
        double amount = r.num("price");
        return p == null || Double.isNaN(amount) ? "0.00" : Json.money(interest(p, amount, p.yield));
    }

    // ------------------------------------------------------------------ investing

    /** Why a coupon cannot serve this investment, or null when it can. */
    private String couponProblem(Coupon c, User u, double amount) {
        if (c == null || !c.userId.equals(u.id)) {
            return "优惠券不存在";
        }
        if (!"1".equals(s.couponStatus(c))) {
            return "优惠券已使用或已过期";
        }
        return amount < c.min ? "投资满" + (int) c.min + "元可使用该优惠券" : null;
    }

    /** Both invest forms: F (app.lender.example, "9999" = failure) and Q (channel=invest, "0000" = success). */
    private Object invest(Req r) {
        if ("RefreshBorrowRequest".equals(r.str("channel"))) {
            Product p = s.product(r.str("borrowid"));
            return p == null ? AccountApi.fail("标的不存在")
                    : Json.obj("code", "0000", "result", "", "borrowInfoListBo", Json.arr(borrow(p)));
        }
        User u = s.user(r.str("userId"));
        Product p = s.product(r.str("borrowid"));
        double amount = r.num("InvestAmount");
        if (u == null) {
            return AccountApi.fail("请先登录");
        }
        if (p == null) {
            return AccountApi.fail("标的不存在");
        }
        if (p.status != 4) {
            return AccountApi.fail("该标已满标或已结束");
        }
        if (Double.isNaN(amount) || amount <= 0) {
            return AccountApi.fail("请输入正确的投资金额");
        }
        if (p.level == 1 && !u.newbie()) {
            return AccountApi.fail("新手标仅限首次投资的用户");
        }
        if (p.level == 2 && Store.level(u.growth) < 1) {
            return AccountApi.fail("VIP专享标仅限VIP会员投资");
        }
        if (!u.realName()) {
            return AccountApi.fail("请先完成实名认证");
        }
        double residual = p.residual();
        if (amount > residual) {
            return AccountApi.fail("投资金额超过剩余可投金额" + Json.money(residual) + "元");
        }
        if (amount != residual) {
            if (amount < p.min) {
                return AccountApi.fail("起投金额为" + (int) p.min + "元");
            }
            if (p.increment > 0 && Math.abs(Math.IEEEremainder(amount, p.increment)) > 1e-6) {
                return AccountApi.fail("投资金额须为" + (int) p.increment + "元的整数倍");
            }
        }
        if (p.maxInvest > 0) {
            double mine = 0;
            for (Holding h : s.holdings) {
                if (h.productId == p.id && h.userId.equals(u.id) && !h.fromTransfer) {
                    mine += h.amount;
                }
            }
            if (mine + amount > p.maxInvest) {
                return AccountApi.fail("单账户最高可投" + (int) p.maxInvest + "元");
            }
        }
        Coupon coupon = null;
        String code = r.str("couponCode");
        if (!code.isEmpty()) {
            coupon = s.coupon(code);
            String problem = couponProblem(coupon, u, amount);
            if (problem != null) {
                return AccountApi.fail(problem);
            }
        }
        double pay = coupon != null && "1".equals(coupon.type) ? amount - coupon.value : amount;
        if (pay > u.balance) {
            return AccountApi.fail("账户余额不足,请先充值");
        }
        if (!s.takeSms(u.phone, r.str("smsCode"))) {
            return AccountApi.fail("短信验证码错误或已过期");
        }
        Holding h = s.invest(u, p, amount, coupon);
        return Json.obj("code", "0000", "result", "投资成功", "msg", "投资成功", "investRecordId", String.valueOf(h.id),
                "actual", Json.money(pay), "interest", Json.money(s.maturity(h) - h.cost));
    }

    /** The checkout's payable amount and expected interest, with the chosen coupon if any. */
    private Object summary(Req r) {
        Product p = s.product(r.str("borrowId"));
        double amount = r.num("amount");
        if (p == null) {
            return Json.obj("code", "9999", "msg", "标的不存在");
        }
        if (Double.isNaN(amount) || amount <= 0) {
            return Json.obj("code", "9999", "msg", "请输入正确的投资金额");
        }
        String key = r.str("couponId");
        String type = r.str("couponType");
        double min = 0;
        double value = 0;
        if (key.contains(",")) { // the condition text "min,value" that the app stores for an auto-picked coupon
            String[] f = key.split(",");
            try {
                min = Double.parseDouble(f[0].trim());
                value = Double.parseDouble(f[1].trim());
            } catch (RuntimeException e) {
                return Json.obj("code", "9999", "msg", "优惠券信息有误");
            }
        } else if (!key.isEmpty()) {
            Coupon c = s.coupon(key);
            if (c == null || !"1".equals(s.couponStatus(c))) {
                return Json.obj("code", "9999", "msg", "优惠券不可用");
            }
            min = c.min;
            value = c.value;
            type = c.type;
        }
        boolean applies = !key.isEmpty() && amount >= min;
        double actual = applies && "1".equals(type) ? amount - value : amount;
        double yield = applies && "2".equals(type) ? p.yield + value / 100.0 : p.yield;
        return Json.obj("code", "0000", "msg", "", "actual", Json.money(actual),
                "interest", Json.money(interest(p, amount, yield)));
    }

    static Map<String, Object> couponItem(Coupon c, boolean usable) {
        String cond = (int) c.min + "," + (c.value == Math.rint(c.value) ? String.valueOf((int) c.value) : String.valueOf(c.value));
        boolean cash = "1".equals(c.type);
        return Json.obj("activityId", c.activityId, "activityName", c.activityName, "consumeDate", c.consumeDate,
                "consumeId", c.consumeId, "consumetitle", "", "couponCode", c.code, "couponStatus", usable ? "1" : "0",
                "couponTitle", c.title, "couponType", c.type, "couponTypeName", cash ? "现金券" : "加息券",
                "createDate", c.received.toString(), "createId", "system",
                "moneyCondition", cash ? cond : "0,0", "plusCondition", cash ? "0,0" : cond,
                "projectList", "", "receiveDate", c.received.toString(), "receiver", c.userId, "ruleId", c.ruleId,
                "status", c.status, "transfer", "0", "transferDate", "", "updateDate", "", "updateId", "",
                "useChannel", 2, "validEndDate", c.validEnd.toString(), "weekendLimit", 0, "id", String.valueOf(c.id));
    }

    private Object couponsForInvest(Req r) {
        User u = s.user(r.str("userId"));
        if (u == null) {
            return Json.obj("canUseNum", 0, "data", Json.obj("list", new ArrayList<>()), "msg", "用户不存在",
                    "pageRows", 0, "status", 0, "totalRows", 0);
        }
        double amount = r.num("investAmout");
        List<Object> list = new ArrayList<>();
        int usable = 0;
        for (Coupon c : s.couponsOf(u.id)) {
            if ("1".equals(s.couponStatus(c))) {
                boolean ok = !Double.isNaN(amount) && amount >= c.min;
                usable += ok ? 1 : 0;
                list.add(couponItem(c, ok));
            }
        }
        return Json.obj("canUseNum", usable, "data", Json.obj("list", list), "msg", "成功", "pageRows", list.size(),
                "status", 1, "totalRows", list.size());
    }

    private Object contract(Req r) {
        Product p = s.product(r.str("borrowId"));
        return p == null ? Json.obj("code", "9999", "canUseNum", 0, "msg", "")
                : Json.obj("code", "0000", "canUseNum", 6, "msg", p.title + "借款协议");
    }

    // ------------------------------------------------------------------ transfers

    private Map<String, Object> claim(Holding h) {
        Product p = s.product(h.productId);
        boolean offered = h.state != Store.HOLD;
        double cost = offered ? h.transferCost : s.value(h);
        double price = offered ? h.price : cost;
        double fee = offered ? h.fee : Store.round2(price * Store.TRANSFER_FEE_RATE);
        String apply = Store.fmt(h.applyDate);
        return Json.obj("amount", Json.money(h.amount), "applyDate", apply, "applyTime", apply,
                "borrowDate", Store.day(p.investStart), "borrowDay", String.valueOf(p.days),
                "borrowInfoTitle", p.title, "borrowTitle", p.title, "borrowType", String.valueOf(p.type),
                "borrowinfoid", String.valueOf(p.id), "buyAmount", Json.money(price),
                "content", p.title + " 债权转让", "cost", Store.round2(p.yield * 100),
                "costYield", Json.money(h.yield * 100), "cutTransferPrice", Json.money(h.discount),
                "discount", Json.money(h.discount),
                "expiresTimeStr", h.applyDate == null ? "" : Store.fmt(h.applyDate.plusDays(Store.TRANSFER_VALID_DAYS)),
                "firstAmout", Json.money(h.amount), "holdDay", (int) s.heldDays(h),
                "investRecordId", String.valueOf(h.id), "investStart", Store.day(h.investDate),
                "investStartDate", Store.fmt(h.investDate), "investenddate", Store.fmt(p.investEnd),
                "platformOutAmout", Json.money(fee), "prospective", Json.money(s.maturity(h) - price),
                "resourceTransferId", String.valueOf(h.id), "transferActualPrice", Json.money(price - fee),
                "transferCost", Json.money(cost), "transferDate", Store.fmt(h.transferDate),
                "transferDays", (int) s.remainingDays(h), "transferFee", Json.money(fee),
                "yield", offered ? Json.money(s.buyerYield(h)) : Json.money(h.yield * 100));
    }

    /** The market (no userId, status 7) and my claims (userId; status 6 transferable, 7 offered, 8 sold). */
    private Object transfers(Req r) {
        int status = r.intParam("status", 7);
        List<Holding> rows;
        if (!r.has("userId")) {
            rows = s.market();
        } else {
            User u = s.user(r.str("userId"));
            if (u == null) {
                return Json.obj("code", "9999", "message", "用户不存在", "result", null);
            }
            rows = new ArrayList<>();
            for (Holding h : s.holdingsOf(u.id, status)) {
                if (status != Store.HOLD || s.canTransfer(h)) {
                    rows.add(h);
                }
            }
        }
        int size = Math.max(1, r.intParam("pageSize", 6));
        int no = Math.max(1, r.intParam("pageNo", 1));
        List<Object> lists = new ArrayList<>();
        for (int i = (no - 1) * size; i < rows.size() && i < no * size; i++) {
            lists.add(claim(rows.get(i)));
        }
        return Json.obj("code", "0000", "message", "成功",
                "result", Json.obj("list", null, "totalRows", rows.size(), "lists", lists));
    }

    private Object transferById(Req r) {
        Holding h = s.holding(r.str("id"));
        return h == null ? Json.obj("code", "9999", "message", "债权不存在")
                : Json.obj("code", "0000", "message", "成功", "result", claim(h));
    }

    private Object buy(Req r) {
        User u = s.user(r.str("userId"));
        Holding h = s.holding(r.str("id"));
        s.expireTransfers();
        String msg = null;
        if (u == null) {
            msg = "请先登录";
        } else if (h == null || h.state != Store.TRANSFERRING) {
            msg = "该债权已转让或已撤销";
        } else if (h.userId.equals(u.id)) {
            msg = "不能购买自己转让的债权";
        } else if (!u.realName()) {
            msg = "请先完成实名认证";
        } else if (h.price > u.balance) {
            msg = "账户余额不足,请先充值";
        } else if (!s.takeSms(u.phone, r.str("msgVerCode"))) {
            msg = "短信验证码错误或已过期";
        }
        if (msg != null) {
            return Json.obj("code", "9999", "message", msg);
        }
        s.buy(u, h);
        return Json.obj("code", "0000", "message", "购买成功");
    }

    private Object cancel(Req r) {
        Holding h = s.holding(r.str("id"));
        s.expireTransfers();
        if (h == null || h.state != Store.TRANSFERRING) {
            return Json.obj("code", "9999", "message", "该债权不在转让中");
        }
        h.state = Store.HOLD;
        return Json.obj("code", "0000", "message", "撤销成功");
    }

    /** Offers a claim for sale; cutTransferPrice is the discount typed by the user. */
    private Object apply(Req r) {
        User u = s.user(r.str("userId"));
        Holding h = s.holding(r.str("investRecordId"));
        double discount = r.str("cutTransferPrice").isEmpty() ? 0 : r.num("cutTransferPrice");
        String msg = null;
        if (u == null) {
            msg = "请先登录";
        } else if (h == null || !h.userId.equals(u.id)) {
            msg = "债权不存在";
        } else if (!s.canTransfer(h)) {
            msg = "该债权当前不可转让";
        } else if (Double.isNaN(discount) || discount < 0 || discount > s.maxDiscount(h)) {
            msg = "折价需在0元~" + Json.money(s.maxDiscount(h)) + "元之间";
        } else if (!s.takeSms(u.phone, r.str("smsCode"))) {
            msg = "短信验证码错误或已过期";
        }
        if (msg != null) {
            return Json.obj("code", "9999", "message", msg);
        }
        s.offer(h, discount);
        return Json.obj("code", "0000", "message", "转让申请已提交");
    }
}
