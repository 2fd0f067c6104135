/*
 * Lets a signed-in user photograph four verification images with the camera, shrink each one to a
 * JPEG, and submit the images one at a time. Tapping an image view launches the camera into a
 * fixed file. onActivityResult then downsamples that file, writes it back and shows it. Tapping
 * the matching button Base64-encodes the file and starts MainFrameTask, which sends it to a SOAP
 * upload service under a server-side name. It then starts RegFrameTask, which waits for that
 * upload and posts the name and a profile field to the account service. A successful registration
 * greys the button and starts ProgressBarAsyncTask2, which records the new verification state in
 * the login preferences.
 */
package com.zenrimex.wulianzhifu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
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

/**
 * 上传认证的照片
 */
public class Renzheng extends Activity{
	
	/**
	 * Upload tasks for slots 1 to 4. RegFrameTask finds one by its profile field and blocks on it,
	 * so each must be assigned before the matching RegFrameTask runs.
	 */
	private MainFrameTask mMainFrameTask;
    private MainFrameTask mMainFrameTask2;
    private MainFrameTask mMainFrameTask3;
	private MainFrameTask mMainFrameTask4 = null;
	/**
	 * One dialog shared by every task. Null means none is showing, and startProgressDialog creates
	 * it lazily.
	 */
	private MyProgressDialog progressDialog=null;
	
	private ImageView imgView1, imgView2, imgView3, imgView4;
	private Button button1, button2, button3, button4;
	/**
	 * Per-slot photo paths. The camera writes here, onActivityResult overwrites the file with the
	 * shrunk JPEG, and the buttons read from it, so retaking a photo replaces the same file.
	 */
	String fileName1 = "/sdcard/shanglianImage/esoo1.jpg";
	String fileName2 = "/sdcard/shanglianImage/esoo2.jpg";
	String fileName3 = "/sdcard/shanglianImage/esoo3.jpg";
	String fileName4 = "/sdcard/shanglianImage/esoo4.jpg";
	/**
	 * Holds only the most recently decoded photo; each onActivityResult branch replaces it.
	 */
	Bitmap bitmap = null;
	/**
	 * Server-side file names, made once in initView. The same name goes to the upload service and
	 * to the registration post, which is what links the two calls for a slot.
	 */
	private String img1;
    private String img2;
    private String img3;
    private String img4;
	
	/**
	 * Namespace of the SOAP upload method. MainFrameTask also prefixes it to the method name to
	 * form the SOAPAction.
	 */
	static final String SERVICE_NS = "http://image.upload-host.example/";
    /**
     * Registration endpoint that RegFrameTask posts M_ID, the picture name and the profile field
     * to, after the file upload.
     */
    static final String SERVICE_URL = "http://"+config.domain+"/mclient/services.asmx/AddSinglePic"; // 上传认证
    static final String SERVICE_URL1 = "http://image.upload-host.example/fileuploadservice.asmx";//接口地址
    /**
     * Endpoint that ProgressBarAsyncTask2 posts M_ID alone to.
     */
    static final String SERVICE_URL2 = "http://"+config.domain+"/mclient/services.asmx/hasAllFiles"; // 申请实名认证
	/**
	 * Rebuilt on every MainFrameTask run inside doInBackground, so these fields hold whichever
	 * upload started last.
	 */
	private HttpTransportSE ht;
	private SoapSerializationEnvelope envelope;
	private SoapObject soapObject;
	static final String methodName = "FileUpload";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.renzheng);
		
        // 返回
    	findViewById(R.id.home_head_back).setOnClickListener(new OnClickListener() {
			
			// Returns to the previous screen by finishing this one.
			@Override
			public void onClick(View v) {
				finish();				
			}
		});
    	// 回首页
    	findViewById(R.id.home_head_home).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens MainActivity and finishes this screen, so it is not left on the back stack
				// behind the main screen.
				startActivity(new Intent(Renzheng.this, MainActivity.class));				
				finish();	
			}
		});
		 
        // initView leaves button1 null when external storage is not mounted. The early return
        // keeps btnOperation from using buttons that were never looked up.
        initView();
        if (button1 == null) return;
        btnOperation();
	}
	
	private void initView() {
		// With no mounted storage only a toast is shown: no views are looked up and no listeners
		// are wired.
		if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){ 
		    Common.showToast(Renzheng.this, false, "请打开APP对存储卡的读写权限");
		} else {
		File sdCardDir = Environment.getExternalStorageDirectory();
		String dir = sdCardDir.getPath()+"/shanglianImage";
		File dirFile = new File(dir);
		if (!dirFile.exists()) {
			// mkdir creates only the last path level, and its result is not checked.
			dirFile.mkdir();
		}
		// All four names share one yyyyMMddHHmmss stamp taken here, so they differ only in the
		// part that Common.getCharAndNumr(6) adds.
		SimpleDateFormat tDate = new SimpleDateFormat("yyyyMMddHHmmss");
		String TDate = tDate.format(new Date());                            //当前时间
		img1 = TDate+Common.getCharAndNumr(6)+".jpg";
		img2 = TDate+Common.getCharAndNumr(6)+".jpg";
		img3 = TDate+Common.getCharAndNumr(6)+".jpg";
		img4 = TDate+Common.getCharAndNumr(6)+".jpg";
        button1 = (Button) this.findViewById(R.id.submit1);
        button2 = (Button) this.findViewById(R.id.submit2);
        button3 = (Button) this.findViewById(R.id.submit3);
        button4 = (Button) this.findViewById(R.id.submit4);
        imgView1 = (ImageView) this.findViewById(R.id.imageView1);
        imgView2 = (ImageView) this.findViewById(R.id.imageView2);
        imgView3 = (ImageView) this.findViewById(R.id.imageView3);
        imgView4 = (ImageView) this.findViewById(R.id.imageView4);
        // Each image view starts the camera with EXTRA_OUTPUT set to its slot's file. The request
        // code, 1 to 4, tells onActivityResult which slot to fill.
        imgView1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
            //设置拍照后照片的存放路径
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	            intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(fileName1)));
	            startActivityForResult(intent, 1);
			}
		});
        imgView2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	            intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(fileName2)));
	            startActivityForResult(intent, 2);
			}
		});
        imgView3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	            intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(fileName3)));
	            startActivityForResult(intent, 3);
			}
		});
        imgView4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	            intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(fileName4)));
	            startActivityForResult(intent, 4);
			}
		});
       
		}
	}
	
		/**
		 * Wires the four submit buttons. They differ only in slot file, server name, profile
		 * field, prompt text and the number stored as pressbtn.
		 */
		public void btnOperation() {
	        
	        button1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					SharedPreferences sharedPreferences = getSharedPreferences("login",
		   					Context.MODE_PRIVATE);
		   			String M_ID = sharedPreferences.getString("M_ID", "");
					// Without a photo on disk only a prompt is shown, and neither task starts.
					if(!Common.fileIsExists(fileName1)) {
						Common.normalToast(Renzheng.this, "请拍摄身份证正面照片");
					} else {
					// The whole file is read and encoded on the UI thread before the upload task
					// starts.
					String uploadBuffer = getFileBuffer(fileName1);
					// This field must be set before RegFrameTask runs, because RegFrameTask finds
					// its upload through it.
					mMainFrameTask = new MainFrameTask();
					mMainFrameTask.execute(uploadBuffer, img1);
					
					//将pressbtn存储在xml文件中
   					SharedPreferences sharedPreference = getSharedPreferences("BTN_PRESS", MODE_PRIVATE);
   					Editor editor = sharedPreference.edit();
   					editor.putInt("pressbtn", 1);
   					editor.commit();
   					
					//提交图片信息
   					RegFrameTask regFrameTask1 = new RegFrameTask();
   					regFrameTask1.execute(M_ID, img1, "profile1");
					}
				}
			});
	        // Same sequence as button1, for slot 2 and field profile2.
	        button2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					SharedPreferences sharedPreferences = getSharedPreferences("login",
		   					Context.MODE_PRIVATE);
		   			String M_ID = sharedPreferences.getString("M_ID", "");
					if(!Common.fileIsExists(fileName2)) {
						Common.normalToast(Renzheng.this, "请拍摄身份证反面照片");
					} else {
					String uploadBuffer = getFileBuffer(fileName2);
					mMainFrameTask2 = new MainFrameTask();
					mMainFrameTask2.execute(uploadBuffer, img2);
					
					//将pressbtn存储在xml文件中
   					SharedPreferences sharedPreference = getSharedPreferences("BTN_PRESS", MODE_PRIVATE);
   					Editor editor = sharedPreference.edit();
   					editor.putInt("pressbtn", 2);
   					editor.commit();
   					
					//提交图片信息
   					RegFrameTask regFrameTask1 = new RegFrameTask();
   					regFrameTask1.execute(M_ID, img2, "profile2");
					}
				}
			});
	        // Same sequence as button1, for slot 3 and field profile3.
	        button3.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					SharedPreferences sharedPreferences = getSharedPreferences("login",
		   					Context.MODE_PRIVATE);
		   			String M_ID = sharedPreferences.getString("M_ID", "");
					if(!Common.fileIsExists(fileName3)) {
						Common.normalToast(Renzheng.this, "请拍摄手持身份证照片");
					} else {
					String uploadBuffer = getFileBuffer(fileName3);
					mMainFrameTask3 = new MainFrameTask();
					mMainFrameTask3.execute(uploadBuffer, img3);
					
					//将pressbtn存储在xml文件中
   					SharedPreferences sharedPreference = getSharedPreferences("BTN_PRESS", MODE_PRIVATE);
   					Editor editor = sharedPreference.edit();
   					editor.putInt("pressbtn", 3);
   					editor.commit();
   					
					//提交图片信息
   					RegFrameTask regFrameTask1 = new RegFrameTask();
   					regFrameTask1.execute(M_ID, img3, "profile3");
					}
				}   	
	        });
	        // Same sequence as button1, for slot 4 and field profile4.
	        button4.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					SharedPreferences sharedPreferences = getSharedPreferences("login",
		   					Context.MODE_PRIVATE);
		   			String M_ID = sharedPreferences.getString("M_ID", "");
					if(!Common.fileIsExists(fileName4)) {
						Common.normalToast(Renzheng.this, "请拍摄银行卡正面照片");
					} else {
					String uploadBuffer = getFileBuffer(fileName4);
					mMainFrameTask4 = new MainFrameTask();
					mMainFrameTask4.execute(uploadBuffer, img4);
					
					//将pressbtn存储在xml文件中
   					SharedPreferences sharedPreference = getSharedPreferences("BTN_PRESS", MODE_PRIVATE);
   					Editor editor = sharedPreference.edit();
   					editor.putInt("pressbtn", 4);
   					editor.commit();
   					
					//提交图片信息
   					RegFrameTask regFrameTask1 = new RegFrameTask();
   					regFrameTask1.execute(M_ID, img4, "profile4");
					}
				}   	
	        });
		}
	   
	    @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {	    	
	    	super.onActivityResult(requestCode, resultCode, data); 
	    	// A cancelled or failed capture returns here and leaves the slot's file and view
	    	// unchanged.
	    	if (resultCode != RESULT_OK) {
	    		return;
	    	}
	    	 
	        if (requestCode == 1) {	        	
	        	// Storage is checked again, since it can be unmounted between launching the camera
	        	// and getting the result.
	        	if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
	            	Common.showToast(Renzheng.this, false, "请打开APP对存储卡的读写权限");
					return;
				}
	        	
	        // The camera file is decoded through PhotoTake.decodeSampledBitmapFromFile with 800
	        // and 480, then written back over itself as a quality-60 JPEG. The later upload
	        // therefore sends this recompressed file.
	        bitmap = PhotoTake.decodeSampledBitmapFromFile(fileName1, 800, 480);
			try {
				saveBitmap(bitmap, fileName1);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			ImageView imageView1 = (ImageView) this.findViewById(R.id.imageView1);
			imageView1.setImageBitmap(bitmap);
	        } else if (requestCode == 2) {
	        	if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
	            	Common.showToast(Renzheng.this, false, "请打开APP对存储卡的读写权限");
					return;
				}
	        	// Same decode, overwrite and display as slot 1, for slot 2.
	        	bitmap = PhotoTake.decodeSampledBitmapFromFile(fileName2, 800, 480);
				try {
					saveBitmap(bitmap, fileName2);
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				ImageView imageView2 = (ImageView) this.findViewById(R.id.imageView2);
				imageView2.setImageBitmap(bitmap);
	        } else if (requestCode == 3) {
	        	if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
	            	Common.showToast(Renzheng.this, false, "请打开APP对存储卡的读写权限");
					return;
				}
	        	// Same decode, overwrite and display as slot 1, for slot 3.
	        	bitmap = PhotoTake.decodeSampledBitmapFromFile(fileName3, 800, 480);
				try {
					saveBitmap(bitmap, fileName3);
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				ImageView imageView3 = (ImageView) this.findViewById(R.id.imageView3);
				imageView3.setImageBitmap(bitmap);
	        } else if (requestCode == 4) {
	        	if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
	            	Common.showToast(Renzheng.this, false, "请打开APP对存储卡的读写权限");
					return;
				}
	        	// Same decode, overwrite and display as slot 1, for slot 4.
	        	bitmap = PhotoTake.decodeSampledBitmapFromFile(fileName4, 800, 480);
				try {
					saveBitmap(bitmap, fileName4);
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				ImageView imageView4 = (ImageView) this.findViewById(R.id.imageView4);
				imageView4.setImageBitmap(bitmap);
	        }
	    }
	    /**
	     * Writes destBitmap to fileName as a JPEG at quality 60 and replaces the old contents.
	     * createNewFile does nothing when the file already exists, and FileOutputStream truncates
	     * it on open.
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
	     * Reads the whole file into memory and returns it as one Base64 string, which is roughly a
	     * third longer than the file.
	     */
	    public String getFileBuffer(String fileName) {
	    	 FileInputStream fis = null;
	    	 try {
	    		 fis = new FileInputStream(fileName);
	    	 } catch (FileNotFoundException e) {
	    		 e.printStackTrace();
	    	 }
	    	 ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    	 int count = 0;
	    	 byte[] buffer = new byte[1024 * 8];
	    	    try { 
	    		        // read returns -1 at end of file. With the 8 KB buffer, a 20,000-byte file
	    		        // arrives as 8192, 8192 and 3616 bytes before the loop ends.
	    		        while ((count = fis.read(buffer)) >= 0) {
	    			            baos.write(buffer, 0, count);
	    		        }
	    	    } catch (IOException e) {
	    		     e.printStackTrace();
	    	    }
	    	String uploadBuffer = new String(Base64.encode(baos.toByteArray()));
	        return uploadBuffer;
	    }

	    /**
	     * Creates the dialog on first use and shows it. A second call while it is open shows the
	     * same instance again.
	     */
	    public void startProgressDialog(){
			if (progressDialog == null){
				progressDialog = MyProgressDialog.createDialog(this);
				progressDialog.setMessage("上传中...");
			}
			progressDialog.show();
		}
		
	    /**
	     * Dismisses the dialog and drops it, so the next start builds a fresh one; with no dialog
	     * it does nothing. Because the dialog is shared, whichever task finishes first closes it
	     * for the other task as well.
	     */
	    private void stopProgressDialog()
		{
			if (progressDialog != null)
			{
				progressDialog.dismiss();
				progressDialog = null;
			}
		}
	    
	    /**
	     * Uploads one Base64 image to the SOAP file service. params[0] is the encoded data and
	     * params[1] is the server-side file name. The result string is what RegFrameTask waits on
	     * through get().
	     */
	    public class MainFrameTask extends AsyncTask<String, Integer, String> {
	    	
	        @Override
	        protected void onCancelled() {
	        	stopProgressDialog();
	            super.onCancelled();
	        }

	        @Override
	        protected String doInBackground(String... params) {
	            String result = null;
	            ht = new HttpTransportSE(SERVICE_URL1);
	            ht.debug = true; 
	            // Uses SOAP 1.1 with dotNet set, so ksoap2 encodes the request in the form ASMX
	            // services read.
	            envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
	            soapObject = new SoapObject(SERVICE_NS, methodName);	            
	            soapObject.addProperty("MyData", params[0]);
	            soapObject.addProperty("fileName", params[1]);
	            // Every upload carries the same fixed fields: account values, an empty TableName
	            // and the Path value Shiming.
	            soapObject.addProperty("UserName", "UPLOAD_USERNAME");
	            soapObject.addProperty("Password", "UPLOAD_PASSWORD");
	            soapObject.addProperty("TableName", "");
	            soapObject.addProperty("Path", "Shiming");
	            
	            envelope.bodyOut = soapObject;
	            envelope.dotNet = true;
	            try {
	            	 // The SOAPAction is the namespace followed by FileUpload, which matches
	            	 // methodName.
	            	 ht.call(SERVICE_NS+"FileUpload", envelope);
	            	 // result stays null if one of the three caught exceptions occurs, and
	            	 // RegFrameTask treats null as a failed upload.
	            	 result = String.valueOf(envelope.getResponse());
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
	        	   
	        	 // Only closes the dialog. RegFrameTask consumes the result through get(), not
	        	 // this method.
	        	 stopProgressDialog();
	        }
	    }
	    
	    /**
	     * 申请实名认证
	     * 返回最新的认证状态
	     */
	    public class ProgressBarAsyncTask2 extends AsyncTask<String, Integer, String> {
			
			@Override
			protected void onPreExecute() {
			}
			@Override
			protected String doInBackground(String... arg0) {
				// Posts only M_ID to the real-name application endpoint. Whatever
				// Common.submitPostData returns is handed to onPostExecute unchanged.
				Map<String, String> param = new HashMap<String, String>();
				param.put("M_ID", arg0[0]);
				String result = Common.submitPostData(param, "utf-8", SERVICE_URL2);
				return result;
			}
			
			@Override
			protected void onPostExecute(String result) {
				JSONObject jsonObject;
				try {
					
					// An iserror of 0 means the application was accepted, and M_State is then set
					// to 3 in the login preferences. Any other value changes nothing, and JSON
					// errors are only logged.
					jsonObject = new JSONObject(result);
					String iserror = jsonObject.getString("iserror");
				    if(iserror.equals("0")){//申请实名认证成功	
				    	//写入认证状态
						SharedPreferences sharedPreferences = getSharedPreferences("login",
			   					Context.MODE_PRIVATE);
						Editor editor = sharedPreferences.edit();
						editor.putString("M_State", "3");
						editor.commit();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
	    }
	    
	    /**
	     * 把上传的图片名传给接口，返回图片更新的信息
	     */
	    public class RegFrameTask extends AsyncTask<String, Integer, String> {
		    	
		        @Override
		        protected void onCancelled() {
		        	stopProgressDialog();
		            super.onCancelled();
		        }

		        @Override
		        protected String doInBackground(String... arg0) {
		        	// Maps the field argument to its upload task. profile1 to profile3 pick their
		        	// own fields, and any other value falls to mMainFrameTask4.
		        	MainFrameTask upload = arg0[2].equals("profile1") ? mMainFrameTask
		        			: arg0[2].equals("profile2") ? mMainFrameTask2
		        			: arg0[2].equals("profile3") ? mMainFrameTask3 : mMainFrameTask4;
		        	try {
		        		// get() blocks this background thread until the upload ends. A null upload
		        		// result, or an interrupted, failed or cancelled upload, ends this task
		        		// with null, and no post is sent.
		        		if (upload.get() == null) {
		        			return null;
		        		}
		        	} catch (Exception e) {
		        		e.printStackTrace();
		        		return null;
		        	}
		        	// Sends the member id, the uploaded server-side name and the profile field
		        	// that the name belongs to.
		        	Map<String, String> param = new HashMap<String, String>();
		    		param.put("M_ID", arg0[0]);
		    		param.put("_M_pic", arg0[1]);
		    		param.put("field", arg0[2]);
		    		String result = Common.submitPostData(param, "utf-8", SERVICE_URL);
					return result;
		        }
		        @Override
				protected void onPreExecute() {
		        	startProgressDialog();
		        }
		        @Override
		        protected void onPostExecute(String result) {	        	
		        	 stopProgressDialog();
		        	 // Null covers both a failed call and this task's early return after a failed
		        	 // upload, so the user is asked to retry.
		        	 if (result == null) {
		        	 	Common.normalToast(Renzheng.this, "照片上传失败，请重试");
		        	 	return;
		        	 }
		        	 
		        		try {
		    				// A missing iserror or errmsg key throws JSONException, which is only
		    				// logged, so no toast appears at all.
		    				JSONObject jsonObject = new JSONObject(result);
		    				String iserror = jsonObject.getString("iserror");
		    				String errmsg = jsonObject.getString("errmsg");
		        		if(iserror.equals("0")){//提交成功
		        			
		        			//取出pressbtn
		        			SharedPreferences sharedPreference = getSharedPreferences("BTN_PRESS", MODE_PRIVATE);
		        			// Defaults to 0 when nothing was stored. Since 0 matches no branch,
		        			// nothing on screen changes.
		        			int btn = sharedPreference.getInt("pressbtn", 0);//取出键值
		        			// Each branch disables its button with setClickable(false), so the
		        			// slot takes no more taps, greys it and shows a success toast. It then
		        			// starts ProgressBarAsyncTask2 with M_ID read again from the login
		        			// preferences.
		        			if (btn == 1) {
		        				//设置button不可点击，显示已上传
			        			button1.setClickable(false);
			        			button1.setText("已上传");
			        			button1.setBackgroundColor(Color.GRAY);
			        			Common.normalToast(Renzheng.this, "身份证正面照片提交成功");
	        					//申请实名认证
	        					SharedPreferences sharedPreferences = Renzheng.this.getSharedPreferences("login",
	    	 		   					Context.MODE_PRIVATE);
	        		   			String M_ID = sharedPreferences.getString("M_ID", "");
	        					ProgressBarAsyncTask2 progressBarAsyncTask2 = new ProgressBarAsyncTask2();
	        		 			progressBarAsyncTask2.execute(M_ID);
							} else if (btn == 2) {
								//设置button不可点击，显示已上传
				    			button2.setClickable(false);
				    			button2.setText("已上传");
				    			button2.setBackgroundColor(Color.GRAY);
				    			Common.normalToast(Renzheng.this, "身份证反面照片提交成功");
	        					//申请实名认证
	        					SharedPreferences sharedPreferences = Renzheng.this.getSharedPreferences("login",
	    	 		   					Context.MODE_PRIVATE);
	        		   			String M_ID = sharedPreferences.getString("M_ID", "");
	        					ProgressBarAsyncTask2 progressBarAsyncTask2 = new ProgressBarAsyncTask2();
	        		 			progressBarAsyncTask2.execute(M_ID);
							} else if (btn == 3) {
								//设置button不可点击，显示已上传
				    			button3.setClickable(false);
				    			button3.setText("已上传");
				    			button3.setBackgroundColor(Color.GRAY);
				    			Common.normalToast(Renzheng.this, "手持身份证照片提交成功");
	        					//申请实名认证
	        					SharedPreferences sharedPreferences = Renzheng.this.getSharedPreferences("login",
	    	 		   					Context.MODE_PRIVATE);
	        		   			String M_ID = sharedPreferences.getString("M_ID", "");
	        					ProgressBarAsyncTask2 progressBarAsyncTask2 = new ProgressBarAsyncTask2();
	        		 			progressBarAsyncTask2.execute(M_ID);
							} else if (btn == 4) {
								//设置button不可点击，显示已上传
				    			button4.setClickable(false);
				    			button4.setText("已上传");
				    			button4.setBackgroundColor(Color.GRAY);
				    			Common.normalToast(Renzheng.this, "银行卡正面照片提交成功");
	        					//申请实名认证
	        					SharedPreferences sharedPreferences = Renzheng.this.getSharedPreferences("login",
	    	 		   					Context.MODE_PRIVATE);
	        		   			String M_ID = sharedPreferences.getString("M_ID", "");
	        					ProgressBarAsyncTask2 progressBarAsyncTask2 = new ProgressBarAsyncTask2();
	        		 			progressBarAsyncTask2.execute(M_ID);
							}
		        		}
		        		else{
		        			// On a non-zero iserror the server's errmsg is shown as it is, and the
		        			// button stays active for another try.
		        			Common.normalToast(Renzheng.this, errmsg);
		        		}
		    			} catch (JSONException e) {
		    				e.printStackTrace();
		    			}
		        }
		    }
}
