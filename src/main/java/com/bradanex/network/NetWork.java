/*
 * Reports the device's current network kind to the Cocos JavaScript side. init stores a Context in
 * a static field. GetNetworkType later reads the active connection from ConnectivityManager and
 * maps it to "WIFI", "2G", "3G", "4G" or the mobile subtype name. It then hands that string to
 * cc.vv.anysdkMgr.onGetNetWorkStatus on the GL thread. init must run before GetNetworkType, which
 * reads the stored Context.
 */
package com.bradanex.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.service.LocationService;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;


public class NetWork {
    private static String TAG = NetWork.class.getSimpleName();

    /**
     * Must be called before GetNetworkType; while mContext is unset, the lookup throws inside the
     * try and no status reaches JavaScript.
     */
    public static void init(Context cx){
        mContext = cx;
    }
    public static Context mContext;

    /**
     * Always reports asynchronously through the JavaScript bridge rather than returning a value;
     * any exception ends the call silently with nothing sent.
     */
    public static void GetNetworkType() {
        try {
        	String strNetworkType = "";
        	
            // 得到相应的管理器
            ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            // With no active network the string stays empty, and "" is still sent to JavaScript.
            if (info != null) {
            	Log.i(TAG, "当前网络类型:== " + info.getType());
                // 如果是WIFI
                if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                     strNetworkType = "WIFI";
                }
                else if (info.getType() == ConnectivityManager.TYPE_MOBILE){
                	// 如果是移动网络
                	strNetworkType = info.getSubtypeName(); 
                	
                	// strNetworkType now holds the subtype name, which stays the result for any
                	// subtype the switch below does not list.
                	Log.e(TAG , "Network getSubtypeName : " + strNetworkType);
                    
                	// 如果是2G,3G,4G网络
                    switch (info.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                    	
                        strNetworkType = "2G";
                        break;
                        
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
	                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    	
                        strNetworkType = "3G";
                        break;
                        
                    case TelephonyManager.NETWORK_TYPE_LTE: 	//4g
                        strNetworkType = "4G";
                        break;
                        
                    default:
                    	// Unlisted subtypes whose name is TD-SCDMA, WCDMA or CDMA2000 (case
                    	// ignored) are still reported as "3G"; any other name is sent as-is.
                    	if ((strNetworkType.equalsIgnoreCase("TD-SCDMA")) || 
                    		(strNetworkType.equalsIgnoreCase("WCDMA")) ||
                    		(strNetworkType.equalsIgnoreCase("CDMA2000"))){
                    		strNetworkType = "3G";
	    		        }
                    	break;
                    }
                    Log.e(TAG , "Network getSubtype : " + info.getSubtype() );
                }
            }
            
            Log.e(TAG , "Network Type1 : " + strNetworkType);
            // The anonymous Runnable can only capture an effectively final local, hence this copy.
            final String finalStrNetworkType = strNetworkType;
			Cocos2dxHelper.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					// The value is spliced between single quotes into the evaluated script, so the
					// callback receives it as a JavaScript string literal.
					Cocos2dxJavascriptJavaBridge.evalString("cc.vv.anysdkMgr.onGetNetWorkStatus('"+finalStrNetworkType+"')");
				}
			});
        } catch (Exception e) {
        	
        }
 
    }

    private static String address = "";
    private static LocationService locationService;

}
