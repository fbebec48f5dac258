/*
 * Gives the app one process-wide event bus that forwards register, unregister and post unchanged
 * to a private EventBusImpl, and defines IdFloatPair, an event carrying an int id and a float
 * value.
 */
package com.jalnelia.aclass.utils;

// 观察者管理
public class ObserverHub implements EventBus{
    private EventBus delegate = new EventBusImpl();

    private ObserverHub() {}

    /**
     * Interface fields are implicitly static final, so INSTANCE is created when getInstance first
     * touches this holder.
     */
    private interface SingletonHolder {

        ObserverHub INSTANCE = new ObserverHub();
    }

    public static ObserverHub getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @Override
    public void register(Object observer) {
        delegate.register(observer);
    }

    @Override
    public void unregister(Object observer) {
        delegate.unregister(observer);
    }

    @Override
    public void post(Event event) {
        delegate.post(event);
    }

    public static class IdFloatPair implements Event<Float> {

        private int id;

        private float value;



        /**
         * Leaves value at 0.0f, which getValue boxes into a Float.
         */
        public IdFloatPair(int id) {
            this.id = id;
        }

        @Override
        public Float getValue() {
            return value;
        }
        @Override
        public int getId() {
            return id;
        }

        public IdFloatPair(int id, float value) {
            this.id = id;
            this.value = value;
        }
    }

}
