// Stand-in for Firebase App Indexing's Actions builders: a view action with its name and URL
// (equal when type, name and URL are).
package com.google.firebase.appindexing.builders;

import com.google.firebase.appindexing.Action;

import java.util.Objects;

public class Actions {
    private Actions() {
    }

    public static Action newView(String name, String url) {
        return new SimpleAction("ViewAction", Objects.requireNonNull(name), Objects.requireNonNull(url));
    }

    private static final class SimpleAction implements Action {
        private final String type, name, url;

        SimpleAction(String type, String name, String url) {
            this.type = type;
            this.name = name;
            this.url = url;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof SimpleAction && ((SimpleAction) o).type.equals(type)
                    && ((SimpleAction) o).name.equals(name) && ((SimpleAction) o).url.equals(url);
        }

        @Override
        public int hashCode() {
            return Objects.hash(type, name, url);
        }

        @Override
        public String toString() {
            return type + "{" + name + ", " + url + "}";
        }
    }
}
