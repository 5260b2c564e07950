// Stand-in for the Firebase Realtime Database SDK's DataSnapshot: an immutable view of a node of the
// in-memory tree; children come in the query's order (key order otherwise).
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;

public class DataSnapshot {
    private final DatabaseReference ref;
    private final Object node;
    private final List<String> orderByChild;

    DataSnapshot(DatabaseReference ref, Object node, List<String> orderByChild) {
        this.ref = ref;
        this.node = node;
        this.orderByChild = orderByChild;
    }

    public boolean exists() {
        return node != null;
    }

    /** Long, Double, Boolean, String or Map<String, Object> (a copy), or null. */
    public Object getValue() {
        // Maps always come back as Maps here; Firebase's getValue() returns a List for a node
        // whose keys look like array indices.
        return Nodes.plainCopy(node);
    }

    public <T> T getValue(Class<T> valueType) {
        return ValueMapper.fromStore(node, valueType);
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        for (String key : Nodes.childOrder(node, orderByChild)) {
            children.add(new DataSnapshot(ref.child(key), Nodes.asMap(node).get(key), null));
        }
        return children;
    }

    public DataSnapshot child(String path) {
        return new DataSnapshot(ref.child(path), Nodes.get(node, Nodes.parsePath(path)), null);
    }

    public String getKey() {
        return ref.getKey();
    }

    public DatabaseReference getRef() {
        return ref;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + getKey() + ", value = " + node + " }";
    }
}
