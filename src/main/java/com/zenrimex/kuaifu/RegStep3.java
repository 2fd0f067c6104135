/*
 * Collects four camera photos for the third registration step, shrinks each one and stores it at a
 * fixed path on external storage. On submit, it uploads each photo as Base64 through a SOAP call
 * and then posts the saved registration fields to a web service. initView creates per-screen
 * upload names and links the four image views to camera intents; request codes 1–4 tell
 * onActivityResult which file to process. The submit listener checks that all four files exist,
 * starts four MainFrameTask uploads and then one regFrameTask. The uploads report failure only
 * through the shared volatile uploadFailed flag, and a successful registration clears the "reg"
 * preferences and the image folder.
 */
package com.zenrimex.kuaifu;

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

public class RegStep3 extends Activity {

	// 层
	private ImageView imgView1;
	private ImageView imgView2;
	private ImageView imgView3;
	private ImageView imgView4;
	// 任务
	private MainFrameTask mMainFrameTask = null;
	private MainFrameTask mMainFrameTask2;
	private MainFrameTask mMainFrameTask3;
	private MainFrameTask mMainFrameTask4 = null;
	private regFrameTask mRegFrameTask = null;
	/**
	 * Set by any MainFrameTask whose SOAP call throws and read by regFrameTask on a background
	 * thread, hence volatile; the submit listener resets it to false before each new round of
	 * uploads.
	 */
	private volatile boolean uploadFailed = false;

	// 新建线程
	private Thread mThread;
	// 图片存储路径
	String fileName1 = "/sdcard/shanglianImage/esoo1.jpg";
	String fileName2 = "/sdcard/shanglianImage/esoo2.jpg";
	String fileName3 = "/sdcard/shanglianImage/esoo3.jpg";
	String fileName4 = "/sdcard/shanglianImage/esoo4.jpg";
	// 上传图片名
	private String img1;
	private String img2;
	private String img3;
	private String img4;
	/**
	 * Holds the most recently decoded photo and is replaced on each camera result; the same object
	 * is both written back to disk and shown in the matching image view.
	 */
	Bitmap bitmap = null;

	// 静态变量
	static final String SERVICE_URL = "http://imagehost.example/fileuploadservice.asmx";
	static final String SERVICE_NS = "http://imagehost.example/";
	static final String methodName = "FileUpload";
	private static final int MSG_SUCCESS = 0;
	// 网址
	static final String SERVICE_URL2 = "http://" + config.domain
			+ "/mclient/services.asmx/userReg";

	/**
	 * Rebuilt from scratch by every MainFrameTask.doInBackground call before it sends its request.
	 */
	private SoapObject soapObject;
	private HttpTransportSE ht;
	private SoapSerializationEnvelope envelope;
	private MyProgressDialog progressDialog = null;

	String transResult;
	// 注册返回结果
	private String iserror;
	/**
	 * Parsed from the registration response in regFrameTask.onPostExecute; errmsg becomes the
	 * toast text when iserror is not "0".
	 */
	private String errmsg;

	public static String TAG = "msg";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_reg_step3);
		initView();
	}

	/** 初始化界面，获取存储空间上传的名字 */
	private void initView() {
		// All setup, including every click listener, happens only when external storage is
		// mounted; otherwise the screen shows a toast and its buttons and image views do nothing.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// 新建存储文件夹
			File sd = Environment.getExternalStorageDirectory();
			String path = sd.getPath() + "/shanglianImage";

			File file = new File(path);
			if (!file.exists()) {
				// mkdir creates only the last folder level, directly under the external storage
				// root.
				file.mkdir();
			}
			// 上传图片的名字
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			// All four names share one 14-digit yyyyMMddHHmmss timestamp and differ only in the
			// Common.getCharAndNumr(6) part; they are made once per screen, so repeated submits
			// reuse them.
			String TDate = sdf.format(new Date());
			img1 = TDate + Common.getCharAndNumr(6) + ".jpg";
			img2 = TDate + Common.getCharAndNumr(6) + ".jpg";
			img3 = TDate + Common.getCharAndNumr(6) + ".jpg";
			img4 = TDate + Common.getCharAndNumr(6) + ".jpg";
			// 返回按钮
			Button btnBack = (Button) findViewById(R.id.home_head_back);
			btnBack.setOnClickListener(new btnBackClickListener());
			// 提交注册按钮
			Button btnNext = (Button) findViewById(R.id.reg_btn_reg3);
			btnNext.setOnClickListener(new btnNextClickListener());
			// 拍照请点击以下块
			imgView1 = (ImageView) findViewById(R.id.imageView1);
			imgView2 = (ImageView) findViewById(R.id.imageView2);
			imgView3 = (ImageView) findViewById(R.id.imageView3);
			imgView4 = (ImageView) findViewById(R.id.imageView4);
			// 点击事件
			imgView1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// EXTRA_OUTPUT makes the camera write the photo straight to fileName1, so the
					// result intent carries no image; request code 1 tells onActivityResult which
					// file to reload.
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(new File(fileName1)));
					startActivityForResult(intent, 1);
				}
			});
			imgView2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(new File(fileName2)));
					startActivityForResult(intent, 2);
				}
			});

			imgView3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(new File(fileName3)));
					startActivityForResult(intent, 3);
				}
			});

			imgView4.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(new File(fileName4)));
					startActivityForResult(intent, 4);
				}
			});
		} else {
			Common.showToast(this, false, "请打开APP对存储卡的读写权限");
		}
	}

	/** 相机调用处理 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled capture returns here without touching the file or the image view, so any
		// earlier photo at that path stays in place.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == 1) {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				// The bitmap decoded with limits 800 and 480 is written back over the same path,
				// so getFileBuffer later uploads this re-encoded JPEG rather than the camera's
				// file.
				bitmap = PhotoTake.decodeSampledBitmapFromFile(fileName1, 800,
						480);

				try {
					saveBitmap(bitmap, fileName1);
				} catch (IOException e) {
					e.printStackTrace();
				}
				ImageView imageView1 = (ImageView) findViewById(R.id.imageView1);
				imageView1.setImageBitmap(bitmap);
			} else {
				Common.showToast(this, false, "请打开APP对存储卡的读写权限");
			}
		} else if (requestCode == 2) {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				bitmap = PhotoTake.decodeSampledBitmapFromFile(fileName2, 800,
						480);
				try {
					saveBitmap(bitmap, fileName2);
				} catch (IOException e) {
					e.printStackTrace();
				}
				ImageView imageView2 = (ImageView) findViewById(R.id.imageView2);
				imageView2.setImageBitmap(bitmap);
			} else {
				Common.showToast(this, false, "请打开APP对存储卡的读写权限");
			}
		} else if (requestCode == 3) {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				bitmap = PhotoTake.decodeSampledBitmapFromFile(fileName3, 800,
						480);
				try {
					saveBitmap(bitmap, fileName3);
				} catch (IOException e) {
					e.printStackTrace();
				}
				ImageView imageView3 = (ImageView) findViewById(R.id.imageView3);
				imageView3.setImageBitmap(bitmap);
			} else {
				Common.showToast(this, false, "请打开APP对存储卡的读写权限");
			}
		} else if (requestCode == 4) {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				bitmap = PhotoTake.decodeSampledBitmapFromFile(fileName4, 800,
						480);
				try {
					saveBitmap(bitmap, fileName4);
				} catch (IOException e) {
					e.printStackTrace();
				}
				ImageView imageView4 = (ImageView) findViewById(R.id.imageView4);
				imageView4.setImageBitmap(bitmap);
			} else {
				Common.showToast(this, false, "请打开APP对存储卡的读写权限");
			}
		}
	}

	/**
	 * bitmap 需要压缩的图片 dir 文件需要存储的路径 名字 进行了 压缩过
	 */
	public void saveBitmap(Bitmap destBitmap, String fileName)
			throws IOException {
		// 创建
		File f = new File(fileName);
		// createNewFile returns false when the file already exists, and FileOutputStream then
		// truncates it, so an earlier photo is overwritten.
		f.createNewFile();
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// 存储文件
		destBitmap.compress(Bitmap.CompressFormat.JPEG, 60, fos);
		try {
			fos.flush();
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 获取文件的字节流。
	public String getFileBuffer(String fileName) {
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(fileName);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int count = 0;
		byte[] buffer = new byte[8192];
		try {
			// read returns -1 at end of file, which ends the loop.
			while ((count = fis.read(buffer)) >= 0) {
				baos.write(buffer, 0, count);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Base64 grows data by a third, so for example a 300 KB JPEG becomes about 400 KB of text
		// held in memory.
		String uploadBuffer = new String(Base64.encode(baos.toByteArray())); // 进行Base64编码
		return uploadBuffer;
	}

	/** 摧毁掉时关闭进程条 */
	@Override
	protected void onDestroy() {
		stopProgressDialog();
		// Only the registration task is cancelled here; the four upload tasks are left running.
		if (mRegFrameTask != null && !mRegFrameTask.isCancelled()) {
			mRegFrameTask.cancel(true);
		}
		super.onDestroy();
	}

	/** 启动进程条，设置显示文字 */
	public void startProgressDialog() {
		// Reuses a dialog that is still open; stopProgressDialog nulls the field, so the next call
		// after a stop creates a fresh dialog.
		if (progressDialog == null) {
			progressDialog = MyProgressDialog.createDialog(this);
			progressDialog.setMessage("资料上传中,请稍后...");
		}
		progressDialog.show();
	}

	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	/** 异步上传数据 */
	public class regFrameTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onCancelled() {
			stopProgressDialog();
			super.onCancelled();
		}

		// 参数（用户名，密码，key编号，Key密码，姓名，QQ，联系电话，身份证号码，图片名字，开户行，开户省份，开户城市，开户分行，开户户名，开户帐号，应用名）
		@Override
		protected String doInBackground(String... params) {
			// If uploadFailed is already set, returning null makes onPostExecute parse an empty
			// string, which throws JSONException and shows the network-failure toast.
			if (uploadFailed) {
				return null;
			}
			// Each index must match the order of the array built in btnNextClickListener.
			Map<String, String> param = new HashMap<String, String>();
			param.put("_username", params[0]);
			param.put("_password", params[1]);
			param.put("_keyID", params[2]);
			param.put("_keyPwd", params[3]);
			param.put("_M_name", params[4]);
			param.put("_QQ", params[5]);
			param.put("_tel", params[6]);
			param.put("_IDcard", params[7]);
			param.put("_M_Pic", params[8]);
			param.put("_bank", params[9]);

			param.put("_province", params[10]);
			param.put("_city", params[11]);
			param.put("_fenhang", params[12]);
			param.put("_huming", params[13]);
			param.put("_zhanghao", params[14]);
			param.put("_AppName",params[15]);
			// The returned text is parsed as JSON in onPostExecute, which expects it to carry
			// iserror and errmsg keys.
			String result = Common.submitPostData(param, "utf-8", SERVICE_URL2);
			return result;
		}

		@Override
		protected void onPreExecute() {
			startProgressDialog();
		}

		@Override
		protected void onPostExecute(String result) {
			stopProgressDialog();
			try {
				// {{iserror:1,errmsg:错误信息}}
				// iserror=1:表示有错误,errmsg表示错误的信息
				// iserror=0:表示注册信息已成功提交，请等待管理员审核
				JSONObject jsonObject = new JSONObject(result == null ? "" : result);
				// getString throws JSONException when either key is missing, which also leads to
				// the failure toast below.
				iserror = jsonObject.getString("iserror");
				errmsg = jsonObject.getString("errmsg");
				if (iserror.equals("0")) {
					Common.showToast(RegStep3.this, true, "注册成功，请等待管理员审核");
					// 删除保存条件
					SharedPreferences sp = getSharedPreferences("reg", 0);
					// Clearing "reg" removes every field the submit listener read; the button
					// stays disabled and reads as success, which blocks a second submit.
					sp.edit().clear().commit();
					// 删除所有文件
					File sd = Environment.getExternalStorageDirectory();
					String path = sd.getPath() + "/shanglianImage";
					File file = new File(path);
					// Deletes the whole shanglianImage folder, including the four photos, so a
					// later submit would fail the photo-existence check.
					Common.RecursionDeleteFile(file);
					Button btnNext = (Button) findViewById(R.id.reg_btn_reg3);
					btnNext.setText("注册成功");
				} else {
					Common.showToast(RegStep3.this, false, errmsg);
					Button btnNext = (Button) findViewById(R.id.reg_btn_reg3);
					// Re-enabling lets the user retry with the same photos and stored fields.
					btnNext.setEnabled(true);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Common.showToast(RegStep3.this, false, "提交失败，请检查网络后重试");
				Button btnNext = (Button) findViewById(R.id.reg_btn_reg3);
				btnNext.setEnabled(true);
			}
		}
	}

	public class MainFrameTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onCancelled() {
			stopProgressDialog();
			super.onCancelled();
		}

		@Override
		protected String doInBackground(String... params) {
			// result stays null on every path, because success or failure is signalled only
			// through uploadFailed and the SOAP response in envelope is never read.
			String result = null;
			ht = new HttpTransportSE(SERVICE_URL);
			ht.debug = true;
			String namespace = SERVICE_NS;
			envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			soapObject = new SoapObject(namespace, methodName);
			// params[0] is the Base64 text from getFileBuffer and params[1] is the generated
			// upload name, one of img1 to img4.
			soapObject.addProperty("MyData", params[0]);
			soapObject.addProperty("fileName", params[1]);// 图片名称
			soapObject.addProperty("UserName", "UPLOAD_USERNAME");
			soapObject.addProperty("Password", "UPLOAD_PASSWORD");
			soapObject.addProperty("TableName", "");
			soapObject.addProperty("Path", "Shiming");
			envelope.bodyOut = soapObject;
			// dotNet makes ksoap2 serialize the body in the form ASP.NET .asmx services expect.
			envelope.dotNet = true;
			try {
				// The SOAPAction is the namespace followed by the method name.
				ht.call(SERVICE_NS + methodName, envelope);
			} catch (XmlPullParserException e) {
				uploadFailed = true;
				e.printStackTrace();
			} catch (SoapFault soapFault) {
				uploadFailed = true;
				soapFault.printStackTrace();
			} catch (IOException e) {
				uploadFailed = true;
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
		}
	}

	/** 提交点击事件,检查图片是否拍摄 */
	private class btnNextClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			boolean cancel = false;
			String errMsg = null;
			// 判断是否拍摄图片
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
				// Disabled to prevent double submits; only a failed response in
				// regFrameTask.onPostExecute enables it again.
				btnNext.setEnabled(false);
				uploadFailed = false;
				// 上传图片
				String uploadBuffer = getFileBuffer(fileName1);
				mMainFrameTask = new MainFrameTask();
				mMainFrameTask.execute(uploadBuffer, img1);

				uploadBuffer = getFileBuffer(fileName2);
				mMainFrameTask2 = new MainFrameTask();
				mMainFrameTask2.execute(uploadBuffer, img2);

				uploadBuffer = getFileBuffer(fileName3);
				mMainFrameTask3 = new MainFrameTask();
				mMainFrameTask3.execute(uploadBuffer, img3);

				uploadBuffer = getFileBuffer(fileName4);
				mMainFrameTask4 = new MainFrameTask();
				mMainFrameTask4.execute(uploadBuffer, img4);

				// 获取存储的参数
				SharedPreferences sp = getSharedPreferences("reg", 0);
				// 获取注册帐号参数
				String keyID = sp.getString("keyID", "");
				String keyPwd = sp.getString("keyPwd", "");
				String mUserName = sp.getString("mUserName", "");
				String mPassword = sp.getString("mPassword", "");

				// 个人信息
				String M_name = sp.getString("M_name", "");
				String QQ = sp.getString("QQ", "");
				String tel = sp.getString("tel", "");
				String IDcard = sp.getString("IDcard", "");
				// The app name comes from resources, not from preferences, and fills the last
				// slot, _AppName.
				String AppName = getString(R.string.app_name);

				// 银行信息
				String bank = sp.getString("bank", "");
				String province = sp.getString("province", "");
				String city = sp.getString("city", "");
				String fenhang = sp.getString("fenhang", "");
				String huming = sp.getString("huming", "");
				String zhanghao = sp.getString("zhanghao", "");
				// 拼接图片名字
				String imgPath = img1 + "," + img2 + "," + img3 + "," + img4;
				// This order fixes the indexes regFrameTask reads: 0 user name, 1 password, 2
				// keyID, 3 keyPwd, 8 the image names, 15 AppName.
				String param[] = { mUserName, mPassword, keyID, keyPwd, M_name,
						QQ, tel, IDcard, imgPath, bank, province, city,
						fenhang, huming, zhanghao, AppName };
				// Started without waiting for the uploads; it sees an upload failure only when
				// uploadFailed is set before its doInBackground runs, which happens where
				// execute() runs tasks one at a time in order.
				mRegFrameTask = new regFrameTask();
				mRegFrameTask.execute(param);
			}
		}
	}

	/** 返回点击事件 */
	private class btnBackClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Only closes this screen; photos already taken stay at their fixed paths on disk.
			finish();
		}
	}
}
