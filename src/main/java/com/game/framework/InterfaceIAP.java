/*
 * Declares a payment plug-in: start a purchase from product fields, switch debug mode, and report
 * the versions, the plug-in id and the order id.
 */
package com.game.framework;

import java.util.Hashtable;

/**
 * Payment plug-in.
 */
public interface InterfaceIAP {
    public void payForProduct(Hashtable<String, String> productInfo);

    public void setDebugMode(boolean debug);

    public String getSDKVersion();

    public String getPluginVersion();

    public String getPluginId();

    public String getOrderId();
}
