/*
 * Runs the third registration screen: the user photographs four documents, each shot is shrunk and
 * saved back over its file, and Next uploads all four to a SOAP image service before posting the
 * registration form. Tapping an image view starts the camera with a fixed output file and request
 * code 1–4, and onActivityResult uses that code to pick the file and view to refresh. The Next
 * handler starts four MainFrameTask uploads and then a regFrameTask. That task waits on the four
 * upload results, then posts fields read from the "reg" preferences plus the four generated image
 * names. All five tasks share one progress dialog field.
 */
package com.zenrimex.liandongxunfu;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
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
 * 商家（注册第三步）
 * 
 */
public class RegStep3 extends Activity {
	public static String TAG = "msg";
	static final String SERVICE_NS = "http://image.service.example/";
	static final String SERVICE_URL = "http://image.service.example/fileuploadservice.asmx";
	static final String methodName = "FileUpload";
	/**
	 * Form-post endpoint for the registration itself, built from config.domain once when the class
	 * is loaded; the image uploads go to SERVICE_URL instead.
	 */
	static final String SERVICE_URL2 = "http://" + config.domain
			+ "/mclient/services.asmx/userReg";
	/**
	 * Transport objects rebuilt by every MainFrameTask.doInBackground call; being fields, each
	 * upload overwrites the ones the previous upload left.
	 */
	private SoapSerializationEnvelope envelope;
	private SoapObject soapObject;
	private HttpTransportSE ht;
	/**
	 * Upload tasks, one per photo (the fourth is mMainFrameTask4); regFrameTask calls get() on
	 * each, so all four must be started before it runs.
	 */
	private MainFrameTask mMainFrameTask;
	private MainFrameTask mMainFrameTask2;
	private MainFrameTask mMainFrameTask3;
	private Thread mThread;

	private String iserror;
	private String errmsg;

	private MainFrameTask mMainFrameTask4 = null;
	private regFrameTask mRegFrameTask = null;
	String transResult;
	private static final int MSG_SUCCESS = 0;

	private MyProgressDialog progressDialog = null;
	private ImageView imgView1;
	private ImageView imgView2;
	private ImageView imgView3;
	private ImageView imgView4;
	/**
	 * Fixed camera output paths, one per request code 1–4: the camera writes here, saveBitmap
	 * overwrites with the shrunk copy, and getFileBuffer reads them back for upload.
	 */
	String fileName1 = "/sdcard/shanglianImage/photo1.jpg";
	String fileName2 = "/sdcard/shanglianImage/photo2.jpg";
	String fileName3 = "/sdcard/shanglianImage/photo3.jpg";
	String fileName4 = "/sdcard/shanglianImage/photo4.jpg";
	Bitmap bitmap = null;
	/**
	 * Server-side names for the four photos, created in initView and sent both to the upload
	 * service and, comma-joined, as the _M_Pic registration field.
	 */
	private String img1;
	private String img2;
	private String img3;
	private String img4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this); // 添加到Activity栈中
		setContentView(R.layout.activity_reg_step3);
		initView();
	}

	private void initView() {
		// 判断SDCARD是否存在
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		// Without mounted storage no listener is attached, so neither the buttons nor the image
		// views respond on this screen.
		if (!sdCardExist) {
			Common.showToast(this, false, "请打开APP对存储卡的读写权限");
		} else {
			// 文件保存路径
			File sd = Environment.getExternalStorageDirectory();
			String path = sd.getPath() + "/shanglianImage";
			File file = new File(path);
			// 如果路径不存在
			if (!file.exists()) {
				// 创建文件夹
				file.mkdir();
			}
			// All four names share this one timestamp, taken once, so only the suffix from
			// Common.getCharAndNumr(6) tells them apart.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			String TDate = sdf.format(new Date());
			img1 = TDate + Common.getCharAndNumr(6) + ".jpg";
			img2 = TDate + Common.getCharAndNumr(6) + ".jpg";
			img3 = TDate + Common.getCharAndNumr(6) + ".jpg";
			img4 = TDate + Common.getCharAndNumr(6) + ".jpg";
			// 返回
			Button btnBack = (Button) findViewById(R.id.home_head_back);
			btnBack.setOnClickListener(new btnBackClickListener());
			// 下一步
			Button btnNext = (Button) findViewById(R.id.reg_btn_reg3);
			btnNext.setOnClickListener(new btnNextClickListener());
			imgView1 = (ImageView) findViewById(R.id.imageView1);
			imgView2 = (ImageView) findViewById(R.id.imageView2);
			imgView3 = (ImageView) findViewById(R.id.imageView3);
			imgView4 = (ImageView) findViewById(R.id.imageView4);
			imgView1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Request code 1 ties the result back to fileName1 and imageView1 in
					// onActivityResult; the other three views use 2, 3 and 4 the same way.
					Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
					// 下面这句指定调用相机拍照后的照片存储的路径
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(fileName1)));
					startActivityForResult(intent, 1);
				}
			});
			imgView2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
					// 下面这句指定调用相机拍照后的照片存储的路径
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(fileName2)));
					startActivityForResult(intent, 2);
				}
			});
			imgView3.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
					// 下面这句指定调用相机拍照后的照片存储的路径
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(fileName3)));
					startActivityForResult(intent, 3);
				}
			});
			imgView4.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
					// 下面这句指定调用相机拍照后的照片存储的路径
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(fileName4)));
					startActivityForResult(intent, 4);
				}
			});
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed capture leaves the file and the preview as they were.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == 1) {
			// 判断SDCARD是否存在
			boolean sdCardExist = Environment.getExternalStorageState().equals(
					android.os.Environment.MEDIA_MOUNTED);
			if (!sdCardExist) {
				Common.showToast(this, false, "请打开APP对存储卡的读写权限");
			} else {
				// Decodes the camera shot through PhotoTake's sampling for 800 by 480 and writes
				// it back over the same file, so the later upload sends the smaller JPEG; a failed
				// save only prints the trace and the preview is still shown.
				bitmap = PhotoTake.decodeSampledBitmapFromFile(fileName1, 800, 480);
				try {
					saveBitmap(bitmap, fileName1);
				} catch (IOException e) {
					e.printStackTrace();
				}
				ImageView mImage = (ImageView) findViewById(R.id.imageView1);
				mImage.setImageBitmap(bitmap);
			}
		} else if (requestCode == 2) {
			// 判断SDCARD是否存在
			boolean sdCardExist = Environment.getExternalStorageState().equals(
					android.os.Environment.MEDIA_MOUNTED);
			if (!sdCardExist) {
				Common.showToast(this, false, "请打开APP对存储卡的读写权限");
			} else {
				bitmap = PhotoTake.decodeSampledBitmapFromFile(fileName2, 800, 480);
				try {
					saveBitmap(bitmap, fileName2);
				} catch (IOException e) {
					e.printStackTrace();
				}
				ImageView mImage = (ImageView) findViewById(R.id.imageView2);
				mImage.setImageBitmap(bitmap);
			}
		} else if (requestCode == 3) {
			// 判断SDCARD是否存在
			boolean sdCardExist = Environment.getExternalStorageState().equals(
					android.os.Environment.MEDIA_MOUNTED);
			if (!sdCardExist) {
				Common.showToast(this, false, "请打开APP对存储卡的读写权限");
			} else {
				bitmap = PhotoTake.decodeSampledBitmapFromFile(fileName3, 800, 480);
				try {
					saveBitmap(bitmap, fileName3);
				} catch (IOException e) {
					e.printStackTrace();
				}
				ImageView mImage = (ImageView) findViewById(R.id.imageView3);
				mImage.setImageBitmap(bitmap);
			}
		} else if (requestCode == 4) {
			// 判断SDCARD是否存在
			boolean sdCardExist = Environment.getExternalStorageState().equals(
					android.os.Environment.MEDIA_MOUNTED);
			if (!sdCardExist) {
				Common.showToast(this, false, "请打开APP对存储卡的读写权限");
			} else {
				bitmap = PhotoTake.decodeSampledBitmapFromFile(fileName4, 800, 480);
				try {
					saveBitmap(bitmap, fileName4);
				} catch (IOException e) {
					e.printStackTrace();
				}
				ImageView mImage = (ImageView) findViewById(R.id.imageView4);
				mImage.setImageBitmap(bitmap);
			}
		}
	}

	/**
	 * Re-encodes the bitmap as JPEG at quality 60 into fileName, replacing its content; only
	 * createNewFile's IOException reaches the caller, stream errors are just printed.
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
		destBitmap.compress(Bitmap.CompressFormat.JPEG, 60, fos);
		try {
			fos.flush();
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the whole file into memory in 8192-byte chunks until read returns -1, then
	 * Base64-encodes it for the SOAP MyData field; a 3000-byte photo becomes 4000 Base64
	 * characters.
	 */
	public String getFileBuffer(String fileName) {
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(fileName);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int count = 0;
		try {
			while ((count = fis.read(buffer)) >= 0) {
				baos.write(buffer, 0, count);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// 将要上传的字节流 转换成Base64格式
		String uploadBuffer = new String(Base64.encode(baos.toByteArray()));

		return uploadBuffer;

	}

	@Override
	protected void onDestroy() {
		stopProgressDialog();
		// Cancelling with interruption breaks the registration task out of its get() waits; its
		// onCancelled calls stopProgressDialog again, which does nothing once the field is null.
		if (mRegFrameTask != null && !mRegFrameTask.isCancelled()) {
			mRegFrameTask.cancel(true);
		}
		super.onDestroy();
	}

	/**
	 * 返回
	 */
	private class btnBackClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			finish();
		}

	}

	/**
	 * 通过WebService上传一张图片（Base64数据，文件名）
	 */
	public class MainFrameTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onCancelled() {
			stopProgressDialog();
			super.onCancelled();
		}

		@SuppressWarnings("deprecation")
		@Override
		protected String doInBackground(String... params) {
			String result = null;
			ht = new HttpTransportSE(SERVICE_URL);
			ht.debug = true;
			envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			soapObject = new SoapObject(SERVICE_NS, methodName);
			soapObject.addProperty("MyData", params[0]);
			soapObject.addProperty("fileName", params[1]);
			soapObject.addProperty("UserName", "upload-user");
			soapObject.addProperty("Password", "<UPLOAD_SERVICE_PASSWORD>");
			soapObject.addProperty("TableName", "");
			soapObject.addProperty("Path", "Shiming");
			envelope.bodyOut = soapObject;
			envelope.dotNet = true; // 设置是否调用的是.Net开发的WebService
			try {
				// The SOAPAction passed here is the namespace followed by the method name.
				ht.call(SERVICE_NS + methodName, envelope);
				result = String.valueOf(envelope.getResponse());
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (SoapFault soapFault) {
				soapFault.printStackTrace();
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
			// The first of the five tasks to finish dismisses and clears the shared dialog, since
			// all five showed the same instance when execute ran their onPreExecute.
			stopProgressDialog();
		}
	}

	/**
	 * Builds the dialog only when the field is null, so repeated calls show the same instance
	 * until stopProgressDialog clears it.
	 */
	public void startProgressDialog() {
		if (progressDialog == null) {
			progressDialog = MyProgressDialog.createDialog(this);
			progressDialog.setMessage("资料上传中,请稍后...");
		}
		progressDialog.show();
	}

	/**
	 * Clearing the field makes the next startProgressDialog build a fresh dialog.
	 */
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	//注册
	public class regFrameTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onCancelled() {
			stopProgressDialog();
			super.onCancelled();
		}

		@Override
		protected String doInBackground(String... params) {
			// get() blocks this background thread until each upload finishes; any null upload
			// result or any exception, including interruption on cancel, aborts the registration
			// with null.
			try {
				if (mMainFrameTask.get() == null || mMainFrameTask2.get() == null
						|| mMainFrameTask3.get() == null || mMainFrameTask4.get() == null) {
					return null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			// 请求的参数放置
			Map<String, String> param = new HashMap<String, String>();
			param.put("_username", params[0]);// 用户名
			param.put("_password", params[1]);// 密码
			param.put("_keyID", params[2]);
			param.put("_keyPwd", params[3]);
			param.put("_M_name", params[4]);// 真实姓名
			param.put("_QQ", params[5]);// QQ
			param.put("_tel", params[6]);// 手机号码
			param.put("_IDcard", params[7]);// 身份证
			param.put("_M_Pic", params[8]);// 图片
			param.put("_bank", params[9]);// 银行
			param.put("_province", params[10]);// 省
			param.put("_city", params[11]);// 市
			param.put("_fenhang", params[12]);// 分行
			param.put("_huming", params[13]);// 户名
			param.put("_zhanghao", params[14]);// 账号
			param.put("_AppName", params[15]);// 应用程序名称
			// 执行post请求
			return Common.submitPostData(param, "utf-8", SERVICE_URL2);
		}

		@Override
		protected void onPreExecute() {
			startProgressDialog();
		}

		@Override
		protected void onPostExecute(final String result) {
			stopProgressDialog();
			// A null result shows the photo-upload message and re-enables Next so the user can
			// submit again.
			if (result == null) {
				Common.showToast(RegStep3.this, false, "照片上传失败，请重试");
				((Button) findViewById(R.id.reg_btn_reg3)).setEnabled(true);
				return;
			}
			try{
				JSONObject jsonObject = new JSONObject(result);
				// The reply must be JSON with string fields iserror and errmsg: "0" means success,
				// any other value shows errmsg, and a missing field or non-JSON reply lands in the
				// catch below.
				iserror = jsonObject.getString("iserror");
				errmsg = jsonObject.getString("errmsg");
				if (iserror.equals("0")) {
					Common.showToast(RegStep3.this, true, "注册成功，请等待管理员审核");
					//删除缓存
					SharedPreferences sp = getSharedPreferences("reg", MODE_PRIVATE);
					// On success the stored form data and the whole shanglianImage folder are
					// removed, and Next keeps its disabled state under the new label.
					sp.edit().clear().commit();
					//删除图片缓存
					File sd = Environment.getExternalStorageDirectory();
					String path = sd.getPath() + "/shanglianImage";
					File file = new File(path);
					Common.RecursionDeleteFile(file);
					Button btnNext = (Button) findViewById(R.id.reg_btn_reg3);
					btnNext.setText("注册成功");
				} else {
					Common.showToast(RegStep3.this, false, errmsg);
					((Button) findViewById(R.id.reg_btn_reg3)).setEnabled(true);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Common.showToast(RegStep3.this, false, "注册失败，请稍后重试");
				((Button) findViewById(R.id.reg_btn_reg3)).setEnabled(true);
			}
		}
	}
	/**
	 * 下一步
	 * 
	 */
	private class btnNextClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Checks run from photo 4 down to photo 1, so errMsg ends up naming the
			// lowest-numbered missing photo; with photos 1 and 3 missing, the toast asks for photo
			// 1.
			boolean cancel = false;
			String errMsg = null;
			if (!Common.fileIsExists(fileName4)) {
				errMsg = "请拍摄银行卡正面";
				cancel = true;
			}
			if (!Common.fileIsExists(fileName3)) {
				errMsg = "请拍摄手持身份证照片";
				cancel = true;
			}
			if (!Common.fileIsExists(fileName2)) {
				errMsg = "请拍摄身份证反面照片";
				cancel = true;
			}
			if (!Common.fileIsExists(fileName1)) {
				errMsg = "请拍摄身份证正面照片";
				cancel = true;
			}
			if (cancel) {
				Common.showToast(RegStep3.this, false, errMsg);
			} else {
				Button btnNext = (Button) findViewById(R.id.reg_btn_reg3);
				// Disabling Next blocks a second submission while the tasks run; regFrameTask
				// re-enables it on each failure path.
				btnNext.setEnabled(false);
				// 四个图片上传
				String uploadBuffer = getFileBuffer(fileName1);
				mMainFrameTask = new MainFrameTask();
				mMainFrameTask.execute(new String[] { uploadBuffer, img1 });
				uploadBuffer = getFileBuffer(fileName2);
				mMainFrameTask2 = new MainFrameTask();
				mMainFrameTask2.execute(new String[] { uploadBuffer, img2 });
				uploadBuffer = getFileBuffer(fileName3);
				mMainFrameTask3 = new MainFrameTask();
				mMainFrameTask3.execute(new String[] { uploadBuffer, img3 });
				uploadBuffer = getFileBuffer(fileName4);
				mMainFrameTask4 = new MainFrameTask();
				mMainFrameTask4.execute(new String[] { uploadBuffer, img4 });
				// 获取前面步骤保存的注册资料
				SharedPreferences sp = getSharedPreferences("reg", MODE_PRIVATE);
				final String keyID = sp.getString("keyID", "");
				final String keyPwd = sp.getString("keyPwd", "");
				final String mUserName = sp.getString("mUserName", "");
				final String mPassword = sp.getString("mPassword", "");
				final String M_name = sp.getString("M_name", "");
				final String QQ = sp.getString("QQ", "");
				final String tel = sp.getString("tel", "");
				final String IDcard = sp.getString("IDcard", "");
				final String AppName = RegStep3.this.getString(R.string.app_name);

				final String bank = sp.getString("bank", "");
				final String province = sp.getString("province", "");
				final String city = sp.getString("city", "");
				final String fenhang = sp.getString("fenhang", "");
				final String huming = sp.getString("huming", "");
				final String zhanghao = sp.getString("zhanghao", "");
				// The server names, not the local paths, are joined with commas, so four names a,
				// b, c, d give "a,b,c,d".
				final String imgPath = img1 + "," +img2+","+img3+","+img4;
				// Started after the four uploads so its get() calls wait on tasks that already
				// exist.
				mRegFrameTask = new regFrameTask();
				mRegFrameTask.execute(new String[] { mUserName, mPassword,
						keyID, keyPwd, M_name, QQ, tel, IDcard, imgPath, bank,
						province, city, fenhang, huming, zhanghao, AppName });
			}

		}
	}
}
