// Part of the backend stand-in that replaces the app's servers here (stubs/server/README.md):
// version, ads, page flags, web pages, images and the APK.
package backend;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import backend.BackendServer.Handler;
import backend.BackendServer.Reply;

/** App version, banners, page flags, and everything that is no API: web pages, images, the APK. */
final class SiteApi {
    private SiteApi() {
    }

    static void register(Map<String, Handler> routes, Store store) {
        routes.put("/text/version.action", r -> Json.obj("code", "0000", "msg", "", "isRegis", "1", "isText", "1",
                // desc: the withdraw fee per withdrawal, which WithdrawActivity's tip shows as "<desc>元/笔"
                "desc", Json.money(Store.WITHDRAW_FEE)));
    }

    static String apkUrl(String version) {
        return "http://dl.lender.example/app/platform-" + version + ".apk";
    }

    static Object version(Store s, Req r) {
        Store.Version v = s.version;
        if (v.failing) {
            return Json.obj("code", "9999", "result", "版本服务暂不可用");
        }
        return Json.obj("code", "0000", "result", "", "versionCode", v.versionCode, "forceUpdate", v.forceUpdate,
                "updateInfo", v.updateInfo, "downloadUrl", apkUrl(v.versionCode), "md5Code", md5(apk(v.versionCode)));
    }

    private static final String[][] ADS = {
            {"新手专享 10%年化", "http://m.lender.example/#/newbie"},
            {"邀请好友 赚佣金", "http://m.lender.example/#brokerRule"},
            {"会员升级 享特权", "http://m.lender.example/#/levelDetail"}};

    static Object ads(Req r) {
        int w = r.intParam("advertWidth", 720);
        int h = r.intParam("advertHeight", 300);
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < ADS.length; i++) {
            list.add(Json.obj("id", i + 1, "link", ADS[i][1],
                    "imgUrl", Store.IMG + "ad/banner" + (i + 1) + "_" + w + "x" + h + ".png",
                    "heights", String.valueOf(h), "widths", String.valueOf(w), "text", ADS[i][0]));
        }
        return Json.obj("code", "0000", "result", "", "advertListBo", list, "advertListBoCount", list.size());
    }

    /** Anything without a route: the APK, images, unknown API paths, and web pages. */
    static Object resource(Req r) {
        String path = r.path.toLowerCase();
        if (path.endsWith(".apk")) {
            Matcher m = Pattern.compile("-([^/-]+)\\.apk$").matcher(r.path);
            return new Reply("application/vnd.android.package-archive", apk(m.find() ? m.group(1) : "0"));
        }
        if (path.matches(".*\\.(png|jpe?g|gif|webp|bmp)$") || r.host.startsWith("img.")) {
            return new Reply("image/png", png(r.path));
        }
        if ((path.endsWith(".do") || path.endsWith(".action")) && !r.host.startsWith("m.")) {
            return AccountApi.fail("接口不存在: " + r.path);
        }
        // Every web page, whatever its path, is this same small document holding only the host and
        // the path, with the path's "<" escaped, rather than any real page content.
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + r.host + "</title></head>"
                + "<body><h3>" + r.host + "</h3><p>" + r.path.replace("<", "&lt;") + "</p></body></html>";
        return new Reply("text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** The bytes served as the APK of a version (its MD5 is the version reply's md5Code). */
    static byte[] apk(String version) {
        // The package bytes are this one text line repeated until they reach at least 64 KiB. That
        // is not a ZIP archive, as a real APK is, so Android cannot install it. Only the size and
        // the MD5 match what the version reply announces.
        byte[] line = ("platform stand-in package " + version + "\n").getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        while (out.size() < 64 * 1024) {
            out.write(line, 0, line.length);
        }
        return out.toByteArray();
    }

    static String md5(byte[] data) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A plain-colour RGB PNG; "_WxH" in the name sets the size (default 120x80), the path the colour. */
    static byte[] png(String path) {
        int w = 120;
        int h = 80;
        Matcher m = Pattern.compile("_(\\d{1,4})x(\\d{1,4})").matcher(path);
        if (m.find()) {
            w = Math.max(1, Math.min(1024, Integer.parseInt(m.group(1))));
            h = Math.max(1, Math.min(1024, Integer.parseInt(m.group(2))));
        }
        // Each image is one flat colour taken from the path's hash, so the same path always gives
        // the same colour. It is not a real banner or picture.
        int rgb = path.hashCode() | 0x404040;
        byte[] raw = new byte[h * (1 + 3 * w)];
        for (int y = 0, i = 0; y < h; y++) {
            raw[i++] = 0; // filter: none
            for (int x = 0; x < w; x++) {
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!d.finished()) {
            z.write(buf, 0, d.deflate(buf));
        }
        d.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).put((byte) 0)
                .put((byte) 0).put((byte) 0).array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(t);
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
