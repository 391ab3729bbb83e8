/*
 * Registers the login group, which holds only activity routes: the login, account and password
 * setup, captcha, agreement and unregister screens. Routes that take input declare it by extra
 * name and type code, and the rest pass null.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;

import java.util.HashMap;
import java.util.Map;

import sx.login.ui.AgreementActivity;
import sx.login.ui.CaptchaActivity;
import sx.login.ui.LoginActivity;
import sx.login.ui.ResetPasswordActivity;
import sx.login.ui.SetAccountActivity;
import sx.login.ui.SetPasswordActivity;
import sx.login.ui.UnregisterActivity;

public class ARouter$$Group$$login implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/login/agreement", RouteMeta.build(RouteType.ACTIVITY, AgreementActivity.class, "/login/agreement", "login", new HashMap<String, Integer>() {{put("agreement", 9); }}, -1, Integer.MIN_VALUE));
    // "captcha_type" appears with the same type code here and on "/login/set_psw", so both
    // destinations read it under one key and type. "open_id" uses a separate code.
    atlas.put("/login/captcha", RouteMeta.build(RouteType.ACTIVITY, CaptchaActivity.class, "/login/captcha", "login", new HashMap<String, Integer>() {{put("open_id", 8); put("captcha_type", 9); }}, -1, Integer.MIN_VALUE));
    atlas.put("/login/login", RouteMeta.build(RouteType.ACTIVITY, LoginActivity.class, "/login/login", "login", null, -1, Integer.MIN_VALUE));
    // "is_force" carries a type code used by no other extra in this file, so its URI value is
    // converted by a different rule from the other extras.
    atlas.put("/login/reset_psw", RouteMeta.build(RouteType.ACTIVITY, ResetPasswordActivity.class, "/login/reset_psw", "login", new HashMap<String, Integer>() {{put("is_force", 0); }}, -1, Integer.MIN_VALUE));
    atlas.put("/login/set_account", RouteMeta.build(RouteType.ACTIVITY, SetAccountActivity.class, "/login/set_account", "login", null, -1, Integer.MIN_VALUE));
    atlas.put("/login/set_psw", RouteMeta.build(RouteType.ACTIVITY, SetPasswordActivity.class, "/login/set_psw", "login", new HashMap<String, Integer>() {{put("captcha", 10); put("captcha_type", 9); }}, -1, Integer.MIN_VALUE));
    atlas.put("/login/unregister", RouteMeta.build(RouteType.ACTIVITY, UnregisterActivity.class, "/login/unregister", "login", null, -1, Integer.MIN_VALUE));
  }
}
