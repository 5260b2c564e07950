// Stand-in for the Firebase Realtime Database SDK's DatabaseReference: a location in the in-memory
// tree. setValue/removeValue change the tree at once and return a Task (real play-services-tasks)
// completed on the main looper after the listeners have been told.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;

import java.security.SecureRandom;
import java.util.Collections;
import java.util.List;

public class DatabaseReference extends Query {
    DatabaseReference(Repo repo, List<String> path) {
        super(repo, Collections.unmodifiableList(path), null);
    }

    public DatabaseReference child(String pathString) {
        List<String> more = Nodes.parsePath(pathString);
        if (more.isEmpty()) throw new DatabaseException("Invalid Firebase Database path: " + pathString);
        return new DatabaseReference(repo, Nodes.concat(path, more));
    }

    /** A new child location whose key sorts after every key pushed before it. */
    public DatabaseReference push() {
        return child(PushKeys.next());
    }

    public Task<Void> setValue(Object value) {
        // The Task completes once the write's events have run and never fails, because no server
        // confirms or rejects the write; Firebase completes it on the server's acknowledgement.
        return repo.write(path, ValueMapper.toStore(value));
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    @Override
    public DatabaseReference getRef() {
        return this;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DatabaseReference && ((DatabaseReference) other).repo == repo
                && ((DatabaseReference) other).path.equals(path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    public String toString() {
        // Only the path here; Firebase's toString gives the full database URL of the location.
        return "/" + Nodes.join(path);
    }

    /** 20-character keys: 8 for the time in ms, 12 random ones, counted up within the same ms. */
    private static final class PushKeys {
        private static final String CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
        private static final SecureRandom RANDOM = new SecureRandom();
        private static final int[] tail = new int[12];
        private static long lastTime = Long.MIN_VALUE;

        static synchronized String next() {
            long now = System.currentTimeMillis();
            if (now > lastTime) {
                lastTime = now;
                for (int i = 0; i < tail.length; i++) tail[i] = RANDOM.nextInt(64);
            } else {
                int i = tail.length - 1;
                while (i >= 0 && tail[i] == 63) tail[i--] = 0;
                if (i >= 0) tail[i]++; else lastTime++;
            }
            char[] key = new char[20];
            long time = lastTime;
            for (int i = 7; i >= 0; i--) {
                key[i] = CHARS.charAt((int) (time % 64));
                time /= 64;
            }
            for (int i = 0; i < tail.length; i++) key[8 + i] = CHARS.charAt(tail[i]);
            return new String(key);
        }
    }
}
