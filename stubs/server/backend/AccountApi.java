// Part of the backend stand-in that replaces the app's servers here (stubs/server/README.md):
// users, SMS, passwords, real name, member level, coupon counts, experience gold and broker.
package backend;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import backend.BackendServer.Handler;
import backend.Store.Brokerage;
import backend.Store.Coupon;
import backend.Store.Gold;
import backend.Store.User;

/** Users, SMS codes, passwords, real name, member level, account coupons and the broker area. */
final class AccountApi {
    private final Store s;

    private AccountApi(Store s) {
        this.s = s;
    }

    static void register(Map<String, Handler> routes, Store store) {
        AccountApi a = new AccountApi(store);
        routes.put("/service", a::service);
        routes.put("/user/userInfoLogin.action", a::login);
        routes.put("/user/userInfoRegis.action", a::register);
        routes.put("/user/findPwd.action", a::findPwdStepTwo);
        routes.put("/user/changePwd.action", a::changePwd);
        routes.put("/user/refreshUser.action", a::refresh);
        routes.put("/invest/isRookie.action", a::isRookie);
        routes.put("/lianlianApp/findAuth.do", a::realName);
        routes.put("/weixin/getAdd.action", r -> Json.obj("code", "0000", "result", "", "address", r.clientIp));
        routes.put("/user/encryptIp.do", a::ipKey);
        routes.put("/user/getMsgCodes.do", a::smsByIpKey);
        routes.put("/sms/messageTicket.action", a::smsTicket);
        routes.put("/sms/regisSend.action", a::regisSms);
        routes.put("/VipClubController/findVipInfo.do", a::vip);
        routes.put("/member/memberlable.action", a::memberLevel);
        routes.put("/CouponControl/findUserCouponTypeList.do", a::couponCount);
        routes.put("/experience/queryExperienceAccountList.do", a::experienceGold);
        routes.put("/economic/economicTotal.action", a::brokerTotal);
        routes.put("/economic/custInfo.action", a::brokerCustomers);
        routes.put("/economic/custStatus.action", a::brokerCustomer);
        routes.put("/economic/commissionInfo.action", a::brokerage);
    }

    /** The gateway URL serves four calls told apart by channel. */
    private Object service(Req r) {
        switch (r.str("channel")) {
            case "QueryAppVersionRequest": return SiteApi.version(s, r);
            case "QueryAdvertRequest": return SiteApi.ads(r);
            case "SmsRequest": return smsCommand(r);
            case "FindPwdStepOneRequest": return findPwdStepOne(r);
            default: return fail("未知的请求类型");
        }
    }

    static Map<String, Object> fail(String msg) {
        return Json.obj("code", "9999", "result", msg, "msg", msg, "message", msg);
    }

    static boolean phoneOk(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }

    static boolean passwordOk(String p) {
        return p != null && p.length() >= 6 && p.length() <= 16;
    }

    /** The flat UserInfo object that login, register, refresh and the password calls return. */
    Map<String, Object> userInfo(User u) {
        return Json.obj("code", "0000", "result", "",
                "userId", u.id, "userName", u.userName, "phoneNumber", u.phone,
                "regisDate", Store.fmt(u.regisDate), "category", u.newbie() ? 1 : 0,
                "fullName", u.fullName, "idNumber", u.idNumber, "fuiouValid", u.realName() ? "1" : "0",
                "email", u.email, "userScore", String.valueOf(u.scores), "inviteCode", u.inviteCode,
                "userLevel", String.valueOf(Store.level(u.growth)),
                "TotalAmount", s.total(u), "InvestAmount", s.invested(u), "InvestProfit", s.profit(u),
                "ActualProfit", Store.round2(u.actualProfit), "AccountTotal", Store.round2(u.balance),
                "FreezAmount", Store.round2(u.frozen), "freeTotal", Store.round2(u.currentHolding),
                "bankCode1", u.bankCode, "bankName1", u.bankName, "bankCardNo1", u.cardNo,
                "isBankCard", u.cardBound() ? "1" : "0", "isUserName", u.realName() ? "1" : "0",
                "isPassword", u.tradePassword.isEmpty() ? "0" : "1");
    }

    // ------------------------------------------------------------------ login, register, passwords

    private Object login(Req r) {
        String name = r.str("username");
        String password = "1".equals(r.str("isDES")) ? Des.plain(r.str("password")) : r.str("password");
        User u = s.userByLogin(name);
        if (name.isEmpty() || password.isEmpty()) {
            return fail("请输入用户名和密码");
        }
        if (u == null || !u.password.equals(password)) {
            return fail("用户名或密码错误");
        }
        return userInfo(u);
    }

    private Object register(Req r) {
        String phone = r.str("mobilenumber");
        String password = "1".equals(r.str("isDES")) ? Des.plain(r.str("password")) : r.str("password");
        if (!phoneOk(phone)) {
            return fail("请输入正确的手机号码");
        }
        if (s.userByPhone(phone) != null) {
            return fail("该手机号已注册");
        }
        if (!passwordOk(password)) {
            return fail("密码长度为6-16位");
        }
        if (!s.takeSms(phone, r.str("smsCode"))) {
            return fail("短信验证码错误或已过期");
        }
        return userInfo(s.register(phone, password, r.str("InvitedUserCode")));
    }

    private Object findPwdStepOne(Req r) {
        String phone = r.str("mobilenumber");
        if (s.userByPhone(phone) == null) {
            return fail("该手机号未注册");
        }
        if (!s.takeSms(phone, r.str("smsCode"))) {
            return fail("短信验证码错误或已过期");
        }
        String token = s.newToken();
        s.resetTokens.put(token, phone);
        return Json.obj("code", "0000", "result", "", "token", token);
    }

    private Object findPwdStepTwo(Req r) {
        String phone = s.resetTokens.get(r.str("token"));
        User u = phone == null ? null : s.userByPhone(phone);
        if (u == null) {
            return fail("验证已失效,请重新获取验证码");
        }
        String password = r.str("password");
        if (!passwordOk(password)) {
            return fail("密码长度为6-16位");
        }
        s.resetTokens.remove(r.str("token"));
        u.password = password;
        return userInfo(u);
    }

    private Object changePwd(Req r) {
        User u = s.user(r.str("userId"));
        if (u == null) {
            return fail("请先登录");
        }
        if (!u.password.equals(r.str("oldPwd"))) {
            return fail("原密码错误");
        }
        String next = r.str("newPwd");
        if (!passwordOk(next)) {
            return fail("密码长度为6-16位");
        }
        if (next.equals(u.password)) {
            return fail("新密码不能与原密码相同");
        }
        u.password = next;
        return userInfo(u);
    }

    private Object refresh(Req r) {
        User u = s.user(r.str("userId"));
        return u == null ? fail("用户不存在") : userInfo(u);
    }

    private Object isRookie(Req r) {
        User u = s.user(r.str("userId"));
        if (u == null) {
            return Json.obj("code", "9999", "result", "用户不存在", "isRookie", "false", "category", 0);
        }
        return Json.obj("code", "0000", "result", "", "isRookie", String.valueOf(u.newbie()),
                "category", u.newbie() ? 1 : 0);
    }

    private Object realName(Req r) {
        User u = s.user(r.str("userId"));
        String name = r.str("name");
        String id = r.str("idCard").toUpperCase();
        String msg = null;
        if (u == null) {
            msg = "请先登录";
        } else if (u.realName()) {
            msg = "您已完成实名认证";
        } else if (!name.matches("[\\u4e00-\\u9fa5·]{2,15}") || !Store.validId(id)) {
            msg = "身份证号与姓名不匹配";
        } else if (LocalDate.parse(id.substring(6, 14), java.time.format.DateTimeFormatter.BASIC_ISO_DATE)
                .plusYears(18).isAfter(LocalDate.now())) {
            msg = "未满18周岁不能认证";
        } else {
            for (User o : s.users.values()) {
                if (o != u && id.equalsIgnoreCase(o.idNumber)) {
                    msg = "该身份证号已被认证";
                }
            }
        }
        if (msg != null) {
            return Json.obj("status", 0, "msg", msg);
        }
        u.fullName = name;
        u.idNumber = id;
        u.realNameDate = LocalDateTime.now();
        return Json.obj("status", 1, "msg", "认证成功");
    }

    // ------------------------------------------------------------------ SMS

    private Object ipKey(Req r) {
        if (r.str("ip").isEmpty()) {
            return Json.obj("code", "9999", "result", "", "message", "参数错误");
        }
        String key = s.newToken();
        s.ipKeys.add(key);
        return Json.obj("code", "0000", "result", key, "message", "");
    }

    /** Step 3 of the app's SMS chain: needs an ip key from encryptIp and a registered phone. */
    private Object smsByIpKey(Req r) {
        String phone = r.str("phonenumber");
        if (!s.ipKeys.remove(r.str("ipkeys"))) {
            return Json.obj("code", "9999", "message", "请求已失效,请重试");
        }
        if (!phoneOk(phone)) {
            return Json.obj("code", "9999", "message", "手机号码格式不正确");
        }
        if (s.userByPhone(phone) == null) {
            return Json.obj("code", "9999", "message", "该手机号未注册");
        }
        s.issueSms(phone);
        return Json.obj("code", "0000", "message", "验证码已发送至" + phone.substring(0, 3) + "****" + phone.substring(7));
    }

    private Object smsTicket(Req r) {
        String key = s.newToken();
        s.smsTickets.add(key);
        return Json.obj("code", "0000", "result", key, "msg", "成功");
    }

    /** The register page's SMS call: the phone comes DES-encrypted (plain if encryption failed). */
    private Object regisSms(Req r) {
        String sent = r.str("phoneNumber");
        String phone = phoneOk(sent) ? sent : Des.plain(sent);
        if (!phoneOk(phone)) {
            return Json.obj("code", "9999", "result", "手机号码格式不正确");
        }
        if (!signedWithTicket(phone, r)) {
            return Json.obj("code", "9999", "result", "签名错误,请重新获取");
        }
        if (s.userByPhone(phone) != null) {
            return Json.obj("code", "9999", "result", "该手机号已注册");
        }
        s.issueSms(phone);
        return Json.obj("code", "0000", "result", "验证码已发送,请注意查收");
    }

    /**
     * The sign is the MD5 (lower-case hex) of "phoneNumber=&lt;plain phone&gt;&amp;sendType=..&amp;timeStamp=..&amp;key=&lt;ticket&gt;"
     * with a ticket from messageTicket; a matching ticket is used up.
     */
    private boolean signedWithTicket(String phone, Req r) {
        for (String ticket : s.smsTickets) {
            String text = "phoneNumber=" + phone + "&sendType=" + r.str("sendType") + "&timeStamp=" + r.str("timeStamp")
                    + "&key=" + ticket;
            try {
                byte[] d = java.security.MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
                if (String.format("%032x", new java.math.BigInteger(1, d)).equals(r.str("sign"))) {
                    s.smsTickets.remove(ticket);
                    return true;
                }
            } catch (java.security.NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }
        return false;
    }

    /** The command-path SMS request: type "0" registers a new phone, others need a user. */
    private Object smsCommand(Req r) {
        String phone = r.str("mobilenumber");
        if (!phoneOk(phone)) {
            return fail("手机号码格式不正确");
        }
        boolean known = s.userByPhone(phone) != null;
        if ("0".equals(r.str("type")) && known) {
            return fail("该手机号已注册");
        }
        if (!"0".equals(r.str("type")) && !known) {
            return fail("该手机号未注册");
        }
        s.issueSms(phone);
        return Json.obj("code", "0000", "result", "验证码已发送");
    }

    // ------------------------------------------------------------------ member, coupons, gold

    private Object vip(Req r) {
        User u = s.user(r.str("userId"));
        if (u == null) {
            return Json.obj("canUseNum", 0, "data", null, "msg", "用户不存在", "pageRows", 0, "status", 0, "totalRows", 0);
        }
        int level = Store.level(u.growth);
        int left = level + 1 < Store.LEVEL_GROWTH.length ? Store.LEVEL_GROWTH[level + 1] - u.growth : 0;
        Map<String, Object> vip = Json.obj("growth", u.growth, "id", "V" + u.id,
                "lastDate", Store.day(LocalDateTime.now()), "leftDays", "-1", "leftGrowth", left, "level", level,
                "maxAmount", String.valueOf(50_000 * (level + 1)), "scores", u.scores, "signCount", u.signCount,
                "userId", u.id, "username", u.userName);
        return Json.obj("canUseNum", 0, "data", Json.obj("vip", vip), "msg", "成功", "pageRows", 1, "status", 1,
                "totalRows", 1);
    }

    private static final String[][] PRIVILEGES = {
            {"1", "生日礼包"}, {"1", "提现券"}, {"2", "专属加息券"}, {"2", "VIP专享标"}, {"3", "专属客服"}, {"4", "积分加倍"}};

    private Object memberLevel(Req r) {
        int level = r.intParam("userLevel", -1);
        if (level < 0 || level >= Store.LEVEL_GROWTH.length) {
            return Json.obj("code", "9999", "msg", "会员等级错误");
        }
        Store.Product best = null;
        for (Store.Product p : s.productList()) {
            if (p.status == 4 && p.level != 1 && (p.level != 2 || level >= 1) && (best == null || p.yield > best.yield)) {
                best = p;
            }
        }
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < PRIVILEGES.length; i++) {
            list.add(Json.obj("imgUrl", Store.IMG + "member/privilege" + (i + 1) + "_96x96.png",
                    "desc", PRIVILEGES[i][1], "status", level >= Integer.parseInt(PRIVILEGES[i][0]) ? 1 : 0));
        }
        Map<String, Object> m = Json.obj("code", "0000", "msg", "成功", "dataList", list);
        if (best != null) {
            m.put("borrowTitle", best.title);
            m.put("yield", Store.round2(best.yield * 100)); // the whole rate: the app shows yield - additional, then +additional
            m.put("additional", Store.round2(best.additional * 100));
            m.put("borrowDay", best.days);
            m.put("minAmount", (int) best.min);
            m.put("borId", String.valueOf(best.id));
        }
        return m;
    }

    private Object couponCount(Req r) {
        User u = s.user(r.str("userId"));
        List<Object> list = new ArrayList<>();
        int usable = 0;
        if (u != null) {
            for (Coupon c : s.couponsOf(u.id)) {
                if ("1".equals(s.couponStatus(c))) {
                    usable++;
                    if (list.size() < Math.max(1, r.intParam("pageSize", 10))) {
                        list.add(ProductApi.couponItem(c, true));
                    }
                }
            }
        }
        return Json.obj("canUseNum", usable, "data", Json.obj("list", list), "msg", u == null ? "用户不存在" : "成功",
                "pageRows", list.size(), "status", u == null ? 0 : 1, "totalRows", usable);
    }

    private Object experienceGold(Req r) {
        User u = s.user(r.str("userid"));
        if (u == null) {
            return Json.obj("code", "9999", "message", "用户不存在", "result", null);
        }
        List<Object> list = new ArrayList<>();
        for (Gold g : s.golds) {
            if (!g.userId.equals(u.id)) {
                continue;
            }
            if ("not_used".equals(g.status) && g.validTime.isBefore(LocalDateTime.now())) {
                g.status = "expired";
            }
            String cn = "not_used".equals(g.status) ? "未使用" : "used".equals(g.status) ? "已使用" : "已过期";
            list.add(Json.obj("id", g.id, "userid", u.id, "phoneNumber", u.phone, "updateId", "", "createId", "system",
                    "createTime", Store.fmt(g.created), "updateTime", Store.fmt(g.created),
                    "experienceStatus", g.status, "experienceStatusCN", cn,
                    "validTime", Store.fmt(g.validTime), "validTimeStr", Store.day(g.validTime),
                    "experienceMoney", g.money, "experienceType", "1", "experienceTypeCN", "注册体验金",
                    "auditStatus", "1", "auditRemark", ""));
        }
        return Json.obj("code", "0000", "message", "成功", "result", list);
    }

    // ------------------------------------------------------------------ broker

    private Object brokerTotal(Req r) {
        User u = s.user(r.str("userId"));
        if (u == null) {
            return fail("用户不存在");
        }
        double sum = 0;
        for (Brokerage b : s.brokerages) {
            if (b.brokerId.equals(u.id)) {
                sum += b.amount;
            }
        }
        return Json.obj("code", "0000", "result", "", "custCount", s.customersOf(u).size(),
                "allRepayAmount", Store.round2(sum));
    }

    private Map<String, Object> customer(User c) {
        int st = s.custStatus(c);
        LocalDateTime date = st == 3 ? c.firstInvestDate : st == 2 ? c.realNameDate : c.regisDate;
        return Json.obj("PhoneNumber", c.phone, "UserName", c.realName() ? c.fullName : c.userName,
                "date", Store.fmt(date), "regisDate", Store.fmt(c.regisDate), "confirmDate", Store.fmt(c.realNameDate),
                "investDate", Store.fmt(c.firstInvestDate), "InvestStatus", st);
    }

    private Object brokerCustomers(Req r) {
        User u = s.user(r.str("userId"));
        if (u == null) {
            return fail("用户不存在");
        }
        int status = r.intParam("status", 1);
        int[] counts = new int[4];
        List<Object> all = new ArrayList<>();
        for (User c : s.customersOf(u)) {
            int st = s.custStatus(c);
            counts[st]++;
            if (st == status) {
                all.add(customer(c));
            }
        }
        int begin = Math.max(0, r.intParam("begin", 0));
        int end = Math.min(all.size(), Math.max(begin, r.intParam("end", begin + 10)));
        List<Object> page = begin < all.size() ? all.subList(begin, end) : new ArrayList<>();
        return Json.obj("code", "0000", "result", "", "custLst", page, "regisCount", counts[1],
                "confirmCount", counts[2], "investCount", counts[3]);
    }

    private Object brokerCustomer(Req r) {
        User u = s.user(r.str("userId"));
        User c = s.userByPhone(r.str("mobilenumber"));
        if (u == null || c == null || !s.customersOf(u).contains(c)) {
            return fail("未找到该客户");
        }
        Map<String, Object> m = Json.obj("code", "0000", "result", "");
        m.putAll(customer(c));
        return m;
    }

    private Object brokerage(Req r) {
        User u = s.user(r.str("userId"));
        if (u == null) {
            return fail("用户不存在");
        }
        double due = 0;
        double received = 0;
        List<Brokerage> mine = new ArrayList<>();
        for (Brokerage b : s.brokerages) {
            if (b.brokerId.equals(u.id)) {
                mine.add(b);
                if (b.status == 1) {
                    received += b.amount;
                } else {
                    due += b.amount;
                }
            }
        }
        mine.sort((a, b) -> b.date.compareTo(a.date));
        int begin = Math.max(0, r.intParam("begin", 0));
        int end = Math.min(mine.size(), Math.max(begin, r.intParam("end", begin + 10)));
        List<Object> page = new ArrayList<>();
        for (int i = begin; i < end; i++) {
            Brokerage b = mine.get(i);
            page.add(Json.obj("waitsenddate", b.date.format(Store.DATE), "repayamount", b.amount, "name", b.name,
                    "customcount", "1", "status", b.status));
        }
        return Json.obj("code", "0000", "result", "", "waitrepayamount", Store.round2(due),
                "activerepayamount", Store.round2(received), "commDetail", page);
    }

    // ------------------------------------------------------------------ DES (utils/DesUtil)

    /**
     * Reverses DesUtil.ensPassword: hex text of the Base64 text of DES/ECB/PKCS5 of the plain
     * bytes, keyed with the first 8 bytes of DesUtil's key literal.
     */
    static final class Des {
        private static final String FALLBACK_KEY = "PLACEHOLDER_DES_KEY"; // DesUtil.java's literal

        private static String key() {
            try {
                Field f = Class.forName("com.briletor.platform.utils.DesUtil", false, Des.class.getClassLoader())
                        .getDeclaredField("password");
                f.setAccessible(true);
                return (String) f.get(null);
            } catch (ReflectiveOperationException | LinkageError | RuntimeException e) {
                return FALLBACK_KEY;
            }
        }

        /** The plain text, or null when the value is not in that form. */
        static String decrypt(String sent) {
            String hex = sent.trim();
            if (hex.startsWith("0x") || hex.startsWith("0X")) {
                hex = hex.substring(2);
            }
            if (hex.length() < 24 || !hex.matches("([0-9a-fA-F]{2})+")) {
                return null;
            }
            byte[] text = new byte[hex.length() / 2];
            for (int i = 0; i < text.length; i++) {
                text[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
            String b64 = new String(text, StandardCharsets.ISO_8859_1).replaceAll("\\s", "");
            if (!b64.matches("[A-Za-z0-9+/]+={0,2}") || b64.length() % 4 != 0) {
                return null;
            }
            try {
                Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
                c.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES")
                        .generateSecret(new DESKeySpec(key().getBytes(StandardCharsets.UTF_8))));
                return new String(c.doFinal(Base64.getDecoder().decode(b64)), StandardCharsets.UTF_8);
            } catch (Exception e) {
                return null;
            }
        }

        /** The plain text of an encrypted value; the value itself if it was sent plain. */
        static String plain(String sent) {
            String p = decrypt(sent);
            return p != null ? p : sent;
        }
    }
}
