/*
 * Wraps the 360 game-center SDK (Matrix) for the plugin framework through a lazily created
 * singleton that holds init flags, login options, login state, the access token and user info.
 * initSDK reads the login options from cpInfo, registers the activity with Matrix on the main
 * thread, and forwards Activity lifecycle events to Matrix. userLogin opens ContainerActivity with
 * those options as extras. On errno 0 its token goes to parseAuthorizationCode, which asks the
 * server through UserWrapper.getAccessToken and sets mLogined and mUserInfo only when the status
 * is "ok". initSDK has to run first, because userLogin reads the options and mContext that it
 * stores.
 */
package com.game.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.game.Util.SdkHttpListener;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.gamecenter.sdk.protocols.CPCallBackMgr;

import java.util.Hashtable;

import org.json.JSONObject;

public class QH360Wrapper {

	/**
	 * release only drops this reference, so the next getInstance builds a fresh object with every
	 * flag back at its default.
	 */
	private static QH360Wrapper mInstance        = null;
	
	private static final String LOG_TAG          = "QH360Wrapper";
	private static final String PLUGIN_VERSION   = "2.5.4_2.1.8_690";
	private static final String SDK_VERSION      = "2.1.8_690";
	private static final String PLUGIN_ID        = "2";
	private static final String CMCC_ID          = "42";
	private static final String CHANNEL          = "360";
	
	/**
	 * Set true before cpInfo is parsed and reset to false if parsing throws, so a failed init can
	 * be retried.
	 */
	private boolean             mInited          = false;
	private String   mToken                      = null;
	private boolean  mLogined                    = false;
	private QihooUserInfo       mUserInfo        = null;
	private Context             mContext         = null;
	private boolean             mDebug           = false;
	private String   mPartnerName                = "";

	/**
	 * These defaults only apply until initSDK runs, which sets each flag true only when its cpInfo
	 * value is exactly "true"; a missing key or "True" makes it false.
	 */
	private boolean mIsAutoLoginSwitch      = true;
	private boolean mIsHideWellcom          = true;
	private boolean mIsAutoLoginNoUI        = true;
	private boolean mIsALFailedShowLogin    = true;
	private boolean mShowChat               = false;
	private boolean mActivationCode         = false;
	
	private UserQH360		mUserAdapter	 = null;

	public static QH360Wrapper getInstance() {
		if ( mInstance == null ) {
			mInstance = new QH360Wrapper();
		}
		
		return mInstance;
	}
	
	public static void release() {
		mInstance = null;
	}
	
    /**
     * The adapter is stored before the early return, so a repeat call still replaces the one that
     * receives relogin results.
     */
    public boolean initSDK( Context context, Hashtable<String, String> cpInfo, Object adapter ) {
    	if (adapter instanceof InterfaceUser) {
    		mUserAdapter = (UserQH360)adapter;
    	}
    	
    	// A repeat call returns true without reading cpInfo again or registering with Matrix
    	// again.
    	if ( mInited ) {
    		return true;
    	}
    	
    	this.mContext = context;
    	mInited = true;
    	
    	mDebug = PluginHelper.getDebugModeStatus();
    	// cpInfo must be non-null because this line is outside the try. If the key is absent,
    	// mPartnerName becomes null and getPluginId falls back to PLUGIN_ID.
    	mPartnerName = cpInfo.get("ProtocolParternName");
	    
		try
		{
			String autoLoginSwitch = cpInfo.get("QHAutoLoginSwitch");		
			mIsAutoLoginSwitch = autoLoginSwitch!=null && autoLoginSwitch.equals("true"); 
			
			String hideWellcom = cpInfo.get("QHHideWellcom");					
			mIsHideWellcom = hideWellcom!=null && hideWellcom.equals("true");
			
			String autoLoginNoUI = cpInfo.get("QHAutoLoginNoUI");				
			mIsAutoLoginNoUI = autoLoginNoUI != null && autoLoginNoUI.equals("true");
	
			String alFailedShowLogin = cpInfo.get("QHALFailedShowLogin");	
			mIsALFailedShowLogin = alFailedShowLogin != null && alFailedShowLogin.equals("true");
	
			String activationCode = cpInfo.get("QHActivationCode");
			mActivationCode = activationCode != null && activationCode.equals("true");
			
			LogD("mIsAutoLoginSwitch="+mIsAutoLoginSwitch +",mIsHideWellcom="+mIsHideWellcom+",mIsAutoLoginNoUI="+mIsAutoLoginNoUI
					+",mIsALFailedShowLogin="+mIsALFailedShowLogin);
		}
		catch (Exception e)
		{
			// Returns false with mInited cleared, so a later initSDK call goes through the whole
			// setup again.
			LogE("some data in developInfo are empty", e);
			mInited = false;
        	return mInited;
		}
		
		PluginWrapper.runOnMainThread(new Runnable() {
        	public void run() {
    			Matrix.setActivity((Activity) mContext, new CPCallBackMgr.MatrixCallBack() {
    				@Override
    				public void execute(Context context, int state, String extInfo) {
    					// the SDK asks for a new login with function code 258
    					if (state == 258) {
    						// The relogin result goes to mUserAdapter as code 15 on success or 16
    						// on failure, rather than to a caller's callback.
    						userLogin(mContext, 258, new ILoginCallback() {
    							@Override
    							public void onSuccessed(int code, String msg) {
    								mUserAdapter.actionResult(15, msg);
    							}

    							@Override
    							public void onFailed(int code, String msg) {
    								// Needed because the cancel and null-data paths in userLogin
    								// report failure but leave mLogined as it was.
    								mLogined = false;
    								mUserAdapter.actionResult(16, msg);
    							}
    						});
    					}
    				}
    			}, mDebug);
    			mInited = true;
    			LogD("init success");
        	}
        });
        
        setActivityCallback();
        
        // mContext is cast to Activity here and in every lifecycle forwarder, so initSDK must be
        // given an Activity.
        Matrix.onStart((Activity)mContext);
        
        return mInited;
    }
	
    public String getSDKVersion() {
    	return SDK_VERSION;
    }
    
    public String getPluginVersion() {
    	return PLUGIN_VERSION;
    }
    
    /**
     * For example, a partner name of "CMCC" gives "42", and any other value gives "2".
     */
    public String getPluginId() {
    	// Calling equals on the constant keeps a null mPartnerName from throwing.
    	return "CMCC".equals(mPartnerName) ? CMCC_ID : PLUGIN_ID;
    }
    
    /**
     * Only the exact lowercase "landscape" gives true; null or any other value means portrait.
     */
    public boolean isLandscape() {
    	String orientation = PluginHelper.getApplicationOrientation();
		return "landscape".equals(orientation);
    }
    
    /**
     * mode is sent as function_code, and the result reaches callback asynchronously from the SDK
     * activity. Calling this before initSDK sends the default option values.
     */
    public void userLogin(final Context ctx, final int mode,final ILoginCallback callback) {	
    	PluginWrapper.runOnMainThread(new Runnable() {
        	public void run() {
        		Intent intent = new Intent(ctx, ContainerActivity.class);
        		intent.putExtra("function_code", mode);
        		intent.putExtra("screen_orientation", isLandscape());
        		intent.putExtra("show_autologin_switch", mIsAutoLoginSwitch);
        		intent.putExtra("need_activation_code", mActivationCode);
        		
        		// 360接口支持自动登录成功后，隐藏欢迎界面
        		intent.putExtra("hide_wellcom", mIsHideWellcom);
        		
        		// 360接口支持自动登录成功后不显示授权
        		intent.putExtra("autologin_noui", mIsAutoLoginNoUI);
        		
        		// 360接口支持当自动登录失败后是否显示登录界面
        		intent.putExtra("show_dlg_on_failed_autologin", mIsALFailedShowLogin);
        		
        		Matrix.invokeActivity(ctx, intent, new IDispatcherCallback() {
    				@Override
    				public void onFinished(String data) {
    					LogD("onFinished(" + data + ")");
    					// A null result counts as a cancel (code 6), the same as errno -1.
    					if (data == null) {
    						mUserInfo = null;
    						callback.onFailed(6, ""); 							
    					} else {
							JSONObject json;
    						try {
								json = new JSONObject(data);
								
    							// errno: -1 login cancel; 0 login success; other login failed
								int errCode = json.optInt("errno");
								switch(errCode) {
									case -1:
										// user cancel
										mUserInfo = null;
		    	    					callback.onFailed(6, data); 		
										break;
									case 0:
										String dataString = json.optString("data");
										TokenInfo tokenInfo = TokenInfo.parseJson(dataString);
										
										// mToken is updated before the server exchange, so
										// getToken returns the new token even if that exchange
										// later fails.
										mToken = tokenInfo.getAccessToken();
										parseAuthorizationCode(ctx, callback, mToken);
										break;
									default:
										mLogined = false;
										mUserInfo = null;
		    	    					callback.onFailed(5, data); 	
								}
							} catch (Exception e) {
								// Any JSON or token parsing exception is reported as code 5 and
								// clears both login state and user info.
								LogE("login onFinished error", e);
								mLogined = false;
								mUserInfo = null;
								callback.onFailed(5, "login onFinished error"); 	
							}
    					}
    				}	  			
    			});
        	}
        });
    }
    
    public boolean SDKInited() {
    	return mInited;
    }
    
    public void setInited(boolean value) {
    	mInited = value;
    }
	public boolean isLogined() {
		return mLogined;
	}
	
	public void setLogin(boolean bl) {
		mLogined = bl;
	}
		
	public String getUserID() 
	{
		// Gives "" rather than null when no login has succeeded.
		return mUserInfo != null ? mUserInfo.getId() : "";
	}
	
	public void setDebugMode(boolean debug) {
		// The argument is ignored, because the debug flag is read from PluginHelper during
		// initSDK.
		LogD( "setDebugMode(" + debug + ") invoked! it is not used.");
	}
	
	public String getToken() {
		return mToken;
	}
	
	// 解析AuthorizationCode
	public void parseAuthorizationCode(Context ctx, final ILoginCallback callback, String token)
	{
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("plugin_id", getPluginId());
		params.put("channel", CHANNEL); 
		params.put("token", token);
		
		LogD("getaccesstoken params: " + params.toString());
		UserWrapper.getAccessToken(ctx, params, new SdkHttpListener() {
			@Override
			public void onResponse(String response)
			{
				LogD("getAccessToken response:" + response);
				
				try {
					JSONObject jsonObj = new JSONObject(response);
					
					String status = jsonObj.optString("status");
					// optString gives "" for a missing key, so a response without status is
					// treated as a failure.
					if (status != null && status.equals("ok"))
					{
						mLogined = true;
						// The user info is parsed from the whole response and then given the token
						// stored by userLogin.
						mUserInfo = QihooUserInfo.parseJson(response);
						
						String ext = jsonObj.optString("ext");
						if (ext == null)
							ext = "";
						
						mUserInfo.setAccessToken(mToken);
						
						callback.onSuccessed(2, ext);
					}
					else
					{
						mLogined = false;
						
						String errorCode = jsonObj.optString("error_no");
						String error = jsonObj.optString("error");
						
						// The parts are joined without a separator, so error_no 101 and error
						// "bad" give "error_no=101error=bad".
						callback.onFailed(5, "error_no=" + errorCode + "error=" + error);
					}
				} catch (Exception e) {
					LogE("getAccessToken response error", e);
					mLogined = false;
					callback.onFailed(5, "getAccessToken error");
				}
			}

			@Override
			public void onError()
			{
				// A transport error reports code 5 but leaves mLogined and mUserInfo unchanged,
				// unlike the failed-response paths.
				callback.onFailed(5, "getAccessToken onError");
			}
		});
	}
	
	/**
	 * 绑定设置Activity回调，在Activity生命周期发生变化时，通知SDK
	 */
	protected void setActivityCallback() {
		// Every event is passed on with the stored mContext rather than the current activity, so
		// mContext must stay the Activity given to initSDK.
		PluginWrapper.setActivityCallback(new IActivityCallback() {
			@Override
			public void onActivityResult(int requestCode, int resultCode,
					Intent data) {
				Matrix.onActivityResult((Activity) mContext, requestCode, resultCode, data);
			
			}

			@Override
			public void onDestroy() {
				Matrix.destroy(mContext);
			}

			@Override
			public void onNewIntent(Intent intent) {
				Matrix.onNewIntent((Activity)mContext, intent);
			}

			@Override
			public void onPause() {
				Matrix.onPause((Activity)mContext);
			}

			@Override
			public void onRestart() {
				Matrix.onRestart((Activity)mContext);
			}

			@Override
			public void onResume() {
				Matrix.onResume((Activity)mContext);
			}

			@Override
			public void onStop() {
				Matrix.onStop((Activity)mContext);
			}

		});
	}
	
	protected void LogE(String msg, Exception e) {
    	PluginHelper.LogE(LOG_TAG, msg, e);
    }
    
    /**
     * An exception thrown while logging is sent to LogE instead of going back to the caller.
     */
    protected void LogD(String msg) {
    	try {
    		PluginHelper.LogD(LOG_TAG, msg);
    	} catch(Exception e) {
    		LogE("LogD error", e);
    	}
    }
}
