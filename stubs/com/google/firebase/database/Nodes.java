// Stand-in for the Firebase Realtime Database SDK (internal): the tree's nodes and their order.
// A node is null (absent), a leaf (Long, Double, Boolean, String) or a non-empty, never-mutated
// TreeMap<String, Object> in key order; writes copy the maps along the written path.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

final class Nodes {
    private Nodes() {
    }

    /** Keys that read as 32-bit integers come first, numerically; then the others, lexicographically. */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer ia = asInt(a), ib = asInt(b);
        if (ia != null && ib != null) return Integer.compare(ia, ib);
        if (ia != null) return -1;
        if (ib != null) return 1;
        return a.compareTo(b);
    };

    private static Integer asInt(String key) {
        if (key.isEmpty() || key.length() > 11) return null;
        try {
            int value = Integer.parseInt(key);
            return String.valueOf(value).equals(key) ? value : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static TreeMap<String, Object> newMap() {
        return new TreeMap<>(KEY_ORDER);
    }

    /** Splits "a/b/c" into its segments; empty segments are dropped; forbidden characters throw. */
    static List<String> parsePath(String path) {
        if (path == null) throw new NullPointerException("Can't pass null for argument 'pathString'");
        List<String> segments = new ArrayList<>();
        for (String segment : path.split("/")) {
            if (segment.isEmpty()) continue;
            for (char c : segment.toCharArray()) {
                if (c == '.' || c == '#' || c == '$' || c == '[' || c == ']' || c < 0x20 || c == 0x7f) {
                    throw new DatabaseException("Invalid Firebase Database path: " + path
                            + ". Firebase Database paths must not contain '.', '#', '$', '[', or ']'");
                }
            }
            segments.add(segment);
        }
        return segments;
    }

    static List<String> concat(List<String> path, List<String> more) {
        List<String> all = new ArrayList<>(path);
        all.addAll(more);
        return Collections.unmodifiableList(all);
    }

    static String join(List<String> path) {
        return String.join("/", path);
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> asMap(Object node) {
        return node instanceof Map ? (Map<String, Object>) node : Collections.emptyMap();
    }

    static Object get(Object node, List<String> path) {
        for (String segment : path) {
            if (!(node instanceof Map)) return null;
            node = asMap(node).get(segment);
        }
        return node;
    }

    /** A copy of node with value put at path (null removes); maps left empty disappear. */
    static Object set(Object node, List<String> path, int from, Object value) {
        if (from == path.size()) return value;
        TreeMap<String, Object> copy = newMap();
        copy.putAll(asMap(node));
        String key = path.get(from);
        Object child = set(copy.get(key), path, from + 1, value);
        if (child == null) copy.remove(key); else copy.put(key, child);
        return copy.isEmpty() ? null : copy;
    }

    /** The child keys of node in the order of orderByChild (null: key order). */
    static List<String> childOrder(Object node, List<String> orderByChild) {
        Map<String, Object> children = asMap(node);
        List<String> keys = new ArrayList<>(children.keySet());
        if (orderByChild != null) {
            keys.sort((a, b) -> {
                int c = compareValues(get(children.get(a), orderByChild), get(children.get(b), orderByChild));
                return c != 0 ? c : KEY_ORDER.compare(a, b);
            });
        }
        return keys;
    }

    /** null first, then false, true, numbers ascending, strings, then objects (which tie). */
    static int compareValues(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return Integer.compare(ra, rb);
        if (a instanceof Number) {
            if (a instanceof Long && b instanceof Long) return Long.compare((Long) a, (Long) b);
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof String) return ((String) a).compareTo((String) b);
        return 0;
    }

    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return (Boolean) v ? 2 : 1;
        if (v instanceof Number) return 3;
        if (v instanceof String) return 4;
        return 5;
    }

    static boolean sameIndexValue(Object oldChild, Object newChild, List<String> orderByChild) {
        return orderByChild == null || Objects.equals(get(oldChild, orderByChild), get(newChild, orderByChild));
    }

    /** A caller-owned copy: leaves as they are, maps as fresh HashMaps. */
    static Object plainCopy(Object node) {
        if (!(node instanceof Map)) return node;
        Map<String, Object> copy = new HashMap<>();
        for (Map.Entry<String, Object> e : asMap(node).entrySet()) copy.put(e.getKey(), plainCopy(e.getValue()));
        return copy;
    }
}
