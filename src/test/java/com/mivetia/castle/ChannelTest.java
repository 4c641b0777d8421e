/*
 * Robolectric tests of the channel layer, driven through WSdkPlatform. Each test launches
 * CastleActivity through TestGame, clears the signed-in account and then initialises a channel,
 * logs in, pays or uses the account centre. Results are checked through started activities,
 * toasts, tagged log lines and the native calls TestGame records. The test steers the sign-in and
 * pay SDK classes: setSignInAccount decides whether the login screen succeeds, setPayAnswer fixes
 * the pay result, and their log lines show what the code sent them. TestGame.idle lets queued work
 * run before each check.
 */
package com.mivetia.castle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.appchina.usersdk.Account;
import com.appchina.usersdk.AccountManager;
import com.appchina.usersdk.YYHLoginActivity;
import com.appchina.usersdk.YYHToolBar;
import com.iapppay.mpay.ifmgr.SDKApi;
import com.iapppay.mpay.tools.PayRequest;
import com.mivetia.lib.AnI2dActivity;
import com.mivetia.lib.TestGame;
import com.mivetia.op.WSdkPlatform;
import com.mivetia.op.WSdkPlatformObserver;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class ChannelTest
{
    private ActivityController<CastleActivity> controller;
    private CastleActivity activity;
    private WSdkPlatform sdk;

    @Before
    public void launch() throws Exception
    {
        controller = TestGame.launch();
        activity = controller.get();
        // With no account set, a login fails unless signIn sets one first.
        AccountManager.setSignInAccount(null);
        sdk = WSdkPlatform.getInstance();
    }

    @Test
    public void initLoadsTheAppChinaAdapterAndAnUnbuiltChannelLeavesNone()
    {
        // For a channel other than the one built in, init and login leave no trace: no started
        // activity, no identity and no SDK log line.
        sdk.WSdkPlatformInit(WSdkPlatform.ePlatform_baidu, "id", "key", "secret", 0, false);
        sdk.WSdkLogin();
        TestGame.idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(sdk.WSdkIsLogin());
        // Joining the three strings checks that all of them are empty in one assertion.
        assertEquals("", sdk.WSdkGetUid() + sdk.WSdkGetNickName() + sdk.WSdkGetSession());
        assertTrue(ShadowLog.getLogsForTag("SDKApi").isEmpty());

        sdk.WSdkPlatformInit(WSdkPlatform.ePlatform_Yyh, "id", "key", "secret", 0, false);
        TestGame.idle();
        // The pay SDK's first log line records its init.
        assertEquals("init YOUR_APP_ID", ShadowLog.getLogsForTag("SDKApi").get(0).msg);
        assertEquals(1, ShadowLog.getLogsForTag("AccountManager").size());
        assertFalse(sdk.WSdkIsLogin());
    }

    @Test
    public void loginFailsWithoutAnAccountAndSucceedsWithOne()
    {
        initYyh();
        sdk.WSdkLogin();
        TestGame.idle();
        // Without an account, the login screen finishes at once and the failure toast is shown.
        assertTrue(openLoginScreen().isFinishing());
        assertEquals("登录出错!", ShadowToast.getTextOfLatestToast());
        assertFalse(sdk.WSdkIsLogin());

        // From here the uid, nickname and session come from the account signIn sets: 1001, its
        // name and ticket-1.
        signIn();
        assertTrue(sdk.WSdkIsLogin());
        assertEquals("1001", sdk.WSdkGetUid());
        assertEquals("勇者", sdk.WSdkGetNickName());
        assertEquals("ticket-1", sdk.WSdkGetSession());
        assertTrue(YYHToolBar.current().isShown());
        assertEquals("登录成功!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rechargeNeedsASignInAndEndsAsThePayAnswerSays() throws Exception
    {
        initYyh();
        // Before sign-in, the recharge stops at a sign-in prompt, so the SDKApi log still holds
        // only the init line.
        sdk.WSdkRecharge("600", "{\"itemType\":1,\"itemCount\":\"60\",\"orderId\":\"o-1\"}");
        TestGame.idle();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals("no payment starts", 1, ShadowLog.getLogsForTag("SDKApi").size());

        signIn();
        // PAY_FAILED skips setPayAnswer, so the SDK's default answer applies and the failure toast
        // results.
        assertEquals("支付失败", pay("600", SDKApi.PAY_FAILED, null));
        // Index 1 is the startPay line that follows init. It shows price 600 with itemType 1
        // mapping to waresid 2, and orderId o-1 filling both exorderno and cpprivateinfo.
        String order = ShadowLog.getLogsForTag("SDKApi").get(1).msg;
        assertTrue(order, order.startsWith("startPay appid=YOUR_APP_ID&waresid=2&quantity=1&exorderno=o-1&price=600&cpprivateinfo=o-1&sign="));
        assertEquals(1, TestGame.count("nativePurchaseFail()"));

        // An answer signed with the app key verifies and reports success. One signed with another
        // key, or not signed at all, reports success with a failed signature check, and 1003 is a
        // cancel.
        PayRequest answer = new PayRequest();
        answer.addParam("exorderno", "o-1");
        assertEquals("支付成功", pay("600", 1001, answer.genSignedUrlParamString("YOUR_APP_KEY")));
        TestGame.await("nativePurchaseSuccess()");
        assertEquals("支付成功，但是验证签名失败", pay("600", 1001, answer.genSignedUrlParamString("another key")));
        assertEquals("支付成功，但是验证签名失败", pay("600", 1001, null));
        assertTrue(ShadowToast.showedToast("没有签名值"));
        assertEquals("取消支付", pay("600", 1003, null));
        // The counts are totals for the whole test: the first failure plus the wrong-key, unsigned
        // and cancelled payments make four, and only the correctly signed payment succeeded.
        assertEquals(4, TestGame.count("nativePurchaseFail()"));
        assertEquals(1, TestGame.count("nativePurchaseSuccess()"));
    }

    @Test
    public void pricesPickTheirProducts()
    {
        initYyh();
        signIn();
        // Each row is price, itemType and expected waresid. With itemType 1, 3000 gives 3, 9800
        // gives 4, 25800 gives 5 and 58800 gives 6, while the unlisted 1234 gives 1; 600 with
        // itemType 2 gives 6.
        int[][] priceToProduct = { { 3000, 1, 3 }, { 9800, 1, 4 }, { 25800, 1, 5 }, { 58800, 1, 6 }, { 1234, 1, 1 }, { 600, 2, 6 } };
        for (int[] row : priceToProduct)
            pay(String.valueOf(row[0]), SDKApi.PAY_FAILED, null, row[1]);
        // Collected from the log in order, so orders.get(i) belongs to row i.
        List<String> orders = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SDKApi"))
            if (item.msg.startsWith("startPay"))
                orders.add(item.msg);
        for (int i = 0; i < priceToProduct.length; i++)
            assertTrue(orders.get(i), orders.get(i).contains("&waresid=" + priceToProduct[i][2] + "&"));
    }

    @Test
    public void theAccountCentreLogsOutOrChangesAccountAndTheGameStartsOver()
    {
        initYyh();
        signIn();
        // After a logout only the nickname and session are checked, along with the hidden toolbar
        // and one game reset.
        YYHToolBar.current().getAccountCenterListener().onLogout();
        assertFalse(sdk.WSdkIsLogin());
        assertEquals("", sdk.WSdkGetNickName() + sdk.WSdkGetSession());
        assertFalse(YYHToolBar.current().isShown());
        assertEquals(1, TestGame.count("nativeResetGameData()"));

        signIn();
        // An account change clears all three fields and resets the game a second time.
        YYHToolBar.current().getAccountCenterListener().onChangeAccount(new Account(), new Account());
        assertEquals("", sdk.WSdkGetUid() + sdk.WSdkGetNickName() + sdk.WSdkGetSession());
        assertEquals(2, TestGame.count("nativeResetGameData()"));
    }

    @Test
    public void theFloatButtonFollowsTheGameAndThePauses()
    {
        initYyh();
        signIn();
        // The third argument is the show flag; a pause also hides the button and a resume shows it
        // again.
        sdk.WSdkShowFloatButton(0, 0, false);
        TestGame.idle();
        assertFalse(YYHToolBar.current().isShown());
        sdk.WSdkShowFloatButton(0, 0, true);
        TestGame.idle();
        assertTrue(YYHToolBar.current().isShown());
        controller.pause();
        TestGame.idle();
        assertFalse(YYHToolBar.current().isShown());
        controller.resume();
        TestGame.idle();
        assertTrue(YYHToolBar.current().isShown());
    }

    @Test
    public void deviceInfoIdentityAndMacAddress() throws Exception
    {
        // mem must match the MemTotal value in the host's /proc/meminfo, so this check reads the
        // machine that runs the test.
        JSONObject info = new JSONObject(sdk.WSdkGetClientAnalyseInfo());
        assertEquals(Build.MODEL, info.getString("device"));
        assertEquals(Build.VERSION.RELEASE, info.getString("sys"));
        for (String line : Files.readAllLines(Paths.get("/proc/meminfo")))
            if (line.startsWith("MemTotal:"))
                assertEquals(line.substring(9).trim(), info.getString("mem"));
        assertTrue(info.has("cpu"));

        TelephonyManager phone = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setDeviceId("860000000000001");
        shadowOf(phone).setSubscriberId("460000000000002");
        shadowOf(phone).setSimSerialNumber("89860000000000000003");
        // Without the phone-state permission, the SecurityException arrives wrapped in a
        // RuntimeException.
        shadowOf(phone).setReadPhoneStatePermission(false);
        try
        {
            sdk.WSdkGetIdentify();
            fail("no phone-state permission, no identity");
        }
        catch (RuntimeException expected)
        {
            assertTrue(expected.getCause() instanceof SecurityException);
        }
        shadowOf(phone).setReadPhoneStatePermission(true);
        // The identity is the device id, the subscriber id and the SIM serial joined in that
        // order: 860000000000001, 460000000000002, 89860000000000000003.
        assertEquals("86000000000000146000000000000289860000000000000003", sdk.WSdkGetIdentify());

        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setMacAddress("02:11:22:33:44:55");
        shadowOf((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        // The UI kit reads the MAC address from the Wi-Fi connection info.
        assertEquals("02:11:22:33:44:55", AnI2dActivity.m_UIKit.getMacAddress());
    }

    @Test
    public void theObserverBridgeAndTheWeChatPayEntryReachTheirEnds() throws Exception
    {
        // The observer's static callbacks reach the game as the notify calls awaited below;
        // byte[2] is how the record shows the two-byte array.
        WSdkPlatformObserver.onLogin(0, "1001", "勇者", "ticket-1", new byte[] { 1, 2 });
        WSdkPlatformObserver.onLogout();
        WSdkPlatformObserver.onExitCharge(1, "o-9");
        TestGame.await("OnLoginNotify(0, 1001, 勇者, ticket-1, byte[2])");
        TestGame.await("OnLogoutNotify()");
        TestGame.await("OnChargeNotify(1, o-9)");

        // The pay entry activity finishes as soon as it is set up.
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class).setup().get().isFinishing());
    }

    private void initYyh()
    {
        sdk.WSdkPlatformInit(WSdkPlatform.ePlatform_Yyh, "id", "key", "secret", 0, false);
        TestGame.idle();
    }

    /** Plays the system: opens the login screen the sign-in SDK asked for. */
    private Activity openLoginScreen()
    {
        // The test fails unless the next started activity is the login screen; building and
        // setting it up runs that screen's login logic.
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(YYHLoginActivity.class.getName(), login.getComponent().getClassName());
        return Robolectric.buildActivity(YYHLoginActivity.class, login).setup().get();
    }

    private void signIn()
    {
        Account account = new Account();
        account.userId = 1001;
        account.openName = "勇者";
        account.ticket = "ticket-1";
        AccountManager.setSignInAccount(account);
        sdk.WSdkLogin();
        TestGame.idle();
        assertTrue(openLoginScreen().isFinishing());
    }

    /**
     * Returns the latest toast text, which is how each payment's outcome is read.
     */
    private String pay(String price, int resultCode, String sign)
    {
        return pay(price, resultCode, sign, 1);
    }

    private String pay(String price, int resultCode, String sign, int itemType)
    {
        // PAY_FAILED is never set as an answer; passing it leaves the SDK's answer unset.
        if (resultCode != SDKApi.PAY_FAILED)
            SDKApi.setPayAnswer(resultCode, sign);
        sdk.WSdkRecharge(price, "{\"itemType\":" + itemType + ",\"itemCount\":\"60\",\"orderId\":\"o-1\"}");
        TestGame.idle();
        return ShadowToast.getTextOfLatestToast();
    }
}
