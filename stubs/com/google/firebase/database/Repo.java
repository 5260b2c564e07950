// Stand-in for the Firebase Realtime Database SDK (internal): one in-memory tree per FirebaseApp and
// the listeners on it. Writes change the tree at once (local-first); the events they cause are worked
// out at write time and delivered later, in order, from a post to the main looper. A removed listener
// gets nothing more, even from events already posted.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

final class Repo {
    /** One listener on one query; once-listeners live until their single value is delivered. */
    private static final class Registration {
        final Query query;
        final ValueEventListener valueListener;
        final ChildEventListener childListener;
        final boolean once;
        boolean active = true;

        Registration(Query query, ValueEventListener valueListener, ChildEventListener childListener, boolean once) {
            this.query = query;
            this.valueListener = valueListener;
            this.childListener = childListener;
            this.once = once;
        }

        Object listener() {
            return valueListener != null ? valueListener : childListener;
        }
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Registration> registrations = new ArrayList<>();
    private Object root;

    synchronized Task<Void> write(List<String> path, Object node) {
        Object oldRoot = root;
        root = Nodes.set(root, path, 0, node);
        List<Runnable> events = new ArrayList<>();
        for (Registration r : registrations) {
            if (!r.once) collectEvents(r, Nodes.get(oldRoot, r.query.path), Nodes.get(root, r.query.path), events);
        }
        TaskCompletionSource<Void> done = new TaskCompletionSource<>();
        mainHandler.post(() -> {
            for (Runnable event : events) event.run();
            done.setResult(null);
        });
        return done.getTask();
    }

    synchronized void addValueListener(Query query, ValueEventListener listener, boolean once) {
        Registration r = new Registration(query, listener, null, once);
        registrations.add(r);
        DataSnapshot current = query.snapshotOf(Nodes.get(root, query.path));
        mainHandler.post(() -> {
            if (!isActive(r)) return;
            if (once) remove(r);
            listener.onDataChange(current);
        });
    }

    synchronized void addChildListener(Query query, ChildEventListener listener) {
        Registration r = new Registration(query, null, listener, false);
        registrations.add(r);
        List<Runnable> events = new ArrayList<>();
        collectEvents(r, null, Nodes.get(root, query.path), events);
        mainHandler.post(() -> {
            for (Runnable event : events) event.run();
        });
    }

    /** Ends every registration of listener at the query's path (whatever its order). */
    synchronized void removeListener(Query query, Object listener) {
        for (Registration r : new ArrayList<>(registrations)) {
            if (r.listener() == listener && r.query.path.equals(query.path)) remove(r);
        }
    }

    private synchronized void remove(Registration r) {
        r.active = false;
        registrations.remove(r);
    }

    private synchronized boolean isActive(Registration r) {
        return r.active;
    }

    private void collectEvents(Registration r, Object oldNode, Object newNode, List<Runnable> out) {
        if (r.valueListener != null) {
            if (!Objects.equals(oldNode, newNode)) {
                DataSnapshot snapshot = r.query.snapshotOf(newNode);
                out.add(() -> {
                    if (isActive(r)) r.valueListener.onDataChange(snapshot);
                });
            }
            return;
        }
        childEvents(r, oldNode, newNode, out);
    }

    /**
     * Child events that take a list in the old order to the new one: removals first, then, in the new
     * order, each added child (after its new previous sibling), each child whose sort value changed
     * (moved after its new previous sibling, then changed) and each other changed child.
     */
    private void childEvents(Registration r, Object oldNode, Object newNode, List<Runnable> out) {
        ChildEventListener l = r.childListener;
        DatabaseReference ref = r.query.getRef();
        List<String> orderBy = r.query.orderByChild;
        Map<String, Object> oldChildren = Nodes.asMap(oldNode), newChildren = Nodes.asMap(newNode);
        for (String key : Nodes.childOrder(oldNode, orderBy)) {
            if (!newChildren.containsKey(key)) {
                DataSnapshot gone = new DataSnapshot(ref.child(key), oldChildren.get(key), null);
                out.add(() -> {
                    if (isActive(r)) l.onChildRemoved(gone);
                });
            }
        }
        String previous = null;
        // Added, moved and changed events come interleaved child by child in the new order;
        // Firebase raises all removals, then all additions, then all moves, then all changes.
        for (String key : Nodes.childOrder(newNode, orderBy)) {
            Object before = oldChildren.get(key), after = newChildren.get(key);
            DataSnapshot child = new DataSnapshot(ref.child(key), after, null);
            String prev = previous;
            if (before == null) {
                out.add(() -> {
                    if (isActive(r)) l.onChildAdded(child, prev);
                });
            } else if (!before.equals(after)) {
                if (!Nodes.sameIndexValue(before, after, orderBy)) {
                    out.add(() -> {
                        if (isActive(r)) l.onChildMoved(child, prev);
                    });
                }
                out.add(() -> {
                    if (isActive(r)) l.onChildChanged(child, prev);
                });
            }
            previous = key;
        }
    }
}
