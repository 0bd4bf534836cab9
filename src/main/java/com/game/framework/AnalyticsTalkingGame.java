/*
 * Forwards game analytics calls from the InterfaceAnalytics contract to the TalkingDataGA SDK and
 * its account, virtual currency, item and mission helpers. The constructor reads the app and
 * channel IDs from the developer info held by Wrapper and initializes the SDK once. startSession
 * and stopSession pass the stored context, cast to Activity, to the SDK's resume and pause hooks.
 * Several interface methods only log that they are unsupported. The JSON-based methods read string
 * fields, parse the numeric ones, and pass them to the SDK, logging any exception instead of
 * throwing. mAccount is the shared state: setAccount creates it, and later setAccount calls
 * without an Account_Id keep updating it.
 */
package com.game.framework;

import android.app.Activity;
import android.content.Context;

import com.tendcloud.tenddata.TDGAAccount;
import com.tendcloud.tenddata.TDGAItem;
import com.tendcloud.tenddata.TDGAMission;
import com.tendcloud.tenddata.TDGAVirtualCurrency;
import com.tendcloud.tenddata.TalkingDataGA;

import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class AnalyticsTalkingGame implements InterfaceAnalytics {
    
    // ===========================================================
    // Fields
    // ===========================================================
    
    private Context mContext = null;
    private InterfaceAnalytics mAdapter = null;
    /**
     * Taken from PluginHelper in the constructor; when false, the SDK's verbose logging is
     * switched off before init runs.
     */
    private boolean mDebug = false;
    
    private static final String PLUGIN_ID = "103";
    private static final String SDK_VERSION = "4.0.27";
    /**
     * Joins the plugin version and the SDK version with an underscore, giving "2.0.4_4.0.27".
     */
    private static final String PLUGIN_VERSION = "2.0.4" + "_" + SDK_VERSION;
    protected static String LOG_TAG = "AnalyticsTalkingGame";
    
    /**
     * Holds the account returned by the most recent setAccount call that carried an Account_Id; it
     * stays null until such a call succeeds.
     */
    protected TDGAAccount mAccount = null;
    
    // ===========================================================
    // Constructors
    // ===========================================================
    
    public AnalyticsTalkingGame(final Context context) {
        mContext = context;
        // Any exception while reading the config or initializing the SDK is caught and logged, so
        // the constructor still returns an object.
        try {
            mDebug = PluginHelper.getDebugModeStatus();
            Hashtable<String, String> devInfo = Wrapper.getDeveloperInfo();
            String appID = devInfo.get("TalkingGame_AppID");
            String channelID = devInfo.get("TalkingGame_ChannelID");
            // Verbose logging is disabled only outside debug mode, and the call comes before init.
            if (!mDebug) {
                TalkingDataGA.setVerboseLogDisabled();
            }
            // appID and channelID are null when their keys are absent from the developer info, and
            // they are passed to init unchanged.
            TalkingDataGA.init(context, appID, channelID);
            
        } catch (Exception e) {
            LogE("AnalyticsTalkingGame error", e);
        }
    }
    
    // ===========================================================
    // Methods
    // ===========================================================
    
    protected void LogE(String msg, Exception e) {
        // setAccount passes a null exception to log a plain message, so the overload without a
        // throwable is chosen.
        if (e == null) {
            PluginHelper.LogE(LOG_TAG, msg);
        } else {
            PluginHelper.LogE(LOG_TAG, msg, e);
        }
    }
    
    protected void LogD(String msg) {
        // Wrapped so that a failure inside the logger never reaches the caller; it is routed to
        // the error log instead.
        try {
            PluginHelper.LogD(LOG_TAG, msg);
        } catch (Exception e) {
            LogE("LogD error", e);
        }
    }
    
    @Override
    public void startSession() {
        LogD("startSession() invoked!");
        // Requires that the context given to the constructor is an Activity, because it is cast
        // here and in stopSession.
        TalkingDataGA.onResume((Activity) mContext);
    }
    
    @Override
    public void stopSession() {
        LogD("stopSession() invoked!");
        TalkingDataGA.onPause((Activity) mContext);
    }
    
    @Override
    public void setSessionContinueMillis(int millis) {
        // Unsupported calls have no effect beyond a debug log line.
        LogD("TalkingGame does not support setSessionContinueMillis");
    }
    
    @Override
    public void setCaptureUncaughtException(boolean enabled) {
        LogD("TalkingGame does not support setCaptureUncaughtException");
    }
    
    @Override
    public void setDebugMode(boolean debug) {
        LogD("setDebugMode(" + debug + ") invoked! it is not used.");
    }
    
    @Override
    public void logError(String errorId, String message) {
        LogD("TalkingGame does not support logError");
    }
    
    @Override
    public void logEvent(String eventId) {
        LogD("logEvent(" + eventId + ") invoked!");
        // An event without parameters is sent with a null map.
        TalkingDataGA.onEvent(eventId, null);
    }
    
    @Override
    public void logEvent(String eventId, Hashtable<String, String> paramMap) {
        LogD("logEvent(" + eventId + ", " + paramMap.toString() + " )invoked!");
        try {
            // A TreeMap orders the keys alphabetically, and Object values let String and Integer
            // entries sit in the same map.
            Map<String, Object> map = new TreeMap<String, Object>();
            Iterator<Map.Entry<String, String>> it = paramMap.entrySet().iterator();

            while (it.hasNext()) {
                Map.Entry<String, String> entry = it.next();
                String key = entry.getKey();
                String value = entry.getValue();
                // The raw string is stored first, so it remains the value whenever the integer
                // conversion below does not apply or fails.
                map.put(key, value);
                // values prefixed with "##" are sent as integers when they parse
                if (value.length() > 2) {
                    String prefix = value.substring(0, 2);
                    if (prefix.equals("##")) {
                        try {
                            // Example: "##42" replaces the entry with Integer 42, while "##abc"
                            // fails to parse and keeps the string "##abc"; a bare "##" is too
                            // short to be checked and stays a string.
                            int intValue = Integer.parseInt(value.substring(2));
                            map.put(key, intValue);
                        } catch (Exception e) {
                        }
                    }
                }
            }

            // Any exception while building the map is logged, and in that case no event is sent.
            TalkingDataGA.onEvent(eventId, map);
        } catch (Exception e) {
            LogE("logEvent error", e);
        }
    }
    
    @Override
    public void logTimedEventBegin(String eventId) {
        LogD("TalkingGame does not support logTimedEventBegin");
    }
    
    @Override
    public void logTimedEventEnd(String eventId) {
        LogD("TalkingGame does not support logTimedEventEnd");
    }
    
    @Override
    public String getSDKVersion() {
        return SDK_VERSION;
    }
    
    @Override
    public String getPluginVersion() {
        return PLUGIN_VERSION;
    }
    
    /**
     * Looks up the public methods of this class by reflection and matches by name only, so
     * overloads count once and inherited public methods such as toString also match; for example
     * "setAccount" gives true and "onCharge" gives false.
     */
    public boolean isFunctionSupported(String functionName) {
        boolean ret = false;
        Method[] ms = AnalyticsTalkingGame.class.getMethods();
        for (int i = 0; i < ms.length; i++) {
            if (ms[i].getName().equals(functionName)) {
                ret = true;
                break;
            }
        }
        return ret;
    }
    
    public void setAccount(JSONObject accountInfo) {
        LogD("setAccount(" + accountInfo.toString() + ")invoked!");
        try {
            // With an Account_Id, a new account replaces mAccount; without one, the earlier
            // account is updated, or the call logs and returns if there has never been one.
            if (!accountInfo.isNull("Account_Id")) {
                String accountId = accountInfo.getString("Account_Id");
                mAccount = TDGAAccount.setAccount(accountId);
            } else if (mAccount == null) {
                LogE("Account_Id is null!", null);
                return;
            }
            
            if (!accountInfo.isNull("Account_Type")) {
                String accountType = accountInfo.getString("Account_Type");
                // A non-numeric type string throws NumberFormatException, which is caught below,
                // so the fields after it in this call are not applied.
                int typeCode = Integer.valueOf(accountType);
                TDGAAccount.AccountType type = getType(typeCode);
                mAccount.setAccountType(type);
            }
            
            if (!accountInfo.isNull("Account_Name")) {
                String accountName = accountInfo.getString("Account_Name");
                mAccount.setAccountName(accountName);
            }
            
            if (!accountInfo.isNull("Account_Level")) {
                String lvStr = accountInfo.getString("Account_Level");
                // Level, gender and age are sent as strings and parsed as ints; the same rule
                // about skipping the remaining fields on a parse failure applies to each.
                int level = Integer.valueOf(lvStr);
                mAccount.setLevel(level);
            }
            
            if (!accountInfo.isNull("Account_Gender")) {
                String genderString = accountInfo.getString("Account_Gender");
                // Gender code 0 maps to male, 1 to female, and any other number to unknown through
                // getGender.
                int genderInt = Integer.valueOf(genderString);
                TDGAAccount.Gender gender = getGender(genderInt);
                mAccount.setGender(gender);
            }
            
            if (!accountInfo.isNull("Account_Age")) {
                String ageStr = accountInfo.getString("Account_Age");
                int age = Integer.valueOf(ageStr);
                mAccount.setAge(age);
            }
            
            if (!accountInfo.isNull("Server_Id")) {
                String gameServer = accountInfo.getString("Server_Id");
                mAccount.setGameServer(gameServer);
            }
            
        } catch (Exception e) {
            LogE("setAccount error", e);
        }
    }
    
    /**
     * All six keys are required: getString throws on a missing key and Double.valueOf throws on
     * non-numeric text. On either failure the error is logged and no charge request is sent.
     */
    public void onChargeRequest(JSONObject chargeInfo) {
        LogD("onChargeRequest(" + chargeInfo.toString() + ")invoked!");
        try {
            String orderId = chargeInfo.getString("Order_Id");
            String iapId = chargeInfo.getString("Product_Name");
            // The amounts arrive as strings and are parsed as doubles, so "6" becomes 6.0.
            double amount = Double.valueOf(chargeInfo.getString("Currency_Amount"));
            String currencyType = chargeInfo.getString("Currency_Type");
            double virtualCurrencyAmount = Double.valueOf(chargeInfo.getString("Virtual_Currency_Amount"));
            String paymentType = chargeInfo.getString("Payment_Type");
            
            TDGAVirtualCurrency.onChargeRequest(orderId, iapId, amount, currencyType, virtualCurrencyAmount, paymentType);
        } catch (Exception e) {
            LogE("onChargeRequest error", e);
        }
    }
    
    /**
     * Forwards the order id directly, with no exception handling, unlike the JSON-based methods.
     */
    public void onChargeSuccess(String orderId) {
        LogD("onChargeSuccess(" + orderId.toString() + ")invoked!");
        TDGAVirtualCurrency.onChargeSuccess(orderId);
    }
    
    public void onReward(JSONObject itemInfo) {
        LogD("onReward(" + itemInfo.toString() + ")invoked!");
        try {
            // Item_Count is parsed as a double here, while onPurchase and onUse parse the same key
            // as an int.
            double amount = Double.valueOf(itemInfo.getString("Item_Count"));
            String reason = itemInfo.getString("Use_Reason");
            
            TDGAVirtualCurrency.onReward(amount, reason);
        } catch (Exception e) {
            LogE("onReward error", e);
        }
    }
    
    public void onPurchase(JSONObject itemInfo) {
        LogD("onPurchase(" + itemInfo.toString() + ")invoked!");
        try {
            String item = itemInfo.getString("Item_Id");
            // The count must be an integer string; "1.5" throws, and the exception is logged
            // without a purchase being sent.
            int itemNumber = Integer.valueOf(itemInfo.getString("Item_Count"));
            double priceInVirtualCurrency = Double.valueOf(itemInfo.getString("Virtual_Currency"));
            
            TDGAItem.onPurchase(item, itemNumber, priceInVirtualCurrency);
        } catch (Exception e) {
            LogE("onPurchase error", e);
        }
    }
    
    public void onUse(JSONObject itemInfo) {
        LogD("onUse(" + itemInfo.toString() + ")invoked!");
        try {
            String item = itemInfo.getString("Item_Id");
            int itemNumber = Integer.valueOf(itemInfo.getString("Item_Count"));
            
            TDGAItem.onUse(item, itemNumber);
        } catch (Exception e) {
            LogE("onUse error", e);
        }
    }
    
    /**
     * Levels and tasks both go to TDGAMission, so the SDK receives no marker of which kind an ID
     * belongs to.
     */
    public void startLevel(JSONObject levelInfo) {
        LogD("startLevel(" + levelInfo.toString() + ")invoked!");
        try {
            String levelId = levelInfo.getString("Level_Id");
            
            TDGAMission.onBegin(levelId);
        } catch (Exception e) {
            LogE("startLevel error", e);
        }
    }
    
    /**
     * Takes the bare ID rather than a JSON object, so it can be passed straight on without
     * parsing.
     */
    public void finishLevel(String levelID) {
        LogD("finishLevel(" + levelID + ")invoked!");
        TDGAMission.onCompleted(levelID);
    }
    
    public void failLevel(JSONObject levelInfo) {
        LogD("failLevel(" + levelInfo.toString() + ")invoked!");
        try {
            String levelId = levelInfo.getString("Level_Id");
            // Both Level_Id and Fail_Reason must be present; otherwise getString throws and the
            // failure is only logged.
            String failedCause = levelInfo.getString("Fail_Reason");
            
            TDGAMission.onFailed(levelId, failedCause);
        } catch (Exception e) {
            LogE("failLevel error", e);
        }
    }
    
    public void startTask(JSONObject taskInfo) {
        LogD("startTask(" + taskInfo.toString() + ")invoked!");
        try {
            String taskId = taskInfo.getString("Task_Id");
            
            TDGAMission.onBegin(taskId);
        } catch (Exception e) {
            LogE("startTask error", e);
        }
    }
    
    /**
     * Like finishLevel, it forwards the ID to onCompleted without a try block.
     */
    public void finishTask(String taskID) {
        LogD("finishTask(" + taskID.toString() + ")invoked!");
        TDGAMission.onCompleted(taskID);
    }
    
    public void failTask(JSONObject taskInfo) {
        LogD("failTask(" + taskInfo.toString() + ")invoked!");
        try {
            String taskId = taskInfo.getString("Task_Id");
            String failedCause = taskInfo.getString("Fail_Reason");
            
            TDGAMission.onFailed(taskId, failedCause);
        } catch (Exception e) {
            LogE("failTask error", e);
        }
    }
    
    /**
     * Maps codes 0 to 15, in order, onto the SDK's account types; any other value, including
     * negatives, falls back to ANONYMOUS. For example, 1 gives REGISTERED and 16 gives ANONYMOUS.
     */
    private TDGAAccount.AccountType getType(int type) {
        TDGAAccount.AccountType mType = TDGAAccount.AccountType.ANONYMOUS;
        switch (type) {
            case 0:
                mType = TDGAAccount.AccountType.ANONYMOUS;
                break;
            case 1:
                mType = TDGAAccount.AccountType.REGISTERED;
                break;
            case 2:
                mType = TDGAAccount.AccountType.SINA_WEIBO;
                break;
            case 3:
                mType = TDGAAccount.AccountType.QQ_WEIBO;
                break;
            case 4:
                mType = TDGAAccount.AccountType.QQ;
                break;
            case 5:
                mType = TDGAAccount.AccountType.ND91;
                break;
            case 6:
                mType = TDGAAccount.AccountType.TYPE1;
                break;
            case 7:
                mType = TDGAAccount.AccountType.TYPE2;
                break;
            case 8:
                mType = TDGAAccount.AccountType.TYPE3;
                break;
            case 9:
                mType = TDGAAccount.AccountType.TYPE4;
                break;
            case 10:
                mType = TDGAAccount.AccountType.TYPE5;
                break;
            case 11:
                mType = TDGAAccount.AccountType.TYPE6;
                break;
            case 12:
                mType = TDGAAccount.AccountType.TYPE7;
                break;
            case 13:
                mType = TDGAAccount.AccountType.TYPE8;
                break;
            case 14:
                mType = TDGAAccount.AccountType.TYPE9;
                break;
            case 15:
                mType = TDGAAccount.AccountType.TYPE10;
                break;
            default:
                mType = TDGAAccount.AccountType.ANONYMOUS;
                break;
        }
        return mType;
    }
    
    /**
     * Only 0 and 1 map to a definite gender; every other code gives UNKNOW.
     */
    private TDGAAccount.Gender getGender(int genderCode) {
        TDGAAccount.Gender gender = TDGAAccount.Gender.UNKNOW;
        switch (genderCode) {
            case 0:
                gender = TDGAAccount.Gender.MALE;
                break;
            case 1:
                gender = TDGAAccount.Gender.FEMALE;
                break;
            default:
                gender = TDGAAccount.Gender.UNKNOW;
                break;
        }
        return gender;
    }
    
}
