/*
 * Connects the game's platform layer to an account SDK and a payment SDK. init sets up both. login
 * opens the SDK login screen and, on success, stores the user id, nickname and ticket that
 * isLogin, getUid, getNickName and getSession read back, and shows the account toolbar. The
 * account-center listener clears that state and asks the native side to reset when the user logs
 * out or switches accounts. recharge maps a price to a product id, signs a pay request, and
 * reports the result to native code as a purchase success or failure.
 */
package com.mivetia.castle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.appchina.model.ErrorMsg;
import com.appchina.model.LoginErrorMsg;
import com.appchina.usersdk.Account;
import com.appchina.usersdk.AccountCenterListener;
import com.appchina.usersdk.AccountCenterOpenShopListener;
import com.appchina.usersdk.AccountManager;
import com.appchina.usersdk.CallBackListener;
import com.appchina.usersdk.YYHToolBar;
import com.iapppay.mpay.ifmgr.IPayResultCallback;
import com.iapppay.mpay.ifmgr.SDKApi;
import com.iapppay.mpay.tools.PayRequest;
import com.mivetia.castle.yyh.R;
import com.mivetia.lib.AnI2dActivity;
import com.mivetia.op.WSdkPlatform_Comm;

import org.json.JSONObject;

public class WSdkPlatform_yyh extends WSdkPlatform_Comm{

	/**
	 * Empty means logged out, and isLogin tests only this field.
	 */
	private  String m_uid="";
	private  String m_nickName = "";
	private String m_session = "";
	/**
	 * Created only on a successful login, so showFloatButton and onLogout do nothing before that.
	 */
	private YYHToolBar mBar;
	public void init(Activity activity,Context context,String appId,String appKey,String appSecret,int orient,boolean bDebug)
	{
		// Stores the activity and context in inherited fields that login, recharge and the toasts
		// use, so init must run first.
		m_activity = activity;
		m_context = context;
		
		SDKApi.init(m_activity,0, "YOUR_APP_ID");

		AccountManager.initSetting(m_activity);

  }
	
	public void login() {
		
		AccountManager.openYYHLoginActivity(m_activity, 0, new CallBackListener() {
            @Override
            public void onLoginSuccess(Activity loginActivity, Account account) {

            	// Closes the SDK's login screen before the game state is updated.
            	loginActivity.finish();

            	// userId is turned into text because the uid accessors work with strings.
            	m_uid = String.valueOf(account.userId);
            	m_nickName = account.openName;
            	m_session = account.ticket;
            	
                // Both listeners are passed here, so logouts and account switches made from the
                // toolbar reach accountCenterListener.
                mBar = YYHToolBar.getInstance(m_activity, 2,0, 0,false, accountCenterListener,true, openShopListener,false);
              if(mBar != null) {
              	mBar.show();
              }
              
              String strOutputString = "登录成功!";
              Toast toast = Toast.makeText(m_activity, strOutputString, Toast.LENGTH_LONG);
              toast.setGravity(Gravity.CENTER, 0,0);
              toast.show();
              
            }

            @Override
            public void onLoginError(Activity loginActivity, LoginErrorMsg loginErrorMsg) {
            	// The stored uid is left as it was, so any earlier login stays in effect.
            	loginActivity.finish();
            	
                String strOutputString = "登录出错!";
                Toast toast = Toast.makeText(m_activity, strOutputString, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0,0);
                toast.show();
            }

            @Override
            public void onError(Activity loginActivity, ErrorMsg errorMsg) {
            	
                String strOutputString = "登录出错!！！";
                Toast toast = Toast.makeText(m_activity, strOutputString, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0,0);
                toast.show();
            }
        },true);
		
		
	}
	
	/**
	 * Field initialisers are built when the object is constructed, before login hands them to the
	 * toolbar.
	 */
	AccountCenterListener  accountCenterListener = new AccountCenterListener () {

		@Override
		public void onLogout() {
			
			// A logout resets the game only when the toolbar exists, while onChangeAccount resets
			// in every case.
			if(mBar != null) {
				mBar.hide();
				restartGame();
				}			
			
		}

		@Override
		public void onChangeAccount(Account oldAccount,
				Account newAccount) {
			restartGame();
		}

	};
	
	AccountCenterOpenShopListener openShopListener = new AccountCenterOpenShopListener() {
		
		@Override
		public boolean openShop(Activity accountCenterActivity) {
			return false;
		}
	};
	
	/**
	 * Clearing m_uid makes isLogin return false; the native call then discards the game data of
	 * the old account.
	 */
	private void restartGame() {
		m_uid = "";
		m_nickName = "";
		m_session = "";
		AnI2dActivity.nativeResetGameData();
	}
	
	public void loginUin(String username,String password){
		
	}
    public void refreshPicData(String uin){
    }
    public void checkCode(final String code, byte[] data){
    }    	
	
	
	public void logout(){
		
	}
	
	public boolean isLogin() {
		
    return m_uid.length() != 0;
	}
	
	public String getUid(){
		
		return m_uid;
		
	} 
	
	public String getNickName() {
	  return m_nickName;
	}
	
	public String getSession(){
		return m_session;
	}
	
	public void recharge(String req,String msg){
		    // req must be a decimal integer; otherwise parseInt throws out of recharge before any
		    // pay request is built.
		    int nReq = Integer.parseInt(req);
        // Starts at 1 so that a msg that fails to parse still goes through the price table below.
        int nType= 1;
        String strOrderId = "";
        String word = " ";
        String cash_name = m_context.getResources().getString(R.string.game_cash);
        String game_card = m_context.getResources().getString(R.string.game_card);
        try
        {
                // msg is JSON, and optString gives an empty string for a missing key; only
                // itemType, itemCount and orderId affect what happens next.
                JSONObject obj = new JSONObject(msg);
                obj.optString("roleId");
                obj.optString("roleName");
                obj.optString("roleLevel");
                obj.optString("zoneId");
                obj.optString("zoneName");
                obj.optString("yuanbao");
                obj.optString("vipLevel");
                obj.optString("roleGuildId");
                obj.optString("des");
                obj.optString("itemCount");
                // optInt gives 0 when itemType is missing, which sends the order to product 6.
                nType = obj.optInt("itemType");
                
                if (nType == 1)
                {
                       // For itemCount "60" this gives "60 " followed by the cash name.
                       word = obj.optString("itemCount")+" "+cash_name;
                } 
                // The same order id is sent as both exorderno and cpprivateinfo.
                strOrderId = obj.optString("orderId");
        }
        catch (Exception e)
        {
                e.printStackTrace();
        } 
        
        // For itemType 1, a price not in the table keeps product 1; for example, nReq 3000 gives
        // product 3 and nReq 100 stays at 1. Any other itemType always gives product 6.
        int productId = 1;
        if(nType == 1)
        {
                if (nReq == 600)
                { 
                productId = 2;
                } 
                else if (nReq == 3000)
                {
                productId = 3;
                } 
                else if (nReq == 9800)
                {
                productId = 4;
                }   
                else if (nReq == 25800)
                {
                productId = 5;
                }
                else if (nReq == 58800)
                {
                 productId = 6;
                }
        }
        else
        {
        	productId = 6;
        }
        
        PayRequest payRequest = new PayRequest();
		    payRequest.addParam("appid", "YOUR_APP_ID");
		    payRequest.addParam("waresid",productId);
		    payRequest.addParam("quantity", 1);
		    payRequest.addParam("exorderno", strOrderId);
		    // The price sent is the integer parsed from req, unchanged.
		    payRequest.addParam("price",  nReq);
		    payRequest.addParam("cpprivateinfo", strOrderId);

		    String payurl = "YOUR_APP_KEY";
		    // Signs the added parameters with the key and returns the string that startPay takes.
		    String userinfo = payRequest.genSignedUrlParamString(payurl);
		    // Without a current account user, the only result is a toast asking the player to log
		    // in, and the native side gets neither a success nor a failure call.
		    if(AccountManager.getCurrentUser() == null){
		    	Toast.makeText(m_activity,"请先登录",Toast.LENGTH_SHORT).show();
		    }else{
	    	SDKApi.startPay(m_activity,  userinfo, new IPayResultCallback() {
	              @Override
	              public void onPayResult(int resultCode,String signvalue, String resultInfo) {
	                  // 1001 is handled as a completed payment and counts only if the signature
	                  // passes isLegalSign. 1003 is handled as a cancel, and every other code as a
	                  // failure; both report nativePurchaseFail.
	                  switch (resultCode) {
	                  case 1001:
	                	    Log.e("xx","signValue = "+signvalue);
	                	    if(signvalue == null){
                             Toast.makeText(m_activity, "没有签名值",Toast.LENGTH_SHORT).show();
	                	    }
	                      boolean payState = PayRequest.isLegalSign(signvalue,"YOUR_APP_KEY");
	                      // A signature that fails the check makes the native side record the
	                      // purchase as failed, even though the toast still reports payment.
	                      if(payState){
        	                        Toast.makeText(m_activity, "支付成功",Toast.LENGTH_SHORT).show();
        	                        com.mivetia.lib.AnI2dActivity.nativePurchaseSuccess();
	                      } else {
	                    	  	 Toast.makeText(m_activity, "支付成功，但是验证签名失败",Toast.LENGTH_SHORT).show();
        	                   com.mivetia.lib.AnI2dActivity.nativePurchaseFail();
	                      }
	                      break;
	                  case 1003:
        	                    Toast.makeText(m_activity, "取消支付",Toast.LENGTH_SHORT).show();
                              com.mivetia.lib.AnI2dActivity.nativePurchaseFail();
	                         break;
	                  default:
        	                   Toast.makeText(m_activity, "支付失败",Toast.LENGTH_SHORT).show();
                             com.mivetia.lib.AnI2dActivity.nativePurchaseFail();
	                     break;
	                  }
	              }
	          });
	      }
	}
	
	public void accountMgr(){
		
	};
	
	public void createFloatButton(){
		
	}
	
	/**
	 * x and y are ignored; show alone decides whether to show or hide the toolbar, and nothing
	 * happens before login creates it.
	 */
	public void showFloatButton(int x,int y,boolean show){
		
		if(mBar != null) {
			if(show)
			{
              	mBar.show();
			}
			else
			{
          	  mBar.hide();
			}
		}
	}
	
	public void destroyFloatButton(){
		
	}
	
	public void onExit(){
	}
	
    public void showForum(){
    }
	
	public void onActivityResult(int requestCode, int resultCode, Intent intent){
	}
	
	public void reportGameUser(String world,String account,String lvl) {
	}
	     
	public void reportRoleInfo(String roleInfo) {
		
	try
    {
            // Missing keys are read as empty strings through optString, and malformed JSON only
            // prints a stack trace.
            JSONObject obj = new JSONObject(roleInfo);
             String grade = "1";
             String roleName = "";
             String zoneId = obj.optString("zoneId");
             String zoneName = obj.optString("zoneName");
             if(zoneName.length() == 0){
            	 
             }
             String roleId = obj.optString("roleId");
             roleName = obj.optString("roleName");
             grade = obj.optString("roleLevel");      
            }
    catch (Exception e)
    {
            e.printStackTrace();
    }
    
	}
	

}
