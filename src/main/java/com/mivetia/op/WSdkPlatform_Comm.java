/*
 * Base type for every channel adapter; WSdkPlatform loads a subclass by name, creates it with a
 * no-argument constructor and calls these methods on it. Subclasses must implement the abstract
 * methods. loginOpenID, onNewIntent, share and reportRoleInfo default to doing nothing, so a
 * channel without those features can leave them out.
 */
package com.mivetia.op;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public abstract class WSdkPlatform_Comm {

  // abstract function --------------------------------------------------
  public abstract void init(Activity activity, Context context, String appId,String appKey, String appSecret, int orient, boolean bDebug);
  public abstract void  login();
  public void loginOpenID(int openId){};
  public abstract void  logout();
  public abstract void  recharge(String rmb, String id);
  public abstract void  accountMgr();

  // variable ---------------------------------------------------------------------
  protected  Context m_context;
  protected  Activity m_activity;

  // function ---------------------------------------------------------------------
  public abstract boolean isLogin();
  public abstract String  getUid();
  public abstract String  getNickName();
  public abstract String  getSession();

  // 生命周期
  public abstract void onActivityResult(int requestCode,
                                int resultCode,
                                Intent paramIntent);

  public  void onNewIntent(Intent paramIntent) {
  }



  public abstract  void createFloatButton();
  public abstract  void showFloatButton(int x, int y, boolean show);
  public abstract  void destroyFloatButton();
  public abstract  void reportGameUser(String world, String account, String lvl);
  public  void share(String shareType,String title,String des,String url,String mediaTagName,String data,String length){
  };
  public  void reportRoleInfo(String roleInfo){
  };
  public abstract  void onExit();

  //pwd
  public abstract  void loginUin(String uin, String pwd);
  public abstract  void refreshPicData(String uin);
  public abstract  void checkCode(String code, byte[] data);

  public abstract void showForum();
}
