/*
 * Runs in the background and pushes scan records kept on the device to a server as small
 * comma-separated files, then refreshes the state of watched bills. onCreate makes sure the local
 * tables exist and prepares a short beep. The first onStartCommand starts a timer that runs the
 * upload sequence every two minutes. Later starts run the same sequence once on a new thread. Both
 * paths lock on the service instance and share the userPhone field, which each run reloads before
 * any upload method reads it. Location tracking through the AMap proxy is a separate path: a
 * request, a 12-second timeout, and stopLocation.
 */
package com.calvilix.express.service;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.location.Location;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.eltaria.utils.ConstactUtil;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.calvilix.express.MyApplication;
import com.calvilix.express.R;
import com.calvilix.express.bean.BillBean;
import com.calvilix.express.bean.Customer;
import com.calvilix.express.bean.PJBean;
import com.calvilix.express.bean.QuestionBean;
import com.calvilix.express.bean.ReceiveBean;
import com.calvilix.express.bean.RequestVo;
import com.calvilix.express.bean.SendBean;
import com.calvilix.express.parser.BillAttentionParser;
import com.calvilix.express.utils.CommonUtil;
import com.calvilix.express.utils.ConfigManager;
import com.calvilix.express.utils.Constant;
import com.calvilix.express.utils.LogUtil;
import com.calvilix.express.utils.NetUtil;
import com.calvilix.express.utils.NotificationUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Started service with no binding, and also the listener for its own AMap location requests. The
 * timer field decides whether a start schedules the periodic task or fires a one-off run.
 */
public class UploadService extends Service implements AMapLocationListener {
    private MediaPlayer mediaPlayer;//上传后，提示
    /**
     * timer is null until the first onStartCommand. That null check is the only thing that tells a
     * first start from a later one.
     */
    private Timer timer, timer2;
    /**
     * Set at the start of every upload run, so the header row and the upload call always use the
     * current configured value, or "00005.001" if none is stored.
     */
    private String userPhone;
    private LocationManagerProxy aMapLocManager;
    /**
     * Last fix handed to onLocationChanged. It is never cleared, so once a fix has arrived the
     * 12-second timeout in startLocation no longer stops later requests.
     */
    private AMapLocation aMapLocation;
    /**
     * Created together with the service and bound to the looper of that thread, so the delayed
     * timeout check runs there and not on a timer thread.
     */
    private Handler handler = new Handler();

    /**
     * Rewinds the beep after each play, so the next start() call plays it from the beginning
     * instead of doing nothing at the end of the stream.
     */
    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Prepares the beep only once. If the raw resource cannot be loaded, mediaPlayer is left null,
     * and every upload method checks for null before it plays the sound.
     */
    private void initBeepSound() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepListener);
            AssetFileDescriptor file = getResources().openRawResourceFd(
                    R.raw.upload_success);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(),
                        file.getStartOffset(), file.getLength());
                file.close();
                // Both channels are set to 0.2 of full volume, so the confirmation stays quiet.
                mediaPlayer.setVolume(0.2f, 0.2f);
                mediaPlayer.prepare();
            } catch (IOException e) {
                // Dropping the half-set-up player means uploads still run; they only skip the
                // sound.
                mediaPlayer = null;
            }
        }
    }

    /**
     * Creates the tables before any upload task can query them. A DbException is only printed, so
     * the beep is still prepared and the service still starts.
     */
    public void onCreate() {
        DbUtils customerDb = DbUtils.create(this, "customer_db");
        try {
            customerDb.createTableIfNotExist(Customer.class);
            // The scan tables live in their own database file, apart from the customer database
            // above.
            DbUtils scan_db = DbUtils.create(this, "SCAN_DB.db");
            scan_db.createTableIfNotExist(SendBean.class);
            scan_db.createTableIfNotExist(ReceiveBean.class);
            scan_db.createTableIfNotExist(QuestionBean.class);
            scan_db.createTableIfNotExist(PJBean.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        initBeepSound();
        super.onCreate();
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // Only the first start gets here with a null timer. The periodic task begins at once
        // (delay 0) and then repeats every 1000 * 60 * 2 = 120000 ms, that is, every two minutes.
        if (timer == null) {
            timer = new Timer();
            timer.scheduleAtFixedRate(new UploadTask(), 0, 1000 * 60 * 2);
        } else {
            // Later starts, for example one asking for an immediate upload, run one pass right
            // away on a new thread. If the timer is in the middle of a pass, this thread waits on
            // the service lock until that pass ends.
            new UploadTaskTwo().start();
        }
        // Returns whatever the base Service returns for this start; this code does not choose a
        // restart mode of its own.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Reuses the existing proxy if there is one. stopLocation sets the field back to null, so the
     * next call after a stop gets a fresh instance.
     */
    private void getLocation() {
        if (aMapLocManager == null) {
            aMapLocManager = LocationManagerProxy.getInstance(this);
            startLocation();
        } else {
            startLocation();
        }
    }

    /**
     * Asks the "lbs" provider for updates at most every 5 * 60 * 1000 = 300000 ms (five minutes)
     * and after moving at least 10 metres. The AMap proxy must already exist, which getLocation
     * makes sure of.
     */
    private void startLocation() {
        // 进行定位操作
        aMapLocManager.requestLocationUpdates(
                "lbs", 5 * 60 * 1000, 10, this);
        // 12秒内还没有定位成功，停止定位
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Stops only if no fix has ever been stored. A fix from an earlier request also
                // counts, because aMapLocation is never reset.
                if (aMapLocation == null) {
                    CommonUtil.showToast(UploadService.this, "12秒内还没有定位成功，停止定位");
                    stopLocation(); // 销毁掉定位
                }
            }
        }, 12000);
    }

    /**
     * Periodic task run by the timer. Unlike UploadTaskTwo, it skips the whole pass when NetUtil
     * reports no network.
     */
    class UploadTask extends TimerTask {

        @Override
        public void run() {
            // one upload run at a time, so a start during the timer's run does not send the same
            // rows again
            synchronized (UploadService.this) {
                userPhone = ConfigManager.getString(UploadService.this, "userPhone",
                        "00005.001");
                // Without a network the pass does nothing, and the pending rows stay pending for
                // the next tick, two minutes later.
                if (NetUtil.hasNetwork(UploadService.this)) {
                    uploadSendScan();//打包上传签收
                    upLoadReceiveScan();//打包上传收件
                    upLoadPJScan();//打包上传派件
                    upLoadQuestionScanNew();// 上传问题件（新型）
                    updateAttentionBill();// 更新关注票件信息
                }
            }
        }
    }

    /**
     * One-off pass started by a later onStartCommand. It runs the same five steps in the same
     * order, but without the network check in UploadTask. updateAttentionBill still checks for a
     * network itself.
     */
    class UploadTaskTwo extends Thread {

        @Override
        public void run() {
            synchronized (UploadService.this) {
                userPhone = ConfigManager.getString(UploadService.this, "userPhone",
                        "00005.001");
                uploadSendScan();//打包上传签收
                upLoadReceiveScan();//打包上传收件
                upLoadPJScan();//打包上传派件
                upLoadQuestionScanNew();// 上传问题件（新型）
                updateAttentionBill();// 更新关注票件信息
            }
        }
    }

    // 上传用户信息（add，update）
    @SuppressWarnings("unused")
    @Deprecated
    private void upLoadCustomer() {
        // Customers still waiting for upload are written as one line each: phone, name, type,
        // address, then userPhone, ending in "\n". Nothing is sent when the list is empty.
        ArrayList<Customer> cuss = ConstactUtil.getAllUploadCustomers(this);
        if (cuss.size() > 0) {
            LogUtils.e(cuss.size() + "");
            StringBuffer sb = new StringBuffer();
            for (Customer c : cuss) {
                sb.append(c.getPhone() + ",")//电话号码
                        .append(c.getName() + ",")//名字
                        .append(c.getCustomerType() + ",")//类型
                        .append(c.getAddress() + ",")//地址
                        .append(userPhone + "\n");//客户号
            }
            String absolutePath = MyApplication.absolutePath;
            // The file name is the current time in milliseconds, so each run writes a new file in
            // the application directory.
            File f = new File(absolutePath + "/" + System.currentTimeMillis()
                    + ".text");
            try {
                FileOutputStream fos = new FileOutputStream(f);
                fos.write(sb.toString().getBytes());
                fos.flush();
                fos.close();
            } catch (Exception e) {
                LogUtils.e("写入文件错误");
                e.printStackTrace();
                // If the file cannot be written, the rows are left unmarked and no upload is
                // tried.
                return;
            }
            if (f.exists()) {
                String actionUrl = "http://203.0.113.10:8080/upload/app_textuploadop.php?uptype=client";
                String url = NetUtil.uploadCustomerFile(actionUrl, f, this,
                        userPhone);
                // In this older path any non-null reply counts as success. The scan uploads below
                // accept only the exact string "true".
                if (url != null) {
                    f.delete();
                    if (!f.exists()) {
                        LogUtils.e("删除成功！");
                    }
                    // Rows are marked as uploaded only after a successful send, so rows from a
                    // failed send are picked up again next time.
                    boolean update = ConstactUtil.updateUploadCustomers(this,
                            cuss);
                    if (update) {
                        LogUtils.e("更新 客户信息 上传数据库成功");
                    }
                } else {
                    f.delete();
                    if (!f.exists()) {
                        LogUtils.e("删除成功！");
                    }
                }
            }
        }
    }

    @SuppressWarnings("unused")
    //上传签收
    private void uploadSendScan() {
        // Reads the signing (签收) rows not yet uploaded. An empty list means no file, no request
        // and no beep.
        ArrayList<SendBean> tbs = ConstactUtil.getUploadTakeScan(this);
        if (tbs.size() > 0) {
            StringBuffer sb = new StringBuffer();
            StringBuffer sbr = new StringBuffer();
            // 加入换行
            sb.append("\r\n");
            // Header row: a fixed prefix followed by userPhone. In this file only, an extra blank
            // line is written before it. Each data row is bill number, the flag q, name and time,
            // ending in CRLF.
            sb.append("45,350000000006656," + userPhone + "\r\n");
            for (SendBean c : tbs) {
                sbr.append(c.getNum() + "_");
                sb.append(c.getNum() + ",")//单号
                        .append("q,")//标示
                        .append(c.getName() + ",")//名字
                        .append(c.getTime() + "\r\n");//时间+换行
            }
            String absolutePath = MyApplication.absolutePath;
            // A millisecond timestamp plus ".csv" names the temporary file. The file is deleted on
            // both success and failure, so files do not pile up.
            File f = new File(absolutePath + "/" + System.currentTimeMillis()
                    + ".csv");
            try {
                FileOutputStream fos = new FileOutputStream(f);
                fos.write(sb.toString().getBytes());
                fos.flush();
                fos.close();
            } catch (Exception e) {
                LogUtils.e("写入文件错误");
                e.printStackTrace();
                // If writing fails, the method returns before any network call and leaves every
                // row pending.
                return;
            }
            if (f.exists()) {
                String actionUrl = "http://upload.example:7128/qywapwar/AcceptWapFile";
                String url = NetUtil.uploadCustomerFile(actionUrl, f, this,
                        userPhone);
                // Success means the reply is exactly "true". A null or any other text goes to the
                // failure branch. The equals call on the literal also handles a null reply without
                // an exception.
                if ("true".equals(url)) {
                    sbr.append(userPhone + "/r/n" + "  " + f.getName() + "上传成功" + " /r/n " + CommonUtil
                            .getCurrentTimeAsChina() + "-----");
                    f.delete();
                    if (!f.exists()) {
                        LogUtils.e("删除成功！");
                    }
                    // 修改签收数据库字段
                    boolean update = ConstactUtil.updateTakeScan(this, tbs);
                    // updateTakeScan gets the same list that was written to the file, so only rows
                    // that were actually sent are flagged. Rows added during the upload stay
                    // pending.
                    if (update) {
                        LogUtils.e("更新 签收 上传数据库成功");
                    }
                    // The beep plays once for each kind of record that uploads, so one pass can
                    // beep up to four times.
                    if (mediaPlayer != null)
                        mediaPlayer.start();
                    // Screens that register for "uploaded.finish" can refresh their lists after
                    // this.
                    Intent i = new Intent("uploaded.finish");
                    UploadService.this.sendBroadcast(i);
                } else {
                    sbr.append(userPhone + "上传失败" + f.getName() + " /r/n " + "时间 ："
                            + CommonUtil.getCurrentTimeAsChina() + url + "-----");
                    // On failure the rows stay unmarked, so the next pass builds a new file from
                    // the same rows plus any new ones.
                    f.delete();
                    if (!f.exists()) {
                        LogUtils.e("删除成功！");
                    }
                }
            }
        }
    }

    /**
     * Sends a fixed dispatch file of ten hard-coded rows with the flag p, built the same way as
     * upLoadPJScan. It changes no database row, and either result only deletes the file.
     */
    private void uploadPaiTest() {
        LogUtil.e("上传派件测试数据");
        StringBuffer sb = new StringBuffer();
        sb.append("45,350000000006656,000005.001,\r\n");
        sb.append("900006180251,p,000005.020,201412111032,\r\n");
        sb.append("900006180252,p,000005.020,201412111032,\r\n");
        sb.append("900006180253,p,000005.020,201412111532,\r\n");
        sb.append("900006180254,p,000005.020,201412111532,\r\n");
        sb.append("900006180255,p,000005.020,201412111532,\r\n");
        sb.append("900006180256,p,000005.020,201412111532,\r\n");
        sb.append("900006180257,p,000005.020,201412111532,\r\n");
        sb.append("900006180258,p,000005.020,201412111532,\r\n");
        sb.append("900006180259,p,000005.020,201412111532,\r\n");
        sb.append("900006180250,p,000005.020,201412111532,\r\n");
        String absolutePath = MyApplication.absolutePath;
        File f = new File(absolutePath + "/" + System.currentTimeMillis()
                + ".csv");
        try {
            FileOutputStream fos = new FileOutputStream(f);
            fos.write(sb.toString().getBytes());
            fos.flush();
            fos.close();
        } catch (Exception e) {
            LogUtils.e("写入文件错误");
            e.printStackTrace();
            return;
        }
        if (f.exists()) {
            String actionUrl = "http://upload.example:7128/qywapwar/AcceptWapFile";
            String url = NetUtil.uploadCustomerFile(actionUrl, f, this,
                    userPhone);
            if ("true".equals(url)) {
                LogUtil.e("上传 派件的测试数据成功");
                f.delete();
                if (!f.exists()) {
                    LogUtils.e("删除成功！");
                }
            } else {
                f.delete();
                if (!f.exists()) {
                    LogUtils.e("删除成功！");
                }
            }
        }
    }

    //上传收件
    private void upLoadReceiveScan() {
        // Receiving (收件) rows are uploaded through the same write, send, delete and mark cycle as
        // uploadSendScan.
        ArrayList<ReceiveBean> rbs = ConstactUtil.getUploadReceviceScan(this);
        if (rbs.size() > 0) {
            LogUtils.e(rbs.size() + "");
            StringBuffer sb = new StringBuffer();
            // Each row is bill number, the flag s, name, a fixed weight of 0.0, a fixed piece
            // count of 1 and the time. The receive name must be at least seven characters long,
            // and its first seven characters are dropped.
            sb.append("45,350000000006656," + userPhone + "\r\n");
            for (ReceiveBean c : rbs) {
                sb.append(c.getNum() + ",")//单号
                        .append("s,")	//标示
                        .append(c.getReceiveName().substring(7, c.getReceiveName().length()) + ",")//名字
                        .append("0.0,")					//重量
                        .append("1,")					//件数
                        .append(c.getTime() + "\r\n");	//时间+换行
            }
            String absolutePath = MyApplication.absolutePath;
            File f = new File(absolutePath + "/" + System.currentTimeMillis()
                    + ".csv");
            try {
                FileOutputStream fos = new FileOutputStream(f);
                fos.write(sb.toString().getBytes());
                fos.flush();
                fos.close();
            } catch (Exception e) {
                LogUtils.e("写入文件错误");
                e.printStackTrace();
                return;
            }
            if (f.exists()) {
                String actionUrl = "http://upload.example:7128/qywapwar/AcceptWapFile";
                String url = NetUtil.uploadCustomerFile(actionUrl, f, this,
                        userPhone);
                // Rows are marked only on a reply of exactly "true". Otherwise the file is deleted
                // and the rows are sent again in the next pass.
                if ("true".equals(url)) {
                    f.delete();
                    if (!f.exists()) {
                        LogUtils.e("删除成功！");
                    }
                    boolean update = ConstactUtil.updateReceiveScan(this, rbs);//更新已经 上传的 记录(isUpload)
                    if (update) {
                        LogUtils.e("更新 收件 上传数据库成功");
                    }
                    // This plays and broadcasts just like the signing upload, so listeners cannot
                    // tell which kind of record finished.
                    if (mediaPlayer != null)
                        mediaPlayer.start();
                    Intent i = new Intent("uploaded.finish");
                    UploadService.this.sendBroadcast(i);
                } else {
                    LogUtils.e("上传收件失败");
                    f.delete();
                    if (!f.exists()) {
                        LogUtils.e("删除成功！");
                    }
                }
            }
        }
    }
    //上传派件
    private void upLoadPJScan() {
        // Dispatch (派件) rows use the flag p, and each row has four fields: bill number, p, code
        // and time.
        ArrayList<PJBean> pjs = ConstactUtil.getUploadPJScan(this);
        if (pjs.size() > 0) {
            LogUtils.e(pjs.size() + "");
            StringBuffer sb = new StringBuffer();
            sb.append("45,350000000006656," + userPhone + "\r\n");
            for (PJBean c : pjs) {
                // The same seven-character cut as in upLoadReceiveScan is applied to the dispatch
                // code, so each stored code must be at least seven characters long.
                sb.append(c.getNum() + ",")//单号
                        .append("p,")	//标示
                        .append(c.getPjcode().substring(7, c.getPjcode().length()) + ",")
                        .append(c.getTime() + "\r\n");	//时间+换行
            }
            String absolutePath = MyApplication.absolutePath;
            File f = new File(absolutePath + "/" + System.currentTimeMillis()
                    + ".csv");
            try {
                FileOutputStream fos = new FileOutputStream(f);
                fos.write(sb.toString().getBytes());
                fos.flush();
                fos.close();
            } catch (Exception e) {
                LogUtils.e("写入文件错误");
                e.printStackTrace();
                return;
            }
            if (f.exists()) {
                String actionUrl = "http://upload.example:7128/qywapwar/AcceptWapFile";
                String url = NetUtil.uploadCustomerFile(actionUrl, f, this,
                        userPhone);
                // On "true" the dispatch rows are flagged through updatePJScan. On any other reply
                // they stay pending.
                if ("true".equals(url)) {
                    f.delete();
                    if (!f.exists()) {
                        LogUtils.e("删除成功！");
                    }
                    boolean update = ConstactUtil.updatePJScan(this, pjs);//更新已经 上传的 记录(isUpload)
                    if (update) {
                        LogUtils.e("更新 收件 上传数据库成功");
                    }
                    if (mediaPlayer != null)
                        mediaPlayer.start();
                    Intent i = new Intent("uploaded.finish");
                    UploadService.this.sendBroadcast(i);
                } else {
                    LogUtils.e("上传收件失败");
                    f.delete();
                    if (!f.exists()) {
                        LogUtils.e("删除成功！");
                    }
                }
            }
        }
    }

    // 上传问题件（新型）
    private void upLoadQuestionScanNew() {
        // Problem-item (问题件) rows are bill number, the flag w, reason, remarks and problem time.
        // Unlike the older format, the user goes in the header row, not at the end of each line.
        ArrayList<QuestionBean> qbs = ConstactUtil.getUploadQuestionScan(this);
        String sep = System.getProperty("line.separator");
        if (qbs.size() > 0) {
            LogUtils.e(qbs.size() + "");
            StringBuffer sb = new StringBuffer();
            StringBuffer sbr = new StringBuffer();
            sb.append("45,350000000006656," + userPhone + "\r\n");
            for (QuestionBean c : qbs) {
                sbr.append(c.getNum() + "_");
                sb.append(c.getNum() + ",")//单号
                        .append("w,")	//标示
                        .append(c.getReason() + ",") //原因
                        .append(c.getReMarks() + ",") //备注
                        .append(c.getQuestTime() + "\r\n"); //时间
            }
            String absolutePath = MyApplication.absolutePath;
            File f = new File(absolutePath + "/" + System.currentTimeMillis()
                    + ".csv");
            try {
                FileOutputStream fos = new FileOutputStream(f);
                fos.write(sb.toString().getBytes());
                fos.flush();
                fos.close();
            } catch (Exception e) {
                LogUtils.e("写入文件错误");
                e.printStackTrace();
                return;
            }
            if (f.exists()) {
                String actionUrl = "http://upload.example:7128/qywapwar/AcceptWapFile";
                String url = NetUtil.uploadCustomerFile(actionUrl, f, this,
                        userPhone);
                // Here the file is deleted before the reply is checked, whatever the result. A
                // second delete is tried once if the first one leaves the file behind.
                f.delete();
                if (!f.exists()) {
                    LogUtil.e("删除成功！");
                } else {
                    LogUtil.e("再次删除！");

                    f.delete();
                }

                // Only an exact "true" marks the problem rows as uploaded. Any other reply leaves
                // them to be sent again in the next pass.
                if ("true".equals(url)) {
                    boolean update = ConstactUtil.updateQuestionScan(this, qbs);
                    if (update) {
                        LogUtils.e("更新 问题件 上传数据库成功");
                    }
                    if (mediaPlayer != null)
                        mediaPlayer.start();
                    Intent i = new Intent("uploaded.finish");
                    UploadService.this.sendBroadcast(i);
                    sbr.append(userPhone + "/r/n" + f.getName() + " 上传成功/r/n " + CommonUtil
                            .getCurrentTimeAsChina() + "-----" + sep);
                } else {
                    sbr.append(userPhone + "/r/n" + f.getName() + " 上传失败/r/n " + CommonUtil
                            .getCurrentTimeAsChina() + url + "-----" + sep);
                }
            }
        }
    }

    @SuppressWarnings("unused")
    // 上传问题件(旧)
    @Deprecated
    private void upLoadQuestionScan() {
        // Older format: each line is bill number, time, reason, remarks and userPhone, ending in
        // "\n" and with no header row. It is sent to a different endpoint, and any non-null reply
        // counts as success.
        ArrayList<QuestionBean> qbs = ConstactUtil.getUploadQuestionScan(this);
        if (qbs.size() > 0) {
            LogUtils.e(qbs.size() + "");
            StringBuffer sb = new StringBuffer();
            for (QuestionBean c : qbs) {
                sb.append(c.getNum() + ",")//单号
                        .append(c.getQuestTime() + ",")	//时间
                        .append(c.getReason() + ",") //原因
                        .append(c.getReMarks() + ",") //备注
                        .append(userPhone + "\n"); //客户号
            }
            String absolutePath = MyApplication.absolutePath;
            File f = new File(absolutePath + "/" + System.currentTimeMillis()
                    + ".text");
            try {
                FileOutputStream fos = new FileOutputStream(f);
                fos.write(sb.toString().getBytes());
                fos.flush();
                fos.close();
            } catch (Exception e) {
                LogUtils.e("写入文件错误");
                e.printStackTrace();
                return;
            }
            if (f.exists()) {
                String actionUrl = "http://203.0.113.10:8080/upload/app_textuploadop.php?uptype=problem";
                String url = NetUtil.uploadCustomerFile(actionUrl, f, this,
                        userPhone);
                // The file is removed before the reply is looked at, so it is gone whatever the
                // result.
                f.delete();
                if (!f.exists()) {
                    LogUtils.e("删除成功！");
                }
                if (url != null) {
                    boolean update = ConstactUtil.updateQuestionScan(this, qbs);
                    if (update) {
                        LogUtils.e("更新 问题件 上传数据库成功");
                    }
                }
            }
        }
    }

    // 更新关注票件
    private static final String PRE = "http://203.0.113.20:8088/QFqinyiScanGun";

    /**
     * Asks the server again about every watched bill that is not yet signed, and saves the reply
     * in the local database. If at least one bill's date has changed, one notification is shown.
     * The method returns at once when there is no network.
     */
    private void updateAttentionBill() {
        if (NetUtil.hasNetwork(this)) {
            ArrayList<String> updateBills = new ArrayList<>();
            DbUtils BILL_DB = DbUtils.create(this, Constant.BILL_DB);
            ArrayList<BillBean> bbs = new ArrayList<>();
            try {
                // If the query fails, bbs keeps the empty list it was given, so the loop below
                // does nothing. findAll may also return null, which the next check covers.
                bbs = (ArrayList<BillBean>) BILL_DB.findAll(BillBean.class);
            } catch (DbException e1) {
                e1.printStackTrace();
            }
            if (bbs != null) {
                for (int i = 0; i < bbs.size(); i++) {
                    // Bills already marked as signed are skipped, so they are never queried again.
                    if (!bbs.get(i).isSign()) {
                        RequestVo vo = new RequestVo();
                        vo.requestUrl = PRE + "/qryXInfo";
                        HashMap<String, String> billMap = new HashMap<String, String>();
                        // Each request is a POST with type "4" and the bill number, and its JSON
                        // reply is parsed by BillAttentionParser into a BillBean. Calls run one
                        // after another on the upload thread, one request per unsigned bill.
                        billMap.put("type", "4");
                        billMap.put("billCode", bbs.get(i).getBillNum());
                        vo.requestDataMap = billMap;
                        vo.context = this;
                        vo.msg = "正在查询....";
                        vo.jsonParser = new BillAttentionParser();
                        BillBean ba = (BillBean) NetUtil.post(vo);
                        // A null result means the query or the parse failed. That bill is left
                        // untouched until the next pass.
                        if (ba != null) {
                            try {
                                BillBean ba_db = BILL_DB
                                        .findFirst(Selector
                                                .from(BillBean.class)
                                                .where("billNum", "=",
                                                        ba.getBillNum()));
                                // A bill counts as changed only if it is already stored and its
                                // date differs from the stored one. Example: a stored date that is
                                // older than the fetched one adds the entry "<billNum>
                                // <attention>" to updateBills.
                                if (ba_db != null
                                        && !ba.getDate()
                                        .equals(ba_db.getDate())) {
                                    ba.setUpdate(true);
                                    updateBills.add(ba.getBillNum() + " "
                                            + bbs.get(i).getAttention());
                                }
                                // The server reply has no local notes, so the attention and
                                // remarks from the stored row are copied over before saving.
                                // Without this, the update would overwrite them.
                                ba.setAttention(bbs.get(i).getAttention());
                                ba.setRemarks(bbs.get(i).getRemarks());
                                BILL_DB.update(ba);
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // Only one notification is shown: the first changed bill, followed by "...".
                // Example: with three changed bills, only the first one's text appears.
                if (updateBills.size() > 0) {
                    NotificationUtil.showNotification(this, "关注票件更新",
                            updateBills.get(0) + "...");
                }
            }
        }
    }

    public void onDestroy() {
        super.onDestroy();
        // the next start of the service makes a new timer
        if (timer != null)
            timer.cancel();
        // Also releases any running location request. stopLocation does nothing harmful when no
        // proxy was ever created.
        stopLocation();
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onLocationChanged(Location location) {
        // Only logs the latitude. Fixes from AMap arrive through the AMapLocation overload below.
        LogUtil.e(location.getLatitude() + "");

    }

    /**
     * 方法必须重写
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    /**
     * 方法必须重写
     */
    @Override
    public void onProviderEnabled(String provider) {

    }

    /**
     * 方法必须重写
     */
    @Override
    public void onProviderDisabled(String provider) {

    }

    /**
     * 销毁定位
     */
    private void stopLocation() {
        // Unregisters this listener before destroying the proxy. Setting the field to null
        // afterwards makes getLocation build a new proxy next time.
        if (aMapLocManager != null) {
            aMapLocManager.removeUpdates(this);
            aMapLocManager.destory();
        }
        aMapLocManager = null;
    }

    /**
     * 定位回调
     */
    @Override
    public void onLocationChanged(AMapLocation location) {
        // Saving the fix here is what stops the 12-second timeout in startLocation from cancelling
        // the request.
        if (location != null) {
            aMapLocation = location;
            Double geoLat = location.getLatitude();
            Double geoLng = location.getLongitude();
            String cityCode = "";
            String desc = "";
            Bundle locBundle = location.getExtras();
            // City code and description come from the extras bundle. Without one, both stay empty
            // strings in the toast.
            if (locBundle != null) {
                cityCode = locBundle.getString("citycode");
                desc = locBundle.getString("desc");
            }
            String str = ("定位成功:(" + geoLng + "," + geoLat + ")"
                    + "\n精    度    :" + location.getAccuracy() + "米"
                    + "\n定位方式:" + location.getProvider() + "\n定位时间:"
                    + "\n城市编码:" + cityCode + "\n位置描述:" + desc + "\n省:"
                    + location.getProvince() + "\n市:" + location.getCity()
                    + "\n区(县):" + location.getDistrict() + "\n区域编码:"
                    + location.getAdCode());
            // Shows latitude, longitude and description joined with no separators between them.
            CommonUtil.showToast(UploadService.this, "坐标" + geoLat + geoLng
                    + desc);
        }
    }

}
