/*
 * Lets a logged-in member photograph four verification images with the system camera, recompress
 * each into a fixed JPEG file on external storage, and upload it. Each of the four slots runs the
 * same chain: tapping its image view opens the camera with request code 1 to 4, onActivityResult
 * shrinks and rewrites that file, and the slot's button starts a SOAP upload (MainFrameTask)
 * together with a RegFrameTask. The RegFrameTask waits for that upload and then form-posts the
 * member id, generated file name and slot field. On success the button is disabled and
 * ProgressBarAsyncTask2 posts the member id again, setting M_State in the "login" preferences when
 * the server reports no error. The pressed slot number travels from the button handler to
 * RegFrameTask.onPostExecute through the "BTN_PRESS" preferences.
 */
package com.zenrimex.xingfubao;

import android.app.Activity;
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

/**
 * Uploads identity card and other verification photos.
 */
public class Renzheng extends Activity {

	/**
	 * SOAP namespace of the upload method; ht.call sends this joined with methodName as the SOAP
	 * action.
	 */
	static final String SERVICE_NS = "http://image.upload-service.example/";
	/**
	 * Endpoint that MainFrameTask sends the Base64 image bytes to.
	 */
	static final String SERVICE_URL1 = "http://image.upload-service.example/fileuploadservice.asmx";
	static final String methodName = "FileUpload";
	/**
	 * Form-post endpoint used by RegFrameTask to record a slot's file name against the member;
	 * built from config.domain when the class is initialised.
	 */
	static final String SERVICE_URL = "http://" + config.domain
			+ "/mclient/services.asmx/AddSinglePic";

	/**
	 * Rebuilt at the start of every MainFrameTask.doInBackground; as activity fields they are
	 * written by whichever upload task runs.
	 */
	private SoapObject soapObject;
	private HttpTransportSE ht;
	private SoapSerializationEnvelope envelope;

	private Button button1, button2, button3, button4;
	/**
	 * One upload task per slot, kept so RegFrameTask can find the task for its field and wait on
	 * its result. All four start as null, being fields.
	 */
	private MainFrameTask mMainFrameTask, mMainFrameTask2, mMainFrameTask3,
			mMainFrameTask4 = null;
	/**
	 * Created lazily and set back to null on dismiss, so each start after a stop builds a new
	 * dialog. Upload and record tasks share this one instance.
	 */
	private MyProgressDialog progressDialog = null;
	private ImageView imgView1, imgView2, imgView3, imgView4;

	// 属性
	String fileName1 = "/sdcard/shanglianImage/esoo1.jpg";
	/**
	 * Fixed paths the camera writes to, onActivityResult overwrites with the recompressed copy,
	 * and getFileBuffer reads for upload.
	 */
	String fileName2 = "/sdcard/shanglianImage/esoo2.jpg";
	String fileName3 = "/sdcard/shanglianImage/esoo3.jpg";
	String fileName4 = "/sdcard/shanglianImage/esoo4.jpg";
	/**
	 * Most recent decoded preview; each camera result replaces it.
	 */
	Bitmap bitmap = null;
	/**
	 * Server-side names, generated once in initView, so repeated uploads of a slot within one
	 * activity instance reuse the same name.
	 */
	private String img1, img2, img3, img4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.renzheng);
		// Back simply closes this screen.
		findViewById(R.id.home_head_back).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						Renzheng.this.finish();
					}
				});
		// Home opens MainActivity and closes this screen so it does not stay under it.
		findViewById(R.id.home_head_home).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(Renzheng.this,
								MainActivity.class);
						Renzheng.this.startActivity(intent);
						Renzheng.this.finish();
					}
				});

		initView();
		// initView assigns the buttons only when external storage is mounted; otherwise they stay
		// null and no upload listeners are attached.
		if (button1 == null) return;
		btnOperation();

	}

	/**
	 * Wires the camera launchers and generates upload names, but only when external storage is
	 * mounted; otherwise it just shows a toast.
	 */
	private void initView() {
		/** 检查存储卡是否可用 */
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Common.showToast(Renzheng.this, false, "请打开APP对存储卡的读写权限");
		} else {
			// create
			File sd = Environment.getExternalStorageDirectory();
			String path = sd.getPath() + "/shanglianImage";
			File file = new File(path);
			// mkdir creates only the last folder level, which is enough since the storage root
			// exists.
			if (!file.exists()) {
				file.mkdir();
			}
			/** 通过系统时间 来给图片命名 并添加6位随机字符数字 */
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			// All four names share this one second-resolution timestamp, so only the six random
			// characters tell them apart.
			String TDate = sdf.format(new Date());
			img1 = TDate + Common.getCharAndNumr(6) + ".jpg";
			img2 = TDate + Common.getCharAndNumr(6) + ".jpg";
			img3 = TDate + Common.getCharAndNumr(6) + ".jpg";
			img4 = TDate + Common.getCharAndNumr(6) + ".jpg";

			button1 = (Button) findViewById(R.id.submit1);
			button2 = (Button) findViewById(R.id.submit2);
			button3 = (Button) findViewById(R.id.submit3);
			button4 = (Button) findViewById(R.id.submit4);

			imgView1 = (ImageView) findViewById(R.id.imageView1);
			imgView2 = (ImageView) findViewById(R.id.imageView2);
			imgView3 = (ImageView) findViewById(R.id.imageView3);
			imgView4 = (ImageView) findViewById(R.id.imageView4);

			// 设置按钮的单击事件
			imgView1.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {

					// EXTRA_OUTPUT makes the camera write the full image to fileName1 instead of
					// returning a thumbnail; request code 1 tells onActivityResult which slot to
					// refresh.
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE); // 系统的拍摄程序
					Uri imageUri = Uri.fromFile((new File(fileName1)));
					intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
					startActivityForResult(intent, 1);
				}
			});

			// Same as the first view, for fileName2 with request code 2.
			imgView2.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {

					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE); // 系统的拍摄程序
					Uri imageUri = Uri.fromFile((new File(fileName2)));
					intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
					startActivityForResult(intent, 2);
				}
			});

			imgView3.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {

					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE); // 系统的拍摄程序
					Uri imageUri = Uri.fromFile((new File(fileName3)));
					intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
					startActivityForResult(intent, 3);
				}
			});

			imgView4.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {

					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE); // 系统的拍摄程序
					Uri imageUri = Uri.fromFile((new File(fileName4)));
					intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
					startActivityForResult(intent, 4);
				}
			});
		}
	}

	/**
	 * Attaches one handler per button; each checks its photo file exists, then starts its upload,
	 * records the slot number and starts the record task.
	 */
	public void btnOperation() {
		button1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// An empty string is used, and still sent, when no member id is stored.
				String M_ID = getSharedPreferences("login", 0).getString(
						"M_ID", "");
				/** 先检查图片是否存在 */
				if (Common.fileIsExists(fileName1)) {
					/** 读取身份证正面照基本图片属性 */
					String uploadBuffer = getFileBuffer(fileName1);
					// The upload starts before the record task; RegFrameTask blocks on this task's
					// result, so the record is posted only after the upload returns.
					mMainFrameTask = new MainFrameTask();
					mMainFrameTask.execute(uploadBuffer, img1);
					// 保存按钮值
					SharedPreferences sharedPreferences = getSharedPreferences(
							"BTN_PRESS", 0);
					SharedPreferences.Editor editor = sharedPreferences.edit();
					// RegFrameTask.onPostExecute reads this back when its response arrives, so it
					// reflects the most recent press, not necessarily the one that task belongs
					// to.
					editor.putInt("pressbtn", 1);
					editor.commit();
					// 执行注册
					RegFrameTask mRegFrameTask = new RegFrameTask();
					// The third argument both selects the upload task to wait on and is sent to
					// the server as the field name.
					mRegFrameTask.execute(M_ID, img1, "profile1");

				} else {
					// 返回无图片
					Common.normalToast(Renzheng.this, "请拍摄身份证正面照片");
				}

			}
		});

		// Same sequence as button1 for slot 2, field "profile2".
		button2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				String M_ID = getSharedPreferences("login", 0).getString(
						"M_ID", "");
				/** 先检查图片是否存在 */
				if (Common.fileIsExists(fileName2)) {
					/** 读取身份证反面照基本图片属性 */
					String uploadBuffer = getFileBuffer(fileName2);
					mMainFrameTask2 = new MainFrameTask();
					mMainFrameTask2.execute(uploadBuffer, img2);
					// 保存按钮值
					SharedPreferences sharedPreferences = getSharedPreferences(
							"BTN_PRESS", 0);
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putInt("pressbtn", 2);
					editor.commit();

					// 执行注册
					RegFrameTask mRegFrameTask = new RegFrameTask();
					mRegFrameTask.execute(M_ID, img2, "profile2");

				} else {
					// 返回无图片
					Common.normalToast(Renzheng.this, "请拍摄身份证反面照片");
				}

			}
		});

		// Same sequence for slot 3, field "profile3".
		button3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				String M_ID = getSharedPreferences("login", 0).getString(
						"M_ID", "");
				/** 先检查图片是否存在 */
				if (Common.fileIsExists(fileName3)) {
					/** 读取手持身份证照基本图片属性 */
					String uploadBuffer = getFileBuffer(fileName3);

					mMainFrameTask3 = new MainFrameTask();
					mMainFrameTask3.execute(uploadBuffer, img3);
					// 保存按钮值
					SharedPreferences sharedPreferences = getSharedPreferences(
							"BTN_PRESS", 0);
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putInt("pressbtn", 3);
					editor.commit();

					// 执行注册
					RegFrameTask mRegFrameTask = new RegFrameTask();
					mRegFrameTask.execute(M_ID, img3, "profile3");

				} else {
					// 返回无图片
					Common.normalToast(Renzheng.this, "请拍摄手持身份证照片");
				}

			}
		});

		// Same sequence for slot 4, field "profile4".
		button4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				String M_ID = getSharedPreferences("login", 0).getString(
						"M_ID", "");
				/** 先检查图片是否存在 */
				if (Common.fileIsExists(fileName4)) {
					/** 读取银行卡正面照基本图片属性 */
					String uploadBuffer = getFileBuffer(fileName4);

					mMainFrameTask4 = new MainFrameTask();
					mMainFrameTask4.execute(uploadBuffer, img4);
					// 保存按钮值
					SharedPreferences sharedPreferences = getSharedPreferences(
							"BTN_PRESS", 0);
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putInt("pressbtn", 4);
					editor.commit();

					// 执行注册
					RegFrameTask mRegFrameTask = new RegFrameTask();
					mRegFrameTask.execute(M_ID, img4, "profile4");

				} else {
					// 返回无图片
					Common.normalToast(Renzheng.this, "请拍摄银行卡正面照片");
				}

			}
		});

	}

	/** 回传值标识 判断图片是第几个请求 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled capture leaves the file and preview as they were.
		if (resultCode != RESULT_OK) {
			return;
		}

		if (requestCode == 1) {
			/** 检查存储卡是否可用 */
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				Common.showToast(Renzheng.this, false, "请打开APP对存储卡的读写权限");
			} else {

				// Decodes the camera's file with 800 and 480 as the requested size, then
				// overwrites that same file at JPEG quality 60, so uploads send the smaller copy.
				bitmap = PhotoTake.decodeSampledBitmapFromFile(fileName1, 800,
						480);

				try {
					saveBitmap(bitmap, fileName1);
				} catch (IOException e) {
					// If saving fails the preview still shows, while the file keeps whatever was
					// last written.
					e.printStackTrace();
				}
				// This local lookup shadows the field of the same name; both refer to the same
				// view.
				ImageView imgView1 = (ImageView) findViewById(R.id.imageView1);
				imgView1.setImageBitmap(bitmap);

			}
		} else if (requestCode == 2) {
			/** 检查存储卡是否可用 */
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				Common.showToast(Renzheng.this, false, "请打开APP对存储卡的读写权限");
			} else {

				bitmap = PhotoTake.decodeSampledBitmapFromFile(fileName2, 800,
						480);

				try {
					saveBitmap(bitmap, fileName2);
				} catch (IOException e) {
					e.printStackTrace();
				}
				ImageView imgView2 = (ImageView) findViewById(R.id.imageView2);
				imgView2.setImageBitmap(bitmap);

			}
		} else if (requestCode == 3) {
			/** 检查存储卡是否可用 */
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				Common.showToast(Renzheng.this, false, "请打开APP对存储卡的读写权限");
			} else {

				bitmap = PhotoTake.decodeSampledBitmapFromFile(fileName3, 800,
						480);

				try {
					saveBitmap(bitmap, fileName3);
				} catch (IOException e) {
					e.printStackTrace();
				}
				ImageView imgView3 = (ImageView) findViewById(R.id.imageView3);
				imgView3.setImageBitmap(bitmap);

			}
		} else if (requestCode == 4) {
			/** 检查存储卡是否可用 */
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				Common.showToast(Renzheng.this, false, "请打开APP对存储卡的读写权限");
			} else {

				bitmap = PhotoTake.decodeSampledBitmapFromFile(fileName4, 800,
						480);

				try {
					saveBitmap(bitmap, fileName4);
				} catch (IOException e) {
					e.printStackTrace();
				}
				ImageView imgView4 = (ImageView) findViewById(R.id.imageView4);
				imgView4.setImageBitmap(bitmap);

			}
		}

	}

	/**
	 * @Function: saveBitmap(将图片保存)
	 * @Param: @param destBitmap
	 * @Param: @param fileName
	 * @Param: @throws IOException
	 */
	public void saveBitmap(Bitmap destBitmap, String fileName)
			throws IOException {

		// createNewFile does nothing when the file already exists; opening the stream below
		// truncates it.
		File f = new File(fileName);
		f.createNewFile();
		FileOutputStream fos = null;

		try {
			fos = new FileOutputStream(f);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}

		// Bitmap compress 图片到60%
		destBitmap.compress(CompressFormat.JPEG, 60, fos);

		try {
			fos.flush();
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * @Function: getFileBuffer(文件缓冲器获取图片属性)
	 * @Param: @param fileName
	 * @Param: @return
	 */
	public String getFileBuffer(String fileName) {
		// Reads the whole file into memory in 8 KB chunks, then Base64-encodes it; the text is
		// about a third larger, so a 90,000-byte JPEG becomes roughly 120,000 characters.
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
			// read returns -1 at end of file, which ends the loop; a zero-length read just writes
			// nothing.
			while ((count = fis.read(buffer)) >= 0) {
				baos.write(buffer, 0, count);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// 接受上传的字符串
		String uploadBuffer = new String(Base64.encode(baos.toByteArray()));

		return uploadBuffer;
	}

	/**
	 * Function: 启动progressdialog
	 */
	public void startProgressDialog() {
		// The upload and record tasks both call this, and the first to finish dismisses the shared
		// dialog for both.
		if (progressDialog == null) {
			progressDialog = MyProgressDialog.createDialog(this);
			progressDialog.setMessage("上传中...");
		}

		progressDialog.show();
	}

	/**
	 * Function:结束progressdialog
	 */
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Uploads one image: params[0] is the Base64 data and params[1] the remote file name; the
	 * result is the response text, or null if the call throws.
	 */
	public class MainFrameTask extends AsyncTask<String, Integer, String> {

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
		protected String doInBackground(String... params) {
			String result = null;

			ht = new HttpTransportSE(SERVICE_URL1);
			// debug makes the transport keep the request and response dumps.
			ht.debug = true;
			envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			soapObject = new SoapObject(SERVICE_NS, methodName);

			soapObject.addProperty("MyData", params[0]);
			soapObject.addProperty("fileName", params[1]);
			soapObject.addProperty("UserName", "upload-user");
			soapObject.addProperty("Password", "PASSWORD_PLACEHOLDER");
			soapObject.addProperty("TableName", "");
			// Empty table name and a fixed server folder for these images.
			soapObject.addProperty("Path", "Shiming");

			envelope.bodyOut = soapObject;
			// dotNet makes ksoap2 write parameters in the namespace-qualified form ASP.NET
			// services expect.
			envelope.dotNet = true;

			try {
				ht.call(SERVICE_NS + methodName, envelope);
				// String.valueOf turns a null response into the text "null", so only a thrown
				// exception leaves result null.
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
		protected void onPostExecute(String result) {
			// The result is not used here; RegFrameTask reads it through get().
			stopProgressDialog();
		}
	}

	/**
	 * Function: 执行注册
	 * 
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
		protected String doInBackground(String... params) {
			// Any field other than profile1 to profile3 selects slot 4's task. get() blocks this
			// background thread until that upload ends; a null result, interruption or failed
			// upload returns null, which onPostExecute reports as failure.
			MainFrameTask upload = params[2].equals("profile1") ? mMainFrameTask
					: params[2].equals("profile2") ? mMainFrameTask2
					: params[2].equals("profile3") ? mMainFrameTask3 : mMainFrameTask4;
			try {
				if (upload.get() == null) {
					return null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			/** 请求参数 */
			Map<String, String> param = new HashMap<String, String>();
			// _M_pic carries only the generated file name, not the image data.
			param.put("M_ID", params[0]);
			param.put("_M_pic", params[1]);
			param.put("field", params[2]);
			/** 配置请求参数 并且请求数据 */
			String getDetailResult = Common.submitPostData(param, "utf-8",
					SERVICE_URL);
			// The raw response is returned and parsed as JSON in onPostExecute.
			return getDetailResult;
		}

		@Override
		protected void onPostExecute(String result) {
			stopProgressDialog();
			// Null here comes from the upload check above, and a null response from submitPostData
			// is treated the same.
			if (result == null) {
				Common.normalToast(Renzheng.this, "照片上传失败，请重试");
				return;
			}

			try {
				JSONObject jsonObject = new JSONObject(result);
				// getString throws JSONException if either key is missing, so such a response is
				// only logged and no toast is shown.
				String iserror = jsonObject.getString("iserror");
				String errmsg = jsonObject.getString("errmsg");

				/** 返回正确结果 */
				if (iserror.equals("0")) {

					// 读取按钮值
					SharedPreferences sPreferences = getSharedPreferences(
							"BTN_PRESS", 0);
					// 0 is the default when nothing was stored; it matches no branch, so success
					// then gives no feedback.
					int btnid = sPreferences.getInt("pressbtn", 0);
					if (btnid == 1) {
						// Disabling clicks blocks re-uploading this slot until the screen is
						// rebuilt.
						button1.setClickable(false);
						button1.setText("已上传");
						button1.setBackgroundColor(Color.GRAY);
						Common.normalToast(Renzheng.this, "身份证正面照片提交成功");
						String M_ID = getSharedPreferences("login", 0)
								.getString("M_ID", "");
						// The follow-up check runs after every successful slot, not only after the
						// fourth.
						ProgressBarAsyncTask2 asyncTask2 = new ProgressBarAsyncTask2();
						asyncTask2.execute(M_ID);
					} else if (btnid == 2) {
						button2.setClickable(false);
						button2.setText("已上传");
						button2.setBackgroundColor(Color.GRAY);
						Common.normalToast(Renzheng.this, "身份证反面照片提交成功");
						String M_ID = getSharedPreferences("login", 0)
								.getString("M_ID", "");
						ProgressBarAsyncTask2 asyncTask2 = new ProgressBarAsyncTask2();
						asyncTask2.execute(M_ID);
					} else if (btnid == 3) {
						button3.setClickable(false);
						button3.setText("已上传");
						button3.setBackgroundColor(Color.GRAY);
						Common.normalToast(Renzheng.this, "手持身份证照片提交成功");
						String M_ID = getSharedPreferences("login", 0)
								.getString("M_ID", "");
						ProgressBarAsyncTask2 asyncTask2 = new ProgressBarAsyncTask2();
						asyncTask2.execute(M_ID);
					} else if (btnid == 4) {
						button4.setClickable(false);
						button4.setText("已上传");
						button4.setBackgroundColor(Color.GRAY);
						Common.normalToast(Renzheng.this, "银行卡正面照片提交成功");
						String M_ID = getSharedPreferences("login", 0)
								.getString("M_ID", "");
						ProgressBarAsyncTask2 asyncTask2 = new ProgressBarAsyncTask2();
						asyncTask2.execute(M_ID);
					}

				} else {
					Common.normalToast(Renzheng.this, errmsg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}

	// 实名认证提交全部四张图片后修改会员登录时信息
	static final String SERVICE_URL2 = "http://" + config.domain
			+ "/mclient/services.asmx/hasAllFiles";

	/**
	 * Posts the member id to the second endpoint without a progress dialog; onPreExecute is empty.
	 */
	public class ProgressBarAsyncTask2 extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {
			/** 请求参数 */
			Map<String, String> param = new HashMap<String, String>();
			param.put("M_ID", params[0]);
			/** 配置请求参数 并且请求数据 */
			String getDetailResult = Common.submitPostData(param, "utf-8",
					SERVICE_URL2);
			return getDetailResult;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// Only iserror is read; any value other than "0" leaves the login preferences
				// unchanged.
				JSONObject jsonObject = new JSONObject(result);
				String iserror = jsonObject.getString("iserror");
				/** 返回正确结果 */
				if (iserror.equals("0")) {
					
					SharedPreferences sharedPreferences = getSharedPreferences(
							"login", 0);
					SharedPreferences.Editor editor = sharedPreferences.edit();
					// commit writes synchronously on the UI thread, so the new state is stored
					// before this method returns.
					editor.putString("M_State", "3");
					editor.commit();
					
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
