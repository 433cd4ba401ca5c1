// Part of the backend stand-in that replaces the app's servers here (stubs/server/README.md):
// banks, card BIN, charge orders, areas, branches and withdrawals.
package backend;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.BackendServer.Handler;
import backend.Store.Order;
import backend.Store.User;

/** Banks, card BIN, charge orders, areas, branches and withdrawals. */
final class FundsApi {
    /** code, name in the bank list, name on the withdraw pages, full name, card BIN, limits (once/day/month). */
    static final String[][] BANKS = {
            {"01020000", "工商银行", "中国工商银行", "中国工商银行", "622202", "5万", "5万", "不限"},
            {"01030000", "农业银行", "农业银行", "中国农业银行", "622848", "2万", "5万", "不限"},
            {"01040000", "中国银行", "中国银行", "中国银行", "621661", "5万", "10万", "不限"},
            {"01050000", "建设银行", "建设银行", "中国建设银行", "621700", "5万", "10万", "不限"},
            {"03010000", "交通银行", "交通银行", "交通银行", "622260", "5万", "5万", "不限"},
            {"03020000", "中信银行", "中信银行", "中信银行", "622690", "1万", "1万", "10万"},
            {"03030000", "光大银行", "光大银行", "中国光大银行", "622660", "5万", "10万", "不限"},
            {"03040000", "华夏银行", "华夏银行", "华夏银行", "622630", "5万", "10万", "不限"},
            {"03050000", "民生银行", "民生银行", "中国民生银行", "622622", "5万", "10万", "不限"},
            {"03060000", "广发银行", "广发银行", "广发银行", "622568", "5万", "10万", "不限"},
            {"03070000", "平安银行", "平安银行", "平安银行", "622298", "5万", "10万", "不限"},
            {"03080000", "招商银行", "招商银行", "招商银行", "622588", "5万", "10万", "不限"},
            {"03090000", "兴业银行", "兴业银行", "兴业银行", "622909", "5万", "10万", "不限"},
            {"03100000", "浦发银行", "浦发银行", "上海浦东发展银行", "622521", "5万", "10万", "不限"},
            {"04030000", "邮政储蓄银行", "邮储银行", "中国邮政储蓄银行", "621799", "1万", "1万", "10万"}};

    /** Banks whose withdrawals need no province, city or branch (WithdrawActivity's list). */
    static final List<String> NO_BRANCH = List.of("01040000", "03100000", "01020000", "03030000", "01030000", "03080000");

    /** province, code, then city name/code/districts triples. */
    static final String[][] AREAS = {
            {"北京市", "110000", "北京市", "110100", "朝阳,海淀,西城"},
            {"上海市", "310000", "上海市", "310100", "浦东,徐汇,静安"},
            {"浙江省", "330000", "杭州市", "330100", "西湖,滨江,上城", "宁波市", "330200", "鄞州,海曙", "温州市", "330300",
                    "鹿城,瓯海"},
            {"江苏省", "320000", "南京市", "320100", "鼓楼,玄武", "苏州市", "320500", "姑苏,工业园区"},
            {"广东省", "440000", "广州市", "440100", "天河,越秀", "深圳市", "440300", "福田,南山", "珠海市", "440400",
                    "香洲,金湾"}};

    private final Store s;

    private FundsApi(Store s) {
        this.s = s;
    }

    static void register(Map<String, Handler> routes, Store store) {
        FundsApi a = new FundsApi(store);
        routes.put("/account/findBankLimit.do", a::banks);
        routes.put("/lianlianApp/findCardBin.do", a::cardBin);
        routes.put("/lianlianApp/appSdkPassWord.do", a::chargeOrder);
        routes.put("/account/findAreaList.do", a::areas);
        routes.put("/lianlianApp/queryBankNameList.do", a::branches);
        routes.put("/account/calculatePrice.do", a::withdrawFee);
        routes.put("/account/appGetUserPrice.do", a::withdraw);
        routes.put("/CouponControl/findUserWithdrawCouponCount.do", a::withdrawTickets);
        routes.put("/weixin/getOrder.action", a::weixinOrder);
    }

    static String[] bank(String code) {
        for (String[] b : BANKS) {
            if (b[0].equals(code)) {
                return b;
            }
        }
        return null;
    }

    private static Map<String, Object> bankRow(String[] b) {
        return Json.obj("bank_code", b[0], "bank_name", b[1], "remark", "单笔" + b[5] + ",单日" + b[6] + ",单月" + b[7],
                "today", b[6], "tomonth", b[7], "toonce", b[5]);
    }

    private Object banks(Req r) {
        List<Object> list = new ArrayList<>();
        for (String[] b : BANKS) {
            if (r.str("bankCode").isEmpty() || b[0].equals(r.str("bankCode"))) {
                list.add(bankRow(b));
            }
        }
        return Json.obj("code", "0000", "msg", "", "data", Json.obj("bank", list));
    }

    private static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private Object cardBin(Req r) {
        String card = r.str("card_no").replace(" ", "");
        String[] bank = null;
        String code = "0000";
        String msg = "交易成功";
        if (!card.matches("\\d{16,19}")) {
            code = "8888";
            msg = "银行卡号格式不正确";
        } else {
            for (String[] b : BANKS) {
                if (card.startsWith(b[4])) {
                    bank = b;
                }
            }
            if (bank == null) {
                code = "8901";
                msg = "暂不支持该银行卡";
            }
        }
        String bankCode = bank == null ? "" : bank[0];
        String bankName = bank == null ? "" : bank[2];
        Map<String, Object> bin = Json.obj("bank_code", bankCode, "bank_name", bankName, "card_type", "2",
                "ret_code", code, "ret_msg", msg, "sign", md5(card + bankCode + code), "sign_type", "MD5");
        return Json.obj("data", Json.obj("cardBin", bin));
    }

    /** A charge order for the payment SDK; paying it (the tests' hook) moves the money and binds the card. */
    private Object chargeOrder(Req r) {
        User u = s.user(r.str("user_id"));
        double amount = r.num("money_order");
        String card = r.str("card_no").replace(" ", "");
        String msg = null;
        if (u == null) {
            msg = "用户不存在";
        } else if (!u.realName()) {
            msg = "请先完成实名认证";
        } else if (Double.isNaN(amount) || amount < 0.01) {
            msg = "充值金额不正确";
        } else if (!card.matches("\\d{16,19}")) {
            msg = "银行卡号格式不正确";
        } else if (u.cardBound() && !u.cardNo.equals(card)) {
            msg = "请使用已绑定的银行卡充值";
        }
        if (msg != null) {
            return Json.obj("ret_code", "9999", "ret_msg", msg, "code", "9999", "msg", msg);
        }
        String bankCode = r.str("bankCode");
        String[] bank = bank(bankCode);
        Order o = s.newOrder(u, amount, card, bankCode, bank != null ? bank[2] : r.str("bank_name"));
        String time = o.created.format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
        return Json.obj("ret_code", "0000", "ret_msg", "", "busi_partner", "101001", "order", o.no,
                "oid_partner", "201600000000001", "money_order", Json.money(o.amount), "name_goods", "账户充值",
                "sign", md5("busi_partner=101001&dt_order=" + time + "&money_order=" + Json.money(o.amount)
                        + "&no_order=" + o.no + "&user_id=" + u.id),
                "sign_type", "MD5", "time", time, "notify_url", r.str("notify_url"));
    }

    /**
     * A WeChat pay order (weixin/getOrder.action: userId, totalFee, spbillCreateIp): the prepay
     * fields for the SDK's PayReq, all strings, flat; paying it (hook) moves the money, binds no card.
     */
    private Object weixinOrder(Req r) {
        User u = s.user(r.str("userId"));
        double amount = r.num("totalFee");
        if (u == null || Double.isNaN(amount) || amount < 0.01) {
            return Json.obj("code", "9999", "msg", u == null ? "用户不存在" : "充值金额不正确");
        }
        Order o = s.newOrder(u, amount, "", "", "微信支付");
        String nonce = md5(o.no).substring(0, 16);
        String stamp = String.valueOf(o.created.atZone(java.time.ZoneId.systemDefault()).toEpochSecond());
        String prepay = "wx" + o.no;
        return Json.obj("appid", "wx0000000000000000", "partnerid", "1300000001", "prepayid", prepay,
                "noncestr", nonce, "timestamp", stamp, "package", "Sign=WXPay",
                "sign", md5("appid=wx0000000000000000&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=1300000001"
                        + "&prepayid=" + prepay + "&timestamp=" + stamp).toUpperCase());
    }

    /** Without province: the provinces; with a province name: its cities (a bare array either way). */
    private Object areas(Req r) {
        List<Object> list = new ArrayList<>();
        if (!r.has("province")) {
            for (String[] a : AREAS) {
                list.add(Json.obj("province", a[0], "code", a[1]));
            }
            return list;
        }
        for (String[] a : AREAS) {
            if (a[0].equals(r.str("province")) || a[1].equals(r.str("province"))) {
                for (int i = 2; i + 2 < a.length; i += 3) {
                    list.add(Json.obj("city", a[i], "code", a[i + 1]));
                }
            }
        }
        return list;
    }

    private Object branches(Req r) {
        String[] bank = bank(r.str("bank_code"));
        String city = r.str("city_code");
        String text = r.str("brabank_name");
        List<Object> list = new ArrayList<>();
        for (String[] a : AREAS) {
            for (int i = 2; bank != null && i + 2 < a.length; i += 3) {
                if (!city.isEmpty() && !city.equals(a[i + 1])) {
                    continue;
                }
                String prefix = bank[3] + a[i].substring(0, a[i].length() - 1);
                List<String> names = new ArrayList<>();
                names.add(prefix + "分行营业部");
                for (String d : a[i + 2].split(",")) {
                    names.add(prefix + d + "支行");
                }
                for (String n : names) {
                    if (text.isEmpty() || n.contains(text)) {
                        list.add(Json.obj("brabank_name", n, "prcptcd", bank[0].substring(0, 3) + a[i + 1]));
                    }
                }
            }
        }
        if (list.isEmpty()) {
            return Json.obj("data", Json.obj("ret_code", "8901", "ret_msg", "没有记录"));
        }
        return Json.obj("data", Json.obj("ret_code", "0000", "ret_msg", "交易成功", "data", list));
    }

    private Object withdrawFee(Req r) {
        double price = r.num("price");
        if (Double.isNaN(price) || price < Store.WITHDRAW_FEE) {
            return Json.obj("code", "9999", "actualPr", "0.00", "pr", "0.00");
        }
        return Json.obj("code", "0000", "actualPr", Json.money(price - Store.WITHDRAW_FEE),
                "pr", Json.money(Store.WITHDRAW_FEE));
    }

    private Object withdrawTickets(Req r) {
        User u = s.user(r.str("userId"));
        int n = u == null ? 0 : u.withdrawTickets;
        return Json.obj("status", u == null ? 0 : 1, "msg", "", "data", Json.write(Json.obj("num", String.valueOf(n))));
    }

    private Object withdraw(Req r) {
        User u = s.user(r.str("userId"));
        double price = r.num("price");
        boolean ticket = "1".equals(r.str("coupon"));
        String msg = null;
        if (u == null) {
            msg = "请先登录";
        } else if (!u.cardBound()) {
            msg = "请先绑定银行卡";
        } else if (Double.isNaN(price) || price < 10) {
            msg = "提现金额不能低于10元";
        } else if (price > u.balance) {
            msg = "可用余额不足";
        } else if (!NO_BRANCH.contains(u.bankCode) && (r.str("bank_name").isEmpty() || r.str("cityCode").isEmpty())) {
            msg = "请选择开户行所在地及支行";
        } else if (ticket && u.withdrawTickets <= 0) {
            msg = "没有可用的提现券";
        } else if (u.tradePassword.isEmpty()) {
            msg = "请先设置交易密码";
        } else if (!u.tradePassword.equals(r.str("password"))) {
            msg = "交易密码错误";
        } else if (!s.takeSms(u.phone, r.str("code"))) {
            msg = "短信验证码错误或已过期";
        }
        if (msg != null) {
            return Json.obj("status", 0, "msg", msg);
        }
        if (ticket) {
            u.withdrawTickets--;
        }
        u.balance = Store.round2(u.balance - price);
        u.frozen = Store.round2(u.frozen + price);
        return Json.obj("status", 1, "msg", "提现申请已提交,预计1-2个工作日到账");
    }
}
