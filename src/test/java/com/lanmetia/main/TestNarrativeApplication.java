/*
 * Resets EventBus's default instance after each test through reflection, so the next test's
 * application starts with a fresh bus. The other lifecycle hooks are left empty.
 */
package com.lanmetia.main;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.TestLifecycleApplication;

/**
 * Robolectric picks this up by name in place of NarrativeApplication. A device runs
 * NarrativeApplication.onCreate once per process, Robolectric once per test in the same process,
 * so the default EventBus it installs is dropped after each test.
 */
public class TestNarrativeApplication extends NarrativeApplication implements TestLifecycleApplication {

    /**
     * Nothing is needed before a test; the interface requires the method.
     */
    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        try {
            // Looks up the private static field by name. If EventBus no longer has it, the
            // NoSuchFieldException becomes an IllegalStateException that fails the run.
            Field field = EventBus.class.getDeclaredField("defaultInstance");
            field.setAccessible(true);
            // The field is static, so the target object is null. Clearing it makes the next
            // EventBus.getDefault() build a new bus.
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
