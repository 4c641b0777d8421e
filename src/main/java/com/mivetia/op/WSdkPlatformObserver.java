/*
 * Static bridge from channel adapters to native code: onLogin, onLogout and onExitCharge each pass
 * their arguments unchanged to a native notify method, which the loaded native library must
 * provide.
 */
package com.mivetia.op;

public class WSdkPlatformObserver {
  public static void onLogin(int id, String uid, String name, String session, byte[] args) {
    OnLoginNotify(id, uid, name, session, args);
  }

  public static void onLogout() {
    OnLogoutNotify();
  }

  public static void onExitCharge(int result, String args) {
    OnChargeNotify(result, args);
  }

  // Native API
  public static native void WSdkPlatformInit();
  public static native void OnLoginNotify(int result, String uid, String nickname, String session, byte[] args);
  public static native void OnLogoutNotify();
  public static native void OnChargeNotify(int result, String orderId);

}
