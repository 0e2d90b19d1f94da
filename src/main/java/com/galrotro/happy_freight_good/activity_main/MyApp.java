/*
 * Application subclass that publishes itself through static fields in onCreate and keeps a few
 * image slots that any code holding the instance can read and write. It initializes the EMChat SDK
 * only in the main app process. It first resolves the current process name by matching its pid
 * against the running-process list, then compares that name, ignoring case, with the package name.
 * getInstance and applicationContext stay null until onCreate has run.
 */
package com.galrotro.happy_freight_good.activity_main;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MyApp extends Application {
	/** 提供全局的Context */
	public static Context applicationContext;
	private static MyApp instance;
	/** 整个页面的Activity的数组 */
	public ArrayList<Activity> activityList = new ArrayList<Activity>();
	/**
	 * The three image fields are plain get/set slots on the one Application object; nothing here
	 * clears them, so a stored image stays referenced until a setter replaces it.
	 */
	private Bitmap pubBit; 
	public Bitmap getPubBit() {
		return pubBit;
	}

	public void setPubBit(Bitmap pubBit) {
		this.pubBit = pubBit;
	}

	private Drawable CropDrawable;
	public Drawable getCropDrawable() {
		return CropDrawable;
	}

	public void setCropDrawable(Drawable cropDrawable) {
		this.CropDrawable = cropDrawable;
	}
	
	private Bitmap CropResultBitmap;
	public Bitmap getCropResultBitmap() {
		return CropResultBitmap;
	}

	public void setCropResultBitmap(Bitmap cropResultBitmap) {
		this.CropResultBitmap = cropResultBitmap;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Both statics are set before the process check, so they are filled in whichever process
		// this is.
		applicationContext = this;
		instance = this;
		
		int pid = android.os.Process.myPid();    
        // Null when no running process has this pid, which falls into the else branch and skips
        // SDK initialization.
        String processAppName = getAppName(pid);
        // 如果APP启用了远程的service，此application:onCreate会被调用2次
        // 为了防止环信SDK被初始化2次，加此判断会保证SDK被初始化1次
        // 默认的APP会在以包名为默认的process name下运行，如果查到的process name不是APP的process name就不初始化
        
        if (processAppName != null && processAppName.equalsIgnoreCase("com.galrotro.happy_freight_good")) {
        	//初始化环信管理器
            EMChat.getInstance().init(applicationContext);
        } else {
            Log.e("MyApp", "enter the service process!");
        }
	}

	public static MyApp getInstance() {
		return instance;
	}
	
	/**
	 * Returns the process name for the first entry whose pid matches, or null if none does; the
	 * package lookup must succeed before the name is returned, so a pid match whose lookup throws
	 * falls through and ends in null.
	 */
	private String getAppName(int pID) {    
	    String processName = null;    
	    ActivityManager am = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);    
	    List l = am.getRunningAppProcesses();    
	    Iterator i = l.iterator();    
	    PackageManager pm = this.getPackageManager();     
	    while (i.hasNext()) {    
	          ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo)(i.next());
	          try {      
	              if (info.pid == pID) {    
	                pm.getApplicationLabel(pm.getApplicationInfo(info.processName, PackageManager.GET_META_DATA));
	                processName = info.processName;          
	                return processName;      
	              }
	          } catch (Exception e) {    
	              // 进程名不是应用包名时查不到应用信息，继续查找
	          }    
	     }    
	     return processName;
	}
	
	/**
	 * 退出登录
	 */
	public void logOut() {
		EMChatManager.getInstance().logout();
	}
}
