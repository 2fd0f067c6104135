/*
 * Collects four camera photos for this registration step and submits them with the details saved
 * in earlier steps. Tapping an image view opens the camera with a fixed output file. The result is
 * downsampled, rewritten over that same file as a smaller JPEG and shown. The Next button checks
 * that all four files exist, starts one SOAP upload task per photo with Base64 file content and a
 * generated server name, then starts a registration task. That task waits on every upload and,
 * only if each one returned a response, posts the form fields plus the comma-joined photo names. A
 * single lazily created progress dialog is shown and dismissed by these tasks, and the
 * SharedPreferences group "reg" supplies the form data and is cleared after a successful
 * registration.
 */
package com.zenrimex.jinshoufu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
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
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Registers itself with SysApplication on creation; the tasks and listeners below are inner
 * classes, so they reach this activity's fields and views directly.
 */
public class RegStep3 extends Activity {
	private static final int MSG_SUCCESS = 0;
	static final String SERVICE_URL = "http://files.example/fileuploadservice.asmx";
	/**
	 * Built from config.domain when the class is initialised; only regFrameTask posts to this
	 * address.
	 */
	static final String SERVICE_URL2 = "http://" + config.domain + "/mclient/services.asmx/userReg";
	static final String SERVICE_NS = "http://files.example/";
	static final String methodName = "FileUpload";
	/**
	 * Recreated at the start of every MainFrameTask.doInBackground; the four upload tasks all
	 * assign these same fields rather than keeping their own copies.
	 */
	private SoapSerializationEnvelope envelope;
	private SoapObject soapObject;
	private HttpTransportSE ht;
	/**
	 * regFrameTask reads each upload's result through get(), so all four must be assigned before
	 * the registration task starts, as the Next listener does.
	 */
	private MainFrameTask mMainFrameTask;
	private MainFrameTask mMainFrameTask2;
	private MainFrameTask mMainFrameTask3;
	private MainFrameTask mMainFrameTask4 = null;
	private regFrameTask mRegFrameTask = null;
	String transResult;
	private Thread mThread;
	public static String TAG = "msg";
	private MyProgressDialog progressDialog = null;
	
	/**
	 * img1 to img4 are the server-side file names, fixed once in initView, so a retaken photo is
	 * uploaded under the same name; iserror and errmsg hold the last registration reply.
	 */
	private String iserror,errmsg,img1,img2,img3,img4;
	/**
	 * Camera output paths: each file is written by the camera and then overwritten by the
	 * downsampled JPEG, and its existence is what the Next button checks.
	 */
	String fileName1 = Environment.getExternalStorageDirectory().getPath() + "/shanglianImage/esoo1.jpg";
	String fileName2 = Environment.getExternalStorageDirectory().getPath() + "/shanglianImage/esoo2.jpg";
    String fileName3 = Environment.getExternalStorageDirectory().getPath() + "/shanglianImage/esoo3.jpg";
    String fileName4 = Environment.getExternalStorageDirectory().getPath() + "/shanglianImage/esoo4.jpg";
    private ImageView imgView1,imgView2,imgView3,imgView4;
    /**
     * Holds the most recently decoded preview, shared by all four request codes.
     */
    Bitmap bitmap = null;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this); 
		setContentView(R.layout.activity_reg_step3);
		initView();
	}
	
	private void initView() {
		// When storage is not mounted only the toast runs and no listeners are attached, so the
		// buttons and image views do nothing for this screen instance.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Common.showToast(RegStep3.this, false, "请打开APP对存储卡的读写权限");
		}else{
		    File sd = Environment.getExternalStorageDirectory();
	        String path = sd.getPath() + "/shanglianImage";
	        File file = new File(path);
	        // mkdir creates only this last directory level; it must exist before the camera can
	        // write into it.
	        if (!file.exists())
	          file.mkdir();
	        
	        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyyMMddHHmmss");
	        String TDate = sdf.format(new Date());
			// Each name is the 14-digit timestamp, a suffix from Common.getCharAndNumr(6), and
			// ".jpg"; all four share the timestamp, so only the suffix tells them apart.
			img1 = TDate + Common.getCharAndNumr(6) + ".jpg";
			img2 = TDate + Common.getCharAndNumr(6) + ".jpg";
			img3 = TDate + Common.getCharAndNumr(6) + ".jpg";
			img4 = TDate + Common.getCharAndNumr(6) + ".jpg";
			
			Button btnBack = (Button)findViewById(R.id.home_head_back);
			btnBack.setOnClickListener(new btnBackClickListener());
			
			Button btnNext = (Button)findViewById(R.id.reg_btn_reg3);
			btnNext.setOnClickListener(new btnNextClickListener());
	        
	        imgView1 = (ImageView)findViewById(R.id.imageView1);
	        imgView2 = (ImageView)findViewById(R.id.imageView2);
	        imgView3 = (ImageView)findViewById(R.id.imageView3);
	        imgView4 = (ImageView)findViewById(R.id.imageView4);
	        
	        imgView1.setOnClickListener(new OnClickListener() {
	            public void onClick(View v) {
	              // EXTRA_OUTPUT makes the camera write the full image to fileName1, so the
	              // returned intent's data is never read; request code 1 routes the result to the
	              // first branch below.
	              Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	              intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(fileName1)));
	              startActivityForResult(intent, 1);
	            }
	        });	
	        
	        imgView2.setOnClickListener(new OnClickListener() {
	            public void onClick(View v) {
	              Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	              intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(fileName2)));
	              startActivityForResult(intent, 2);
	            }
	        });	
	        
	        imgView3.setOnClickListener(new OnClickListener() {
	            public void onClick(View v) {
	              Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	              intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(fileName3)));
	              startActivityForResult(intent, 3);
	            }
	        });	
	        
	        imgView4.setOnClickListener(new OnClickListener() {
	            public void onClick(View v) {
	              Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	              intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(fileName4)));
	              startActivityForResult(intent, 4);
	            }
	        });		        
		}
	}
	
	@Override
	  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // A cancelled capture returns here and keeps any file and preview from an earlier capture.
	    if (resultCode != RESULT_OK) {
	      return;
	    }
	    if (requestCode == 1) {
	      // Storage is checked again because its state can change while the camera app is in
	      // front.
	      if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				Common.showToast(RegStep3.this, false, "请打开APP对存储卡的读写权限");
	      } else {
	        // Decodes within the 800 by 480 bounds through PhotoTake, then saveBitmap writes the
	        // result back over the camera file, so the file uploaded later is the reduced JPEG,
	        // not the full capture.
	        bitmap = PhotoTake.decodeSampledBitmapFromFile(
	        		fileName1, 800, 480);
	        try {
				saveBitmap(bitmap, fileName1);
			} catch (IOException e) {
				e.printStackTrace();
			}
	        ((ImageView)findViewById(R.id.imageView1)).setImageBitmap(bitmap);
	      }
	    }else if (requestCode == 2) {
		      if (!Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					Common.showToast(RegStep3.this, false, "请打开APP对存储卡的读写权限");
		      } else {
		        bitmap = PhotoTake.decodeSampledBitmapFromFile(
		        		fileName2, 800, 480);
		        try {
					saveBitmap(bitmap, fileName2);
				} catch (IOException e) {
					e.printStackTrace();
				}
		        ((ImageView)findViewById(R.id.imageView2)).setImageBitmap(bitmap);
		      }
	    }else if (requestCode == 3) {
		      if (!Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					Common.showToast(RegStep3.this, false, "请打开APP对存储卡的读写权限");
		      } else {
		        bitmap = PhotoTake.decodeSampledBitmapFromFile(
		        		fileName3, 800, 480);
		        try {
					saveBitmap(bitmap, fileName3);
				} catch (IOException e) {
					e.printStackTrace();
				}
		        ((ImageView)findViewById(R.id.imageView3)).setImageBitmap(bitmap);
		      }
		    }else if (requestCode == 4) {
			      if (!Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						Common.showToast(RegStep3.this, false, "请打开APP对存储卡的读写权限");
			      } else {
			        bitmap = PhotoTake.decodeSampledBitmapFromFile(
			        		fileName4, 800, 480);
			        try {
						saveBitmap(bitmap, fileName4);
					} catch (IOException e) {
						e.printStackTrace();
					}
			        ((ImageView)findViewById(R.id.imageView4)).setImageBitmap(bitmap);
			      }
		    }
	  }

	/**
	 * createNewFile adds the file when missing, and FileOutputStream truncates an existing one
	 * before the JPEG is written.
	 */
	public void saveBitmap(Bitmap destBitmap,String fileName) throws IOException{
	        File f = new File(fileName);
	        f.createNewFile();
	        FileOutputStream fos = null;
	        try {
	            fos = new FileOutputStream(f);
	        } catch (FileNotFoundException e) {
	            e.printStackTrace();
	        }
	        // Quality 60 trades size for detail; the stream is flushed and closed only after
	        // compress has written everything.
	        destBitmap.compress(CompressFormat.JPEG, 60, fos);  
	        try {
	            fos.flush();
	            fos.close();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	}
	
    /**
     * Loads the whole file into memory and returns it as Base64 text, the form carried by the SOAP
     * MyData property.
     */
    public String getFileBuffer(String fileName) {
   	  FileInputStream fis = null;
   	  try {
   		fis = new FileInputStream(fileName);
   	  } catch ( FileNotFoundException e) {
   		  e.printStackTrace();
   	  }
   	  ByteArrayOutputStream baos = new ByteArrayOutputStream();
   	  byte[] buffer = new byte[8192];
   	  int count = 0;
   	  try {
   		  // read returns -1 at end of file; for example a 20000-byte photo is copied in chunks of
   		  // 8192, 8192 and 3616 bytes.
   		  while ((count = fis.read(buffer)) >= 0) {
   			 baos.write(buffer, 0, count);
   		  }
   	  } catch ( IOException e) {
   		  e.printStackTrace();
   	  }
   	  String uploadBuffer = new String(Base64.encode((baos.toByteArray())));
   	  return uploadBuffer;
    }
	
    /**
     * params[0] is the Base64 content and params[1] the server file name; the result string is
     * consumed only by regFrameTask through get().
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
			ht =  new HttpTransportSE(SERVICE_URL);
			ht.debug = true;
			envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
			soapObject = new SoapObject(SERVICE_NS,methodName);
			soapObject.addProperty("MyData", params[0]);
			soapObject.addProperty("fileName", params[1]);
			soapObject.addProperty("UserName", "upload_user");
			soapObject.addProperty("Password", "YOUR_UPLOAD_PASSWORD");
			soapObject.addProperty("TableName", "");
			soapObject.addProperty("Path", "Shiming");
			
			envelope.bodyOut = soapObject;
			// The dotNet flag makes ksoap2 serialise the body in the form an ASP.NET .asmx service
			// expects.
			envelope.dotNet = true;
			
			try {
				// The SOAPAction is the namespace followed directly by the method name.
				ht.call(SERVICE_NS+methodName, envelope);
				// String.valueOf turns any returned object into a string, so result stays null
				// only when one of the catches below ran.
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
        protected void onPostExecute(final String result) {
        	// Any upload finishing dismisses the shared dialog.
        	stopProgressDialog();
        }
    }	  

    @Override
    protected void onDestroy(){
    	stopProgressDialog();
		// cancel(true) interrupts the task's thread, and Android then calls onCancelled instead of
		// onPostExecute.
		if (mRegFrameTask != null && !mRegFrameTask.isCancelled()) {
			mRegFrameTask.cancel(true);
		}
    	super.onDestroy();
    }
    
    /**
     * Reuses the current dialog when one exists, so overlapping tasks show a single dialog.
     */
    public void startProgressDialog(){
        if (progressDialog == null){
            progressDialog = MyProgressDialog.createDialog(this);
            progressDialog.setMessage("资料上传中,请稍后...");            
        }
        progressDialog.show();
    }
      
    private void stopProgressDialog(){
        if (progressDialog != null){
            progressDialog.dismiss();
            // Cleared so the next start builds a fresh dialog.
            progressDialog = null;
        }
    }
    
    /**
     * Takes sixteen strings whose order must match the execute call in btnNextClickListener.
     */
    public class regFrameTask extends AsyncTask<String, Integer, String> {
    	@Override
    	protected void onCancelled() {
    		stopProgressDialog();
    		super.onCancelled();
    	}

		@Override
		protected String doInBackground(String... params) {
			try {
				// get() blocks until each upload finishes; a null result means that upload's SOAP
				// call threw, and any failure of get itself also returns null, so registration is
				// skipped and the photo failure toast appears.
				if (mMainFrameTask.get() == null || mMainFrameTask2.get() == null
						|| mMainFrameTask3.get() == null || mMainFrameTask4.get() == null) {
					return null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			// Each key is a form field name posted to SERVICE_URL2; params index 8 carries the
			// comma-joined photo names.
			Map<String, String> param = new HashMap<String, String>();
			param.put("_username",params [0]);
			param.put("_password",params [1]);
			param.put("_keyID",params [2]);
			param.put("_keyPwd",params [3]);
			param.put("_M_name",params [4]);
			param.put("_QQ",params [5]);    
			param.put("_tel",params [6]);   
			param.put("_IDcard",params [7]);  
			param.put("_M_Pic",params [8]);   
			param.put("_bank",params [9]);    
			param.put("_province",params [10]);
			param.put("_city",params [11]);    
			param.put("_fenhang",params [12]);  
			param.put("_huming",params [13]);   
			param.put("_zhanghao",params [14]); 
			param.put("_AppName",params [15]);
			// The returned text is parsed as JSON in onPostExecute, and a null return is reported
			// there as a failure.
			return Common.submitPostData(param, "utf-8", SERVICE_URL2);
		}

        @Override
        protected void onPreExecute() {
            startProgressDialog();
        }

        @Override
        protected void onPostExecute(final String result) {
        	stopProgressDialog();
        	// Null comes either from the upload check above or from submitPostData.
        	if (result == null) {
        		Common.showToast(RegStep3.this, false, "照片上传失败，请重试");
        		((Button)findViewById(R.id.reg_btn_reg3)).setEnabled(true);
        		return;
        	}
          	try {
			    // getString throws JSONException when a key is missing, which leads to the generic
			    // failure path below.
			    JSONObject jsonObject = new JSONObject(result);
			    iserror = jsonObject.getString("iserror");
			    errmsg = jsonObject.getString("errmsg");
			    // Only the exact string "0" counts as success: saved form data and the photo
			    // folder are deleted, and the button stays disabled with its new text so the form
			    // cannot be sent again.
			    if (iserror.equals("0")){
			      Common.showToast(RegStep3.this, true, "注册成功，请等待管理员审核");
			      SharedPreferences sp = getSharedPreferences("reg", MODE_PRIVATE);
				  sp.edit().clear().commit();
				  File sd = Environment.getExternalStorageDirectory();
				  String path = sd.getPath() + "/shanglianImage";
			      File file = new File(path);
				  Common.RecursionDeleteFile(file);
			      Button btnNext = (Button)findViewById(R.id.reg_btn_reg3);
			      btnNext.setText("注册成功");
			    }else{
			      // The server's own message is shown and the button re-enabled so the user can
			      // retry.
			      Common.showToast(RegStep3.this, false, errmsg);
			      ((Button)findViewById(R.id.reg_btn_reg3)).setEnabled(true);
			    }
		    } catch (JSONException e) {
			    e.printStackTrace();
			    Common.showToast(RegStep3.this, false, "注册失败，请稍后重试");
			    ((Button)findViewById(R.id.reg_btn_reg3)).setEnabled(true);
		    }    	
        }
    }
    
	private class btnBackClickListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			// Returns to the previous screen without clearing saved form data or photo files.
			finish();
		}
	}
	
	private class btnNextClickListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			// All four checks run; the last matching one sets errMsg, so with photos 2 and 4
			// missing the toast asks for photo 2.
			boolean cancel = false;
			String errMsg = null;
			// Checked last to first so the message names the first missing photo
			if(!Common.fileIsExists(fileName4)){
				errMsg = "请拍摄银行卡正面";
				cancel = true;
			}
			if(!Common.fileIsExists(fileName3)){
				errMsg = "请拍摄手持身份证照片";
				cancel = true;
			}
			if(!Common.fileIsExists(fileName2)){
				errMsg = "请拍摄身份证反面照片";
				cancel = true;
			}
			if(!Common.fileIsExists(fileName1)){
				errMsg = "请拍摄身份证正面照片";
				cancel = true;
			}
			if (cancel){
				Common.showToast(RegStep3.this, false, errMsg);
			} else {
				Button btnNext = (Button)findViewById(R.id.reg_btn_reg3);
				// Disabled to stop a second submission while the tasks run; every failure path in
				// regFrameTask.onPostExecute enables it again.
				btnNext.setEnabled(false);
				// Each file is read and encoded on the UI thread just before its upload task
				// starts.
				String uploadBuffer = getFileBuffer(fileName1);
				mMainFrameTask = new MainFrameTask();
				mMainFrameTask.execute(uploadBuffer,img1);
				
				uploadBuffer = getFileBuffer(fileName2);
				mMainFrameTask2 = new MainFrameTask();
				mMainFrameTask2.execute(uploadBuffer,img2);
				
				uploadBuffer = getFileBuffer(fileName3);
				mMainFrameTask3 = new MainFrameTask();
				mMainFrameTask3.execute(uploadBuffer,img3);
				
				uploadBuffer = getFileBuffer(fileName4);
				mMainFrameTask4 = new MainFrameTask();
				mMainFrameTask4.execute(uploadBuffer,img4);
				
				SharedPreferences sp =  getSharedPreferences("reg", MODE_PRIVATE);
				// Missing keys default to empty strings and are posted as such.
				String keyID = sp.getString("keyID", "");
				String keyPwd = sp.getString("keyPwd", "");   
				String mUserName = sp.getString("mUserName", "");
				String mPassword = sp.getString("mPassword", "");
				String M_name = sp.getString("M_name", "");
				String QQ = sp.getString("QQ", "");   
				String tel = sp.getString("tel", "");   
				String IDcard = sp.getString("IDcard", "");  
				String AppName = getString(R.string.app_name);
				String bank = sp.getString("bank", "");    
				String province = sp.getString("province", "");    
				String city = sp.getString("city", "");    
				String fenhang = sp.getString("fenhang", "");    
				String huming = sp.getString("huming", "");     
				String zhanghao = sp.getString("zhanghao", "");    
				// For example "a.jpg,b.jpg,c.jpg,d.jpg", the same names the four uploads sent as
				// fileName.
				String imgPath = img1 + ","+img2 + ","+img3 + ","+img4;
	
				// Started after all four uploads so the fields it calls get() on are already
				// assigned.
				mRegFrameTask = new regFrameTask();
				mRegFrameTask.execute(mUserName,mPassword,keyID,keyPwd,M_name,QQ,tel,IDcard,imgPath,bank,province,
						city,fenhang,huming,zhanghao,AppName);		
				}
		}
		
	}

}
