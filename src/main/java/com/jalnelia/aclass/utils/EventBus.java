/*
 * Contract for registering objects and posting events that carry a value and an id.
 */
package com.jalnelia.aclass.utils;

public interface EventBus {
    interface Event<T> {
        T getValue();

        int getId();
    }

    void register(Object object);
    void unregister(Object object);

    void post(Event event);
}
