/*
 * Drives one live stream from network to screen and speaker. The constructor builds the cache,
 * connection and decoders around the activity's existing surface. play acts only once: it posts
 * the surface layout to the UI thread, then connects and starts both decoder threads;
 * surfaceCreated starts them too if the video thread is not yet alive. changeVideoDirection sizes
 * and moves the SurfaceView by the static videoType and a rotation value, and Until's stored
 * geometry takes over when its type matches. pause and resume stop and restart the connection and
 * decoders; close and changeViewClose tear everything down, and only close also removes the view.
 */
package com.bradanex.video;

import android.animation.ObjectAnimator;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.orhanobut.logger.Logger;
import com.bratato.Main;
import com.melvolin.Until;

import okio.ByteString;

import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * Plays a live stream. LiveWebSocketListener feeds packets into LivePackageCache, and separate
 * video and audio decoder threads drain it. _audioDecoder and _packageCache are static, so a newer
 * player replaces those of an older one, and the older one's close leaves the newer ones in place.
 */
public class LivePlayer implements IPlayer 
{
    public static LiveAudioDecoder _audioDecoder;
    public static LivePackageCache _packageCache;
    /**
     * Reuses the activity's SurfaceView and holder and marks the surface ready, so play can
     * connect straight away without waiting for surfaceCreated.
     */
    public LivePlayer(Main activity, ViewGroup layout, String url) {
        _appActivity = activity;
        _layout = layout;
        _url = url;

        _surfaceView = _appActivity._surfaceView;
        _surfaceHolder = _appActivity._surfaceHolder;
        _surfaceViewReady = true;

        // The cache's onReady callback is routed to this player's onReady hook with the stream
        // url.
        _packageCache = _ownPackageCache = new LivePackageCache() {
            @Override
            public void onReady() {
                _doReady();
            }
        };
        _connection = new LiveWebSocketListener(url, this);
        _videoDecoder = new LiveVideoDecoder(_packageCache);
        _audioDecoder = _ownAudioDecoder = new LiveAudioDecoder(_packageCache);

        // The video decoder gets the activity's holder now; surfaceCreated replaces it if a new
        // surface arrives.
        _videoDecoder.setSurfaceHolder(_surfaceHolder);
    }

    public void _doReady() {
        onReady(_url);
    }


	/**
	 * All view work runs on the UI thread, so the method returns before the view is attached; play
	 * goes on to connect meanwhile.
	 */
	private void createSurfaceView()
	{
		final  LivePlayer mLivePlayer = this;
		Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run(){
				try {
					System.out.println("ANDROID_DDDD === start create SurfaceView1111");
					//先判断是否存在表面视图，同时家在了屏幕上，且不为空，则移除，保证同时只存在一个
					if (_appActivity._surfaceView != null && _appActivity._surfaceView.getParent() != null){
						System.out.println("ANDROID_DDDD === start create SurfaceVie2222");
						// clearsurface posts its removal behind this runnable, so the null check
						// below still sees the current view during this run.
						clearsurface();
					}
					if (_surfaceView == null){
						System.out.println("ANDROID_DDDD === start create SurfaceView33333");
						//设备按钮高度的字段识别
						Resources resources = _appActivity.getResources();
						int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
						// Height of the system navigation bar in pixels, read from the platform's
						// dimen resource.
						int height = resources.getDimensionPixelSize(resourceId);

						//生成surface视图
						_surfaceView = new SurfaceView(_appActivity.getApplicationContext());

						// Read before the view is laid out, these record the starting position
						// that changeVideoDirection restores before each layout.
						_x = _surfaceView.getX();
						_y = _surfaceView.getY();

						//获取窗口信息
						DisplayMetrics dmDisplayMetrics = _appActivity.getResources().getDisplayMetrics();
						//获取SurfaceHolder对象
						_surfaceHolder = _surfaceView.getHolder();
						//添加SurfaceHolder的回调函数
						_surfaceHolder.addCallback(mLivePlayer);
						// 设置固定大小
						_surfaceHolder.setFixedSize(dmDisplayMetrics.heightPixels + height, dmDisplayMetrics.widthPixels);
						System.out.println("ANDROID_DDDD width+++"+dmDisplayMetrics.heightPixels + height+dmDisplayMetrics.widthPixels);
					}

					// Uses the static videoType shared by all players, and the decoder's
					// rotationState.
					changeVideoDirection(_videoDecoder.rotationState,videoType);

					//添加表面视图到原有的视图上
					_layout.addView(_surfaceView);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	//视频窗口区域移动动画
	public void viewMoveAction(int startx, int endx, int timer){
		System.out.println("视频移动....");
		Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					ObjectAnimator yp = ObjectAnimator.ofFloat(_surfaceView, "translationY", -startx, -endx).setDuration(timer);
					yp.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	//释放视频解码器
	public void viewRotationAction(int rotation,int videoType){
		System.out.println("testroartiona111111 "+videoType);
		_videoDecoder.release();
	}


	//根据旋转状态和视频类型调整视图大小和位置
	protected void changeVideoDirection(int rotation , int _videoType){
		System.out.println("ANDROID_DDDroartiona   "+rotation+"asdasd "+_videoType);

		//恢复中间值
		_surfaceView.setX(_x);
		_surfaceView.setY(_y);
		_surfaceView.setScaleX(1);
		_surfaceView.setScaleY(1);

		//根据不同的视频尺寸选择计算不同的方式应由屏幕宽度保持一致，进行比例缩放
		if (_videoType == 0){

			int height;
			//设备按钮高度的字段识别
			Resources resources = _appActivity.getResources();
			int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
			// Navigation bar height, added to the display height for the full-screen size.
			height = resources.getDimensionPixelSize(resourceId);

			if (rotation == 2){
				//获取窗口信息
				DisplayMetrics dmDisplayMetrics = _appActivity.getResources().getDisplayMetrics();
				//1.设置宽高
				RelativeLayout.LayoutParams params
						= new RelativeLayout.LayoutParams(
						(int)(dmDisplayMetrics.widthPixels*1.5f),//SurfaceView的宽度
						(int)((dmDisplayMetrics.heightPixels + height)/2.35)); //SurfaceVie的高度

				//2.设置窗口大小
				_surfaceView.setLayoutParams(params);


				// Zero-duration animators are used as direct setters of the end value; here −1080
				// / 3.2 = −337.5, cast to −337, and the y offset is 2040 / 45 = 45 in integer
				// division.
				ObjectAnimator xp = ObjectAnimator.ofFloat(_surfaceView, "translationX", 0.0f, (int)(-(dmDisplayMetrics.widthPixels)/3.2)).setDuration(0);
				ObjectAnimator yp = ObjectAnimator.ofFloat(_surfaceView, "translationY", 0.0f, (dmDisplayMetrics.heightPixels +height)/45).setDuration(0);

				xp.start();
				yp.start();

				_surfaceView.setX(0.75f);

				Log.i("坐标：", "" + _surfaceView.getX());

			}else{

				//获取窗口信息
				DisplayMetrics dmDisplayMetrics = _appActivity.getResources().getDisplayMetrics();

				//1.设置宽高
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						dmDisplayMetrics.widthPixels,//SurfaceView的宽度
						dmDisplayMetrics.heightPixels + height); //SurfaceVie的高度

				//2.设置窗口大小
				_surfaceView.setLayoutParams(params);

				//3.设置位置变化
				ObjectAnimator xp = ObjectAnimator.ofFloat(_surfaceView, "translationX",
						-dmDisplayMetrics.heightPixels/4 , 0).setDuration(0);
				xp.start();


			}
		}
		else if (_videoType == 1){

			if (rotation == 2){
				//获取窗口信息
				DisplayMetrics dmDisplayMetrics = _appActivity.getResources().getDisplayMetrics();
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						(int)(dmDisplayMetrics.widthPixels*1.2),//SurfaceView的宽度
						(dmDisplayMetrics.heightPixels/3 + 120));
				_surfaceView.setLayoutParams(params);
				//设置缩放比例
				_surfaceView.setScaleY(0.8f);


			}else{
				//获取窗口信息
				DisplayMetrics dmDisplayMetrics = _appActivity.getResources().getDisplayMetrics();
				//设备按钮高度的字段识别
				Resources resources = _appActivity.getResources();

				int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
				int height = resources.getDimensionPixelSize(resourceId);

				//1.设置宽高
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						dmDisplayMetrics.widthPixels,//SurfaceView的宽度
						dmDisplayMetrics.heightPixels + height); //SurfaceVie的高度

				//2.设置窗口大小
				_surfaceView.setLayoutParams(params);

				//3.设置位置变化
				ObjectAnimator xp = ObjectAnimator.ofFloat(_surfaceView, "translationX", 0f, 80f).setDuration(0);
				xp.start();
				ObjectAnimator yp = ObjectAnimator.ofFloat(_surfaceView, "translationY",
						0f, 0f).setDuration(0);
				yp.start();

			}

		}
		else if (_videoType == 2){

			//获取窗口信息
			DisplayMetrics dmDisplayMetrics = _appActivity.getResources().getDisplayMetrics();

			if (rotation == 2){
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						(int)(dmDisplayMetrics.widthPixels*1.6f),//SurfaceView的宽度
						(int)(dmDisplayMetrics.heightPixels/2.2)); //SurfaceVie的高度
				_surfaceView.setLayoutParams(params);
				//1.x轴
				ObjectAnimator xp = ObjectAnimator.ofFloat(_surfaceView, "translationX", 0f, (int) (-dmDisplayMetrics.widthPixels/2.8)).setDuration(0);
				xp.start();
				//2.y轴
				ObjectAnimator yp = ObjectAnimator.ofFloat(_surfaceView, "translationY", 0f, dmDisplayMetrics.heightPixels/30).setDuration(0);
				yp.start();

				_surfaceView.setX(0.75f);


			}else{

				// Shifts the view 4% of the display width left of the saved start; with _x 0 and
				// width 1080 that is x = −43.2.
				_surfaceView.setX(_x - dmDisplayMetrics.widthPixels * 0.04f);
				//设备按钮高度的字段识别
				Resources resources = _appActivity.getResources();
				int height;
				int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
				height = resources.getDimensionPixelSize(resourceId);

				//1.设置宽高
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						dmDisplayMetrics.widthPixels,//SurfaceView的宽度
						dmDisplayMetrics.heightPixels + height); //SurfaceVie的高度
				_surfaceView.setLayoutParams(params);


			}
		}
		else if (_videoType == 3){
			if (rotation == 2){
				//获取窗口信息
				DisplayMetrics dmDisplayMetrics = _appActivity.getResources().getDisplayMetrics();

				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						(int)(dmDisplayMetrics.widthPixels*1.2),//SurfaceView的宽度
						(dmDisplayMetrics.heightPixels/3 + 120));//SurfaceVie的高度

				//1.设置窗口大小
				_surfaceView.setLayoutParams(params);

				Log.i("XXXX=", "" + _surfaceView.getX());

				//2.x轴
				ObjectAnimator xp = ObjectAnimator.ofFloat(_surfaceView, "translationX", 0f,
						(int) -(0.15*dmDisplayMetrics.widthPixels)).setDuration(0);

				xp.start();

				_surfaceView.setScaleY(0.8f);


			}else{

				//获取窗口信息
				DisplayMetrics dmDisplayMetrics = _appActivity.getResources().getDisplayMetrics();
				//设备按钮高度的字段识别
				Resources resources = _appActivity.getResources();
				int height;
				int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
				height = resources.getDimensionPixelSize(resourceId);

				//1.设置宽高
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						dmDisplayMetrics.widthPixels,//SurfaceView的宽度
						dmDisplayMetrics.heightPixels + height); //SurfaceVie的高度
				//2.设置窗口大小
				_surfaceView.setLayoutParams(params);

				//3.设置位置变化
				ObjectAnimator xp = ObjectAnimator.ofFloat(_surfaceView, "translationX", 0f, 80f).setDuration(0);
				xp.start();
				Log.i("骰宝TAG","_surfaceViewXX="+ _surfaceView.getX()
						+ "," +_surfaceView.getY() + "barHeight==" + height);
			}

		}

		// Stored geometry overrides the branch layout only when both dimensions are non-zero and
		// it was recorded for the same video type.
		if (Until.videoWidth != 0 && Until.videoHeight != 0 && Until.videoType == _videoType){
			SetVideoPositon();
		}

	}

	//设置视频宽高
	public void SetVideoPositon(){

		Log.i("SetVideoPositon：", "重新视频调整位置") ;

			_surfaceView.setScaleY(1);
			_surfaceView.setScaleX(1);

			//1.x轴
			ObjectAnimator xp1 = ObjectAnimator.ofFloat(_surfaceView, "translationX", 0f, Until.videoX).setDuration(0);
			xp1.start();
			//2.y轴
			ObjectAnimator yp1 = ObjectAnimator.ofFloat(_surfaceView, "translationY", 0f, Until.videoY).setDuration(0);
			yp1.start();
			//3.设置宽高
			FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(
					Until.videoWidth,//SurfaceView的宽度
					Until.videoHeight); //SurfaceVie的高度
			_surfaceView.setLayoutParams(params1);


		Log.i("坐标X：", "" + _surfaceView.getX());
		Log.i("坐标Y：", "" + _surfaceView.getY());
		Log.i("坐标TranslationX：", "" + _surfaceView.getTranslationX());
		Log.i("坐标TranslationY：", "" + _surfaceView.getTranslationY());
	}
    @Override
    public void play() {
		try {
			// Later calls return at once, so connection and decoder threads are started at most
			// once through this path.
			if (_playCalled) {
				return;
			}

			_playCalled = true;

			//判断是否存在表面视图
			createSurfaceView();

			System.out.println("ANDROID_DDD  try to play is there surface???");

			if (_surfaceViewReady){
				System.out.println("ANDROID_DDD  _connection.connect start.....");

				// The connection starts before the decoder threads; the surface view is still
				// being attached on the UI thread at this point.
				_connection.connect();

				System.out.println("ANDROID_DDD  _connection.connect done");

				_videoDecoder.start();

				System.out.println("ANDROID_DDD  _videoDecoder.start done");

				_audioDecoder.start();

				System.out.println("ANDROID_DDD  _audioDecoder.start done");
			}

		}catch(Exception e){
			System.out.println("ANDROID_DDD  LivePlayer.play failed"+e);
			e.printStackTrace();
		}
    }

   /**
    * Tears down like close but leaves the SurfaceView in the layout.
    */
   public void changeViewClose(){

        if (_connection != null) {
            _connection.close();
            _connection = null;
        }

        // The shared cache is cleared and dropped only if it is still this player's own; a newer
        // player's cache is left untouched.
        if (_packageCache == _ownPackageCache) {
            _packageCache.clear();
            _packageCache = null;
        }

        // Each decoder is interrupted and released, and its field is nulled unless a newer player
        // holds it, so getAudiodecoder builds a fresh one next time.
        if (_ownAudioDecoder != null) {
            _ownAudioDecoder.interrupt();
            _ownAudioDecoder.release();
            if (_audioDecoder == _ownAudioDecoder) {
                _audioDecoder = null;
            }
        }

        // The video decoder is not static, so it is always released and dropped.
        if (_videoDecoder != null) {
            _videoDecoder.interrupt();
            _videoDecoder.release();
            _videoDecoder = null;
        }
    }

    @Override
    public void close() {
        if (_connection != null) {
            _connection.close();
            _connection = null;
        }

        if (_packageCache == _ownPackageCache) {
            _packageCache.clear();
            _packageCache = null;
        }

        // The view is removed later on the UI thread, and the fields are nulled there, not on the
        // calling thread.
        if (_surfaceView != null) {
            Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    _surfaceView.destroyDrawingCache();
                    _surfaceHolder.getSurface().release();
                    _layout.removeView(_surfaceView);
                    _surfaceView = null;
                    _surfaceHolder = null;
                }
            });
        }

        // _ownAudioDecoder is kept after release; a second close calls release again, which does
        // nothing once its fields are null.
        if (_ownAudioDecoder != null) {
            _ownAudioDecoder.interrupt();
            _ownAudioDecoder.release();
            if (_audioDecoder == _ownAudioDecoder) {
                _audioDecoder = null;
            }
        }

        if (_videoDecoder != null) {
            _videoDecoder.interrupt();
            _videoDecoder.release();
            _videoDecoder = null;
        }
    }

    //清除表面视图资源
    public void clearsurface(){
        if (_surfaceView != null) {
            Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    _surfaceView.destroyDrawingCache();
                    _surfaceHolder.getSurface().release();
                    _layout.removeView(_surfaceView);
                    _surfaceView = null;
                    _surfaceHolder = null;
                }
            });
        }
    }
    /**
     * Forwards codec configuration bytes from the connection to the video decoder.
     */
    public void setCsdBuffer(byte[] bytes) {
        _videoDecoder.setCsdBuffer(bytes);
    }

    /**
     * Packets are dropped while paused; otherwise they go to the static cache, which belongs to
     * whichever player was built last.
     */
    public  void pushVideoBuffer(int stamp, ByteString bytes) {
        if (!_paused) {
            _packageCache.pushVideoPackage(stamp, bytes);
        }
    }

    public  void pushAudioBuffer(int stamp, ByteString bytes) {
        if (!_paused) {
            _packageCache.pushAudioPackage(stamp, bytes);
        }
    }

    /**
     * Builds a decoder on the current static cache only when none exists; its thread is not
     * started here.
     */
    public static LiveAudioDecoder getAudiodecoder() {
        if (_audioDecoder != null){
            return _audioDecoder;
        }

        _audioDecoder = new LiveAudioDecoder(_packageCache);

        return _audioDecoder;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        System.out.println("ANDROID_DDDD === surFaceCreated");
        try {
            _surfaceViewReady = true;
            _surfaceHolder = holder;
            if (_playCalled) {

                System.out.println("ANDROID_DDDDV === _playCalled  set decoderSurFaceHolder");

                _videoDecoder.setSurfaceHolder(_surfaceHolder);

                // Starts the decoders and connection only when the video thread was never started;
                // the connection comes last here, unlike in play.
                if (!_videoDecoder.isAlive()) {

                    System.out.println("ANDROID_DDDD === !_videoDecoder.isAlive() start decoder and connection");

                    _videoDecoder.start();
                    _audioDecoder.start();
                    _connection.connect();
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        System.out.println("Live Player's Surface changed.");
        // Locks the buffer to the size the surface reports.
        holder.setFixedSize(width, height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Logger.d("Live Player Destroy Surface.");
        // Only clears the flag; decoder threads and the connection keep running.
        _surfaceViewReady = false;
    }

    @Override
    public void resume() {
        // Does nothing unless pause ran; it reconnects, re-registers this player with the
        // connection, and unpauses both decoders.
        if (_paused) {
            _paused = false;
            _connection.connect();
            _connection.setPlayer(this);

            _audioDecoder.setPause(false);
            _videoDecoder.setPause(false);
        }
    }

    /**
     * Pauses only the shared audio decoder; the connection and video keep running, and audio
     * packets still enter the cache.
     */
    public void pauseAudio() {
        _audioDecoder.setPause(true);
    }

    public void resumeAudio() {
        _audioDecoder.setPause(false);
    }

    @Override
    public void pause() {
        // Closes the connection, idles both decoders and empties the cache, so resume starts from
        // fresh packets.
        if (!_paused) {
            _paused = true;
            _connection.close();
            _audioDecoder.setPause(true);
            _videoDecoder.setPause(true);
            _packageCache.clear();
        }
    }

    @Override
    public void onReady(String url) {

    }

    private LiveWebSocketListener _connection;

    // This player's own cache and audio decoder, which the static fields hold until a newer player.
    private LivePackageCache _ownPackageCache;

    private LiveAudioDecoder _ownAudioDecoder;

    private ViewGroup _layout;

    public String _url;

    /**
     * Set true in the constructor and by surfaceCreated, false by surfaceDestroyed; play connects
     * only while it is true.
     */
    private boolean _surfaceViewReady = false;

    private boolean _playCalled = false;

    /**
     * Gates pushVideoBuffer and pushAudioBuffer and makes pause and resume act only on a real
     * change.
     */
    private boolean _paused = false;

    private Main _appActivity;

	public  LiveVideoDecoder _videoDecoder;

    public SurfaceView _surfaceView;

    public SurfaceHolder _surfaceHolder;

    /**
     * Static, so one value governs the layout of every player's view in createSurfaceView.
     */
    public static int videoType ;

	/**
	 * Saved by createSurfaceView and restored before each layout.
	 */
	private float _x=0;

	private float _y=0;



}
