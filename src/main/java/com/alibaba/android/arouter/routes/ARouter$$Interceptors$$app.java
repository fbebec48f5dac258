/*
 * Registers ConnectRoomInterceptor with ARouter at priority 5, and ARouter consults its
 * interceptors before navigating. The map key is the priority, so each interceptor in the app
 * needs its own number.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IInterceptor;
import com.alibaba.android.arouter.facade.template.IInterceptorGroup;
import com.jalnelia.aclass.utils.ConnectRoomInterceptor;

import java.util.Map;

/**
 * Interceptor table of the app module, keyed by priority: ConnectRoomInterceptor ("connectRoom", 5).
 */
public class ARouter$$Interceptors$$app implements IInterceptorGroup {
  @Override
  public void loadInto(Map<Integer, Class<? extends IInterceptor>> interceptors) {
    interceptors.put(5, ConnectRoomInterceptor.class);
  }
}
