// Stand-in for the platform's ORM filter: evaluated in memory against rows, printable and parsable back.
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Rows;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    /** Later parts, applied left to right: {"and"|"or", QFilter}. */
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase(Locale.ROOT).replaceAll("\\s+", " ");
        this.value = value;
    }

    public String getProperty() {
        return property;
    }

    public Object getValue() {
        return value;
    }

    /** Adds a condition that must also hold; changes and returns this filter. */
    public QFilter and(QFilter other) {
        nests.add(new Object[] {"AND", other});
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    /** Adds an alternative; changes and returns this filter. */
    public QFilter or(QFilter other) {
        nests.add(new Object[] {"OR", other});
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    /** True when the row matches; a path through an entry matches when any entry row does. */
    public boolean test(DynamicObject row) {
        // This stub checks rows in Java, whereas the platform's ORM turns a QFilter into a SQL
        // condition that the database evaluates.
        return test(row::getAll);
    }

    /** Evaluates with the given lookup: property path -> its values (one per entry row). */
    public boolean test(Function<String, List<Object>> lookup) {
        boolean r = false;
        for (Object v : lookup.apply(property)) {
            if (leaf(v)) {
                r = true;
                break;
            }
        }
        for (Object[] n : nests) {
            boolean b = ((QFilter) n[1]).test(lookup);
            r = "AND".equals(n[0]) ? r && b : r || b;
        }
        return r;
    }

    /** True when every filter matches the row (null filters are skipped). */
    public static boolean testAll(QFilter[] filters, DynamicObject row) {
        if (filters != null) {
            for (QFilter f : filters) {
                if (f != null && !f.test(row)) {
                    return false;
                }
            }
        }
        return true;
    }

    private boolean leaf(Object raw) {
        Object p = Rows.plain(raw);
        // an empty reference or number is stored as 0, so it compares as 0
        Object v = p == null && value instanceof Number && ((Number) value).doubleValue() == 0 ? (Object) 0L : p;
        switch (cp) {
            case "=":
                return Rows.eq(v, value);
            case "!=":
            case "<>":
                return !Rows.eq(v, value);
            case "in":
                return Rows.items(value).stream().anyMatch(i -> Rows.eq(v, i));
            case "not in":
                return Rows.items(value).stream().noneMatch(i -> Rows.eq(v, i));
            case "like":
                return v != null && value != null && likeRegex(String.valueOf(value)).matcher(Rows.text(v)).matches();
            case "not like":
                return v != null && value != null && !likeRegex(String.valueOf(value)).matcher(Rows.text(v)).matches();
            case "is null":
                return v == null || "".equals(v);
            case "is not null":
                return v != null && !"".equals(v);
            case ">":
                return Rows.compare(v, value) > 0;
            case ">=":
                return Rows.compare(v, value) >= 0;
            case "<":
                return Rows.compare(v, value) < 0 && v != null;
            case "<=":
                return Rows.compare(v, value) <= 0 && v != null;
            default:
                throw new UnsupportedOperationException("QFilter operator not supported: " + cp);
        }
    }

    private static Pattern likeRegex(String like) {
        StringBuilder re = new StringBuilder();
        for (char c : like.toCharArray()) {
            re.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
        }
        return Pattern.compile(re.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    }

    /** A readable expression, e.g. {@code (name like '%a%' OR number = 'x')}; {@link #parse} reads it back. */
    @Override
    public String toString() {
        String s = property + " " + cp;
        if (!cp.startsWith("is ")) {
            s += " " + (cp.endsWith("in") ? literalList(value) : literal(value));
        }
        for (Object[] n : nests) {
            s = "(" + s + " " + n[0] + " " + n[1] + ")";
        }
        return s;
    }

    private static String literalList(Object v) {
        StringBuilder b = new StringBuilder("(");
        for (Object i : Rows.items(v)) {
            b.append(b.length() > 1 ? "," : "").append(literal(i));
        }
        return b.append(")").toString();
    }

    private static String literal(Object v) {
        v = Rows.plain(v);
        if (v == null) {
            return "null";
        }
        if (v instanceof Number) {
            return v instanceof BigDecimal ? ((BigDecimal) v).toPlainString() : v.toString();
        }
        if (v instanceof Boolean) {
            return v.toString();
        }
        return "'" + Rows.text(v).replace("'", "''") + "'";
    }

    private static final Pattern TOKEN = Pattern.compile(
            "\\s*(\\(|\\)|,|'(?:[^']|'')*'|-?\\d+(?:\\.\\d+)?(?![\\w.])|!=|<>|>=|<=|=|>|<|[\\w.]+)");

    /** Reads back an expression written by {@link #toString()}. */
    public static QFilter parse(String expr) {
        List<String> toks = new ArrayList<>();
        Matcher m = TOKEN.matcher(expr);
        int pos = 0;
        while (pos < expr.length() && m.find(pos) && m.start() == pos) {
            toks.add(m.group(1));
            pos = m.end();
        }
        if (!expr.substring(pos).trim().isEmpty()) {
            throw new IllegalArgumentException("cannot read filter at: " + expr.substring(pos));
        }
        int[] at = {0};
        QFilter f = expression(toks, at);
        if (at[0] != toks.size()) {
            throw new IllegalArgumentException("cannot read filter: " + expr);
        }
        return f;
    }

    private static QFilter expression(List<String> t, int[] at) {
        QFilter f = term(t, at);
        while (at[0] < t.size() && (t.get(at[0]).equalsIgnoreCase("and") || t.get(at[0]).equalsIgnoreCase("or"))) {
            String op = t.get(at[0]++).toUpperCase(Locale.ROOT);
            QFilter next = term(t, at);
            f.nests.add(new Object[] {op, next});
        }
        return f;
    }

    private static QFilter term(List<String> t, int[] at) {
        if ("(".equals(t.get(at[0]))) {
            at[0]++;
            QFilter f = expression(t, at);
            expect(t, at, ")");
            return f;
        }
        String prop = t.get(at[0]++);
        String op = t.get(at[0]++).toLowerCase(Locale.ROOT);
        if ("is".equals(op) || "not".equals(op)) {
            while (!t.get(at[0]).equalsIgnoreCase("null") && !t.get(at[0]).equalsIgnoreCase("in")
                    && !t.get(at[0]).equalsIgnoreCase("like")) {
                op += " " + t.get(at[0]++).toLowerCase(Locale.ROOT);
            }
            if (op.startsWith("is")) {
                at[0]++;
                return new QFilter(prop, op + " null", null);
            }
            op += " " + t.get(at[0]++).toLowerCase(Locale.ROOT);
        }
        if (op.endsWith("in")) {
            expect(t, at, "(");
            List<Object> vals = new ArrayList<>();
            while (!")".equals(t.get(at[0]))) {
                vals.add(value(t.get(at[0]++)));
                if (",".equals(t.get(at[0]))) {
                    at[0]++;
                }
            }
            at[0]++;
            return new QFilter(prop, op, vals);
        }
        return new QFilter(prop, op, value(t.get(at[0]++)));
    }

    private static Object value(String tok) {
        if (tok.startsWith("'")) {
            return tok.substring(1, tok.length() - 1).replace("''", "'");
        }
        if ("null".equalsIgnoreCase(tok)) {
            return null;
        }
        if ("true".equalsIgnoreCase(tok) || "false".equalsIgnoreCase(tok)) {
            return Boolean.valueOf(tok);
        }
        return new BigDecimal(tok);
    }

    private static void expect(List<String> t, int[] at, String s) {
        if (at[0] >= t.size() || !s.equals(t.get(at[0]))) {
            throw new IllegalArgumentException("filter: expected " + s + " in " + t);
        }
        at[0]++;
    }
}
