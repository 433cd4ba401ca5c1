// Part of the backend stand-in that replaces the app's servers here (stubs/server/README.md):
// a request and its parameters.
package backend;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/** One HTTP request as the handlers see it: host, normalised path and the merged parameters. */
final class Req {
    final String method;
    final String host;
    /** Path with repeated slashes folded, without the query ("/transfer/cancelTransfer.do"). */
    final String path;
    final Map<String, String> params = new LinkedHashMap<>();
    final String clientIp;

    Req(String method, String host, String target, String contentType, byte[] body, String clientIp) {
        this.method = method;
        this.host = host == null ? "" : host.toLowerCase();
        this.clientIp = clientIp;
        int q = target.indexOf('?');
        String rawPath = q < 0 ? target : target.substring(0, q);
        String p = rawPath.replaceAll("/{2,}", "/");
        this.path = p.isEmpty() ? "/" : p;
        if (q >= 0) {
            parse(target.substring(q + 1));
        }
        // The app's form posts are url-encoded UTF-8; the Volley call sends no body at all.
        if (body.length > 0 && (contentType == null || contentType.toLowerCase().contains("x-www-form-urlencoded"))) {
            parse(new String(body, StandardCharsets.UTF_8));
        }
    }

    private void parse(String qs) {
        for (String pair : qs.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            params.put(k, v);
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /** The parameter, trimmed; "" when missing or sent as the text "null". */
    String str(String name) {
        String v = params.get(name);
        if (v == null || "null".equals(v.trim())) {
            return "";
        }
        return v.trim();
    }

    boolean has(String name) {
        return params.containsKey(name);
    }

    int intParam(String name, int dflt) {
        try {
            return Integer.parseInt(str(name));
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    /** A decimal parameter, or NaN when missing or not a number. */
    double num(String name) {
        try {
            return Double.parseDouble(str(name).replace(",", ""));
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    @Override
    public String toString() {
        return method + " " + host + path + " " + params;
    }
}
