/*
 * Lets the user photograph four verification images with the camera, shrink and re-save each one,
 * and upload them one at a time. Tapping an image view opens the camera, which writes to a fixed
 * file path; onActivityResult then downsamples that file, rewrites it as JPEG and shows it.
 * Tapping a button Base64-encodes the file and starts a SOAP upload (MainFrameTask) under a
 * generated name, records the button number in the "BTN_PRESS" preferences, and starts
 * RegFrameTask. RegFrameTask waits for that upload, then posts the name against the member id; on
 * success it greys the recorded button and runs ProgressBarAsyncTask2, which sets M_State to "3"
 * once the server reports every file is present.
 */
package com.zenrimex.yixinkuaifu;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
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

public class Renzheng extends Activity{
	/**
	 * Each click replaces its slot's task; RegFrameTask reads these fields to find the upload it
	 * must wait for, so a field must be assigned before its RegFrameTask starts.
	 */
	private MainFrameTask mMainFrameTask,mMainFrameTask2,mMainFrameTask3;
	private MainFrameTask mMainFrameTask4 = null;
	/**
	 * One dialog is shared by every task: it is created on first start and nulled on each stop.
	 */
	private MyProgressDialog progressDialog=null;// 新建进度条
	/**
	 * SOAP namespace; the SOAPAction sent on each call is this namespace followed by methodName.
	 */
	static final String   SERVICE_NS = "http://image.upload.example/";					
	static final String   SERVICE_URL1 = "http://image.upload.example/fileuploadservice.asmx";
	
	/**
	 * Form-post endpoint that records an uploaded picture name for a member and profile field.
	 */
	static final String   SERVICE_URL = "http://" + config.domain+ "/mclient/services.asmx/AddSinglePic";			
	/**
	 * Form-post endpoint asked whether all files for a member have been uploaded.
	 */
	static final String   SERVICE_URL2 = "http://" + config.domain+ "/mclient/services.asmx/hasAllFiles";	
	static final String   methodName = "FileUpload"; 
	/**
	 * These three are rebuilt on every MainFrameTask run, so they only hold the state of the most
	 * recent upload.
	 */
	private SoapSerializationEnvelope envelope;
	private HttpTransportSE ht;
	private SoapObject soapObject;
	
	private Button button1;
	private Button button2;
	private Button button3;
	private Button button4;
	private ImageView imgView1;
	private ImageView imgView2;
	private ImageView imgView3;
	private ImageView imgView4;
	
	/**
	 * Server-side names for the four images, generated once in initView, so repeated uploads from
	 * one screen reuse the same name.
	 */
	private String img1;	
	private String img2;
	private String img3;
	private String img4;	
	
	/**
	 * Fixed local paths the camera writes into; they are not deleted, so a photo taken on an
	 * earlier visit still passes the exists check.
	 */
	String fileName1 = "/sdcard/shanglianImage/esoo1.jpg";
	String fileName2 = "/sdcard/shanglianImage/esoo2.jpg";
	String fileName3 = "/sdcard/shanglianImage/esoo3.jpg";
	String fileName4 = "/sdcard/shanglianImage/esoo4.jpg";
		
	/**
	 * Holds the most recently decoded photo; each slot overwrites it.
	 */
	Bitmap bitmap = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.renzheng);
		
		//页面返回
		findViewById(R.id.home_head_back).setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();				
			}
		});
		//返回首页
		findViewById(R.id.home_head_home).setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Renzheng.this, MainActivity.class);   //当前页面  
			    startActivity(intent); 
			    finish();
			}
			
		});
		
		initView();
		// initView returns before assigning the buttons when storage is not mounted, so a null
		// button1 means no button listeners can be wired.
		if (button1 == null) return;
		btnOperation();	
	}
	
	private void initView(){
		//判断sd是否确在
		if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))  
		{
        	Common.showToast(this,false,"请打开APP对存储卡的读写权限");
        	return;
        }
		// mkdir creates only the last path level, which is enough because the storage root already
		// exists.
		File sd  = Environment.getExternalStorageDirectory();
		String path = sd.getPath()+"/shanglianImage";
		File file = new File(path);		
		if(!file.exists()){
			file.mkdir();
		}
		
		// Each name is the 14-digit timestamp, then the output of Common.getCharAndNumr(6), then
		// ".jpg"; all four share the timestamp, so only the suffix tells them apart.
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
		String TDate = df.format(new Date());
		
		img1 = TDate+Common.getCharAndNumr(6)+".jpg";
		img2 = TDate+Common.getCharAndNumr(6)+".jpg";
		img3 = TDate+Common.getCharAndNumr(6)+".jpg";
		img4 = TDate+Common.getCharAndNumr(6)+".jpg";
		
		button1 = (Button) findViewById(R.id.submit1);
		button2 = (Button) findViewById(R.id.submit2);
		button3 = (Button) findViewById(R.id.submit3);
		button4 = (Button) findViewById(R.id.submit4);
		
		imgView1 = (ImageView) findViewById(R.id.imageView1);
		imgView2 = (ImageView) findViewById(R.id.imageView2);
		imgView3 = (ImageView) findViewById(R.id.imageView3);
		imgView4 = (ImageView) findViewById(R.id.imageView4);	
		
		imgView1.setOnClickListener(new OnClickListener() {	
			
			@Override
			public void onClick(View v) {
				// EXTRA_OUTPUT makes the camera write the full image to fileName1 instead of
				// returning it in the result intent; request code 1 selects this slot in
				// onActivityResult.
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT,   
	                    Uri.fromFile(new File(fileName1)));  
	            startActivityForResult(intent, 1);				
			}
		});
		
		imgView2.setOnClickListener(new OnClickListener() {			
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT,   
	                    Uri.fromFile(new File(fileName2)));  
	            startActivityForResult(intent, 2);				
			}
		});
		
		imgView3.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT,   
	                    Uri.fromFile(new File(fileName3)));  
	            startActivityForResult(intent, 3);				
			}
		});
		
		imgView4.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT,   
	                    Uri.fromFile(new File(fileName4)));  
	            startActivityForResult(intent, 4);				
			}
		});
	}	
	
	public void btnOperation() {		
		//按钮响应
		button1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An empty string is used if the login preferences hold no member id.
				SharedPreferences login_pref = Renzheng.this.getSharedPreferences("login", MODE_PRIVATE);
				String M_ID = login_pref.getString("M_ID", "");
				boolean flag = Common.fileIsExists(fileName1);
				if (!flag) {
					Common.normalToast(Renzheng.this,"请拍摄身份证正面照片");
				}else {
					// The whole file is read and encoded on the UI thread before any task starts.
					String	uploadBuffer = getFileBuffer(fileName1);	
					
					mMainFrameTask =new MainFrameTask();
					mMainFrameTask.execute(uploadBuffer, img1);						
					
					// Only the last pressed button is stored, so when a response arrives
					// RegFrameTask acts on whichever button was pressed most recently.
					SharedPreferences btn_pref = Renzheng.this.getSharedPreferences("BTN_PRESS", MODE_PRIVATE);
					Editor editor = btn_pref.edit();
					editor.putInt("pressbtn", 1);
					editor.commit();
					
					RegFrameTask rTask = new RegFrameTask();
					// The third argument picks which upload RegFrameTask waits for and is also
					// posted as the profile field.
					rTask.execute(M_ID, img1,"profile1");
				}
			}
		});	
		//按钮响应
		button2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {	
				SharedPreferences login_pref = Renzheng.this.getSharedPreferences("login", MODE_PRIVATE);
				String M_ID = login_pref.getString("M_ID", "");
				boolean flag = Common.fileIsExists(fileName2);
				if (!flag) {
					Common.normalToast(Renzheng.this,"请拍摄身份证反面照片");
				}else {
					String	uploadBuffer = getFileBuffer(fileName2);		
					mMainFrameTask2 =new MainFrameTask();
					mMainFrameTask2.execute(uploadBuffer, img2);	
					
					SharedPreferences btn_pref = Renzheng.this.getSharedPreferences("BTN_PRESS", MODE_PRIVATE);
					Editor editor = btn_pref.edit();
					editor.putInt("pressbtn", 2);
					editor.commit();
					
					RegFrameTask rTask = new RegFrameTask();
					rTask.execute(M_ID, img2,"profile2");
				}
			}
		});	
		
		button3.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				SharedPreferences login_pref = Renzheng.this.getSharedPreferences("login", MODE_PRIVATE);
				String M_ID = login_pref.getString("M_ID", "");
				boolean flag = Common.fileIsExists(fileName3);
				if (!flag) {
					Common.normalToast(Renzheng.this,"请拍摄手持身份证照片");
				}else {
					String	uploadBuffer = getFileBuffer(fileName3);	
					
					mMainFrameTask3 =new MainFrameTask();
					mMainFrameTask3.execute(uploadBuffer, img3);
					
					SharedPreferences btn_pref = Renzheng.this.getSharedPreferences("BTN_PRESS", MODE_PRIVATE);
					Editor editor = btn_pref.edit();
					editor.putInt("pressbtn", 3);
					editor.commit();
					
					RegFrameTask rTask = new RegFrameTask();
					rTask.execute(M_ID, img3,"profile3");
				}

			}
		});	
		
		button4.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				SharedPreferences login_pref = Renzheng.this.getSharedPreferences("login", MODE_PRIVATE);
				String M_ID = login_pref.getString("M_ID", "");
				boolean flag = Common.fileIsExists(fileName4);
				if (!flag) {
					Common.normalToast(Renzheng.this,"请拍摄银行卡正面照片");
				}else {
					String	uploadBuffer = getFileBuffer(fileName4);	    	       
					mMainFrameTask4 =new MainFrameTask();
					mMainFrameTask4.execute(uploadBuffer, img4);
					
					SharedPreferences btn_pref = Renzheng.this.getSharedPreferences("BTN_PRESS", MODE_PRIVATE);
					Editor editor = btn_pref.edit();
					editor.putInt("pressbtn", 4);
					editor.commit();
					
					RegFrameTask rTask = new RegFrameTask();
					rTask.execute(M_ID, img4,"profile4");
				}
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled capture leaves the file and preview unchanged.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode==1) {
			String status = Environment.getExternalStorageState();  
		    if (status.equals(Environment.MEDIA_MOUNTED))  
		    {  
		    }else{
	        	Common.showToast(this,false,"请打开APP对存储卡的读写权限");
	        	return;
	        }
			 
		    // Decodes at a requested 800×480 and overwrites the camera's file, so the later upload
		    // sends this smaller re-encoded JPEG rather than the original.
		    bitmap = PhotoTake.decodeSampledBitmapFromFile(fileName1,800, 480);
				try {
					saveBitmap(bitmap, fileName1);
				} catch (IOException e) {
					e.printStackTrace();
				}
			// This local variable shadows the field of the same name; it only sets the preview.
			ImageView	imgView1 = (ImageView) findViewById(R.id.imageView1);
			imgView1.setImageBitmap(bitmap);
			
		}else if(requestCode == 2){
			String status = Environment.getExternalStorageState();  
		    if (status.equals(Environment.MEDIA_MOUNTED))  
		    {  
		    }else{
	        	Common.showToast(this,false,"请打开APP对存储卡的读写权限");
	        	return;
	        }
			 
		    bitmap = PhotoTake.decodeSampledBitmapFromFile(fileName2,800, 480);
				try {
					saveBitmap(bitmap, fileName2);
				} catch (IOException e) {
					e.printStackTrace();
				}
			ImageView	imgView1 = (ImageView) findViewById(R.id.imageView2);
			imgView1.setImageBitmap(bitmap);			
		}else if(requestCode == 3){
			String status = Environment.getExternalStorageState();  
		    if (status.equals(Environment.MEDIA_MOUNTED))  
		    {  
		    }else{
	        	Common.showToast(this,false,"请打开APP对存储卡的读写权限");
	        	return;
	        }
			 
		    bitmap = PhotoTake.decodeSampledBitmapFromFile(fileName3,800, 480);
				try {
					saveBitmap(bitmap, fileName3);
				} catch (IOException e) {
					e.printStackTrace();
				}
			ImageView	imgView1 = (ImageView) findViewById(R.id.imageView3);
			imgView1.setImageBitmap(bitmap);			
		}else if(requestCode == 4){
			String status = Environment.getExternalStorageState();  
		    if (status.equals(Environment.MEDIA_MOUNTED))  
		    {  
		    }else{
	        	Common.showToast(this,false,"请打开APP对存储卡的读写权限");
	        	return;
	        }
			 
		    bitmap = PhotoTake.decodeSampledBitmapFromFile(fileName4,800, 480);
				try {
					saveBitmap(bitmap, fileName4);
				} catch (IOException e) {
					e.printStackTrace();
				}
			ImageView	imgView1 = (ImageView) findViewById(R.id.imageView4);
			imgView1.setImageBitmap(bitmap);			
		}
		
	}
    
  //保存图片的方法  
	public void saveBitmap(Bitmap destBitmap, String fileName) throws IOException  
	{  
	    File f = new File(fileName);  
	    // createNewFile does nothing if the file exists; the stream opened next truncates it
	    // either way.
	    f.createNewFile();  
	    FileOutputStream fos = null;  
	    try  
	    {  
	        fos = new FileOutputStream(f);  
	    }  
	    catch (FileNotFoundException e)  
	    {  
	        e.printStackTrace();  
	    }  
	    // Quality 60 trades detail for a smaller upload payload.
	    destBitmap.compress(Bitmap.CompressFormat.JPEG, 60, fos);  
	    try  
	    {  
	        fos.flush();  
	        fos.close();  
	    }  
	    catch (IOException e)  
	    {  
	        e.printStackTrace();  
	    }  
	} 
	
	/**
	 * Reads the file in 8 KB chunks into memory and returns the bytes as a Base64 string, which is
	 * what the SOAP MyData property carries.
	 */
	public String getFileBuffer(String fileName){
		FileInputStream fis = null;
        try {
            fis = new FileInputStream(fileName);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[8 * 1024];
        int count = 0;
        try {
            // read returns -1 at end of file, which ends the loop; a zero-length read just appends
            // nothing.
            while ((count = fis.read(buffer)) >= 0)
                baos.write(buffer, 0, count);
        } catch (IOException e) {
            e.printStackTrace();
        }
        String uploadBuffer = new String(Base64.encode(baos.toByteArray()));
        return uploadBuffer;
	}
	
	/**
	 * Parameters are the Base64 data and then the server file name; the result is the SOAP
	 * response as text, or null if the call threw.
	 */
	public class MainFrameTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onCancelled() {
			stopProgressDialog();
			super.onCancelled();
		}
		
		@Override 
		//可以使用进行预操作状态（比如说在执行操作前可以在界面上显示一个进度条） 
        protected void onPreExecute() { 
			startProgressDialog();
        } 	
		
		@Override  
		//运行在子线程中，在后台运行 
        protected String doInBackground(String... param) { 
			String ret=null;
			ht = new HttpTransportSE(SERVICE_URL1);
			ht.debug = true;
			envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			soapObject = new SoapObject(SERVICE_NS, methodName);
    		// Sends the data, the file name, fixed credentials, an empty table name and the
    		// "Shiming" folder as the method's arguments.
    		soapObject.addProperty("MyData", param[0]);
    		soapObject.addProperty("fileName", param[1]);   	
    		soapObject.addProperty("UserName", "YOUR_UPLOAD_USERNAME");
    		soapObject.addProperty("Password", "YOUR_UPLOAD_PASSWORD");
    		soapObject.addProperty("TableName", "");
    		soapObject.addProperty("Path", "Shiming");
    		envelope.bodyOut = soapObject;
    		// dotNet tells ksoap2 to format the request the way .NET ASMX services expect.
    		envelope.dotNet = true;  
    		 try {   
 	    		ht.call(SERVICE_NS+methodName, envelope);
 	    		// The response is turned into text as-is and is not checked for content; only a
 	    		// null result counts as failure.
 	    		ret = String.valueOf(envelope.getResponse());
 	    		
 	    	} catch (XmlPullParserException e) {
 	    		e.printStackTrace();
 	    	} catch (SoapFault e) {
 	    		e.printStackTrace();
 	    	} catch (IOException e) {
 	    		e.printStackTrace();
 	    	}
			// Stays null when any of the exceptions above occurs, which makes the waiting
			// RegFrameTask skip registration.
			return ret;
        } 
			
		@Override
		protected void onPostExecute(String result) {
			// 关闭进度条
            stopProgressDialog();			
		}		
    }
	
	/**
	 * Parameters are the member id, the image name and the profile key ("profile1" to "profile4").
	 */
	public class RegFrameTask extends AsyncTask<String, Integer, String> {
		@Override 
        protected void onPreExecute() {
			startProgressDialog(); 
        } 
		@Override
		protected void onCancelled() {
			stopProgressDialog();
			super.onCancelled();
		}
		@Override  
		// 运行在子线程中，在后台运行 
		protected String doInBackground(String... param) {
			// Any key other than profile1 to profile3 falls through to the fourth upload task.
			MainFrameTask upload = param[2].equals("profile1") ? mMainFrameTask
					: param[2].equals("profile2") ? mMainFrameTask2
					: param[2].equals("profile3") ? mMainFrameTask3 : mMainFrameTask4;
			try {
				// get() blocks this background thread until the matching upload finishes; a null
				// result, or any exception from waiting, ends the step with null.
				if (upload.get() == null) {
					return null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			// Posts member id, picture name and profile key as form fields.
			Map<String, String> list = new HashMap<String, String>();
			list.put("M_ID", param[0]);
			list.put("_M_pic", param[1]);
			list.put("field", param[2]);
			String strReturn = Common.submitPostData(list, "utf-8", SERVICE_URL);
			return strReturn;
		}

		@Override
		protected void onPostExecute(String result) {

			// 关闭进度条
            stopProgressDialog();
			// A null result means the upload or registration step produced nothing, and the button
			// stays enabled for a retry.
			if (result == null) {
				Common.normalToast(Renzheng.this, "照片上传失败，请重试");
				return;
			}
			
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(result);
				// A missing key throws JSONException, which is caught below without any message to
				// the user.
				String iserror = jsonObject.getString("iserror");
				String errmsg = jsonObject.getString("errmsg");

				if (iserror.equals("0")) {					
					//获取按下的按钮
					SharedPreferences btnPress = getSharedPreferences("BTN_PRESS", MODE_PRIVATE);
					// The default 0 matches no branch, so nothing is disabled if the preference
					// was never written.
					int btn = btnPress.getInt("pressbtn",0);
					if (btn == 1) {
						//失效第一个按钮
						button1.setClickable(false);
						button1.setText("已上传");
						button1.setBackgroundColor(Color.GRAY);
						Common.normalToast(Renzheng.this,"身份证正面照片提交成功");
						SharedPreferences login_ok = Renzheng.this.getSharedPreferences("login", MODE_PRIVATE);
						String Mid = login_ok.getString("M_ID", "");
						// After each successful registration, ask the server whether all four
						// files are now present.
						ProgressBarAsyncTask2 p = new ProgressBarAsyncTask2();
			  	        p.execute(Mid);
					}else if (btn == 2) {
						//失效第二个按钮
						button2.setClickable(false);
						button2.setText("已上传");
						button2.setBackgroundColor(Color.GRAY);
						Common.normalToast(Renzheng.this,"身份证反面照片提交成功");
						SharedPreferences login_ok = Renzheng.this.getSharedPreferences("login", MODE_PRIVATE);
						String Mid = login_ok.getString("M_ID", "");
						ProgressBarAsyncTask2 p = new ProgressBarAsyncTask2();
			  	        p.execute(Mid);
					}else if (btn == 3) {
						//失效第三个按钮
						button3.setClickable(false);
						button3.setText("已上传");
						button3.setBackgroundColor(Color.GRAY);
						Common.normalToast(Renzheng.this,"手持身份证照片提交成功");
						SharedPreferences login_ok = Renzheng.this.getSharedPreferences("login", MODE_PRIVATE);
						String Mid = login_ok.getString("M_ID", "");
						ProgressBarAsyncTask2 p = new ProgressBarAsyncTask2();
			  	        p.execute(Mid);
					}else if (btn == 4) {
						//失效第四个按钮
						button4.setClickable(false);
						button4.setText("已上传");
						button4.setBackgroundColor(Color.GRAY);
						Common.normalToast(Renzheng.this,"银行卡正面照片提交成功");
						SharedPreferences login_ok = Renzheng.this.getSharedPreferences("login", MODE_PRIVATE);
						String Mid = login_ok.getString("M_ID", "");
						ProgressBarAsyncTask2 p = new ProgressBarAsyncTask2();
			  	        p.execute(Mid);
					}										
				} else {
					Common.normalToast(Renzheng.this, errmsg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	//查询资料是否已全部上传，是则更新认证状态
	public class ProgressBarAsyncTask2 extends
		AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {

		}
		/**
		 * Asks SERVICE_URL2 with only the member id; the reply is parsed in onPostExecute.
		 */
		@Override
		protected String doInBackground(String... params) {
			Map<String, String> list = new HashMap<String, String>();
			list.put("M_ID", params[0]);
			String strReturn = Common.submitPostData(list, "utf-8", SERVICE_URL2);
	        return strReturn; 
		}
	
		@Override
		protected void onPostExecute(String result) {
			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject(result);
				String iserror = jsonObject.getString("iserror");
				if (iserror.equals("0")) {
					
					SharedPreferences login_ok = Renzheng.this.getSharedPreferences("login", MODE_PRIVATE);
					Editor editor = login_ok.edit();
					// The stored state changes to "3" only when the server reports no error.
					editor.putString("M_State", "3");
					editor.commit();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	//启动加载进度条
	public void startProgressDialog(){
		// The dialog is reused while it exists, so later starts only call show again.
		if (progressDialog == null){
			progressDialog = MyProgressDialog.createDialog(this);
			progressDialog.setMessage("上传中...");
        }

        progressDialog.show();
    }

	//结束加载进度条
    private void stopProgressDialog(){
        if (progressDialog != null){
            progressDialog.dismiss();
            // Clearing the reference makes the next start build a fresh dialog.
            progressDialog = null;
        }
    }

}
