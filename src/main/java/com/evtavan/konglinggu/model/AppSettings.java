/*
 * Exposes the app's persisted settings as typed getters and setters, each a thin call to the
 * SpUtils singleton under a fixed key. The class holds no values of its own, so every read goes to
 * storage. Defaults apply to keys never written: change-device and both pay-channel flags start
 * true, the pay function starts false, the price starts at 15 and the user fields start null.
 */
package com.evtavan.konglinggu.model;

import com.evtavan.konglinggu.prefs.SpUtils;

public class AppSettings {
  private static AppSettings instance;

  private AppSettings(){}

  /**
   * Synchronized so that concurrent first calls create only one instance.
   */
  public synchronized static AppSettings getInstance() {
    if (instance == null) {
      instance = new AppSettings();
    }
    return instance;
  }

  public boolean isChangeDevice() {
    return SpUtils.getInstance().getBoolean("VIOLIN_TUNER_CHANGE_DEVICE", true);
  }

  public int getFetchFuncErrorCount() {
    return SpUtils.getInstance().getInt("setting_fetch_func_error_count", 0);
  }

  public long getLastPayDate() {
    return SpUtils.getInstance().getLong("setting_lastpay_date", 0);
  }

  public float getPrice() {
    return SpUtils.getInstance().getFloat("VIOLIN_TUNER_PRICE_FLOAT", 15);
  }

  public String getWxUserHeader() {
    return SpUtils.getInstance().getString("VIOLIN_TUNER_WX_USER_HEADER", null);
  }

  public String getWxUserUnionId() {
    return SpUtils.getInstance().getString("VIOLIN_TUNER_WX_USER_UNIONID", null);
  }

  public String getWxUserName() {
    return SpUtils.getInstance().getString("VIOLIN_TUNER_WX_USER_NAME", null);
  }

  /**
   * Reads the count, adds one, stores it and returns the new value; a stored 2 becomes 3, and 3 is
   * returned.
   */
  public int incrementFetchFuncErrorCount() {
    int v = getInstance().getFetchFuncErrorCount();
    getInstance().setFetchFuncErrorCount(++v);
    return v;
  }

  public boolean isAliPayEnabled() {
    return SpUtils.getInstance().getBoolean("setting_pay_ali_enable", true);
  }

  /**
   * Compares against one week, 7*24*3600*1000 = 604,800,000 ms. With no date recorded, the stored
   * 0 makes the difference equal to the whole current epoch time, so it counts as expired. A date
   * recorded three days ago gives 259,200,000 ms and returns false.
   */
  public boolean isPayDateExpired() {
    long currentTimeMillis = System.currentTimeMillis();
    long diff = currentTimeMillis - getLastPayDate();
    long oneWeekMillis = 7 * 24 * 3600 * 1000L;
    return diff >= oneWeekMillis;
  }

  public boolean isPayFuncEnabled() {
    return SpUtils.getInstance().getBoolean("setting_pay_func_enable", false);
  }

  public boolean isWxPayEnabled() {
    return SpUtils.getInstance().getBoolean("setting_pay_wx_enable", true);
  }

  /**
   * Removes all three user keys, so each getter then returns its null default.
   */
  public void clearWxUserInfo() {
    SpUtils.getInstance().remove("VIOLIN_TUNER_WX_USER_NAME");
    SpUtils.getInstance().remove("VIOLIN_TUNER_WX_USER_UNIONID");
    SpUtils.getInstance().remove("VIOLIN_TUNER_WX_USER_HEADER");
  }

  public void setAliPayEnabled(boolean enabled) {
    SpUtils.getInstance().putBoolean("setting_pay_ali_enable", enabled);
  }

  public void setChangeDevice(boolean enabled) {
    SpUtils.getInstance().putBoolean("VIOLIN_TUNER_CHANGE_DEVICE", enabled);
  }

  public void setFetchFuncErrorCount(int count) {
    SpUtils.getInstance().putInt("setting_fetch_func_error_count", count);
  }

  /**
   * Stores the current time, which isPayDateExpired uses as the start of its one-week window.
   */
  public void recordLastPayDate() {
    long currentTimeMillis = System.currentTimeMillis();
    SpUtils.getInstance().putLong("setting_lastpay_date", currentTimeMillis);
  }

  public void setPayFuncEnabled(boolean enabled) {
    SpUtils.getInstance().putBoolean("setting_pay_func_enable", enabled);
  }

  public void setPrice(float price) {
    SpUtils.getInstance().putFloat("VIOLIN_TUNER_PRICE_FLOAT", price);
  }

  public void setWxUserHeader(String header) {
    SpUtils.getInstance().putString("VIOLIN_TUNER_WX_USER_HEADER", header);
  }

  public void setWxPayEnabled(boolean enabled) {
    SpUtils.getInstance().putBoolean("setting_pay_wx_enable", enabled);
  }

  public void setWxUserUnionId(String unionId) {
    SpUtils.getInstance().putString("VIOLIN_TUNER_WX_USER_UNIONID", unionId);
  }

  public void setWxUserName(String name) {
    SpUtils.getInstance().putString("VIOLIN_TUNER_WX_USER_NAME", name);
  }
}
