/*
 * Routes a game's account, payment and UI calls to one channel adapter chosen at runtime, and
 * reports basic device details. init_wsdk must run first: it stores the context and activity and
 * creates a Handler on the main looper. Most public WSdk methods then pack their arguments into a
 * Message, with its what set to an eMessage code, and post it. handleMessage switches on the code
 * and runs the matching _MainThread method, which unpacks the arguments and calls the adapter in
 * m_WSdkPlatform only when one is loaded. The init message chooses that adapter, so it must be
 * posted before the others; getters, exit, lifecycle and share calls reach the adapter directly on
 * the calling thread.
 */
package com.mivetia.op;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.FileReader;

import org.json.JSONObject;

public class WSdkPlatform {

	/**
	 * Channel ids passed as platformId to WSdkPlatformInit and compared in
	 * WSdkPlatformInit_mainThread; any id without a branch there loads no adapter.
	 */
	public static final int ePlatform_None = 0;
	// 百度
	public static final int ePlatform_baidu = 1;
	// 小米
	public static final int ePlatform_mi = 2;
	// UC
	public static final int ePlatform_uc = 3;

	// 联想
	public static final int ePlatform_lenovo = 9;

	public static final int ePlatform_vivo = 10;

	public static final int ePlatform_Yyh = 19;

	// 4399
	public static final int ePlatform_4399 = 59;

	// 搜狗
	public static final int ePlatform_sougou = 58;

	// 当乐
	public static final int ePlatform_dangle = 57;

	// oppo
	public static final int ePlatform_oppo = 7;

	// 华为
	public static final int ePlatform_huawei = 56;

	// 阿里
	public static final int ePlatform_aly = 55;

	// 豌豆荚
	public static final int ePlatform_wdj = 54;

	// enfun
	public static final int ePlatform_enfun = 53;

	// 安智
	public static final int ePlatform_anzhi = 6;

	// muzhiWan
	public static final int ePlatform_muzhiwan = 12;

	// 魅族
	public static final int ePlatform_meizu = 60;

	// 酷派
	public static final int ePlatform_kupai = 61;

	// 木蚂蚁
	public static final int ePlatform_mumayi = 62;

	// 思开
	public static final int ePlatform_sikai = 63;
	
	// 360
	public static final int ePlatform_360 = 64;

	// 金立
	public static final int ePlatform_jinli = 65;
	

	
	// 消息分发
	public static final int eMessage_WSdkInit = 0;
	/**
	 * Values of Message.what; the switch in init_wsdk maps each one to a single _MainThread
	 * method, so a new code needs both a constant here and a case there, and a code with no case
	 * is dropped silently.
	 */
	public static final int eMessage_WSdkLogin = 1;
	public static final int eMessage_WSdkLogout = 2;
	public static final int eMessage_WSdkRecharge = 3;
	public static final int eMessage_WSdkAccountMgr = 4;
	public static final int eMessage_WSdkCreateFloatButton = 5;
	public static final int eMessage_WSdkShowFloatButton = 6;
	public static final int eMessage_WSdkStartMTA = 7;
	public static final int eMessage_WSdkReportQQ = 8;
	public static final int eMessage_WSdkReportGameUser = 9;
	public static final int eMessage_WSdkLoginUin = 10;     //用uin/pwd 登陆
	public static final int eMessage_WSdkRefreshPicData = 11;
	public static final int eMessage_WSdkCheckCode = 12;
	public static final int eMessage_WSdkStartInMobi = 13;
	public static final int eMessage_WSdkInitInnerCall = 14;
	public static final int eMessage_WSdkICShowList = 15;
	public static final int eMessage_WSdkShowForum = 16;
	public static final int eMessage_WSdkLoginOpenID = 17;
	
	/**
	 * Created lazily by getInstance; all state below lives on this one object, so init_wsdk,
	 * WSdkPlatformInit and later calls must all go through the same instance.
	 */
	public static WSdkPlatform s_instance = null;

	// 当前载入的平台
	private int m_nPlatform;
	/**
	 * Null until an init message loads an adapter; every forwarding method checks it, so calls
	 * made before then do nothing, and getters return false or an empty string.
	 */
	private WSdkPlatform_Comm m_WSdkPlatform = null;
	/**
	 * Assigned only in init_wsdk; each posting method dereferences it, so calling one before
	 * init_wsdk throws NullPointerException.
	 */
	private Handler           m_Handler;
	/**
	 * Kept for WSdkGetIdentify and passed, together with m_activity, to the adapter's init.
	 */
	private Context           m_context;
	private Activity          m_activity;

	// 单例对象
	public static WSdkPlatform getInstance() {
		if (s_instance == null){
			s_instance = new WSdkPlatform();
		}
		return s_instance;
	}

	// 初始化
	public void init_wsdk(Context context, Activity activity) {
		m_context = context;
		m_activity = activity;
		// Bound to the main looper, so handleMessage runs on the UI thread whatever thread posted
		// the message. Messages sent one after another are handled in that order; for example,
		// WSdkPlatformInit followed by WSdkLogin loads the adapter before the login request
		// reaches it.
		m_Handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what) {
				  case eMessage_WSdkInit:               WSdkPlatformInit_mainThread(msg); break;
				  case eMessage_WSdkLogin:              WSdkLogin_MainThread(msg); break;		
				  case eMessage_WSdkLogout:             WSdkLogout_MainThread(msg); break;
				  case eMessage_WSdkRecharge:           WSdkRecharge_MainThread(msg); break;
				  case eMessage_WSdkAccountMgr:         WSdkAccountMgr_MainThread(msg); break;
				  case eMessage_WSdkCreateFloatButton:  WSdkCreateFloatButton_MainThread(msg); break;
				  case eMessage_WSdkShowFloatButton:    WSdkShowFloatButton_MainThread(msg); break;
				  case eMessage_WSdkStartMTA:           WSdkStartMTA_MainThread(msg); break;
				  case eMessage_WSdkReportQQ:           WSdkReportQQ_MainThread(msg); break;
				  case eMessage_WSdkReportGameUser:     WSdkReportGameUser_MainThread(msg); break;	
				  case eMessage_WSdkLoginUin:           WSdkLoginUin_MainThread(msg); break;	
				  case eMessage_WSdkRefreshPicData:     WSdkRefreshPicData_MainThread(msg); break;	
				  case eMessage_WSdkCheckCode:          WSdkCheckCode_MainThread(msg); break;	
				  case eMessage_WSdkStartInMobi:        WSdkStartInMobi_MainThread(msg); break;	
				  case eMessage_WSdkInitInnerCall:      WSdkInitInnerCall_MainThread(msg); break;	
				  case eMessage_WSdkICShowList:         WSdkICShowList_MainThread(msg); break;
				  case eMessage_WSdkShowForum:          WSdkShowForum_MainThread(msg); break;
				  case eMessage_WSdkLoginOpenID:		WSdkLoginOpenID_MainThread(msg);break;
				}	
			}			
		};
	}
	
	//平台初始化
	private void WSdkPlatformInit_mainThread(Message msg) {
		// The platform id travels in arg1 and the orientation in arg2; the Object[] order appId,
		// appKey, appSecret, bDebug must match what WSdkPlatformInit packs.
		m_nPlatform = msg.arg1;
		int orient  = msg.arg2;
		Object[] list = (Object[])msg.obj;
		String appId = (String)list[0];
		String appKey= (String)list[1];
		String appSecret = (String)list[2];
		// bDebug was boxed when packed; it is unboxed again when passed to init, which takes a
		// boolean.
		Boolean bDebug = (Boolean)list[3];

		// Adapters are loaded by name from com.mivetia.castle, so only the channel built into the
		// package needs to exist. A missing class or failed cast is caught and logged.
		// ePlatform_None has no branch and leaves m_WSdkPlatform unchanged: null on a first init,
		// the earlier adapter on a repeat init.
		try {
			// Class names do not always follow the constant names: ePlatform_enfun loads
			// WSdkPlatform_efun and ePlatform_Yyh loads WSdkPlatform_yyh. newInstance needs each
			// adapter to have an accessible no-argument constructor.
			if (m_nPlatform == ePlatform_enfun)		{ m_WSdkPlatform = (WSdkPlatform_Comm)Class.forName("com.mivetia.castle.WSdkPlatform_efun").newInstance(); }  
			else if (m_nPlatform == ePlatform_aly) { m_WSdkPlatform = (WSdkPlatform_Comm)Class.forName("com.mivetia.castle.WSdkPlatform_aly").newInstance(); }
			else if (m_nPlatform == ePlatform_baidu) { m_WSdkPlatform = (WSdkPlatform_Comm)Class.forName("com.mivetia.castle.WSdkPlatform_baidu").newInstance(); }
			else if (m_nPlatform == ePlatform_mi)    { m_WSdkPlatform = (WSdkPlatform_Comm)Class.forName("com.mivetia.castle.WSdkPlatform_mi").newInstance(); }
			else if (m_nPlatform == ePlatform_uc)    { m_WSdkPlatform = (WSdkPlatform_Comm)Class.forName("com.mivetia.castle.WSdkPlatform_uc").newInstance(); }
			else if (m_nPlatform == ePlatform_wdj)   { m_WSdkPlatform = (WSdkPlatform_Comm)Class.forName("com.mivetia.castle.WSdkPlatform_wdj").newInstance(); }
			else if (m_nPlatform == ePlatform_lenovo){ m_WSdkPlatform = (WSdkPlatform_Comm)Class.forName("com.mivetia.castle.WSdkPlatform_lenovo").newInstance(); } 
			else if (m_nPlatform == ePlatform_dangle){ m_WSdkPlatform = (WSdkPlatform_Comm)Class.forName("com.mivetia.castle.WSdkPlatform_dangle").newInstance(); } 
			else if (m_nPlatform == ePlatform_oppo)  { m_WSdkPlatform = (WSdkPlatform_Comm)Class.forName("com.mivetia.castle.WSdkPlatform_oppo").newInstance(); }
			else if (m_nPlatform == ePlatform_huawei){ m_WSdkPlatform = (WSdkPlatform_Comm)Class.forName("com.mivetia.castle.WSdkPlatform_huawei").newInstance(); }
			else if (m_nPlatform == ePlatform_muzhiwan) { m_WSdkPlatform = (WSdkPlatform_Comm)Class.forName("com.mivetia.castle.WSdkPlatform_muzhiwan").newInstance(); }
			else if (m_nPlatform == ePlatform_sougou) { m_WSdkPlatform = (WSdkPlatform_Comm)Class.forName("com.mivetia.castle.WSdkPlatform_sougou").newInstance(); } 
			else if (m_nPlatform == ePlatform_vivo)   { m_WSdkPlatform = (WSdkPlatform_Comm)Class.forName("com.mivetia.castle.WSdkPlatform_vivo").newInstance();  } 
			else if (m_nPlatform == ePlatform_anzhi)  { m_WSdkPlatform = (WSdkPlatform_Comm)Class.forName("com.mivetia.castle.WSdkPlatform_anzhi").newInstance();  } 
			else if (m_nPlatform == ePlatform_Yyh)    { m_WSdkPlatform = (WSdkPlatform_Comm)Class.forName("com.mivetia.castle.WSdkPlatform_yyh").newInstance();  } 
		    else if (m_nPlatform == ePlatform_4399)    { m_WSdkPlatform = (WSdkPlatform_Comm)Class.forName("com.mivetia.castle.WSdkPlatform_4399").newInstance(); }     
		    else if (m_nPlatform == ePlatform_meizu)    { m_WSdkPlatform = (WSdkPlatform_Comm)Class.forName("com.mivetia.castle.WSdkPlatform_meizu").newInstance(); } 
		    else if (m_nPlatform == ePlatform_kupai)    { m_WSdkPlatform = (WSdkPlatform_Comm)Class.forName("com.mivetia.castle.WSdkPlatform_kupai").newInstance(); } 
		    else if (m_nPlatform == ePlatform_mumayi)    { m_WSdkPlatform = (WSdkPlatform_Comm)Class.forName("com.mivetia.castle.WSdkPlatform_mumayi").newInstance(); } 
		    else if (m_nPlatform == ePlatform_sikai)    { m_WSdkPlatform = (WSdkPlatform_Comm)Class.forName("com.mivetia.castle.WSdkPlatform_sikai").newInstance(); } 
		    else if (m_nPlatform == ePlatform_jinli)    { m_WSdkPlatform = (WSdkPlatform_Comm)Class.forName("com.mivetia.castle.WSdkPlatform_jinli").newInstance(); } 
		    else if (m_nPlatform == ePlatform_360)    { m_WSdkPlatform = (WSdkPlatform_Comm)Class.forName("com.mivetia.castle.WSdkPlatform_360").newInstance(); } 		    
		    
		} catch(Exception e) {
			e.printStackTrace();
		}
    // Runs for a freshly loaded adapter and also for a kept earlier one, so a repeat init with
    // ePlatform_None, or a failed lookup, calls init again on the old adapter with the new
    // arguments.
    if(m_WSdkPlatform != null)
    {
		  m_WSdkPlatform.init(m_activity, m_context, appId, appKey, appSecret,orient, bDebug);
    }
	}

	// 通用的平台初始化接口
	public void WSdkPlatformInit(int platformId, //平台号
			                         String appId,
			                         String appKey,
			                         String appSecret,
			                         int orient, //横竖屏
							                 boolean bDebug)//SDK 开发环境
	                                 {
		// Only posts the request and returns at once; the adapter is chosen later on the main
		// thread, so WSdkIsLogin or WSdkGetUid called straight after can still see no adapter.
		Message msg = new Message();
		msg.what = eMessage_WSdkInit;
    // bDebug is boxed to Boolean to fit the Object[]; the handler casts each slot back by its
    // position.
    msg.obj = new Object[] {appId,appKey,appSecret,bDebug};
    msg.arg1 = platformId;
    msg.arg2 = orient;
    m_Handler.sendMessage(msg);
	}

	/**
	 * This handler and the other argument-free ones (logout, account manager, create float button,
	 * forum) skip the call entirely when no adapter is loaded.
	 */
	private void WSdkLogin_MainThread(Message msg) {
		if (m_WSdkPlatform!= null)
			m_WSdkPlatform.login();
	}

	// 用户登陆
	public void WSdkLogin() {
		Message msg = new Message();
		msg.what = eMessage_WSdkLogin;
		m_Handler.sendMessage(msg);
	}
	
	// 使用openid登录
	private void WSdkLoginOpenID_MainThread(Message msg){
		// The id is an int, so it travels in arg1 rather than in obj.
		int openId = msg.arg1;
		if(m_WSdkPlatform != null)
			m_WSdkPlatform.loginOpenID(openId);
	}
	
	public void WSdkLoginOpenID(int openId){
		Message msg = new Message();
		msg.what = eMessage_WSdkLoginOpenID;
		msg.arg1 = openId;
		m_Handler.sendMessage(msg);
	}
	
	private void WSdkLogout_MainThread(Message msg) {
		if (m_WSdkPlatform!= null)
			m_WSdkPlatform.logout();
	}

	//用户登出
	public void WSdkLogout() {
		Message msg = new Message();
		msg.what = eMessage_WSdkLogout;
		m_Handler.sendMessage(msg);
	}

	private void WSdkRecharge_MainThread(Message msg) {
		// The slot order rmb, id must match WSdkRecharge's packing; both values pass through as
		// strings without being parsed.
		Object[] list = (Object[])msg.obj;
		String rmb = (String)list[0];
		String id = (String)list[1];
		if (m_WSdkPlatform!= null)
			m_WSdkPlatform.recharge(rmb, id);
	}

	//用户充值
	public void WSdkRecharge(String rmb, String id) {
		Message msg = new Message();
		msg.what = eMessage_WSdkRecharge;
		msg.obj = new Object[] {rmb, id};
		m_Handler.sendMessage(msg);
	}

	/**
	 * 获取设备分析参数
	 * @return
	 */
	public String WSdkGetClientAnalyseInfo(){
		// Runs on the calling thread and needs neither an adapter nor init; each value is a
		// string, and a failed /proc read gives "" rather than an error.
		String _device = Build.MODEL;    //设备型号
		String _sys = Build.VERSION.RELEASE;      //系统
		String _mem = getTotalMemory();      //内存
		String _cpu = getCpuInfo() ;         //获取cpu信息
		JSONObject oc = new JSONObject();
		try {
			oc.put("device", _device);
			oc.put("sys", _sys);
			oc.put("mem", _mem);
			oc.put("cpu", _cpu);
		} catch (Exception e) {
		}
		// Any key whose put failed is simply left out; the result is a JSON object string with up
		// to four keys: device, sys, mem and cpu.
		return oc.toString();
	}
	/**
	 * 获取内存信息
	 * @return
	 */
	private String getTotalMemory() {
		String line;
		String[] parts;
		String result="";
		try (BufferedReader reader = new BufferedReader(
					new FileReader("/proc/meminfo"), 8192)) {// 系统内存信息文件
			while ((line = reader.readLine()) != null) {
				// A limit of 2 splits only at the first colon plus whitespace, so "MemTotal:
				// 2048000 kB" gives ["MemTotal", "2048000 kB"] and the result keeps the unit.
				parts = line.split(":\\s+", 2);
				// This is a contains test, and the first matching line wins because of the break.
				// A matching line with no colon and whitespace has no parts[1]; the resulting
				// ArrayIndexOutOfBoundsException lands in the catch and gives "".
				if(parts[0].indexOf("MemTotal") >= 0){
					result = parts[1];
					break;
				}
			}
			// Stays "" when no line mentions MemTotal.
			return result;
		} catch (Exception e) {
			return "";
		}
	}
	
	/**
	 * 获取CPU信息
	 * @return
	 */
	public String getCpuInfo() 
	{
		String line;
		String[] cpuInfo;
		String result="";
		try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"), 8192)) {
			while ((line = reader.readLine()) != null) {
				// The whitespace pattern also consumes tabs, and the contains test below accepts a
				// key with trailing tabs: "Hardware\t: XYZ" splits into ["Hardware\t", "XYZ"],
				// which matches and yields "XYZ".
				cpuInfo = line.split(":\\s+", 2);
				if (cpuInfo[0].indexOf("Hardware") >= 0) {
					result = cpuInfo[1];
					break;
				}
			}
			// Returns "" when the file has no line containing Hardware.
			return result;
		} catch (Exception e) {
			return "";
		}
	}

	//用户是否登陆
	public boolean WSdkIsLogin() {
		// Asks the adapter synchronously on the caller's thread instead of posting; returns false
		// while no adapter is loaded.
		boolean _logined = false;
		if (m_WSdkPlatform!= null)
		  _logined = m_WSdkPlatform.isLogin();
		return _logined;
	}

	/**
	 * These getters return "" rather than calling the adapter when none is loaded; a loaded
	 * adapter's own value passes through unchanged.
	 */
	public String WSdkGetUid() {
		return m_WSdkPlatform!= null ? m_WSdkPlatform.getUid() : "";
	}

	public String WSdkGetNickName() {
		return m_WSdkPlatform!= null ? m_WSdkPlatform.getNickName() : "";
	}

	public String WSdkGetSession() {
		return m_WSdkPlatform!= null ? m_WSdkPlatform.getSession() : "";
	}

	private void WSdkAccountMgr_MainThread(Message msg) {
		if (m_WSdkPlatform!= null)
			m_WSdkPlatform.accountMgr();
	}

	//打开登出界面
	public void WSdkAccountMgr() {
		Message msg = new Message();
		msg.what = eMessage_WSdkAccountMgr;
		m_Handler.sendMessage(msg);
	}

	private void WSdkCreateFloatButton_MainThread(Message msg) {
		if (m_WSdkPlatform!= null)
			m_WSdkPlatform.createFloatButton();
	}

	// 创建浮动窗
	public void WSdkCreateFloatButton() {
		Message msg = new Message();
		msg.what = eMessage_WSdkCreateFloatButton;
		m_Handler.sendMessage(msg);
	}

	private void WSdkShowFloatButton_MainThread(Message msg) {
		Object[] list = (Object[])msg.obj;
		int x = (Integer)list[0];
		int y = (Integer)list[1];
		boolean bShow = (Boolean)list[2];
		if (m_WSdkPlatform!= null) {
		  m_WSdkPlatform.showFloatButton(x, y,bShow);
		}
	}

	// 显示浮动窗
	public void WSdkShowFloatButton(int x, int y,boolean bShow) {
		Message msg = new Message();
		msg.what = eMessage_WSdkShowFloatButton;
		// x, y and bShow are boxed to Integer, Integer and Boolean; WSdkShowFloatButton_MainThread
		// unboxes them by slot position.
		msg.obj = new Object[]{x, y, bShow};
		m_Handler.sendMessage(msg);
	}

	// 摧毁浮动窗
	public void WSdkDestroyFloatButton() {
		// Not posted: this runs at once on the calling thread, so it can reach the adapter before
		// create or show messages still queued for the main thread.
		if (m_WSdkPlatform!= null) {
			m_WSdkPlatform.destroyFloatButton();
		}
	}

	private void WSdkStartMTA_MainThread(Message msg) {
		Object[] list = (Object[])msg.obj;
		final String _channel = (String)list[0];
		final String _appkey  = (String)list[1];
	}

	public void WSdkStartMTA(String _channel, String _appkey) {
		Message msg = new Message();
		msg.what = eMessage_WSdkStartMTA;
		msg.obj = new Object[]{_channel, _appkey};
		m_Handler.sendMessage(msg);
	}

	private void WSdkReportQQ_MainThread(Message msg) {
		Object[] list = (Object[])msg.obj;
		final String _qqNum  = (String)list[0];
	}

	public void WSdkReportQQ(String _qqNum) {
		Message msg = new Message();
		msg.what = eMessage_WSdkReportQQ;
		msg.obj = new Object[]{_qqNum};
		m_Handler.sendMessage(msg);
	}


	private void WSdkReportGameUser_MainThread(Message msg) {
		Object[] list = (Object[])msg.obj;
		final String _world   = (String)list[0];
		final String _account = (String)list[1];
		final String _lvl     = (String)list[2];
	}

	public void WSdkReportGameUser(String _world, String _account, String _lvl){
		Message msg = new Message();
		msg.what = eMessage_WSdkReportGameUser;
		msg.obj = new Object[]{_world, _account, _lvl};
		m_Handler.sendMessage(msg);
	}

	public void WSdkExit() {
		// Also called directly on the calling thread, ahead of any queued messages.
		if (m_WSdkPlatform != null)
			m_WSdkPlatform.onExit();
	}

	private void WSdkLoginUin_MainThread(Message msg) {
		Object[] list = (Object[])msg.obj;
		// The slot order uin, pwd must match WSdkLoginUin's packing.
		final String uin = (String)list[0];
		final String pwd = (String)list[1];
		if (m_WSdkPlatform!= null)
		  m_WSdkPlatform.loginUin(uin, pwd);
	}

	public void WSdkLoginUin(String _uin, String _pwd) {
		Message msg = new Message();
		msg.what = eMessage_WSdkLoginUin;
		msg.obj = new Object[]{_uin, _pwd};
		m_Handler.sendMessage(msg);
	}

	private void WSdkRefreshPicData_MainThread(Message msg) {
		Object[] list = (Object[])msg.obj;
		final String uin = (String)list[0];
		if (m_WSdkPlatform!= null)
		  m_WSdkPlatform.refreshPicData(uin);
	}

	public void WSdkRefreshPicData(String _uin) {
		Message msg = new Message();
		msg.what = eMessage_WSdkRefreshPicData;
		msg.obj = new Object[]{_uin};
		m_Handler.sendMessage(msg);
	}

	private void WSdkCheckCode_MainThread(Message msg) {
		Object[] list = (Object[])msg.obj;
		final String code = (String)list[0];
		// The array goes into the message as the same object, so any change made to it before the
		// main thread handles the message is what checkCode sees.
		final byte[] data = (byte[])list[1];
		if (m_WSdkPlatform!= null)
		  m_WSdkPlatform.checkCode(code, data);
	}

	public void WSdkCheckCode(String _code, byte[] _data) {
		Message msg = new Message();
		msg.what = eMessage_WSdkCheckCode;
		msg.obj = new Object[]{_code, _data};
		m_Handler.sendMessage(msg);
	}


	private void WSdkStartInMobi_MainThread(Message msg) {
		Object[] list = (Object[])msg.obj;
		final String appid = (String)list[0];
	}

	public void WSdkStartInMobi(String _appid) {
		Message msg = new Message();
		msg.what = eMessage_WSdkStartInMobi;
		msg.obj = new Object[]{_appid};
		m_Handler.sendMessage(msg);
	}

	private void WSdkInitInnerCall_MainThread(Message msg) {
		Object[] list = (Object[])msg.obj;
		final String appid = (String)list[0];
	}

	public void WSdkInitInnerCall(String _appid, boolean bDebug) {
		Message msg = new Message();
		msg.what = eMessage_WSdkInitInnerCall;
		msg.obj = new Object[]{_appid, bDebug};
		m_Handler.sendMessage(msg);
	}


	private void WSdkICShowList_MainThread(Message msg) {
		Object[] list = (Object[])msg.obj;
		final String appid = (String)list[0];
		final String param = (String)list[1];
	}

	public void WSdkICShowList(final String _appid,final String _param) {
		Message msg = new Message();
		msg.what = eMessage_WSdkICShowList;
		msg.obj = new Object[]{_appid, _param};
		m_Handler.sendMessage(msg);
	}

	private void WSdkShowForum_MainThread(Message msg) {
		if (m_WSdkPlatform!= null)
		  m_WSdkPlatform.showForum();
	}

	public void WSdkShowForum() {
		Message msg = new Message();
		msg.what = eMessage_WSdkShowForum;
		m_Handler.sendMessage(msg);
	}

	public void WSdkOnActivityResult(int requestCode, int resultCode, Intent data) {
		// Lifecycle forwards run directly on the caller's thread; with no adapter loaded, the
		// result or intent is ignored.
		if (m_WSdkPlatform != null)
		m_WSdkPlatform.onActivityResult(requestCode, resultCode, data);
	}

	public void WSdkOnNewIntent(Intent intent) {
		if (m_WSdkPlatform != null)
		m_WSdkPlatform.onNewIntent(intent);
	}

	public String WSdkGetIdentify() {
		try {
			// Any exception, such as a SecurityException when the phone-state permission is
			// missing, is rethrown wrapped in a RuntimeException, so callers never get a partial
			// string.
			TelephonyManager tm = (TelephonyManager)m_context.getSystemService(Context.TELEPHONY_SERVICE);

			// String.valueOf turns a null value into the text "null", and the three parts are
			// joined with no separator, so their boundaries cannot be recovered from the result.
			String imei = String.valueOf(tm.getDeviceId());
			String imsi = String.valueOf(tm.getSubscriberId());
			String id   = String.valueOf(tm.getSimSerialNumber());

			return imei + imsi + id;
		} catch(Exception e) {
			throw new RuntimeException(e);
		}
	}


	public void WSdkShare(String shareType,String title,String des,String url,String mediaTagName,String data,String length) {
		// Forwards directly; the base share and reportRoleInfo do nothing, so these calls have an
		// effect only for adapters that override them.
		if (m_WSdkPlatform != null)
			m_WSdkPlatform.share(shareType,title,des,url,mediaTagName,data,length);
	}
	
    public void WSdkReportGameRoleInfo(String roleInfo) {
        if (m_WSdkPlatform != null)
            m_WSdkPlatform.reportRoleInfo(roleInfo);
    }

}
