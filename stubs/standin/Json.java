// Stand-in for the camera device, used by the tests and the start command; written from the
// app's callers (what the app sends and parses), not from the device.
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Just enough JSON for the camera's requests and replies: objects become maps, arrays lists. */
final class Json {
    private final String s;
    private int i;

    private Json(String s) {
        this.s = s;
    }

    /** Parses one value; numbers become Long or Double. Throws IllegalArgumentException. */
    static Object parse(String text) {
        // Only the first value is read and any text after it is ignored, so "1 2" parses here as
        // 1, whereas standard JSON rejects a document with content after its value.
        return new Json(text.trim()).value();
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> object(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<>();
    }

    @SuppressWarnings("unchecked")
    static List<Object> array(Object o) {
        return o instanceof List ? (List<Object>) o : new ArrayList<>();
    }

    static String str(Object o, String fallback) {
        return o instanceof String ? (String) o : fallback;
    }

    static long num(Object o, long fallback) {
        return o instanceof Number ? ((Number) o).longValue() : fallback;
    }

    static boolean bool(Object o, boolean fallback) {
        return o instanceof Boolean ? (Boolean) o : fallback;
    }

    static int[] ints(Object o) {
        List<Object> l = array(o);
        int[] r = new int[l.size()];
        for (int k = 0; k < r.length; k++) {
            r[k] = (int) num(l.get(k), -1);
        }
        return r;
    }

    /** A map from key/value pairs, in order. */
    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int k = 0; k + 1 < kv.length; k += 2) {
            m.put((String) kv[k], kv[k + 1]);
        }
        return m;
    }

    static String write(Object v) {
        StringBuilder b = new StringBuilder();
        write(b, v);
        return b.toString();
    }

    private static void write(StringBuilder b, Object v) {
        if (v == null) {
            b.append("null");
        } else if (v instanceof String) {
            quote(b, (String) v);
        } else if (v instanceof Number || v instanceof Boolean) {
            b.append(v);
        } else if (v instanceof int[]) {
            b.append('[');
            int[] a = (int[]) v;
            for (int k = 0; k < a.length; k++) {
                b.append(k > 0 ? "," : "").append(a[k]);
            }
            b.append(']');
        } else if (v instanceof Map) {
            b.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                b.append(first ? "" : ",");
                quote(b, String.valueOf(e.getKey()));
                b.append(':');
                write(b, e.getValue());
                first = false;
            }
            b.append('}');
        } else if (v instanceof List) {
            b.append('[');
            boolean first = true;
            for (Object o : (List<?>) v) {
                b.append(first ? "" : ",");
                write(b, o);
                first = false;
            }
            b.append(']');
        } else {
            quote(b, v.toString());
        }
    }

    private static void quote(StringBuilder b, String s) {
        b.append('"');
        for (char c : s.toCharArray()) {
            switch (c) {
                case '"': b.append("\\\""); break;
                case '\\': b.append("\\\\"); break;
                case '\n': b.append("\\n"); break;
                case '\r': b.append("\\r"); break;
                case '\t': b.append("\\t"); break;
                default:
                    if (c < 0x20) {
                        b.append(String.format("\\u%04x", (int) c));
                    } else {
                        b.append(c);
                    }
            }
        }
        b.append('"');
    }

    // ---- parser

    private IllegalArgumentException bad() {
        return new IllegalArgumentException("bad JSON at " + i + ": " + s);
    }

    private void space() {
        while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
            i++;
        }
    }

    private char peek() {
        space();
        if (i >= s.length()) {
            throw bad();
        }
        return s.charAt(i);
    }

    private Object value() {
        char c = peek();
        if (c == '{') {
            return obj();
        } else if (c == '[') {
            return arr();
        } else if (c == '"') {
            return string();
        } else if (s.startsWith("true", i)) {
            i += 4;
            return Boolean.TRUE;
        } else if (s.startsWith("false", i)) {
            i += 5;
            return Boolean.FALSE;
        } else if (s.startsWith("null", i)) {
            i += 4;
            return null;
        }
        int start = i;
        // The scan takes any run of these characters, so number forms that standard JSON forbids,
        // such as "+5" or "007", still parse here as 5 and 7 through Long.parseLong.
        while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
            i++;
        }
        String n = s.substring(start, i);
        try {
            if (n.contains(".") || n.contains("e") || n.contains("E")) {
                return Double.parseDouble(n);
            }
            return Long.parseLong(n);
        } catch (NumberFormatException e) {
            throw bad();
        }
    }

    private Map<String, Object> obj() {
        Map<String, Object> m = new LinkedHashMap<>();
        i++;
        // The app's PT builders may leave a comma before '}' (CommandBuilder.java:364-397).
        while (peek() != '}') {
            String key = string();
            if (peek() != ':') {
                throw bad();
            }
            i++;
            m.put(key, value());
            if (peek() == ',') {
                i++;
            } else if (peek() != '}') {
                throw bad();
            }
        }
        i++;
        return m;
    }

    private List<Object> arr() {
        List<Object> l = new ArrayList<>();
        i++;
        // Arrays, like objects, accept a comma before the closing bracket, so [1,2,] gives [1, 2],
        // which standard JSON rejects.
        while (peek() != ']') {
            l.add(value());
            if (peek() == ',') {
                i++;
            } else if (peek() != ']') {
                throw bad();
            }
        }
        i++;
        return l;
    }

    private String string() {
        if (peek() != '"') {
            throw bad();
        }
        i++;
        StringBuilder b = new StringBuilder();
        while (i < s.length()) {
            char c = s.charAt(i++);
            if (c == '"') {
                return b.toString();
            }
            // Raw control characters, such as a literal newline, are kept as they are, while
            // standard JSON requires them to be escaped inside a string.
            if (c != '\\') {
                b.append(c);
                continue;
            }
            if (i >= s.length()) {
                break;
            }
            char e = s.charAt(i++);
            switch (e) {
                case 'n': b.append('\n'); break;
                case 'r': b.append('\r'); break;
                case 't': b.append('\t'); break;
                case 'b': b.append('\b'); break;
                case 'f': b.append('\f'); break;
                case 'u':
                    if (i + 4 > s.length()) {
                        throw bad();
                    }
                    b.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                    i += 4;
                    break;
                default: b.append(e); // \" \\ \/
            }
        }
        throw bad();
    }
}
