/*
 * Reuses the payment SDK's pay callback activity, unchanged, under this package's class name.
 */
package com.mivetia.castle;

import com.iapppay.pay.mobile.iapppaysecservice.payplugin.weixin.WXPayCallbackActivity;

public class WXPayEntryActivity extends WXPayCallbackActivity
{
}
