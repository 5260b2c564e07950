// Stand-in for the Vungle SDK's class lk (the SDK is not served here): only its nested class b,
// which com.vungle.publisher.ll (a dagger factory) creates with its no-argument constructor and
// hands to a members injector. b has no injectable members here.
package com.vungle.publisher;

public class lk {
    /** What ll's get() builds; nothing in it to inject. */
    public static class b {
        public b() {}
    }
}
