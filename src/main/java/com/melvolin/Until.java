/*
 * Static helpers for a Cocos2d-x game. Some forward login and replay requests to VideoMgr. Others
 * store values in static fields for later calls: the prepared-callback name, the video rectangle
 * and the scheme. The rest query or change the activity obtained from Cocos2dxHelper.
 * notifyPreparedcall only has an effect after setPreparedcall has stored a function name, and it
 * runs that function on the GL thread through the JavaScript bridge.
 */
package com.melvolin;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.util.Log;

import com.bratato.video.VideoMgr;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

/**
 * 提供工具类
 * see class Cocos2dxHelper
 */
public class Until {
    private static final String TAG = "Until";

    private static String logincall;
    private static String playvideocall;
    private static  String stopcall;
    private static String preparedcall;
    private static String moveActioncall;
    /**
     * Written together by SetVideoPositon; videoType keeps -1 until the first such call.
     */
    public static int videoX;
    public static int videoY;
    public static int videoWidth;
    public static int videoHeight;
    public static int videoType=-1;
    private static String changeRotate;
    /**
     * Not assigned in this class; GetParamsByScheme reports "" while it is still null.
     */
    public  static  String scheme;

    /**
     * Stores nothing in logincall; both values go straight to VideoMgr.initKey.
     */
    public static void setLogincall(String imei,String nickname){
        VideoMgr.initKey(imei,nickname);
    }

    public static void setReplyVideoCall(String func,String matchId,String scheme,int gametype){
        Log.d(TAG, "setReplyVideoCall: "+matchId+scheme);
        VideoMgr.replyVideo(func,matchId,scheme,gametype);


    }

    public static  void  replyVieoStop(){
        VideoMgr.replyVideoStop();

    }

    public static void setPlayvideocall(String playvideocall, int rotate, int gametype) {
        //cocos2dx 的播放视频
        Log.i(TAG, "获取到的URL===="+playvideocall+",rotate="+rotate+",gametype="+gametype);

    }
    //自定义LOG
    public  static void androidLog(String messages){
        Log.i(TAG,messages);
    }

    public static void setStopcall() {
        //cocos2dx 的停止播放视频
        Log.i(TAG, "停止视频走没走");
    }

    public static void setPreparedcall(String str) {
        //cocos2dx 的准备播放视频
        preparedcall = str;

    }
    /**
     * Builds a JavaScript call by appending "(2)" to the stored name, so "onPrepared" becomes
     * "onPrepared(2)". The call is queued with runOnGLThread so that evalString runs on the GL
     * thread.
     */
    public static  void notifyPreparedcall(){
        if (preparedcall!=null){
            String func = preparedcall + "(2)";
            Log.i(TAG, "func==" + func);
            Cocos2dxHelper.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxJavascriptJavaBridge.evalString(func);
                }
            });
        }
    }

    public static void SetVideoPositon(int videoX, int videoY, int videoWidth, int videoHeight,int videoType) {
        //设置视频大小
        Log.i(TAG, "SetVideoPositon====,videoX=" + videoX + ",videoY=" + videoY + ",videoWidth="
                + videoWidth + ",videoHeight=" + videoHeight+",videoType="+videoType);
        // The parameters shadow the static fields, so the class prefix is what makes these
        // assignments reach the fields.
        Until.videoX = videoX;
        Until.videoY = videoY;
        Until.videoWidth = videoWidth;
        Until.videoHeight = videoHeight;
        Until.videoType = videoType;
    }
    public static void setMoveActioncall(int x, int y, int action) {
    }

    public static void setChangeRotate(int rotate) {
    }

    /**
     * The orientation change is posted with runOnUiThread, so this method can be called from the
     * GL thread; the flag is final so the anonymous Runnable can capture it.
     */
    public static void setRequestedOrientation(final boolean landscapse) {
        Log.d("landscapse", landscapse + "");
        final Activity activity = Cocos2dxHelper.getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.setRequestedOrientation(landscapse ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        });
    }

    /**
     * Reads a manifest meta-data entry for this app and turns any value type into text with
     * String.valueOf. One leading slash is removed, so "/abc" becomes "abc".
     */
    public static String metaDataByApplication(String key) {
        try {
            Activity activity = Cocos2dxHelper.getActivity();
            ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo != null && appInfo.metaData != null) {
                Object object = appInfo.metaData.get(key);
                if(object!=null){
                    // 去掉开头的 "/"
                    if(String.valueOf(object).startsWith("/")){
                        Log.d("metaDataByApp", String.valueOf(object).substring(1));
                        return String.valueOf(object).substring(1);
                    }else {
                        Log.d("metaDataByApp2", String.valueOf(object));
                        return String.valueOf(object);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
        }

        // Reached when the key is absent, there is no metadata, or the package lookup throws.
        return "";
    }

    public static String GetParamsByScheme(){
        Log.d("GetParamsByScheme","GetParamsByScheme");
        if(scheme!=null) {
            return scheme;
        }
        return "";
    }

    /**
     * Masks screenLayout down to its size bits. Because the test is ">= LARGE", both large and
     * xlarge screens return true.
     */
    public static boolean isPad() {
        Activity activity = Cocos2dxHelper.getActivity();
        return (activity.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }


}
