/*
 * Stand-in for the iapppay pay SDK (a billing service this project cannot carry): only the
 * members the project calls. See README.md, "Stand-ins".
 */
package com.iapppay.mpay.tools;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * An order's parameters, kept in the order they were added, and their signature: an HMAC-SHA256
 * over "k=v&..." with the app key, appended as "&sign=<hex>".
 */
public class PayRequest
{
    private static final String SIGN = "&sign=";

    private final List<String> params = new ArrayList<String>();

    public void addParam(String name, Object value)
    {
        params.add(name + "=" + value);
    }

    public String genSignedUrlParamString(String key)
    {
        String text = String.join("&", params);
        return text + SIGN + sign(text, key);
    }

    /** Whether value ends with the signature of what precedes it under key. */
    public static boolean isLegalSign(String value, String key)
    {
        if (value == null)
            return false;
        int at = value.lastIndexOf(SIGN);
        if (at < 0)
            return false;
        byte[] given = value.substring(at + SIGN.length()).getBytes(StandardCharsets.UTF_8);
        byte[] expected = sign(value.substring(0, at), key).getBytes(StandardCharsets.UTF_8);
        return MessageDigest.isEqual(given, expected);
    }

    private static String sign(String text, String key)
    {
        try
        {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8)))
                hex.append(String.format("%02x", b));
            return hex.toString();
        }
        catch (GeneralSecurityException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
