/*
 * Holds process-wide state for the app and prepares storage when the process starts. onCreate
 * records the screen size and the instance, chooses the external storage root and creates the
 * recordings folder. It also resets the DB_OK flag and creates the local database tables. Other
 * classes then read and write the public static fields directly; for example, LoginDHAcy stores
 * the SDK handle in dpsHandler.
 */
package com.calvilix.express;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.Display;
import android.view.WindowManager;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.calvilix.express.bean.AddAddressBean;
import com.calvilix.express.bean.BillBean;
import com.calvilix.express.bean.PJBean;
import com.calvilix.express.bean.QuestionBean;
import com.calvilix.express.bean.ReceiveBean;
import com.calvilix.express.bean.SendBean;
import com.calvilix.express.utils.ConfigManager;
import com.calvilix.express.utils.Constant;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class MyApplication extends Application {


    private static MyApplication application;
    /**
     * Screen size in pixels, captured once in onCreate. dpsHandler stays 0 until a successful
     * platform login sets it.
     */
    public static int width, height, dpsHandler;
	public static String URI="http://203.0.113.10/moamess/common/index.do";
	public static boolean isRefresh;
	public static String userName = "", passWord = "", employeename="";
	public static String value = null;
	public static int level = 0;
	public static Map<String, Object> map = null;
	public static String hallDetailCode = null;
	public static String filePath = "";
	public static String appId="zichan";
	public static boolean canBack=false;
	public static int position=-1;
    public static String num = "0";
    public  static  boolean SHOW_PAIHANGBANG=false;

    public static boolean CHANGEPWD = false;
    public  static  boolean canRefresh=true;
    
    public static int TO_SHOW_BACKINFO = 0;

    public  static  boolean canRefresh_Exam=false;
    public  static  boolean canRefresh_Rule=false;

    
    /**
     * Bill database opened in onCreate with BillBean and AddAddressBean tables; it is null until
     * then.
     */
    public static DbUtils bILL_DB;//--常用账单

    @Override
    public void onCreate() {
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        width = display.getWidth();
        height = display.getHeight();
        // Set here, so getInstance returns null if it is called before the application's onCreate.
        application = this;
        String absolutePath=Environment.getExternalStorageDirectory().getAbsolutePath();
        String absolutePath2=Environment.getExternalStorageDirectory().getAbsolutePath()+"2";
        // 存在以"2"结尾的存储目录时优先使用
        if(new File(absolutePath2).exists()){
        	absolutePath=absolutePath2;
        }
        String Folder = absolutePath+"/便签录音/";//文件夹，总文件夹   
        // Keeps the trailing slash, so callers can append a file name directly.
        recorderPath = Folder ;  
        File file = new File(Folder);  
        if (!file.exists()) {  
            file.mkdirs();  
        } 
        // Replaces the static default from the field initializer with the chosen root, which may
        // be the "2" variant.
        this.absolutePath=absolutePath;
        // Reset on every process start; nothing in this method sets it back to true.
        ConfigManager.put(application, "DB_OK", false);

        // ------ 创建DB
        bILL_DB = DbUtils.create(this, Constant.BILL_DB);
        try {
            bILL_DB.createTableIfNotExist(BillBean.class);
            bILL_DB.createTableIfNotExist(AddAddressBean.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        //-- 扫描本地数据库
        DbUtils dbutils = DbUtils.create(this, "SCAN_DB.db");
        // Failures while creating the scan tables are caught and dropped without logging.
        try {
            dbutils.createTableIfNotExist(ReceiveBean.class);
            dbutils.createTableIfNotExist(SendBean.class);
            dbutils.createTableIfNotExist(QuestionBean.class);
            dbutils.createTableIfNotExist(PJBean.class);
        } catch (DbException e) {
        }
        super.onCreate();
    }

    public static MyApplication getInstance() {
        return application;
    }
    public String getVersion(){
		String version = "0.0.0";
		PackageManager packageManager = this.getPackageManager();
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
			// A substring over the full length yields the whole versionName. "0.0.0" is returned
			// only when the package lookup fails.
			version = packageInfo.versionName.substring(0, packageInfo.versionName.length());
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;

	}

    public static String recorderPath;
    public static boolean linked=false;
	public static Map<String, ArrayList<String>> allCallRecords=null;

	public static int SanNumHeight=0;
	/**
	 * Evaluated when the class loads and replaced in onCreate, so reads made before that see the
	 * plain external storage path.
	 */
	public static String absolutePath=Environment.getExternalStorageDirectory().getAbsolutePath();

}
