/*
 * Builds a task with a title, content and optional photo, addressed to chosen contacts, then
 * publishes it to a server and records it locally. setListener and onActivityResult turn the
 * contacts list into the comma-joined label, and the album and camera results fill the image
 * preview and path text. The send button either uploads the selected photo through UploadImageTask
 * or goes straight to validation. Both paths then open the confirmation popup, whose OK button
 * calls submit, and submit runs UpdateTask. The fields contacts, uploadFileUrl and the
 * leading-space path in select_image_path are shared by these steps and carry state from one step
 * to the next.
 */
package com.calvilix.express.activity_task;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.calvilix.express.BaseActivity;
import com.calvilix.express.MyApplication;
import com.calvilix.express.R;
import com.calvilix.express.bean.NewFriend;
import com.calvilix.express.bean.RequestVo;
import com.calvilix.express.bean.UserBackMessage;
import com.calvilix.express.bean.UserTask;
import com.calvilix.express.parser.SendTaskpaser;
import com.calvilix.express.utils.CommonUtil;
import com.calvilix.express.utils.ConfigManager;
import com.calvilix.express.utils.LogUtil;
import com.calvilix.express.utils.NetUtil;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class SendActivity extends BaseActivity{
	/**
	 * Created fresh by each submit call and then read by UpdateTask on its background thread,
	 * which stamps the server task number on it and saves it.
	 */
	private UserTask myTask;
	private View  send_background;
	private View task_pic_lin,alertView,aleart_ok,aleart_cancel;
	private ImageView send_bottom_button,send_tel_img,select_image,task_image;
	private EditText  send_title,send_content;
	/**
	 * Recipients come from the "friend" extra at start, and each result from the contact picker
	 * replaces the whole list.
	 */
	private List<NewFriend> contacts;
	private TextView send_tel,select_image_path;
	/**
	 * Task forwarded under "transtask"; it fills in the form and supplies the fallback image URL
	 * when no new image was uploaded.
	 */
	private UserTask userTask;
	/** 选择联系人回调 */
	private final static int CONTACT_REQUEST_CODE = 0x02;
	/** 图片目录 */
	private final static String PIC_PATH = "/express/carema/";
	/** 往业务后台传图片所需要的连接信息 */
	private DefaultHttpClient httpclient;
	private Bitmap backImage;
	/**
	 * Gets a timestamped name while the activity is constructed; disposeImage replaces it with a
	 * fresh name on each camera capture.
	 */
	private File tempFile = new File(Environment.getExternalStorageDirectory()
			+ PIC_PATH, getPhotoFileName());
	private PopupWindow pop;
	private Bitmap bbb;
	private ImageView select_image_show;
	/**
	 * Holds the last upload outcome: null when no cookie could be obtained, "error" when the
	 * upload failed, otherwise the uploaded file's URL.
	 */
	private String uploadImageToServer;
	/**
	 * Holds the cookie's name=value pair from the login response; it stays empty until a
	 * Set-Cookie header is seen.
	 */
	private String sessionId = "";
	/**
	 * Created on the thread that builds the activity, so runnables posted to it update views on
	 * the UI thread.
	 */
	private Handler mHandler=new Handler();
	/**
	 * null means the currently selected image has not been uploaded yet; every new image selection
	 * sets it back to null.
	 */
	private String uploadFileUrl=null;
	/**
	 * 加载布局
	 */
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_send_task);
		// The unchecked cast yields null when the extra is absent, and later code tests for that.
		contacts = (List<NewFriend>) getIntent().getSerializableExtra("friend");
	}
	/**
	 * 加载布局控件
	 */
	@Override
	protected void findViewById() {
		task_image=(ImageView) findViewById(R.id.task_image);
		// Inflated with no parent so it can become the content of the confirmation PopupWindow;
		// its two buttons are wired in setListener.
		alertView = getLayoutInflater().inflate(R.layout.aleart_view, null, false);
		aleart_ok=alertView.findViewById(R.id.aleart_ok);
		aleart_cancel=alertView.findViewById(R.id.aleart_cancel);
		
		send_tel=(TextView) findViewById(R.id.send_tel);
		send_tel_img=(ImageView) findViewById(R.id.send_tel_img);
		send_title=(EditText) findViewById(R.id.send_title);
		send_content=(EditText) findViewById(R.id.send_content);
		send_bottom_button=(ImageView) findViewById(R.id.send_bottom_button);
		send_background =findViewById(R.id.send_background);
		task_pic_lin = findViewById(R.id.task_pic_lin);
		select_image = (ImageView) findViewById(R.id.select_image);
		select_image_path = (TextView) findViewById(R.id.select_image_path);
		select_image_show = (ImageView) findViewById(R.id.back_Image_iv);;
	}
	/**
	 * 监听事件
	 */
	@Override
	protected void setListener() {
		this.send_tel_img.setOnClickListener(this);
		this.send_bottom_button.setOnClickListener(this);
		aleart_ok.setOnClickListener(this);
		aleart_cancel.setOnClickListener(this);
		select_image.setOnClickListener(this);
		// Joins the recipient names with commas and no trailing comma, e.g. names A, B, C become
		// "A,B,C".
		if(contacts!=null && contacts.size()>0){
			StringBuffer sb=new StringBuffer("");
			int size = contacts.size();
			for (int i = 0; i < size ; i++) {
				if(i==size-1){
					sb.append(contacts.get(i).getUser_name());
				}else{
					sb.append(contacts.get(i).getUser_name()+",");
				}
			}
			this.send_tel.setText(sb.toString());
		}else{
			return;
		}
	}
	/**
	 * 点击事件
	 */
	@Override
	protected void onClickEvent(View view) {
		switch (view.getId()) {
		case R.id.send_tel_img:
			// Passes the current selection under the key "constact", and onActivityResult reads
			// the chosen list back under that same key.
			Intent intent =new Intent(getApplicationContext(),ContractActivity.class);
			if(contacts!=null){
				intent.putExtra("constact",(Serializable)contacts);
			}
			startActivityForResult(intent, CONTACT_REQUEST_CODE);
			break;
		case R.id.select_image:
			// Item index 0 is the camera and index 1 is the album, matching the order of the two
			// labels.
			new AlertDialog.Builder(SendActivity.this)
			.setItems(new String[] { "相机", "相册" },
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (which == 0) {
								// 相机
								File uploadFileDir = new File(Environment.getExternalStorageDirectory(),PIC_PATH);
								if(!uploadFileDir.exists()){
									uploadFileDir.mkdirs();
								}
								getImageFromCamera();
							} else {
								// 相册
								getImageFromAlbum();
							}
						}
					}).show();
			break;
		case R.id.send_bottom_button:
			uploadImageToServer="";
			// Non-blank path text means an image is selected. If uploadFileUrl is still set, the
			// image was already uploaded, so a repeated send reuses that URL instead of uploading
			// again.
			if(!"".equals(select_image_path.getText().toString().trim())){
				if(uploadFileUrl==null){
					new UploadImageTask().execute("");
				}else{
					sendTaskNotImage();
				}
			}else {
				sendTaskNotImage();
			}
			break;
		case R.id.aleart_ok:
			// Submits before dismissing; the dismissal then triggers the listener that hides the
			// dimming background.
			submit();
			pop.dismiss();
			break;
		case R.id.aleart_cancel:
			pop.dismiss();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 未添加任务照片
	 */
	private void sendTaskNotImage(){
		// Checks run in a fixed order of contacts, then title, then content, and only the first
		// failure is reported; UploadImageTask repeats the same checks after a successful upload.
		if(contacts==null|| contacts.isEmpty()){
			CommonUtil.showToast(context, "请先选择联系人", Toast.LENGTH_SHORT);
		}else if("".equals(send_title.getText().toString().trim())){
			CommonUtil.showToast(context, "请输入标题", Toast.LENGTH_SHORT);
		}else if("".equals(send_content.getText().toString().trim())){
			CommonUtil.showToast(context, "请输入内容", Toast.LENGTH_SHORT);
		}else{
			// The popup is focusable and as wide as the title field, centred on the root view of
			// whatever currently has focus.
			pop = new PopupWindow(alertView,send_title.getWidth(),LayoutParams.WRAP_CONTENT, true);
			pop.showAtLocation(getCurrentFocus().getRootView(), Gravity.CENTER, 0, 0);
			pop.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss() {
					send_background.setVisibility(View.INVISIBLE);
				}
			});
			// The overlay stays visible while the popup is open and is hidden again only by the
			// dismiss listener.
			send_background.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * 上传图片服务器
	 * @return
	 */
	private String uploadImageToServer(){
		// A failed login is logged and leaves the cookie null, which makes this method return
		// null, and UploadImageTask maps that to its "address" error toast.
		String cooke=null;
		try {
			cooke = getLoadCookieUrlConnection();
		} catch (Exception e1) {
			LogUtil.e(e1.getMessage());
			e1.printStackTrace();
		}
		if(cooke!=null){
			// substring(1) drops the single leading space that every path setter puts before the
			// absolute path.
			File f = new File(select_image_path.getText().toString().substring(1));
			String action = "http://203.0.113.10:8080/upload/uploadop.php";
			// Stores the URL in the shared field so that submit attaches it. The mapping is: a
			// failed upload returns "error", a success returns the URL, and a missing cookie
			// returns null.
			uploadFileUrl = NetUtil.uploadFile(action, f, this, cooke);
			return uploadFileUrl == null ? "error" : uploadFileUrl;
		}else{
			return null;
		}
	}
	/**
	 * Sends a multipart POST through xUtils with the session cookie in a header; the progress and
	 * the outcome are only logged.
	 */
	private void uploadFile(File f) {

		RequestParams params=new RequestParams();
		params.addHeader("Connection", "Keep-Alive");
		params.addHeader("Charset", "UTF-8");
		params.addHeader("Cookie", sessionId);
		params.addBodyParameter("Content-Disposition", "form-data; name=\"upfile\";filename=\""+f.getName()+".jpg\"");
		params.addBodyParameter("Content-Type", "image/jpg");
		params.addBodyParameter("file", f);
		HttpUtils http=new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.20/upload/uploadop.php",params
				, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				LogUtil.e("conn...");
			}
			@Override
			public void onLoading(long total, long current,boolean isUploading) {
				if (isUploading) {
					LogUtil.e("upload: " + current + "/"+ total);
				} else {
					LogUtil.e("reply: " + current + "/"+ total);
				}
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtil.e("reply: ===="+responseInfo.result);

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtil.e(error.getExceptionCode()+":"+msg);
			}
		});

	}
	/**
	 * Logs in with a form-encoded POST and pulls the session cookie out of the response headers.
	 * It returns the sessionId field, so if no Set-Cookie header arrives it returns the earlier
	 * value, which starts empty, rather than null.
	 */
	private String getLoadCookieUrlConnection() throws Exception {  
	    URL getUrl = new URL("http://203.0.113.10:8080/upload/loginop.php");  
	    HttpURLConnection loginConnection = (HttpURLConnection)getUrl.openConnection();  
		loginConnection.setDoOutput(true);
	    loginConnection.setDoInput(true);
	    loginConnection.setRequestMethod("POST");
	    loginConnection.setUseCaches(false);   
	    loginConnection.setInstanceFollowRedirects(false);
	    loginConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");  
	    loginConnection.setRequestProperty("Connection", "keep-alive");  
	    // Connects first and then writes the body; DoOutput must be enabled for getOutputStream to
	    // be allowed.
	    loginConnection.connect(); // 发起连接  
	    DataOutputStream out  = new DataOutputStream(loginConnection.getOutputStream());
		String content="";
		content = URLEncoder.encode("username","UTF-8")+"="+URLEncoder.encode("USERNAME_PLACEHOLDER", "UTF-8");
		content += "&" + URLEncoder.encode("password","UTF-8")+"="+URLEncoder.encode("PASSWORD_PLACEHOLDER", "UTF-8");
		content += "&" + URLEncoder.encode("submit01","UTF-8") +"="+URLEncoder.encode("%CC%E1%BD%BB", "UTF-8");
		out.writeBytes(content);
		out.flush();
		out.close();
	    if (loginConnection != null) {  
	        //取sessionID  
	        String headerName = null;  
	        // Header index 0 is the status line, whose key is null, so the scan starts at 1 and
	        // stops at the first index with no key.
	        for (int i = 1; (headerName = loginConnection.getHeaderFieldKey(i)) != null; i++) {  
	            if (headerName.equalsIgnoreCase("Set-Cookie")) {  
	                sessionId = loginConnection.getHeaderField(headerName);  
	                // Keeps only the text before the first ';', e.g. "sid=abc; path=/" becomes
	                // "sid=abc"; if several Set-Cookie headers are present, the last one wins.
	                sessionId= sessionId.substring(0,sessionId.indexOf(";"));
	            }  
	        }  
	    }  
	    loginConnection.disconnect();
	    return sessionId;
	}
	/**
	 * Performs the login as a GET through DefaultHttpClient, whose cookie store keeps the session
	 * for later requests on the same client; any exception is swallowed and the client is returned
	 * anyway.
	 */
	private DefaultHttpClient getLoadCookie() {
		httpclient = null;
		try {
			httpclient = new DefaultHttpClient();
			HttpGet post = new HttpGet(
					"http://203.0.113.10/upload/loginop.php?username=USERNAME_PLACEHOLDER&password=PASSWORD_PLACEHOLDER&submit01=%CC%E1%BD%BB");
			httpclient.execute(post);
		} catch (Exception e) {
		}
		return httpclient;

	}
	
	/**
	 * 从相册取照片
	 */
	private void getImageFromAlbum() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		// Request code 100 comes back in onActivityResult, which resolves the picked Uri through
		// getImagePath.
		startActivityForResult(intent, 100);
	}

	private void getImageFromCamera() {
		// The camera is offered only while external storage is mounted; its result comes back
		// under request code 101 and is handled by disposeImage.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Intent cameraintent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			startActivityForResult(cameraintent, 101);

		} else {
			Toast.makeText(getApplicationContext(), "请确认已经插入SD卡",
					Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * 业务逻辑
	 */
	@Override
	protected void processLogic() {
		setTitle("发布任务");
		userTask = (UserTask) getIntent().getSerializableExtra("transtask");
		if (userTask != null) {
			send_title.setText(userTask.getTaskTitle());
			send_content.setText(userTask.getTaskDetail());
			String imageUrl = userTask.getImageUrl();
			if(imageUrl!=null&&!"".equals(imageUrl)){
				task_pic_lin.setVisibility(View.VISIBLE);
				// The MD5 of the URL names the cache file, so the same URL always maps to the same
				// file in the external cache directory.
				String md5 = NetUtil.md5(imageUrl);
				loadForDrawable(imageUrl, getApplicationContext().getExternalCacheDir().getAbsolutePath() + "/", md5);
			}
		}
	}

	
    /**
     * On a cache hit, decodes the file synchronously, shows it and returns it. On a miss,
     * downloads and saves it on a background thread and returns null at once; the view is filled
     * later. imagePath must end with a separator because the decode joins it directly to the file
     * name.
     */
    public Bitmap  loadForDrawable(final String imageUrl,final String imagePath,final String fileNmae){
    	Bitmap drawable=null;
    	final File uploadFileDir = new File(imagePath);
    	File picFile = new File(uploadFileDir, fileNmae);
    	if (picFile.exists()) {
			try {  
				drawable = BitmapFactory
						.decodeFile(imagePath + fileNmae);
				task_image.setImageBitmap(drawable);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
		}else {
			new Thread() {
				@Override
				public void run() {
					final Bitmap drawable = NetUtil.loadImageToSDcard(
							imageUrl, imagePath, fileNmae, true);
					// The download runs off the UI thread, so the view update is posted back
					// through the handler.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							task_image.setImageBitmap(drawable);
						}
						});
				}
				}.start();
			}
		return drawable;
		}
	/**
	 * 处理回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (CONTACT_REQUEST_CODE == requestCode && resultCode == RESULT_OK) {
			// The picker's list replaces the old selection outright, and the label is rebuilt with
			// the same comma join as setListener.
			contacts = (List<NewFriend>) data.getSerializableExtra("constact");
			LogUtil.i(ContractActivity.class, "contacts" + contacts);
			StringBuffer sb=new StringBuffer("");
			int size = contacts.size();
			for (int i = 0; i < size ; i++) {
				if(i==size-1){
					sb.append(contacts.get(i).getUser_name());
				}else{
					sb.append(contacts.get(i).getUser_name()+",");
				}
			}
			this.send_tel.setText(sb.toString());
		}
		if (requestCode == 100 && data != null) {
			// 相册
			Uri uri = data.getData();
			getImagePath(uri);
		}
		// The camera path requires extras because the captured thumbnail travels in them under
		// "data".
		if (requestCode == 101 && data != null && data.getExtras() != null) {
			// 相机
			disposeImage(data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 获得相册所选图片的路径,并显示缩略图
	 * 
	 * @param uri
	 */
	private void getImagePath(Uri uri) {
		try {
			// Asks the media provider for the DATA column, which holds the file path of the picked
			// image.
			String[] proj = { MediaStore.Images.Media.DATA };
			// 查询多媒体数据库
			Cursor cursor = managedQuery(uri, proj, null, null, null);
			// 获得图片路径所在列的索引
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			// 将光标移至开头 ，这个很重要，不小心很容易引起越界
			cursor.moveToFirst();
			// 最后根据索引值获取图片路径
			String backImagePath = cursor.getString(column_index);
			// Scales the preview to the screen width stored in MyApplication and keeps the
			// original aspect ratio.
			Bitmap compressImage = getThumbUploadPath(backImagePath,MyApplication.width);
			select_image_show.setBackgroundDrawable(new BitmapDrawable(compressImage));
			// The leading space is the convention that uploadImageToServer strips with
			// substring(1).
			select_image_path.setText(" " + backImagePath);
			// 新选的图片需重新上传
			uploadFileUrl = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 使用相机时取图片方式
	 * 
	 * @param uri
	 */
	private void getImagePathCamera(Uri uri) {
		// Decodes the full image behind the Uri, shows a 480x320 centre-cropped thumbnail and
		// records tempFile as the path to upload.
		InputStream inputStream;
		try {
			inputStream = getContentResolver().openInputStream(uri);
			backImage = BitmapFactory.decodeStream(inputStream);
			select_image_show.setImageBitmap(ThumbnailUtils.extractThumbnail(backImage, 480, 320));
			select_image_path.setText(" " + tempFile.getAbsolutePath());
			uploadFileUrl = null;

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Writes the bitmap as JPEG at quality 100, replacing any existing file; failures are only
	 * printed.
	 */
	public static void saveImage(Bitmap photo, String spath) {
		try {
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(spath, false));
			photo.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
			bos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The camera returns only a small bitmap in extras "data". The preview is cropped to two
	 * thirds of the screen size, while the file saved for upload is written from the unscaled
	 * bitmap.
	 */
	private void disposeImage(Intent data) {
		if (data != null) {
			Bitmap bm = (Bitmap) data.getExtras().get("data");
			// The division happens first, e.g. a width of 720 gives 720 / 3 * 2 = 480.
			int bitmapWidth = MyApplication.width / 3 * 2;
			int bitmapHeight = MyApplication.height / 3 * 2;
			// 获得固定大小的图片 width height 需要根据不同的分辨率来定
			Bitmap bb = ThumbnailUtils.extractThumbnail(bm, bitmapWidth, bitmapHeight);
			select_image_show.setBackgroundDrawable(new BitmapDrawable(bb));
			// 保存到文件到SD卡
			File uploadFileDir = new File(Environment.getExternalStorageDirectory(),PIC_PATH);
			if (!uploadFileDir.exists()) {
				uploadFileDir.mkdirs();
			}
			// Every capture gets a new timestamped file, so a later capture does not overwrite an
			// earlier one taken in a different second.
			tempFile = new File(uploadFileDir, getPhotoFileName());
			if (!tempFile.exists()) {
				try {
					tempFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			try {
				BufferedOutputStream bos = new BufferedOutputStream(
						new FileOutputStream(tempFile));
				// 以 JPEG 格式、质量 80 压缩写入文件
				bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
				bos.flush();
				bos.close();
			} catch (java.io.FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Updating the path and clearing the URL makes the next send upload this capture.
			select_image_path.setText(" " + tempFile.getAbsolutePath());
			uploadFileUrl = null;
		}
	}

	/**
	 * 提交任务
	 */
	private void submit() {
		// The same local timestamp is used both as the task's publish time and as TASK_TIME in the
		// request.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());
		String Standby = formatter.format(curDate);
		RequestVo reqVo = new RequestVo();
		ConfigManager.getString(this, "userPhone", "");
		String userName = ConfigManager.getString(this, "userName", "");
		String EMPLOYEENAME = ConfigManager.getString(this, "userName", "");
		HashMap<String, String> map = new HashMap<String, String>();
		myTask= new UserTask();
		myTask.setPublishName(EMPLOYEENAME);
		myTask.setPublishPhone(userName);
		myTask.setPublishTime(Standby);
		myTask.setTaskTitle(send_title.getText().toString().trim());
		myTask.setTaskDetail(send_content.getText().toString().trim());
		// The image URL is chosen in this order: an upload from this screen, then the forwarded
		// task's URL, then an empty string.
		if(uploadFileUrl==null){
			myTask.setImageUrl(userTask==null||userTask.getImageUrl()==null?"":userTask.getImageUrl());
		}else{
			myTask.setImageUrl(uploadFileUrl);
		}
		// Each recipient becomes a UserBackMessage (name plus user_code), and the codes are
		// comma-joined, e.g. codes 7 and 9 give "7,9".
		StringBuffer sb = new StringBuffer("");
		int size = contacts.size();
		List<UserBackMessage> list=new ArrayList<UserBackMessage>();
		for (int i = 0; i < size; i++) {
			NewFriend contactInfo = contacts.get(i);
			UserBackMessage message=new UserBackMessage();
			message.setReceiveName(contactInfo.getUser_name());
			message.setReceivePhone(contactInfo.getUser_code());
			if (i == size - 1) {
				sb.append(contacts.get(i).getUser_code());
			} else {
				sb.append(contacts.get(i).getUser_code() + ",");
			}
			list.add(message);
		}
		myTask.setUserList(list);
		map.put("USER_NAME", EMPLOYEENAME);
		map.put("EMPLOYEE_CODE", userName);
		map.put("RECEIVE_EMPLOYEE_CODE", sb.toString());
		map.put("TASK_TITLE", send_title.getText().toString().trim());
		map.put("TASK_TIME", Standby);
		map.put("TASK_CONTENT", send_content.getText().toString().trim());
		map.put("TASK_ATTACHMENT", myTask.getImageUrl());
		reqVo.context = SendActivity.this.context;
		reqVo.requestUrl = "http://api.example:8080/express_app_qf/index.php/task/publish";
		// The parser's output is later cast to a String task id by UpdateTask.
		reqVo.jsonParser = new SendTaskpaser();
		reqVo.requestDataMap = map;
		// The task is published off the UI thread; UpdateTask reads myTask after submit returns,
		// so submit must finish building it first.
		new UpdateTask().execute(reqVo);
	}

	@SuppressLint("SimpleDateFormat")
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	/**
	 * Decodes in two passes: bounds only, then a subsampled decode. It then scales exactly to
	 * bitmapMaxWidth with the aspect kept and round-trips through JPEG. E.g. a 3000x4000 source
	 * with width 720 gives reqHeight 720*4000/3000 = 960, and a sample size of 4 decodes it at
	 * 750x1000 before scaling to 720x960.
	 */
	private Bitmap getThumbUploadPath(String oldPath,int bitmapMaxWidth) throws Exception{  
		// 获得图片的宽和高  
		BitmapFactory.Options options = new BitmapFactory.Options();  
		options.inJustDecodeBounds = true;  
		BitmapFactory.decodeFile(oldPath, options);  
		int height = options.outHeight;
		int width = options.outWidth;
		int reqHeight = 0;
		int reqWidth = 0;
		reqWidth=bitmapMaxWidth;
		if (width == 0) {
			CommonUtil.showToast(this, "加载图片失败！");
		}
		reqHeight = reqWidth * height / width;
		// 计算inSampleSize，按目标尺寸缩小图片  
		options.inSampleSize = calculateInSampleSize(options, bitmapMaxWidth,  
				reqHeight);  
		options.inJustDecodeBounds = false;  
		Bitmap bitmap = BitmapFactory.decodeFile(oldPath, options);  
		bbb = Bitmap.createScaledBitmap(bitmap, bitmapMaxWidth, reqHeight, false);
		bbb = compressImage(bbb);
		return bbb;  
	}  
	/**
	 * Uses the ratio of the shorter side: height for landscape, width otherwise. It returns 1 when
	 * the image already fits within both limits.
	 */
	private int calculateInSampleSize(BitmapFactory.Options options,  
			int reqWidth, int reqHeight) {  
		// 源图片的宽度  
		int width = options.outWidth;
		int height = options.outHeight; 
		int inSampleSize = 1;  
		if (height > reqHeight || width > reqWidth) {  
			if (width > height) {  
				inSampleSize = Math.round((float) height / (float) reqHeight);  
			} else {  
				inSampleSize = Math.round((float) width / (float) reqWidth);  
			}  
		}  
		return inSampleSize;  
	}  
	/**
	 * Encodes at JPEG quality 80 and decodes again, so the returned bitmap carries the compression
	 * loss; nothing is written to disk.
	 */
	private Bitmap compressImage(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 80, baos);
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
		Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);
		return bitmap;
	} 
	/**
	 * 发送任务异步操作
	 * 
	 */
	class UpdateTask extends AsyncTask<RequestVo, Void, Integer> {
		private String taskId ;
		@Override
		protected Integer doInBackground(RequestVo... params) {
			if (NetUtil.hasNetwork(SendActivity.this.context)) {
				try {
					// Posts with a 15-second timeout; a non-null reply other than "-1" is treated
					// as the new task's id.
					taskId = (String) NetUtil.post(params[0], 15 * 1000);
				} catch (Exception e) {
					return -1;
				}
				if (taskId == null) {
					return -1;
				} else if ("-1".equals(taskId)) {
					return 0;
				} else {
					// Two separate xUtils databases are used: one holds the published task and the
					// other holds one row per recipient.
					DbUtils db =DbUtils.create(SendActivity.this.context, "SEND_TASK_FOR_ME_DB.db");
					DbUtils db_message =DbUtils.create(SendActivity.this.context, "SEND_MY_TASK_MESSAGE.db");
					List<UserBackMessage> userList = myTask.getUserList();
					LogUtil.i(SendActivity.class,"userList="+userList);
					for (int i = 0; i < userList.size(); i++) {
						UserBackMessage userMessage = new UserBackMessage();
						// Each recipient row is linked to the task through the numeric id returned
						// by the server, and its receive state starts at -1.
						userMessage.setNumbler(Integer.parseInt(taskId));
						userMessage.setReceiveName(userList.get(i).getReceiveName());
						userMessage.setReceivePhone(userList.get(i).getReceivePhone());
						userMessage.setReceiveState(-1);
						try {
							db_message.saveBindingId(userMessage);
						} catch (DbException e) {
							e.printStackTrace();
						}
					}
					myTask.setNumber(Integer.parseInt(taskId));
					try {
						// Database errors are only logged; the result stays 1, so the user still
						// sees success.
						db.saveBindingId(myTask);
					} catch (DbException e) {
						LogUtils.e(e.getMessage(), e);
					}
					return 1;
				}
			} else {
				return -2;
			}

		}

		@Override
		protected void onPreExecute() {
			// The progress dialog opened here is closed at the start of onPostExecute, whatever
			// the result.
			showDialog("发送中...");
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Integer result) {
			dismissDialog();
			switch (result) {
			case -2:
				// With no network, both the shared no-network dialog and a toast are shown.
				CommonUtil.showInfoDialogNoNetwork(SendActivity.this, null, null);
				CommonUtil.showToast(SendActivity.this.context, "网络异常", Toast.LENGTH_SHORT);
				break;
			case -1:
				CommonUtil.showToast(SendActivity.this.context, "发送失败", Toast.LENGTH_SHORT);
				break;
			case 0:
				CommonUtil.showToast(SendActivity.this.context, "发送失败", Toast.LENGTH_SHORT);
				break;
			case 1:
				CommonUtil.showToast(SendActivity.this.context, "提交成功", Toast.LENGTH_SHORT);
				finish();
				break;
			default:
				break;
			}
			super.onPostExecute(result);
		}

	}
	
	/**
	 * 上传图片服务器
	 */
	class UploadImageTask extends AsyncTask<String, Void, Integer>{
		@Override
		protected Integer doInBackground(String... params) {
			// Assigns the field that shares its name with the method, so the outcome can be
			// inspected after the background work is done.
			uploadImageToServer=uploadImageToServer();
			if(uploadImageToServer==null){
				return 0;
			}else if ("error".equals(uploadImageToServer)) {
				return 1;
			}else {
				return -1;
			}
		}
		@Override
		protected void onPostExecute(Integer result) {
			dismissDialog();
			if (result==0) {
				CommonUtil.showToast(context, "获取上传图片地址错误", Toast.LENGTH_SHORT);
			}else if (result==1) {
				CommonUtil.showToast(context, "上传图片失败", Toast.LENGTH_SHORT);
			}else{
				if(contacts==null|| contacts.isEmpty()){
					CommonUtil.showToast(context, "请先选择联系人", Toast.LENGTH_SHORT);
				}else if("".equals(send_title.getText().toString().trim())){
					CommonUtil.showToast(context, "请输入标题", Toast.LENGTH_SHORT);
				}else if("".equals(send_content.getText().toString().trim())){
					CommonUtil.showToast(context, "请输入内容", Toast.LENGTH_SHORT);
				}else{
					pop = new PopupWindow(alertView,send_title.getWidth(),LayoutParams.WRAP_CONTENT, true);
					pop.showAtLocation(getCurrentFocus().getRootView(), Gravity.CENTER, 0, 0);
					pop.setOnDismissListener(new OnDismissListener() {
						@Override
						public void onDismiss() {
							send_background.setVisibility(View.INVISIBLE);
						}
					});
					send_background.setVisibility(View.VISIBLE);
					super.onPostExecute(result);
				}
			}
		}
		@Override
		protected void onPreExecute() {
			showDialog("上传图片...");
			super.onPreExecute();
		}
	}
}
