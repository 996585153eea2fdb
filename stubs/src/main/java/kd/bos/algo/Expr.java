// Stand-in of the host platform: the expressions of DataSet.addField and DataSet.where.
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Expr {
    private static final Pattern TOKEN = Pattern.compile("\\s*(\\d+(?:\\.\\d+)?|'(?:[^']|'')*'|[\\w.]+|<>|!=|>=|<=|[-=<>+(),])\\s*");
    private static final List<String> COMPARE = Arrays.asList("=", "!=", "<>", ">", ">=", "<", "<=");

    interface Node {
        Object eval(Object[] row);
    }

    private final List<String> tokens = new ArrayList<>();
    private final RowMeta meta;
    private final Map<String, Object> params;
    private int pos;

    private Expr(String text, RowMeta meta, Map<String, Object> params) {
        Matcher m = TOKEN.matcher(text);
        for (int at = 0; at < text.length(); at = m.end()) {
            if (!m.region(at, text.length()).lookingAt()) {
                throw new IllegalArgumentException("bad expression: " + text);
            }
            tokens.add(m.group(1));
        }
        this.meta = meta;
        this.params = params;
    }

    static Node parse(String text, RowMeta meta, Map<String, Object> params) {
        Expr p = new Expr(text, meta, params);
        Node n = p.or();
        if (p.accept("as")) {
            p.next();
        }
        if (p.pos < p.tokens.size()) {
            throw new IllegalArgumentException("unexpected " + p.tokens.get(p.pos) + " in " + text);
        }
        return n;
    }

    private String next() {
        if (pos >= tokens.size()) {
            throw new IllegalArgumentException("expression ends too early: " + tokens);
        }
        return tokens.get(pos++);
    }

    private boolean accept(String word) {
        if (pos < tokens.size() && tokens.get(pos).equalsIgnoreCase(word)) {
            pos++;
            return true;
        }
        return false;
    }

    private void expect(String word) {
        if (!accept(word)) {
            throw new IllegalArgumentException(word + " expected in " + tokens);
        }
    }

    private Node or() {
        Node left = and();
        while (accept("or")) {
            Node a = left;
            Node b = and();
            left = r -> Boolean.TRUE.equals(a.eval(r)) || Boolean.TRUE.equals(b.eval(r));
        }
        return left;
    }

    private Node and() {
        Node left = compare();
        while (accept("and")) {
            Node a = left;
            Node b = compare();
            left = r -> Boolean.TRUE.equals(a.eval(r)) && Boolean.TRUE.equals(b.eval(r));
        }
        return left;
    }

    private Node compare() {
        Node left = add();
        if (accept("is")) {
            boolean not = accept("not");
            expect("null");
            return r -> (left.eval(r) == null) != not;
        }
        if (accept("like")) {
            Node pattern = add();
            return r -> {
                Object v = left.eval(r);
                Object p = pattern.eval(r);
                return v != null && p != null && v.toString().matches(likeRegex(p.toString()));
            };
        }
        if (accept("in")) {
            expect("(");
            List<Node> items = new ArrayList<>();
            do {
                items.add(add());
            } while (accept(","));
            expect(")");
            return r -> {
                Object v = left.eval(r);
                return v != null && items.stream().map(i -> i.eval(r)).anyMatch(i -> i != null && compare(v, i) == 0);
            };
        }
        if (pos < tokens.size() && COMPARE.contains(tokens.get(pos))) {
            String op = next();
            Node right = add();
            return r -> {
                Object a = left.eval(r);
                Object b = right.eval(r);
                return a != null && b != null && holds(op, compare(a, b));
            };
        }
        return left;
    }

    private Node add() {
        Node left = primary();
        while (pos < tokens.size() && ("+".equals(tokens.get(pos)) || "-".equals(tokens.get(pos)))) {
            boolean plus = "+".equals(next());
            Node a = left;
            Node b = primary();
            left = r -> {
                BigDecimal x = decimal(a.eval(r));
                BigDecimal y = decimal(b.eval(r));
                return x == null || y == null ? null : plus ? x.add(y) : x.subtract(y);
            };
        }
        return left;
    }

    private Node primary() {
        String t = next();
        if ("(".equals(t)) {
            Node n = or();
            expect(")");
            return n;
        }
        if ("-".equals(t)) {
            Node n = primary();
            return r -> {
                BigDecimal v = decimal(n.eval(r));
                return v == null ? null : v.negate();
            };
        }
        if (Character.isDigit(t.charAt(0))) {
            Object v = t.contains(".") ? new BigDecimal(t) : (Object) Long.valueOf(t);
            return r -> v;
        }
        if (t.startsWith("'")) {
            String s = t.substring(1, t.length() - 1).replace("''", "'");
            return r -> s;
        }
        if ("null".equalsIgnoreCase(t)) {
            return r -> null;
        }
        if ("cast".equalsIgnoreCase(t) && accept("(")) {
            Node n = or();
            expect("as");
            boolean toString = "string".equalsIgnoreCase(next());
            expect(")");
            return toString ? r -> Objects.toString(n.eval(r), null) : n;
        }
        if (params.containsKey(t)) {
            Object v = params.get(t);
            return r -> v;
        }
        int i = meta.indexOf(t);
        return r -> r[i];
    }

    public static boolean holds(String op, int c) {
        switch (op) {
            case "=":
                return c == 0;
            case ">":
                return c > 0;
            case ">=":
                return c >= 0;
            case "<":
                return c < 0;
            case "<=":
                return c <= 0;
            default:
                return c != 0;
        }
    }

    private static String likeRegex(String like) {
        StringBuilder re = new StringBuilder();
        for (char c : like.toCharArray()) {
            re.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
        }
        return re.toString();
    }

    public static BigDecimal decimal(Object v) {
        return v == null || v instanceof BigDecimal ? (BigDecimal) v : new BigDecimal(v.toString());
    }

    /** Numbers compare by value, dates by time, other values as themselves or as text. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static int compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return decimal(a).compareTo(decimal(b));
        }
        if (a instanceof Date && b instanceof Date) {
            return Long.compare(((Date) a).getTime(), ((Date) b).getTime());
        }
        if (a.getClass() == b.getClass() && a instanceof Comparable) {
            return ((Comparable) a).compareTo(b);
        }
        return a.toString().compareTo(b.toString());
    }
}
