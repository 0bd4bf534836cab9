package com.game.framework;

import android.content.Context;
import android.text.TextUtils;

import com.game.Util.SdkHttpListener;

import java.util.Hashtable;

public class IAPWrapper {

    /**
     * The game registers one to receive the payment plug-ins' results.
     */
    public interface PayResultListener {
        public void onPayResult(InterfaceIAP plugin, int code, String msg);
    }

    private static PayResultListener sListener = null;

    public static void setPayResultListener(PayResultListener listener) {
        sListener = listener;
    }

    public static void onPayResult(InterfaceIAP plugin, int code, String msg) {
        if (sListener != null) {
            sListener.onPayResult(plugin, code, msg);
        }
    }

    /**
     * The product's fields and User_Id, for the order server; null when Product_Id or the user id
     * is missing.
     */
    public static Hashtable<String, String> getOrderInfo(Hashtable<String, String> productInfo, String userId) {
        if (productInfo.get("Product_Id") == null || TextUtils.isEmpty(userId)) {
            return null;
        }
        Hashtable<String, String> orderInfo = new Hashtable<String, String>(productInfo);
        orderInfo.put("User_Id", userId);
        return orderInfo;
    }

    public static void getPayOrderId(Context ctx, Hashtable<String, String> orderInfo, SdkHttpListener listener) {
        PluginHelper.httpPost(Wrapper.getDeveloperInfo().get("OrderServerURL"), orderInfo, listener);
    }

    /**
     * The notify address set for the plug-in class in the settings (key "<class>_NotifyURL"), else
     * url unchanged.
     */
    public static String replaceNotifyURL(Class<?> pluginClass, String url) {
        String notifyUrl = Wrapper.getDeveloperInfo().get(pluginClass.getSimpleName() + "_NotifyURL");
        return TextUtils.isEmpty(notifyUrl) ? url : notifyUrl;
    }
}
