/*
 * Registers one interceptor, LoginInterceptor, with the router. The map key is its priority, 8, so
 * each priority can hold only one interceptor in this map.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IInterceptor;
import com.alibaba.android.arouter.facade.template.IInterceptorGroup;

import java.util.Map;

import sx.common.router.interceptor.LoginInterceptor;

public class ARouter$$Interceptors$$librarycommon implements IInterceptorGroup {
  @Override
  public void loadInto(Map<Integer, Class<? extends IInterceptor>> interceptors) {
    interceptors.put(8, LoginInterceptor.class);
  }
}
