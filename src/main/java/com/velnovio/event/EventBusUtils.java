package com.velnovio.event;

import org.greenrobot.eventbus.EventBus;

/**
 * 事件总线管理工具类
 * 
 */
public class EventBusUtils {

	/**
	 * 注册事件
	 *
	 * @param subscriber 事件订阅对象
	 */
	public static void register(Object subscriber){
		// Registers on the default EventBus, so all callers share one bus.
		EventBus.getDefault().register(subscriber);
	}

	/**
	 * 取消注册事件
	 *
	 * @param subscriber  事件订阅对象
	 */
	public static void unregister(Object subscriber){
		EventBus.getDefault().unregister(subscriber);
	}

	/**
	 * 发送事件
	 *
	 * @param event 事件对象
	 */
	public static void post(Object event) {
		EventBus.getDefault().post(event);
	}
}
