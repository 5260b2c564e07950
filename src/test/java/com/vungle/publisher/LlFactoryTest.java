/*
 * Checks that every get() on the factory from ll.a returns a new object and hands each one, in
 * call order, to the callback it was given.
 */
package com.vungle.publisher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import dagger.internal.Factory;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class LlFactoryTest {

    @Test
    public void everyGetInjectsAFreshInstance() {
        List<lk.b> injected = new ArrayList<>();
        Factory<lk.b> factory = ll.a(injected::add);

        Object first = factory.get();
        Object second = factory.get();

        assertNotSame(first, second);
        // Equality with the list shows each object was passed exactly once, first before second.
        assertEquals(List.of(first, second), injected);
    }
}
