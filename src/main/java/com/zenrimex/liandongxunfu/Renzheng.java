/*
 * An activity that has the user photograph four documents with the camera and upload each one. The
 * prompts name them as ID card front, ID card back, hand-held ID card and bank card front. Each
 * capture is written to a fixed path, shrunk and re-saved, and shown in its ImageView. A submit
 * button then sends the file Base64-encoded to a SOAP upload service (MainFrameTask), registers
 * the stored file name against the member id (RegFrameTask), and finally checks whether every file
 * is present (ProgressBarAsyncTask2). The "BTN_PRESS" preference carries which button started the
 * chain, so RegFrameTask knows which button to grey out.
 */
package com.zenrimex.liandongxunfu;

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

public class Renzheng extends Activity{
	
	/**
	 * Namespace of the SOAP upload service. It also prefixes methodName to form the SOAP action
	 * "FileUpload" sent in MainFrameTask.
	 */
	static final String SERVICE_NS= "http://images.example/";
	static final String SERVICE_URL1 = "http://images.example/fileuploadservice.asmx";
	static final String methodName="FileUpload";
	/**
	 * POST endpoint that records one uploaded picture name for a member field. It is built from
	 * config.domain when the class is initialised.
	 */
	static final String SERVICE_URL = "http://"+config.domain+"/mclient/services.asmx/AddSinglePic";
	/**
	 * POST endpoint queried after each successful registration; an "iserror" of "0" there moves
	 * the stored member state to "3".
	 */
	static final String SERVICE_URL2 = "http://"+config.domain+"/mclient/services.asmx/hasAllFiles";
	/**
	 * Transport, envelope and request object live on the activity, and each MainFrameTask run
	 * overwrites them with fresh instances at the start of doInBackground.
	 */
	private HttpTransportSE ht;
	private SoapSerializationEnvelope envelope;
	private SoapObject soapObject;
    private MainFrameTask mMainFrameTask;
    private MainFrameTask mMainFrameTask2;
    private MainFrameTask mMainFrameTask3;
    private MainFrameTask mMainFrameTask4=null;
    private MyProgressDialog progressDialog = null;
    /**
     * Server-side file names, one per photo, generated once per activity creation in initView.
     */
    private String img1,img2,img3,img4;
	
	/**
	 * Fixed local capture paths; the camera writes here and the same files are later read back for
	 * upload.
	 */
	String fileName1="/sdcard/shanglianImage/idphoto1.jpg";
	String fileName2="/sdcard/shanglianImage/idphoto2.jpg";
	String fileName3="/sdcard/shanglianImage/idphoto3.jpg";
	String fileName4="/sdcard/shanglianImage/idphoto4.jpg";
	/**
	 * Holds the last decoded photo, whichever of the four request codes produced it.
	 */
	Bitmap bitmap=null;
	private Button button1,button2,button3,button4;
	private ImageView imgView1,imgView2,imgView3,imgView4;
	
	/**
	 * Wires the header's back and home buttons, then runs initView before btnOperation.
	 * btnOperation relies on initView having found the buttons, and it skips all wiring when
	 * button1 is still null.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.renzheng);
		findViewById(R.id.home_head_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.home_head_home).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens MainActivity and closes this screen, so it does not stay on the back
				// stack.
				startActivity(new Intent(Renzheng.this,MainActivity.class));
				finish();
			}
		});
		initView();
		btnOperation();
	}
	
	/**
	 * Only when external storage is mounted does this create the image folder, generate upload
	 * names, find the views and attach camera listeners. Otherwise it shows a toast and leaves
	 * every view field null.
	 */
	private void initView() {
		if (!Environment.getExternalStorageState().equals("mounted")) {
			Common.showToast(this, false, "请打开APP对存储卡的读写权限");
			
		}else {
		    File sd=Environment.getExternalStorageDirectory();
		    String path=sd.getPath()+"/shanglianImage";
		    File file=new File(path);
		    if(!file.exists())  //判断文件夹是否存在
		    {
		      // mkdir creates only the last directory level; a failure is not checked here, so the
		      // camera write can fail later.
		      file.mkdir(); //如果不存在则创建文件夹
		    }
		    
		    // All four names share one 14-digit timestamp and differ only by their 6-character
		    // suffix. For example, 14 digits + 6 chars + ".jpg" gives a 24-character name.
		    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		    String TDate = sdf.format(new Date());
		    img1=TDate+Common.getCharAndNumr(6)+".jpg";
		    img2=TDate+Common.getCharAndNumr(6)+".jpg";
		    img3=TDate+Common.getCharAndNumr(6)+".jpg";
		    img4=TDate+Common.getCharAndNumr(6)+".jpg";
			button1=(Button)findViewById(R.id.submit1);
			button2=(Button)findViewById(R.id.submit2);
			button3=(Button)findViewById(R.id.submit3);
			button4=(Button)findViewById(R.id.submit4);
			imgView1=(ImageView) findViewById(R.id.imageView1);
			imgView2=(ImageView) findViewById(R.id.imageView2);
			imgView3=(ImageView) findViewById(R.id.imageView3);
			imgView4=(ImageView) findViewById(R.id.imageView4);
		
		// Asks the camera app to write the full-size photo to fileName1. Request code 1 selects
		// the matching branch in onActivityResult.
		imgView1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile((new File(fileName1))));
				startActivityForResult(intent,1);
			}
		});
		
		imgView2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile((new File(fileName2))));
				startActivityForResult(intent,2);
			}
		});
		imgView3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile((new File(fileName3))));
				startActivityForResult(intent,3);
			}
		});
		imgView4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile((new File(fileName4))));
				startActivityForResult(intent,4);
			}
		});
		
	  }
	}

	/**
	 * Attaches the four submit handlers. Each checks that its photo file exists, starts an upload
	 * with its own profile field name, and records its number in "BTN_PRESS".
	 */
	public void btnOperation(){
		if(button1==null)
			return;
		button1.setOnClickListener( new OnClickListener(){
			@Override
			public void onClick(View v) {
				SharedPreferences pre =getSharedPreferences("login", MODE_PRIVATE); 
				// Falls back to an empty member id when no login value is stored; the upload still
				// proceeds with that empty id.
				String M_ID=pre.getString("M_ID", "");
				boolean f=Common.fileIsExists(fileName1);
				if(f==false)
					Common.normalToast(Renzheng.this, "请拍摄身份证正面照片");
				else
				{
					// Reads and Base64-encodes the whole file on the UI thread before the
					// background task starts.
					String uploadBuffer=getFileBuffer(fileName1);
				    mMainFrameTask=new MainFrameTask();
				    // Argument order matters: MainFrameTask reads [0] as data, [1] as server file
				    // name, [2] as member id and [3] as the field name.
				    mMainFrameTask.execute(uploadBuffer,img1,M_ID,"profile1");
				    
					// Only the most recent press is kept, and RegFrameTask reads it back to decide
					// which button to mark as uploaded.
					SharedPreferences sharedPreferences = getSharedPreferences("BTN_PRESS",
							Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putInt("pressbtn", 1);
					editor.commit();
					
				}
			 }
		     });
		// Same flow as button1, for the second photo, field "profile2" and press value 2.
		button2.setOnClickListener( new OnClickListener(){
			@Override
			public void onClick(View v) {
				SharedPreferences pre =getSharedPreferences("login", MODE_PRIVATE); 
				String M_ID=pre.getString("M_ID", "");
				boolean f2=Common.fileIsExists(fileName2);
				if(f2==false)
					Common.normalToast(Renzheng.this, "请拍摄身份证反面照片");
				else{
					
					String uploadBuffer=getFileBuffer(fileName2);
					mMainFrameTask2=new MainFrameTask();
					mMainFrameTask2.execute(uploadBuffer,img2,M_ID,"profile2");
					
					SharedPreferences sharedPreferences = getSharedPreferences("BTN_PRESS",
							Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putInt("pressbtn", 2);
					editor.commit();
					
				}
			 }
		     });
		// Same flow for the third photo, field "profile3" and press value 3.
		button3.setOnClickListener( new OnClickListener(){
			@Override
			public void onClick(View v) {
				SharedPreferences pre =getSharedPreferences("login", MODE_PRIVATE); 
				String M_ID=pre.getString("M_ID", "");
				boolean f3=Common.fileIsExists(fileName3);
				if(f3==false)
					Common.normalToast(Renzheng.this, "请拍摄手持身份证照片");
				else{
					
					String uploadBuffer=getFileBuffer(fileName3);
					mMainFrameTask3=new MainFrameTask();
					mMainFrameTask3.execute(uploadBuffer,img3,M_ID,"profile3");
					
					SharedPreferences sharedPreferences = getSharedPreferences("BTN_PRESS",
							Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putInt("pressbtn", 3);
					editor.commit();
					
				}
			 }
		     });
		// Same flow for the fourth photo, field "profile4" and press value 4.
		button4.setOnClickListener( new OnClickListener(){
			@Override
			public void onClick(View v) {
				SharedPreferences pre =getSharedPreferences("login", MODE_PRIVATE); 
				String M_ID=pre.getString("M_ID", "");
				boolean f4=Common.fileIsExists(fileName4);
				if(f4==false)
					Common.normalToast(Renzheng.this, "请拍摄银行卡正面照片");
				else{
					
					String uploadBuffer=getFileBuffer(fileName4);
					mMainFrameTask4=new MainFrameTask();
					mMainFrameTask4.execute(uploadBuffer,img4,M_ID,"profile4");
					
					SharedPreferences sharedPreferences = getSharedPreferences("BTN_PRESS",
							Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putInt("pressbtn", 4);
					editor.commit();
					
				}
			 }
		     });
	}
	
	/**
	 * Handles camera results. A cancelled capture (any result other than RESULT_OK) is ignored, so
	 * the previous file and preview stay as they were.
	 */
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode!=RESULT_OK)
			return;
		
		if(requestCode==1){
			// 存储卡可用时才处理拍摄的照片
	        if (!Environment.getExternalStorageState().equals(  
	                        android.os.Environment.MEDIA_MOUNTED)) {  
	        	Common.showToast(this, false, "请打开APP对存储卡的读写权限");
	            
	        }else{
	        	// Decodes the captured file sampled toward 800x480, then overwrites the same path
	        	// with the smaller JPEG. The later upload therefore sends the reduced image, not
	        	// the camera original.
	        	bitmap=PhotoTake.decodeSampledBitmapFromFile(fileName1,800,480);
		        try {
					saveBitmap(bitmap,fileName1);
				} catch (IOException e) {
					e.printStackTrace();
				}				
		        ImageView imageView1=(ImageView) findViewById(R.id.imageView1);
		        imageView1.setImageBitmap(bitmap);
			}			
		}else if(requestCode==2){
			// 存储卡可用时才处理拍摄的照片
	        if (!Environment.getExternalStorageState().equals(  
	                        android.os.Environment.MEDIA_MOUNTED)) {  
	        	Common.showToast(this, false, "请打开APP对存储卡的读写权限");
	            
	        }
	        	else{
	        	// Same resampling and re-save as request 1, for the second photo path.
	        	bitmap=PhotoTake.decodeSampledBitmapFromFile(fileName2,800,480);
		        try {
					saveBitmap(bitmap,fileName2);
				} catch (IOException e) {
					e.printStackTrace();
				}
				
		        ImageView imageView2=(ImageView) findViewById(R.id.imageView2);
		        imageView2.setImageBitmap(bitmap);
			}			
		}else if(requestCode==3){
			// 存储卡可用时才处理拍摄的照片
	        if (!Environment.getExternalStorageState().equals(  
	                        android.os.Environment.MEDIA_MOUNTED)) {  
	        	Common.showToast(this, false, "请打开APP对存储卡的读写权限");
	            
	        }else{
	        	// Same resampling and re-save as request 1, for the third photo path.
	        	bitmap=PhotoTake.decodeSampledBitmapFromFile(fileName3,800,480);
		        try {
					saveBitmap(bitmap,fileName3);
				} catch (IOException e) {
					e.printStackTrace();
				}				
		        ImageView imageView3=(ImageView) findViewById(R.id.imageView3);
		        imageView3.setImageBitmap(bitmap);
			}			
		}else if(requestCode==4){
			// 存储卡可用时才处理拍摄的照片
	        if (!Environment.getExternalStorageState().equals(  
	                        android.os.Environment.MEDIA_MOUNTED)) {  
	        	Common.showToast(this, false, "请打开APP对存储卡的读写权限");
	            
	        }else{
	        	// Same resampling and re-save as request 1, for the fourth photo path.
	        	bitmap=PhotoTake.decodeSampledBitmapFromFile(fileName4,800,480);
		        try {
					saveBitmap(bitmap,fileName4);
				} catch (IOException e) {
					e.printStackTrace();
				}				
		        ImageView imageView4=(ImageView) findViewById(R.id.imageView4);
		        imageView4.setImageBitmap(bitmap);
			}			
		}
	}
	
	/**
	 * Writes the bitmap as JPEG to fileName. createNewFile does nothing if the file already
	 * exists, and FileOutputStream truncates it before the compressed bytes are written.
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
        // Quality 60 of 100 trades detail for a smaller upload body.
        destBitmap.compress(CompressFormat.JPEG, 60, fos);
        try {
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
	/**
	 * Returns the file's entire contents Base64-encoded, built by copying 8192-byte chunks into
	 * memory. Every 3 input bytes become 4 output characters, so a 300,000-byte JPEG yields
	 * 400,000 characters.
	 */
	public String getFileBuffer(String fileName)
	{
		FileInputStream fis=null;
		try {
			fis = new FileInputStream(fileName);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		int count = 0;
		try {
		 
		 // read returns -1 at end of file, which ends the loop; it only returns 0 for an empty
		 // buffer, which this 8192-byte array never is.
		 while((count = fis.read(b)) >= 0)
		   baos.write(b, 0, count);
		} catch (IOException e) {
			e.printStackTrace();
		}
		String uploadBuffer = new String(Base64.encode(baos.toByteArray()));
		return uploadBuffer;
	}
	
	/**
	 * Creates the dialog lazily and reuses it while it exists, so repeated starts show the same
	 * dialog.
	 */
	public void startProgressDialog() {
		if (progressDialog == null) {
			progressDialog = MyProgressDialog.createDialog(this);
			progressDialog.setMessage("上传中...");
		}
		progressDialog.show();
	}
	
	/** 关闭对话框 */
	private void stopProgressDialog() {
		// Nulling the field after dismiss makes the next startProgressDialog build a fresh dialog;
		// calling this twice is harmless.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	/**
	 * Sends the stored member id to hasAllFiles. When the reply's "iserror" is "0", it sets
	 * "M_State" to "3" in the login preferences.
	 */
	public class ProgressBarAsyncTask2 extends AsyncTask<String, Integer, String> {
		
		@Override
		protected void onPreExecute() {
		
		}
		
		@Override
		protected String doInBackground(String... params) {
			Map<String, String> param = new HashMap<String, String>();
			param.put("M_ID", params[0]);
			String backinfo = Common.submitPostData(param, "utf-8", SERVICE_URL2);
			return backinfo;
		}
		
		@Override
		protected void onPostExecute(String result) {
			String iserror="";
			
			try {
				JSONObject jsonObject=new JSONObject(result);
				
				// getString throws JSONException when the key is absent; that is caught below and
				// leaves the stored state unchanged.
				iserror = jsonObject.getString("iserror");
				if (iserror.equals("0")) {
					SharedPreferences pre =getSharedPreferences("login", MODE_PRIVATE); 
					SharedPreferences.Editor mEditor=pre.edit();
					mEditor.putString("M_State",
							"3");
					mEditor.commit();// 提交刷新数据
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}

	/**
	 * Uploads one Base64 file through SOAP on a background thread with a progress dialog. On a
	 * non-null reply it chains a RegFrameTask with the saved id, picture name and field.
	 */
	public class MainFrameTask extends AsyncTask<String, Integer, String> {
		/**
		 * Filled only when four or more arguments are passed; with fewer, regField stays null and
		 * no registration follows.
		 */
		private String regId,regPic,regField;
		@Override
		protected void onCancelled() {
			stopProgressDialog();
			super.onCancelled();
		}

		@Override
		protected String doInBackground(String... arg0) {
			String result=null;
			if(arg0.length>3){
				regPic=arg0[1];
				regId=arg0[2];
				regField=arg0[3];
			}
			ht=new HttpTransportSE(SERVICE_URL1); 
			ht.debug=true;
			envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
			// The file name in arg0[1] becomes the stored name on the server, the same name later
			// registered through RegFrameTask.
			soapObject = new SoapObject(SERVICE_NS,methodName);
			soapObject.addProperty("MyData", arg0[0]);
			soapObject.addProperty("fileName", arg0[1]);
			soapObject.addProperty("UserName", "YOUR_UPLOAD_USER");
			soapObject.addProperty("Password", "YOUR_UPLOAD_PASSWORD");
			soapObject.addProperty("TableName", "");
			soapObject.addProperty("Path", "Shiming");
			envelope.bodyOut=soapObject;
			// dotNet mode sets the envelope's encoding conventions for the ASMX service.
			envelope.dotNet=true;
			
			try {
				ht.call(SERVICE_NS+methodName, envelope);
				// getResponse is turned into text with String.valueOf. Any of the caught
				// exceptions leaves result null, which onPostExecute reports as a failed upload.
				result=String.valueOf(envelope.getResponse());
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
		protected void onPreExecute() {
			startProgressDialog();
		}

		@Override
		protected void onPostExecute(String result) {
			stopProgressDialog();
			if(result==null){
				Common.normalToast(Renzheng.this, "上传失败");
			}else if(regField!=null){
				RegFrameTask taskRegister=new RegFrameTask();
				taskRegister.execute(regId,regPic,regField);
			}
		}
		
	}
	/**
	 * Posts member id, picture name and field to AddSinglePic, then updates the button that
	 * "BTN_PRESS" names. Both reply keys "iserror" and "errmsg" must be present, or JSONException
	 * skips all handling.
	 */
	public class RegFrameTask extends
			AsyncTask<String, Integer, String> {
		@Override
		protected void onCancelled() {
			stopProgressDialog();
			super.onCancelled();
		}

		@Override
		protected String doInBackground(String... arg0) {
			
			Map<String,String> param = new HashMap<String, String>();
		    param.put("M_ID",arg0[0]);
		    param.put("_M_pic", arg0[1]);
		    param.put("field", arg0[2]);
			String backinfo = Common.submitPostData(param, "utf-8", SERVICE_URL);
			return backinfo;
		}

		@Override
		protected void onPreExecute() {
			startProgressDialog();
		}

		@Override
		protected void onPostExecute(String result) {
			stopProgressDialog();
			try {
				
				JSONObject jsonObject=new JSONObject(result);
				String iserror = jsonObject.getString("iserror");
				String errmsg = jsonObject.getString("errmsg");
				if (iserror.equals("0")) {
					SharedPreferences sharedPreferences = getSharedPreferences("BTN_PRESS",
							Context.MODE_PRIVATE);
					// The default of 0 matches no branch, so a missing preference means no button
					// changes and no file check runs.
					int btn=sharedPreferences.getInt("pressbtn", 0);
					
					// Disables and greys the button, shows the success text, then starts the
					// all-files check with the stored member id.
					if(btn==1){
						button1.setClickable(false);
						button1.setText("已上传");
						button1.setBackgroundColor(Color.GRAY);
						Common.normalToast(Renzheng.this, "身份证正面照片提交成功");
						SharedPreferences pre =getSharedPreferences("login", MODE_PRIVATE); 
						String M_ID=pre.getString("M_ID", "");
						ProgressBarAsyncTask2	pro = new ProgressBarAsyncTask2();
				    	pro.execute(M_ID);
					}else if(btn==2){
						// Same handling for the second button.
						button2.setClickable(false);
						button2.setText("已上传");
						button2.setBackgroundColor(Color.GRAY);
						Common.normalToast(Renzheng.this, "身份证反面照片提交成功");
						SharedPreferences pre =getSharedPreferences("login", MODE_PRIVATE); 
						String M_ID=pre.getString("M_ID", "");
						ProgressBarAsyncTask2	pro = new ProgressBarAsyncTask2();
				    	pro.execute(M_ID);
					}else if(btn==3){
						// Same handling for the third button.
						button3.setClickable(false);
						button3.setText("已上传");
						button3.setBackgroundColor(Color.GRAY);
						Common.normalToast(Renzheng.this, "手持身份证照片提交成功");
						SharedPreferences pre =getSharedPreferences("login", MODE_PRIVATE); 
						String M_ID=pre.getString("M_ID", "");
						ProgressBarAsyncTask2	pro = new ProgressBarAsyncTask2();
				    	pro.execute(M_ID);
					}else if(btn==4){
						// Same handling for the fourth button.
						button4.setClickable(false);
						button4.setText("已上传");
						button4.setBackgroundColor(Color.GRAY);
						Common.normalToast(Renzheng.this, "银行卡正面照片提交成功");
						SharedPreferences pre =getSharedPreferences("login", MODE_PRIVATE); 
						String M_ID=pre.getString("M_ID", "");
						ProgressBarAsyncTask2	pro = new ProgressBarAsyncTask2();
				    	pro.execute(M_ID);
					}
					
				} else {
					// A non-"0" iserror shows the server's errmsg and leaves every button
					// clickable.
					Common.normalToast(Renzheng.this, errmsg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}


}
