/*
 * Keeps up to 50 released objects in a synchronized androidx pool. acquire reuses one of them or
 * calls the factory, and release runs the reset function before pooling; once 50 are held, further
 * released objects are not kept.
 */
package com.base.utils

/**
 * 对象池：优先复用已释放的对象，否则由工厂创建新对象
 * @param T
 * @param instance 对象工厂
 * @param reset 对象放回池中前的重置
 * @constructor
 */
class LazyHolder<T : Any>(instance: () -> T, reset: (T) -> Unit) {
    private var factory: () -> T = instance
    private var resetter: (T) -> Unit = reset
    private var pool = androidx.core.util.Pools.SynchronizedPool<T>(50)

    fun acquire(): T {
        val instance = pool.acquire()
        return instance ?: factory.invoke()
    }

    fun release(instance: T) {
        resetter(instance)
        pool.release(instance)
    }
}
