package com.lanmetia.main.session;

/**
 * Every callback is a no-op, so subclasses override only the ones they need.
 */
public class EmptyListener implements com.e.a.a_2.a_3 {

    @Override
    public void b(com.e.a.a_2 animator) {}

    @Override
    public void a(com.e.a.a_2 animator) {}

    @Override
    public void c(com.e.a.a_2 animator) {}

    @Override
    public void d(com.e.a.a_2 animator) {}
}
