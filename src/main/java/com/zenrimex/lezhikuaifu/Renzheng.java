/*
 * Walks the user through photographing four images and registering each one with the server.
 * Tapping an image view opens the camera with a fixed output file and a request code from 1 to 4.
 * onActivityResult then shrinks that file, rewrites it and shows a preview. Tapping the matching
 * button Base64-encodes the file, and MainFrameTask sends it with the SOAP FileUpload call. On
 * success, RegFrameTask posts the member id, the generated file name and a field name to
 * AddSinglePic. If that reply's iserror is "0", the button is greyed out and ProgressBarAsyncTask2
 * asks hasAllFiles whether the member state should become "3". The buttons and RegFrameTask share
 * one piece of state, the "pressbtn" value in the BTN_PRESS preferences.
 */
package com.zenrimex.lezhikuaifu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.kobjects.base64.Base64;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class Renzheng extends Activity {
	
	/**
	 * AddSinglePic is posted to after each successful SOAP upload. hasAllFiles is posted to
	 * afterwards with only the member id.
	 */
	static final String SERVICE_URL = "http://" + config.domain + "/mclient/services.asmx/AddSinglePic";
	static final String SERVICE_URL2 = "http://" + config.domain + "/mclient/services.asmx/hasAllFiles";
	
	/**
	 * The namespace and methodName are joined to form the SOAP action passed to ht.call, while
	 * SERVICE_URL1 is the endpoint the transport connects to.
	 */
	static final String SERVICE_NS = "http://image.upload-service.example/";
	static final String SERVICE_URL1 = "http://image.upload-service.example/fileuploadservice.asmx";
	static final String methodName = "FileUpload"; // 方法名称
	/**
	 * These three fields are rebuilt at the start of every MainFrameTask.doInBackground, so all
	 * upload tasks share them and they hold only the latest request's objects.
	 */
	private HttpTransportSE ht;							// 在android中用于发送soap消息
	private SoapSerializationEnvelope envelope;
	private SoapObject soapObject;

	/**
	 * There is one task field per button, and each click replaces that field with a fresh task,
	 * since an AsyncTask can execute only once.
	 */
	private MainFrameTask mMainFrameTask;
	private MainFrameTask mMainFrameTask2;
	private MainFrameTask mMainFrameTask3;
	private MainFrameTask mMainFrameTask4 = null;
	private MyProgressDialog progressDialog = null;
	
	/**
	 * The camera writes to these fixed paths, and onActivityResult overwrites the same file with a
	 * compressed copy. The upload reads the file from here too, so retaking a photo replaces the
	 * earlier shot.
	 */
	String fileName1 = "/sdcard/shanglianImage/esoo1.jpg";
	String fileName2 = "/sdcard/shanglianImage/esoo2.jpg";
	String fileName3 = "/sdcard/shanglianImage/esoo3.jpg";
	String fileName4 = "/sdcard/shanglianImage/esoo4.jpg";
	/**
	 * Holds the most recently decoded preview, whichever of the four request codes produced it.
	 */
	Bitmap bitmap = null;
	/**
	 * These names are generated once in initView and reused for every upload from the same
	 * activity instance, so re-uploading in one visit sends the same name again.
	 */
	private String img1;
	private String img2;
	private String img3;
	private String img4;
	private Button button1;
	private Button button2;
	private Button button3;
	private Button button4;
	private ImageView imgView1;
	private ImageView imgView2;
	private ImageView imgView3;
	private ImageView imgView4;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.renzheng);
        
        findViewById(R.id.home_head_back).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				finish();
			}
		});
        findViewById(R.id.home_head_home).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				startActivity(new Intent(Renzheng.this, MainActivity.class));
				finish();
			}
		});
        
        initView();
        
        // initView assigns the buttons only when external storage is mounted, so a null button1
        // means storage was unavailable and no upload handlers get wired.
        if (button1 != null) btnOperation();
        
    }

	/**
	 * When storage is not mounted, this returns before any view lookup, leaving all buttons and
	 * image views null and their listeners unset.
	 */
	private void initView() {
		//检查存储卡，创建图片目录并初始化控件
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File sd = Environment.getExternalStorageDirectory();
			
			//在存储卡上新建保存图片的文件夹
			
			String path = sd.getPath() + "/shanglianImage";
			
			File file = new File(path);
			if(!file.exists()) {
				// mkdir creates only this last directory level, under the external storage root.
				file.mkdir();
			}
			
			//实列化获得时间对象
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			
			//将时间格式的字符串赋值给相应的日期变量 
			//定义图片名
			String TDate = sdf.format(new Date());
			// Each name is a 14-digit timestamp from the pattern above, then the string
			// Common.getCharAndNumr(6) returns, then ".jpg". All four names share the timestamp
			// and differ only in that random part.
			img1 = TDate+ Common.getCharAndNumr(6) +".jpg";
			img2 = TDate+ Common.getCharAndNumr(6) +".jpg";
			img3 = TDate+ Common.getCharAndNumr(6) +".jpg";
			img4 = TDate+ Common.getCharAndNumr(6) +".jpg";
			
			button1= (Button) findViewById(R.id.submit1);
			button2= (Button) findViewById(R.id.submit2);
			button3= (Button) findViewById(R.id.submit3);
			button4= (Button) findViewById(R.id.submit4);

			imgView1 = (ImageView) findViewById(R.id.imageView1); 
			imgView2 = (ImageView) findViewById(R.id.imageView2); 
			imgView3 = (ImageView) findViewById(R.id.imageView3); 
			imgView4 = (ImageView) findViewById(R.id.imageView4); 
			
			imgView1.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					// Because EXTRA_OUTPUT is set, the result is read back from the file rather
					// than from the returned intent. Request codes 1 to 4 tell onActivityResult
					// which file and view to update.
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
					intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(fileName1)));//指定拍照后照片存储的路径，如果不指定会存在公共目录  
					startActivityForResult(intent,1);
				}
			});
			imgView2.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
					intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(fileName2)));//指定拍照后照片存储的路径，如果不指定会存在公共目录  
					startActivityForResult(intent,2);
				}
			});
			imgView3.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
					intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(fileName3)));//指定拍照后照片存储的路径，如果不指定会存在公共目录  
					startActivityForResult(intent,3);
				}
			});
			imgView4.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
					intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(fileName4)));//指定拍照后照片存储的路径，如果不指定会存在公共目录  
					startActivityForResult(intent,4);
				}
			});
		}
		//无存储卡的情况给予提示
		else{
			Common.showToast(Renzheng.this, false, "请打开APP对存储卡的读写权限");
			return;
		}
	}
	
	/**
	 * All four handlers follow the same steps. Each reads M_ID from the login preferences (empty
	 * string if absent), checks that the photo file exists, encodes it, starts an upload task,
	 * then records its button number under "pressbtn".
	 */
	public void btnOperation() {
		button1.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				SharedPreferences loginInfo = getSharedPreferences("login", Context.MODE_PRIVATE);//PRIVATE关键字代表保存之后只有当前应用能读取配置文件
				String M_ID = loginInfo.getString("M_ID", "");
				if (!Common.fileIsExists(fileName1)) {
					Common.normalToast(Renzheng.this, "请拍摄身份证正面照片");
				}else{
					// The whole file is read and encoded on the UI thread before the background
					// task starts.
					String uploadBuffer = getFileBuffer(fileName1);
					mMainFrameTask = new MainFrameTask();
					// MainFrameTask reads the arguments by position: [0] Base64 data, [1] server
					// file name, [2] member id, [3] field name later sent to AddSinglePic.
					mMainFrameTask.execute(uploadBuffer,img1,M_ID,"profile1");
					
					SharedPreferences pressButton = getSharedPreferences("BTN_PRESS", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = pressButton.edit();
					// This is written right after the upload starts, not when it finishes.
					// RegFrameTask later reads whatever button number was stored last.
					editor.putInt("pressbtn", 1);
					editor.commit();
					
				}
			}
		});
		button2.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				SharedPreferences loginInfo = getSharedPreferences("login", Context.MODE_PRIVATE);//PRIVATE关键字代表保存之后只有当前应用能读取配置文件
				String M_ID = loginInfo.getString("M_ID", "");
				if (!Common.fileIsExists(fileName2)) {
					Common.normalToast(Renzheng.this, "请拍摄身份证反面照片");
				}else{
					String uploadBuffer = getFileBuffer(fileName2);
					mMainFrameTask2 = new MainFrameTask();
					mMainFrameTask2.execute(uploadBuffer,img2,M_ID,"profile2");
					
					SharedPreferences pressButton = getSharedPreferences("BTN_PRESS", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = pressButton.edit();
					editor.putInt("pressbtn", 2);
					editor.commit();
					
				}
			}
		});
		button3.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				SharedPreferences loginInfo = getSharedPreferences("login", Context.MODE_PRIVATE);//PRIVATE关键字代表保存之后只有当前应用能读取配置文件
				String M_ID = loginInfo.getString("M_ID", "");
				if (!Common.fileIsExists(fileName3)) {
					Common.normalToast(Renzheng.this, "请拍摄手持身份证照片");
				}else{
					String uploadBuffer = getFileBuffer(fileName3);
					mMainFrameTask3 = new MainFrameTask();
					mMainFrameTask3.execute(uploadBuffer,img3,M_ID,"profile3");
					
					SharedPreferences pressButton = getSharedPreferences("BTN_PRESS", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = pressButton.edit();
					editor.putInt("pressbtn", 3);
					editor.commit();
					
				}
			}
		});
		button4.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				SharedPreferences loginInfo = getSharedPreferences("login", Context.MODE_PRIVATE);//PRIVATE关键字代表保存之后只有当前应用能读取配置文件
				String M_ID = loginInfo.getString("M_ID", "");
				if (!Common.fileIsExists(fileName4)) {
					Common.normalToast(Renzheng.this, "请拍摄银行卡正面照片");
				}else{
					String uploadBuffer = getFileBuffer(fileName4);
					mMainFrameTask4 = new MainFrameTask();
					mMainFrameTask4.execute(uploadBuffer,img4,M_ID,"profile4");
					
					SharedPreferences pressButton = getSharedPreferences("BTN_PRESS", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = pressButton.edit();
					editor.putInt("pressbtn", 4);
					editor.commit();
					
				}
			}
		});
		
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed capture returns here, leaving the previous file and preview as
		// they were.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == 1) {
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				//压缩保存拍摄的图片并加载到imageView
				bitmap = PhotoTake.decodeSampledBitmapFromFile(fileName1,800, 480);
				try {
					// If saving fails, the exception is only printed and the decoded bitmap is
					// still shown.
					saveBitmap(bitmap, fileName1);
				} catch (IOException e) {
					e.printStackTrace();
				}
			    ImageView imgView = (ImageView) findViewById(R.id.imageView1);
			    imgView.setImageBitmap(bitmap);
			}
			//无存储卡的情况给予提示
			else{
				Common.showToast(Renzheng.this, false, "请打开APP对存储卡的读写权限");
				return;
			}
		}else if (requestCode == 2) {
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				//压缩保存拍摄的图片并加载到imageView
				bitmap = PhotoTake.decodeSampledBitmapFromFile(fileName2,800, 480);
				try {
					saveBitmap(bitmap, fileName2);
				} catch (IOException e) {
					e.printStackTrace();
				}
			    ImageView imgView = (ImageView) findViewById(R.id.imageView2);
			    imgView.setImageBitmap(bitmap);
			}
			//无存储卡的情况给予提示
			else{
				Common.showToast(Renzheng.this, false, "请打开APP对存储卡的读写权限");
				return;
			}
		}else if (requestCode == 3) {
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				//压缩保存拍摄的图片并加载到imageView
				bitmap = PhotoTake.decodeSampledBitmapFromFile(fileName3,800, 480);
				try {
					saveBitmap(bitmap, fileName3);
				} catch (IOException e) {
					e.printStackTrace();
				}
			    ImageView imgView = (ImageView) findViewById(R.id.imageView3);
			    imgView.setImageBitmap(bitmap);
			}
			//无存储卡的情况给予提示
			else{
				Common.showToast(Renzheng.this, false, "请打开APP对存储卡的读写权限");
				return;
			}
		}else if (requestCode == 4) {
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				//压缩保存拍摄的图片并加载到imageView
				bitmap = PhotoTake.decodeSampledBitmapFromFile(fileName4,800, 480);
				try {
					saveBitmap(bitmap, fileName4);
				} catch (IOException e) {
					e.printStackTrace();
				}
			    ImageView imgView = (ImageView) findViewById(R.id.imageView4);
			    imgView.setImageBitmap(bitmap);
			}
			//无存储卡的情况给予提示
			else{
				Common.showToast(Renzheng.this, false, "请打开APP对存储卡的读写权限");
				return;
			}
		}
	} 
	
	/**
	 * Creates the file if needed, then overwrites it with the bitmap as JPEG at quality 60 on a 0
	 * to 100 scale.
	 */
	public void saveBitmap(Bitmap destBitmap, String fileName) throws IOException {
		File f = new File(fileName);
		f.createNewFile();
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		destBitmap.compress(CompressFormat.JPEG, 60, fos);
		try {
			fos.flush();
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 读取图片文件并转为Base64字符串
	 * @param fileName 图片文件路径
	 * @return Base64编码后的文件内容
	 */
	public String getFileBuffer(String fileName) {
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(fileName);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		ByteArrayOutputStream  baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int count = 0;
		try {
			while((count = fis.read(buffer))>=0){
				baos.write(buffer,0,count);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		String uploadBuffer = new String(Base64.encode(baos.toByteArray()));
		return uploadBuffer;
	}
	
	/**
	 * The dialog is created lazily and reused while it exists. All tasks share this one dialog, so
	 * the first task to call stopProgressDialog dismisses it for all of them.
	 */
	public void startProgressDialog() {
		if (progressDialog == null) {
			progressDialog = MyProgressDialog.createDialog(this);
			progressDialog.setMessage("上传中...");
		}

		progressDialog.show();

	}

	/**
	 *关闭进度条 
	 */
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Clearing the field makes the next startProgressDialog build a new dialog instead of
			// re-showing a dismissed one.
			progressDialog = null;
		}
	}
	
	/**
	 * doInBackground always returns null, so success is signalled through regParams instead.
	 * regParams is set only when ht.call returns without an exception and four arguments were
	 * given, and onPostExecute uses it to start RegFrameTask.
	 */
	public class MainFrameTask extends AsyncTask<String, Integer, String> {
		private String[] regParams = null;

		@Override
		protected void onPreExecute() {
			startProgressDialog();
		}
		@Override
		protected String doInBackground(String... params) {
			String result = null;
			ht = new HttpTransportSE(SERVICE_URL1);
			// With debug on, ksoap2 keeps the raw request and response text on the transport
			// object.
			ht.debug = true;
	        // 使用SOAP1.1协议创建Envelop对象
	        envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
	        soapObject = new SoapObject(SERVICE_NS, methodName);
	        // 添加参数
	        soapObject.addProperty("MyData", params[0]);
	        soapObject.addProperty("fileName", params[1]);
	        soapObject.addProperty("UserName", "UPLOAD_USERNAME");
	        soapObject.addProperty("Password", "UPLOAD_PASSWORD");
	        soapObject.addProperty("TableName", "");
	        soapObject.addProperty("Path", "Shiming");
	        // 设置需要调用的method
	        envelope.bodyOut = soapObject;
	        // 设置dotNet兼容性为true
	        envelope.dotNet = true;
	        try {
	        	//调用webService，参一为命名空间＋方法名
				ht.call(SERVICE_NS + methodName, envelope);
				if (params.length >= 4) {
					// The arguments are reordered for RegFrameTask. For example, execute(data,
					// "a.jpg", "7", "profile2") yields {"7", "a.jpg", "profile2"}.
					regParams = new String[] { params[2], params[1], params[3] };
				}
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (SoapFault e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return result;
		}
		
		@Override
		protected void onCancelled() {
			// A cancelled upload only closes the dialog, and no registration task follows.
			stopProgressDialog();
			super.onCancelled();
		}
		@Override
		protected void onPostExecute(String result) {
			stopProgressDialog();
			if (regParams != null) {
				//上传成功后数据库存储图片名
				RegFrameTask regFrameTask1 = new RegFrameTask();
				regFrameTask1.execute(regParams);
			} else {
				Common.normalToast(Renzheng.this, "照片上传失败，请重试");
			}
		}
	}
	
	
	/*
	 * 将数据插入数据库
	 */
	public class RegFrameTask extends AsyncTask<String, Integer, String>{
		@Override
		protected void onPreExecute() {
			startProgressDialog();
		}
		
		@Override
		protected String doInBackground(String... params) {
			String result = null;   
			Map<String, String> param = new HashMap<String, String>();  //添加需要提交的数据
			{
				param.put("M_ID",params[0]);
				param.put("_M_pic",params[1]);
				param.put("field",params[2]);
			}
			String charset = "utf-8";
			
			result = Common.submitPostData(param, charset, SERVICE_URL);
			
			return result;
		}
		
		@Override
		protected void onCancelled() {
			stopProgressDialog();
			
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) { 
			
			stopProgressDialog();
			String errmsg = null;
			String iserror = null;
			try {
				// The reply must contain both "iserror" and "errmsg". If either key is missing,
				// getString throws, the exception is only printed and no toast appears.
				JSONObject jsonObject = new JSONObject(result);
				iserror = jsonObject.getString("iserror");
				errmsg = jsonObject.getString("errmsg");
				if (iserror.equals("0")) {
					SharedPreferences pressButton = getSharedPreferences("BTN_PRESS", Context.MODE_PRIVATE);
					// The default of 0 matches no branch, so nothing changes if no button number
					// was ever stored. The button greyed out is the one stored last, not one taken
					// from this task's own parameters.
					int btn = pressButton.getInt("pressbtn", 0);
					if (btn == 1) {
						// Disabling the button blocks repeat uploads only for this activity
						// instance, because nothing about it is persisted.
						button1.setClickable(false);
						button1.setText("已上传");
						button1.setBackgroundColor(Color.GRAY);
						Common.normalToast(Renzheng.this, "身份证正面照片提交成功");
						SharedPreferences loginInfo = getSharedPreferences("login", Context.MODE_PRIVATE);//PRIVATE关键字代表保存之后只有当前应用能读取配置文件
						String M_ID = loginInfo.getString("M_ID", "");
						//查询该会员所有实名信息是否已填写完整
						ProgressBarAsyncTask2 asyncTask2 = new ProgressBarAsyncTask2();
						asyncTask2.execute(M_ID);
					}else if (btn == 2) {
						button2.setClickable(false);
						button2.setText("已上传");
						button2.setBackgroundColor(Color.GRAY);
						Common.normalToast(Renzheng.this, "身份证反面照片提交成功");
						SharedPreferences loginInfo = getSharedPreferences("login", Context.MODE_PRIVATE);//PRIVATE关键字代表保存之后只有当前应用能读取配置文件
						String M_ID = loginInfo.getString("M_ID", "");
						//查询该会员所有实名信息是否已填写完整
						ProgressBarAsyncTask2 asyncTask2 = new ProgressBarAsyncTask2();
						asyncTask2.execute(M_ID);
					}else if (btn == 3) {
						button3.setClickable(false);
						button3.setText("已上传");
						button3.setBackgroundColor(Color.GRAY);
						Common.normalToast(Renzheng.this, "手持身份证照片提交成功");
						SharedPreferences loginInfo = getSharedPreferences("login", Context.MODE_PRIVATE);//PRIVATE关键字代表保存之后只有当前应用能读取配置文件
						String M_ID = loginInfo.getString("M_ID", "");
						//查询该会员所有实名信息是否已填写完整
						ProgressBarAsyncTask2 asyncTask2 = new ProgressBarAsyncTask2();
						asyncTask2.execute(M_ID);
					}else if (btn == 4) {
						button4.setClickable(false);
						button4.setText("已上传");
						button4.setBackgroundColor(Color.GRAY);
						Common.normalToast(Renzheng.this, "银行卡正面照片提交成功");
						SharedPreferences loginInfo = getSharedPreferences("login", Context.MODE_PRIVATE);//PRIVATE关键字代表保存之后只有当前应用能读取配置文件
						String M_ID = loginInfo.getString("M_ID", "");
						//查询该会员所有实名信息是否已填写完整
						ProgressBarAsyncTask2 asyncTask2 = new ProgressBarAsyncTask2();
						asyncTask2.execute(M_ID);
					}
				}else{
					// When iserror is anything other than "0", the server's errmsg is shown as it
					// was received.
					Common.normalToast(Renzheng.this, errmsg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		
		} 
	}
	
	/**
	 * 查询该会员实名认证信息是否已填写完整
	 */
	public class ProgressBarAsyncTask2 extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;   
			Map<String, String> param = new HashMap<String, String>();  //添加需要提交的数据
			{
				param.put("M_ID",params[0]);
			}
			String charset = "utf-8";
			
			result = Common.submitPostData(param, charset, SERVICE_URL2);
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				String iserror = jsonObject.getString("iserror");
				//如果实名认证信息填写完整，将会员状态改为3
				if (iserror.equals("0")) {
					// Only an iserror of "0" writes M_State. Other replies leave it unchanged, and
					// a parse failure is only printed.
					SharedPreferences loginInfo = getSharedPreferences("login", Context.MODE_PRIVATE);//PRIVATE关键字代表保存之后只有当前应用能读取配置文件
					SharedPreferences.Editor editor = loginInfo.edit();
					editor.putString("M_State", "3");
					editor.commit();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
