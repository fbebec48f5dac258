/*
 * Delivers events by reflection to methods marked with ReplayEventAnnotation. register scans the
 * object's class and its superclasses once and stores the marked methods in a Subscriber keyed by
 * the object. post then calls each stored method on each registered object, passing the event. The
 * events list records registered objects and is the lock for all three operations.
 */
package com.jalnelia.aclass.utils;

import com.jalnelia.aclass.utils.annotation.ReplayEventAnnotation;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class EventBusImpl implements EventBus {

    private ArrayList<Object> events;
    private Map<Object, Subscriber> subscribers;


    public EventBusImpl() {
        events = new ArrayList<>();
        subscribers = new HashMap<Object, Subscriber>();
    }

    /**
     * Pairs a registered object with its marked methods, including ones declared in superclasses.
     */
    class Subscriber {
        List<Method> handlers;
        Object target;
    }

    private void collectAnnotatedMethods(Class clazz , List<Method> methods) {
        // getDeclaredMethods covers this class only, including non-public methods, so
        // addSubscriber walks up the superclass chain.
        Method methodArray[] = clazz.getDeclaredMethods();
        for (Method method : methodArray) {
            Annotation[] annotations1 = method.getDeclaredAnnotations();
            for (Annotation annotation : annotations1) {
                if(annotation instanceof ReplayEventAnnotation) {
                    methods.add(method);
                }
            }
        }
    }

    private void addSubscriber(Object object) {
        Class clazz = object.getClass();

        List<Method> methods = new ArrayList<>();
        while (clazz != null) {

            collectAnnotatedMethods(clazz,methods);
            clazz = clazz.getSuperclass();
        }
        Subscriber subscriber = new Subscriber();
        subscriber.handlers = methods;
        subscriber.target = object;
        subscribers.put(object, subscriber);
    }

    @Override
    public void register(Object object) {
        synchronized (events) {
            // Duplicates are found with equals, so registering the same object twice keeps one
            // entry.
            if(!events.contains(object)) {
                events.add(object);
                addSubscriber(object);
            }
        }
    }

    @Override
    public void unregister(Object object) {
        synchronized (events) {
            if(events.contains(object)) {
                events.remove(object);
            }
            subscribers.remove(object);
        }
    }


    @Override
    public void post(Event event) {
        synchronized (events) {

            Iterator<Object> iter = subscribers.keySet().iterator();

            while(iter.hasNext()) {
                Object target = iter.next();
                if (subscribers.get(target) != null) {
                    for (Method method: subscribers.get(target).handlers) {
                        try {
                            // Handlers run synchronously on the posting thread while the lock is
                            // held. An exception inside a handler arrives as
                            // InvocationTargetException, is printed, and delivery goes on to the
                            // next handler.
                            method.invoke(target, event);
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

        }
    }
}
