/*
 * Runs in-app payments through the com.qihoo game-center SDK, with QH360Wrapper holding its login
 * and init state. The constructor reads the plugin params and initializes the SDK on the main
 * thread. payForProduct checks init, network and login, in that order, logging the user in first
 * when needed. It then asks the server for an order id through IAPWrapper.getPayOrderId, and when
 * the status is "ok" it builds a Bundle and launches ContainerActivity via Matrix.invokeActivity.
 * Every outcome is reported through payResult. curProductInfo and mOrderId carry the current
 * payment between these asynchronous steps, so a new payForProduct before the last one finishes
 * overwrites them.
 */
package com.game.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.game.Util.SdkHttpListener;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class IAPOnlineQH360 implements InterfaceIAP {
    
    // ===========================================================
    // Fields
    // ===========================================================
    
    private static final String LOG_TAG = "IAPOnlineQH360";
    /**
     * The constructor casts its context here, so this class must be created with an Activity.
     */
    private Activity mContext = null;
    /**
     * Always this instance; the anonymous callbacks use it, and IAPWrapper receives it as the
     * source of each result.
     */
    private IAPOnlineQH360 mAdapter = null;
    /**
     * The default callback address; before each payment it is passed through
     * IAPWrapper.replaceNotifyURL and the result is stored back here.
     */
    private String notifyUrl = "http://pay.vendor.example/v5/QihuPayNotice/qihuPayNotice/";
    private String mOrderId = null;
    /**
     * Read from the QHExchangeRate param; it is sent as "rate" and used as the fallback when a
     * product has no Coin_Rate.
     */
    private String mExchangeRate = null;
    /**
     * Kept so that the login callback can resume the same payment once login finishes.
     */
    private Hashtable<String, String> curProductInfo = null;
    
    // ===========================================================
    // Constructors
    // ===========================================================
    
    public IAPOnlineQH360(Context context) {
        mContext = (Activity) context;
        mAdapter = this;
        
        Hashtable<String, String> cpInfo = PluginHelper.getParamsInfo();
        configDeveloperInfo(cpInfo);
    }
    
    // ===========================================================
    // Methods
    // ===========================================================
    
    private void configDeveloperInfo(final Hashtable<String, String> cpInfo) {
        LogD("configDeveloperInfo(" + cpInfo.toString() + ")invoked!");
        try {
            mExchangeRate = cpInfo.get("QHExchangeRate");
            PluginWrapper.runOnMainThread(new Runnable() {
                public void run() {
                    // Init runs only once; if the SDK is already initialized, nothing is reported.
                    if (!QH360Wrapper.getInstance().SDKInited()) {
                        boolean bsuccess = QH360Wrapper.getInstance().initSDK(mContext, cpInfo, mAdapter);
                        if (bsuccess) {
                            // Reports code 5 on success and code 6 on failure to the payment
                            // listener.
                            payResult(5, "init success");
                        } else {
                            payResult(6, "init failed");
                        }
                    }
                }
            });
        } catch (Exception e) {
            LogE("configDeveloperInfo error", e);
            payResult(6, "configDeveloperInfo error");
        }
    }
    
    @Override
    public void payForProduct(Hashtable<String, String> productInfo) {
        LogD("payForProduct(" + productInfo.toString() + ")invoked!");
        curProductInfo = productInfo;

        // The checks run on the main thread; each failing branch reports a code and stops the
        // payment.
        PluginWrapper.runOnMainThread(new Runnable() {
            public void run() {
                if (!QH360Wrapper.getInstance().SDKInited()) {
                    payResult(1, "inited fialed!");
                    return;
                } else if (!PluginHelper.networkReachable(mContext)) {
                    payResult(3, "Network not available!");
                    return;
                } else if (!QH360Wrapper.getInstance().isLogined()) {
                    // Login does not end the payment: a successful login callback calls getOrderId
                    // with the stored product.
                    userLogin();
                    return;
                }
                getOrderId(curProductInfo);
            }
        });
    }

    public void userLogin() {
        QH360Wrapper.getInstance().userLogin(mContext, 257, new ILoginCallback(){
            @Override
            public void onSuccessed(int login_form, String data) {
                getOrderId(curProductInfo);
            }

            @Override
            public void onFailed(int login_form, String msg) {
                // The SDK's failure message is passed on when present; otherwise a fixed text is
                // used. Both cases report code 1.
                if(msg == null){
                    payResult(1, "login failed");
                }
                else{
                    payResult(1, msg);
                }
            }
        });
    }

    @Override
    public void setDebugMode(boolean debug) {
        LogD("setDebugMode(" + debug + ") invoked! it is not used.");
    }
    
    @Override
    public String getSDKVersion() {
        return QH360Wrapper.getInstance().getSDKVersion();
    }
    
    @Override
    public String getPluginVersion() {
        return QH360Wrapper.getInstance().getPluginVersion();
    }
    
    private void getOrderId(final Hashtable<String, String> productInfo) {
        // Builds the server order request from the product and the logged-in user id; a null
        // result ends the payment with code 4.
        Hashtable<String, String> orderInfo = IAPWrapper
                .getOrderInfo(productInfo, QH360Wrapper.getInstance().getUserID());
        if (orderInfo == null) {
            payResult(4, "something is null");
            return;
        }
        orderInfo.put("plugin_id", getPluginId());
        LogD("orderInfo:" + orderInfo.toString());
        
        IAPWrapper.getPayOrderId(mContext, orderInfo, new SdkHttpListener() {

            @Override
            public void onResponse(String response) {
                LogD(response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    // Only the status "ok" proceeds. mOrderId must be set before getPayIntent
                    // runs, because the bundle reads it from the field.
                    if (status != null && status.equals("ok")) {
                        JSONObject dataJsonObj = jsonObject.getJSONObject("data");
                        mOrderId = dataJsonObj.getString("order_id");
                        // Second, pay
                        getPayIntent(productInfo);
                    } else {
                        payResult(1, "status error");
                    }
                } catch (JSONException e) {
                    LogE("getPayOrderId response error", e);
                    payResult(1, e.toString());
                }
            }

            @Override
            public void onError() {
                // A failed server request reports code 3, the same code used for an unreachable
                // network.
                payResult(3, "getPayOrderId onError");
            }

        });
    }

    private void getPayIntent(Hashtable<String, String> productInfo) {

        // Price and count must be numeric strings, because they are parsed below with no fallback.
        final String id = productInfo.get("Product_Id");
        final String strName = productInfo.get("Product_Name");
        final String strPrice = productInfo.get("Product_Price");
        String strCount = productInfo.get("Product_Count");
        String strRoleId = productInfo.get("Role_Id");
        String strRoleName = productInfo.get("Role_Name");
        String strRoleGrade = productInfo.get("Role_Grade");
        String strRoleBalance = productInfo.get("Role_Balance");
        String strServerId = productInfo.get("Server_Id");
        String strServerName = productInfo.get("Server_Name");
        String strCoinName = productInfo.get("Coin_Name");
        String strVipLevel = productInfo.get("Vip_Level");
        String strPartyName = productInfo.get("Party_Name");
        String strCoinRate = productInfo.get("Coin_Rate");
        // A product-level Coin_Rate takes precedence, and the plugin-wide exchange rate fills in
        // when it is absent.
        if (strCoinRate == null) {
            strCoinRate = mExchangeRate;
        }

        String strExt = productInfo.get("EXT");
        String payMethod = productInfo.get("Pay_Method");
        // A missing Pay_Method is treated as "0", which selects the default function code below.
        if (payMethod == null)
            payMethod = "0";

        int count = Integer.parseInt(strCount);

        // A count of zero or less is raised to 1.
        if (count < 1) {
            count = 1;
        }

        // Example: price "6.5" with count 2 gives 13.0, then 1300 after scaling, so "1300" is
        // sent; the int cast truncates any fraction left after scaling.
        float money = Float.parseFloat(strPrice) * count;
        // amount is passed in cents
        final String payMoney = String.valueOf((int)(money * 100));

        // Because the rewritten address is stored back in the field, later payments start from the
        // replaced value.
        notifyUrl = IAPWrapper.replaceNotifyURL(mAdapter.getClass(), notifyUrl);

        final Bundle bundle = new Bundle();

        boolean isLandscape = QH360Wrapper.getInstance().isLandscape();
        bundle.putBoolean("screen_orientation", isLandscape);
        String access_token = QH360Wrapper.getInstance().getToken();
        bundle.putString("access_token", access_token);
        String qihoo_user_id = QH360Wrapper.getInstance().getUserID();
        bundle.putString("qihoo_user_id", qihoo_user_id);
        bundle.putString("amount", payMoney);
        bundle.putString("rate", mExchangeRate);
        bundle.putString("product_name", strName);
        bundle.putString("product_id", id);
        bundle.putString("notify_uri", notifyUrl);

        String appName = PluginHelper.getApplicationName();
        bundle.putString("app_name", appName);
        bundle.putString("app_user_name", strRoleName);
        bundle.putString("app_user_id", strRoleId);

        bundle.putString("app_order_id", mOrderId);
        // The extension field is added only when it is neither null nor empty.
        if (!TextUtils.isEmpty(strExt)) {
            bundle.putString("app_ext_1", strExt);
        }

        // Pay_Method 1 selects code 1036, 2 selects 1035, and 0 or any other number selects 1025;
        // non-numeric text throws here.
        switch (Integer.valueOf(payMethod)) {
        case 1:
            bundle.putInt("function_code", 1036);
            break;

        case 2:
            bundle.putInt("function_code", 1035);
            break;

        case 0:
        default:
            bundle.putInt("function_code", 1025);
            break;
        }

        // The quantity is fixed at 1 because the count is already folded into the amount.
        bundle.putInt("PRODUCT_COUNT", 1); // 商品数量
        bundle.putString("SERVER_ID", strServerId); // 服务器ID
        bundle.putString("SERVER_NAME", strServerName); // 服务器名称
        // The coin rate, role grade and role balance must be integer strings, since
        // Integer.valueOf throws on anything else.
        bundle.putInt("EXCHANGE_RATE", Integer.valueOf(strCoinRate)); // 游戏币兑换比例
        bundle.putString("GAMEMONEY_NAME", strCoinName); // 游戏币名称
        bundle.putString("ROLE_ID", strRoleId); // 角色ID
        bundle.putString("ROLE_NAME", strRoleName); // 角色名称
        bundle.putInt("ROLE_GRADE", Integer.valueOf(strRoleGrade)); // 角色等级
        bundle.putInt("ROLE_BALANCE", Integer.valueOf(strRoleBalance)); // 剩余游戏币余额
        bundle.putString("ROLE_VIP", strVipLevel); // VIP等级
        bundle.putString("ROLE_USERPARTY", strPartyName); // 所属帮会
        final Intent intent = new Intent(mContext, ContainerActivity.class);
        intent.putExtras(bundle);
        LogD("pay params:" + intent.toString());
        // The payment screen is launched on the main thread; if the launch throws, code 1 is
        // reported.
        PluginWrapper.runOnMainThread(new Runnable() {
            public void run() {
                try {
                    Matrix.invokeActivity(mContext, intent, new IDispatcherCallback() {
                        @Override
                        public void onFinished(String data) {
                            LogD("pay onFinished(" + data + ")");
                            try {
                                JSONObject jsonRes = new JSONObject(data);
                                // A missing error_code defaults to -1000 and falls through to
                                // result 1. Codes -2 and 0 give 0, -1 gives 2, and 1 or any other
                                // value gives 1.
                                int code = jsonRes.optInt("error_code", -1000);
                                String msg = jsonRes.optString("error_msg", "UNknow");
                                int payResult = 1;
                                switch (code) {
                                case -2:
                                    payResult = 0;
                                    break;
                                case -1:
                                    payResult = 2;
                                    break;
                                case 0:
                                    payResult = 0;
                                    break;
                                case 1:
                                    payResult = 1;
                                    break;
                                default:
                                    break;
                                }

                                payResult(payResult, msg);
                            } catch (Exception e) {
                                LogE("pay onFinished error", e);
                                // Unparseable data from the payment screen is reported as code 1.
                                payResult(1, "pay onFinished error");
                            }

                        }
                    });

                } catch (Exception e) {
                    LogE("payInSDK error", e);
                    payResult(1, "payInSDK error");
                }
            }
        });

    }
    
    @Override
    public String getPluginId() {
        return QH360Wrapper.getInstance().getPluginId();
    }
    
    @Override
    public String getOrderId() {
        return mOrderId;
    }
    
    /**
     * Every payment and init outcome passes through here, is logged, and is forwarded to
     * IAPWrapper with this adapter as its source.
     */
    private void payResult(int ret, String msg) {
        LogD("payResult( " + ret + ", " + msg + ") invoked!");
        IAPWrapper.onPayResult(mAdapter, ret, msg);
    }
    
    protected void LogE(String msg, Exception e) {
        PluginHelper.LogE(LOG_TAG, msg, e);
    }
    
    /**
     * Logging failures are routed to the error log so they never interrupt a payment step.
     */
    protected void LogD(String msg) {
        try {
            PluginHelper.LogD(LOG_TAG, msg);
        } catch (Exception e) {
            LogE("LogD error", e);
        }
    }
    
}
