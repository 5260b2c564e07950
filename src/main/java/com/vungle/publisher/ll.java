/*
 * Dagger factory for lk.b: every get call creates a new lk.b with its no-argument constructor,
 * runs the held members injector on it, and returns it.
 */
package com.vungle.publisher;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

public final class ll implements Factory {
    private final MembersInjector<lk.b> membersInjector;

    private ll(MembersInjector<lk.b> membersInjector) {
        // The injector is required, because get hands every new instance to it.
        assert membersInjector != null;
        this.membersInjector = membersInjector;
    }

    public static Factory<lk.b> a(MembersInjector<lk.b> membersInjector) {
        return new ll(membersInjector);
    }

    @Override
    public final Object get() {
        lk.b instance = new lk.b();
        MembersInjectors.injectMembers(membersInjector, instance);
        return instance;
    }
}
