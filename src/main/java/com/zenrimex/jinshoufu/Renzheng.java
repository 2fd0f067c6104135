/*
 * Lets the account whose M_ID is in the login preferences take four photos, upload each one and
 * register it against that account. Tapping an image view starts the camera with a fixed output
 * file; onActivityResult decodes that file with PhotoTake, writes it back as a JPEG at quality 60
 * and shows it. Pressing a submit button Base64-encodes the file and starts two tasks:
 * MainFrameTask sends the bytes to a SOAP upload service, and RegFrameTask waits for that upload,
 * then posts the stored name to AddSinglePic. A successful registration greys out the matching
 * button and asks hasAllFiles about the account. The tasks share one progress dialog, the SOAP
 * fields and the "pressbtn" value in the BTN_PRESS preferences.
 */
package com.zenrimex.jinshoufu;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class Renzheng extends Activity
{
	/**
	 * SERVICE_NS plus methodName forms the SOAP action used by MainFrameTask against SERVICE_URL1,
	 * while the two config.domain URLs take plain form posts through Common.submitPostData.
	 */
	static final String SERVICE_NS = "http://image.photoupload.example/";
	static final String SERVICE_URL1 = "http://image.photoupload.example/fileuploadservice.asmx";
	static final String SERVICE_URL = "http://" + config.domain + "/mclient/services.asmx/AddSinglePic";
	static final String SERVICE_URL2 = "http://" + config.domain + "/mclient/services.asmx/hasAllFiles";
	static final String methodName = "FileUpload";

	/**
	 * Each submit button keeps its own upload task here so RegFrameTask can look up and wait for
	 * the upload that belongs to the same slot.
	 */
	private MainFrameTask mMainFrameTask;
	private MainFrameTask mMainFrameTask2;
	private MainFrameTask mMainFrameTask3;
	private MainFrameTask mMainFrameTask4 = null;
	private MyProgressDialog progressDialog = null;
	/**
	 * Overwritten by every MainFrameTask.doInBackground, so uploads running at the same time share
	 * these three fields.
	 */
	private HttpTransportSE ht;
	private SoapSerializationEnvelope envelope;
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
	 * Server-side file names, made once per activity instance in initView; RegFrameTask sends the
	 * same name to AddSinglePic so the registration points at the file just uploaded.
	 */
	private String img1;
	private String img2;
	private String img3;
	private String img4;

	/**
	 * Fixed camera output paths, one per slot; a new capture overwrites the previous photo for
	 * that slot, and Common.fileIsExists on these paths decides whether a submit goes ahead.
	 */
	String fileName1 = Environment.getExternalStorageDirectory() + "/shanglianImage/esoo1.jpg";
	String fileName2 = Environment.getExternalStorageDirectory() + "/shanglianImage/esoo2.jpg";
	String fileName3 = Environment.getExternalStorageDirectory() + "/shanglianImage/esoo3.jpg";
	String fileName4 = Environment.getExternalStorageDirectory() + "/shanglianImage/esoo4.jpg";
	Bitmap bitmap = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.renzheng);

		findViewById(R.id.home_head_back).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});

		findViewById(R.id.home_head_home).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				startActivity(new Intent(Renzheng.this, MainActivity.class));
				finish();
			}
		});

		initView();
		// initView assigns the buttons only when external storage is mounted, so without storage
		// the submit listeners are never attached.
		if (button1 == null) return;
		btnOperation();

	}

	/**
	 * Sets up names, buttons and image views only when external storage is mounted; otherwise it
	 * shows a toast and leaves all of them null.
	 */
	private void initView()
	{
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			File sd = Environment.getExternalStorageDirectory();
			String path = sd.getPath() + "/shanglianImage";
			File file = new File(path);
			if (!file.exists())
			{
				// mkdir creates only the last directory level, which is enough here because its
				// parent is the storage root.
				file.mkdir();
			}
			// 创建文件夹

			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			// All four names share this 14-character yyyyMMddHHmmss stamp taken when the activity
			// is created, followed by the Common.getCharAndNumr(6) part and ".jpg".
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

			imgView1.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The request code 1 to 4 identifies the slot in onActivityResult;
					// EXTRA_OUTPUT makes the camera write the full photo to the slot's fixed file
					// instead of returning it in the intent.
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(fileName1)));
					startActivityForResult(intent, 1);
				}

			});
			imgView2.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(fileName2)));
					startActivityForResult(intent, 2);
				}

			});

			imgView3.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(fileName3)));
					startActivityForResult(intent, 3);
				}
			});

			imgView4.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(fileName4)));
					startActivityForResult(intent, 4);
				}
			});
		}
		else
		{
			Common.showToast(this, false, "请打开APP对存储卡的读写权限");
		}
	}

	/**
	 * All four listeners follow one pattern and differ only in slot index, local file, server
	 * name, prompt text and the field "profile1" to "profile4".
	 */
	public void btnOperation()
	{
		button1.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// M_ID falls back to an empty string when the login preferences lack it, and that
				// value is still sent.
				SharedPreferences s = getSharedPreferences("login", MODE_PRIVATE);
				String M_ID = s.getString("M_ID", "");

				if (!Common.fileIsExists(fileName1))
				{
					Common.normalToast(Renzheng.this, "请拍摄身份证正面照片");
				}
				else
				{
					// The whole file is read and encoded on the UI thread before the upload task
					// starts.
					String uploadBuffer = getFileBuffer(fileName1);

					mMainFrameTask = new MainFrameTask();
					mMainFrameTask.execute(uploadBuffer, img1);

					// RegFrameTask.onPostExecute reads this value to pick the button to mark, so
					// it holds the most recently pressed slot, not necessarily the one whose
					// registration finishes.
					SharedPreferences sharedPreferences = getSharedPreferences("BTN_PRESS", MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putInt("pressbtn", 1);
					editor.commit();

					// Started right after the upload; its doInBackground blocks on
					// mMainFrameTask.get(), so the registration post never goes out before the
					// upload has returned.
					RegFrameTask regFrameTask1 = new RegFrameTask();
					regFrameTask1.execute(M_ID, img1, "profile1");
				}
			}
		});

		button2.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				SharedPreferences s = getSharedPreferences("login", MODE_PRIVATE);
				String M_ID = s.getString("M_ID", "");

				if (!Common.fileIsExists(fileName2))
				{
					Common.normalToast(Renzheng.this, "请拍摄身份证反面照片");
				}
				else
				{
					String uploadBuffer = getFileBuffer(fileName2);

					mMainFrameTask2 = new MainFrameTask();
					mMainFrameTask2.execute(uploadBuffer, img2);

					SharedPreferences sharedPreferences = getSharedPreferences("BTN_PRESS", MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putInt("pressbtn", 2);
					editor.commit();

					RegFrameTask regFrameTask1 = new RegFrameTask();
					regFrameTask1.execute(M_ID, img2, "profile2");
				}
			}
		});

		button3.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				SharedPreferences s = getSharedPreferences("login", MODE_PRIVATE);
				String M_ID = s.getString("M_ID", "");

				if (!Common.fileIsExists(fileName3))
				{
					Common.normalToast(Renzheng.this, "请拍摄手持身份证照片");
				}
				else
				{
					String uploadBuffer = getFileBuffer(fileName3);

					mMainFrameTask3 = new MainFrameTask();
					mMainFrameTask3.execute(uploadBuffer, img3);

					SharedPreferences sharedPreferences = getSharedPreferences("BTN_PRESS", MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putInt("pressbtn", 3);
					editor.commit();

					RegFrameTask regFrameTask1 = new RegFrameTask();
					regFrameTask1.execute(M_ID, img3, "profile3");
				}

			}
		});

		button4.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				SharedPreferences s = getSharedPreferences("login", MODE_PRIVATE);
				String M_ID = s.getString("M_ID", "");

				if (!Common.fileIsExists(fileName4))
				{
					Common.normalToast(Renzheng.this, "请拍摄银行卡正面照片");
				}
				else
				{
					String uploadBuffer = getFileBuffer(fileName4);

					mMainFrameTask4 = new MainFrameTask();
					mMainFrameTask4.execute(uploadBuffer, img4);

					SharedPreferences sharedPreferences = getSharedPreferences("BTN_PRESS", MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putInt("pressbtn", 4);
					editor.commit();

					RegFrameTask regFrameTask1 = new RegFrameTask();
					regFrameTask1.execute(M_ID, img4, "profile4");
				}
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled capture returns here and leaves any earlier photo file in place, so that
		// slot stays submittable.
		if (resultCode != RESULT_OK)
		{
			return;
		}
		if (requestCode == 1)
		{
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			{
				// 将保存在本地的图片取出并缩小后显示在界面上
				bitmap = PhotoTake.decodeSampledBitmapFromFile(fileName1, 800, 480);
				// The decoded bitmap replaces the camera file, so the later Base64 upload sends
				// this re-encoded JPEG; if writing fails the bitmap is still displayed.
				try
				{
					saveBitmap(bitmap, fileName1);
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				ImageView imageView = (ImageView) findViewById(R.id.imageView1);
				imageView.setImageBitmap(bitmap);
			}
			else
			{
				Common.showToast(this, false, "请打开APP对存储卡的读写权限");
			}
		}
		else if (requestCode == 2)
		{
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			{
				// 将保存在本地的图片取出并缩小后显示在界面上
				bitmap = PhotoTake.decodeSampledBitmapFromFile(fileName2, 800, 480);
				try
				{
					saveBitmap(bitmap, fileName2);
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				ImageView imageView = (ImageView) findViewById(R.id.imageView2);
				imageView.setImageBitmap(bitmap);
			}
			else
			{
				Common.showToast(this, false, "请打开APP对存储卡的读写权限");
			}
		}
		else if (requestCode == 3)
		{
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			{
				// 将保存在本地的图片取出并缩小后显示在界面上
				bitmap = PhotoTake.decodeSampledBitmapFromFile(fileName3, 800, 480);
				try
				{
					saveBitmap(bitmap, fileName3);
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				ImageView imageView = (ImageView) findViewById(R.id.imageView3);
				imageView.setImageBitmap(bitmap);
			}
			else
			{
				Common.showToast(this, false, "请打开APP对存储卡的读写权限");
			}
		}
		else if (requestCode == 4)
		{
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			{
				// 将保存在本地的图片取出并缩小后显示在界面上
				bitmap = PhotoTake.decodeSampledBitmapFromFile(fileName4, 800, 480);
				try
				{
					saveBitmap(bitmap, fileName4);
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				ImageView imageView = (ImageView) findViewById(R.id.imageView4);
				imageView.setImageBitmap(bitmap);
			}
			else
			{
				Common.showToast(this, false, "请打开APP对存储卡的读写权限");
			}
		}
	}

	/**
	 * 把Bitmap保存为文件
	 * @param destBitmap
	 * @param fileName
	 * @throws IOException
	 */
	public void saveBitmap(Bitmap destBitmap, String fileName) throws IOException
	{
		// createNewFile does nothing when the file already exists; the FileOutputStream then
		// truncates it, so the old camera bytes are fully replaced.
		File f = new File(fileName);
		// 文件名
		f.createNewFile();
		// 创建文件
		FileOutputStream fos = null;
		try
		{
			fos = new FileOutputStream(f);
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		// Quality is 60 of 100; callers pass the bitmap just decoded from this same path.
		destBitmap.compress(Bitmap.CompressFormat.JPEG, 60, fos);
		// 按格式JPEG保存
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
	 * Reads the file in 8 KB chunks into memory and returns it as one Base64 string, the form
	 * MainFrameTask sends as the MyData property.
	 */
	public String getFileBuffer(String fileName)
	{
		FileInputStream fis = null;
		try
		{
			fis = new FileInputStream(fileName);
		}
		catch (FileNotFoundException e1)
		{
			e1.printStackTrace();
		}

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024 * 8];
		int count = 0;
		try
		{
			// read returns -1 at end of file, which ends the loop; with an 8192-byte buffer it
			// does not return 0.
			while ((count = fis.read(buffer)) >= 0)
			{
				baos.write(buffer, 0, count);
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		String uploadBuffer = new String(Base64.encode(baos.toByteArray()));
		return uploadBuffer;
	}

	/**
	 * Posts M_ID to hasAllFiles after each successful registration; an iserror of "0" sets M_State
	 * to "3" in the login preferences, and any other reply leaves it unchanged.
	 */
	public class ProgressBarAsyncTask2 extends AsyncTask<String, Integer, String>
	{
		@Override
		protected String doInBackground(String... param1)
		{
			Map<String, String> param = new HashMap<String, String>();
			param.put("M_ID", param1[0]);

			String strResult = Common.submitPostData(param, "utf-8", SERVICE_URL2);

			return strResult;
		}

		@Override
		protected void onPreExecute()
		{
		}

		@Override
		protected void onPostExecute(String result)
		{
			try
			{
				// A reply that is not JSON or lacks iserror throws JSONException, which the catch
				// below absorbs without any message.
				JSONObject jsonObject = new JSONObject(result);
				String iserror = jsonObject.getString("iserror");

				if (iserror.equals("0"))
				{
					SharedPreferences s1 = getSharedPreferences("login", MODE_PRIVATE);
					SharedPreferences.Editor editor = s1.edit();
					editor.putString("M_State", "3");
					editor.commit();

				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}

		}
	}

	/**
	 * 传递图片的异步线程
	 */
	public class MainFrameTask extends AsyncTask<String, Integer, String>
	{
		@Override
		protected void onCancelled()
		{
			stopProgressDialog();
			super.onCancelled();
		}

		@Override
		protected String doInBackground(String... param)
		{
			// result stays null only when the call throws one of the caught exceptions; any
			// response, even a null one, becomes text through String.valueOf, and RegFrameTask
			// treats only null as failure.
			String result = null;

			ht = new HttpTransportSE(SERVICE_URL1);
			ht.debug = true;
			envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
			soapObject = new SoapObject(SERVICE_NS, methodName);

			soapObject.addProperty("MyData", param[0]);
			soapObject.addProperty("fileName", param[1]);
			soapObject.addProperty("UserName", "upload_user");
			soapObject.addProperty("Password", "PASSWORD_PLACEHOLDER");
			soapObject.addProperty("TableName", "");
			soapObject.addProperty("Path", "Shiming");

			envelope.bodyOut = soapObject;
			// dotNet selects ksoap2's encoding for ASP.NET asmx services, which the FileUpload
			// endpoint is.
			envelope.dotNet = true;

			try
			{
				ht.call(SERVICE_NS + methodName, envelope);
				result = String.valueOf(envelope.getResponse());
			}
			catch (XmlPullParserException e)
			{
				e.printStackTrace();
			}
			catch (SoapFault e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			return result;
		}

		/**
		 * 显示加载的滚动条
		 */
		@Override
		protected void onPreExecute()
		{
			startProgressDialog();
		}

		/**
		 * 运行结果
		 */
		@Override
		protected void onPostExecute(String result)
		{
			stopProgressDialog();
		}
	}

	public void startProgressDialog()
	{
		// One dialog is shared by all tasks: start reuses it if it exists, and the first
		// stopProgressDialog call dismisses and clears it even while another task is still
		// running.
		if (progressDialog == null)
		{
			progressDialog = MyProgressDialog.createDialog(this);
			progressDialog.setMessage("上传中...");
		}

		progressDialog.show();
	}

	private void stopProgressDialog()
	{
		// Clearing the field lets the next startProgressDialog build a fresh dialog.
		if (progressDialog != null)
		{
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Registers an uploaded file for one slot; its parameters are M_ID, the server file name and
	 * the field name, in that order.
	 */
	public class RegFrameTask extends AsyncTask<String, Integer, String>
	{
		@Override
		protected void onCancelled()
		{
			stopProgressDialog();
			super.onCancelled();
		}

		@Override
		protected String doInBackground(String... param1)
		{
			// The field name picks the slot's upload task; any value other than "profile1" to
			// "profile3" maps to mMainFrameTask4.
			MainFrameTask upload = param1[2].equals("profile1") ? mMainFrameTask
					: param1[2].equals("profile2") ? mMainFrameTask2
					: param1[2].equals("profile3") ? mMainFrameTask3 : mMainFrameTask4;
			try
			{
				// get() blocks this background thread until the upload finishes; a null upload
				// result, an interrupt or an execution failure skips registration and returns
				// null, which onPostExecute reports as a failed upload.
				if (upload.get() == null)
				{
					return null;
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return null;
			}
			// AddSinglePic gets the owner id, the stored file name as _M_pic and the field name,
			// for example M_ID, img2 and "profile2" for the second button.
			Map<String, String> param = new HashMap<String, String>();

			param.put("M_ID", param1[0]);
			param.put("_M_pic", param1[1]);
			param.put("field", param1[2]);

			String strResult = Common.submitPostData(param, "utf-8", SERVICE_URL);

			return strResult;
		}

		/**
		 * 显示加载的滚动条
		 */
		@Override
		protected void onPreExecute()
		{
			startProgressDialog();
		}

		/**
		 * 运行结果
		 */
		@Override
		protected void onPostExecute(String result)
		{
			stopProgressDialog();
			// A null result leaves the button enabled so the user can press it again.
			if (result == null)
			{
				Common.normalToast(Renzheng.this, "照片上传失败，请重试");
				return;
			}

			try
			{
				JSONObject jsonObject = new JSONObject(result);
				String iserror = jsonObject.getString("iserror");
				// errmsg is read before iserror is checked, so a reply missing either key goes
				// straight to the catch without any toast.
				String errmsg = jsonObject.getString("errmsg");

				if (iserror.equals("0"))
				{
					SharedPreferences s1 = getSharedPreferences("BTN_PRESS", MODE_PRIVATE);
					// The slot comes from the last pressed button stored in preferences; the
					// default 0 matches no branch and changes nothing.
					int pressbtn = s1.getInt("pressbtn", 0);

					if (pressbtn == 1)
					{
						// Disabling clicks together with the grey background and new label stops
						// this slot from being submitted again in this activity.
						button1.setClickable(false);
						button1.setText("已上传");
						button1.setBackgroundColor(Color.GRAY);
						Common.normalToast(Renzheng.this, "身份证正面照片提交成功");
						SharedPreferences s = getSharedPreferences("login", MODE_PRIVATE);
						String M_ID = s.getString("M_ID", "");
						// Each success re-runs the hasAllFiles check, so M_State is updated
						// whenever the server answers it with iserror "0".
						ProgressBarAsyncTask2 p = new ProgressBarAsyncTask2();
						p.execute(M_ID);
					}
					else if (pressbtn == 2)
					{
						button2.setClickable(false);
						button2.setText("已上传");
						button2.setBackgroundColor(Color.GRAY);
						Common.normalToast(Renzheng.this, "身份证反面照片提交成功");
						SharedPreferences s = getSharedPreferences("login", MODE_PRIVATE);
						String M_ID = s.getString("M_ID", "");
						ProgressBarAsyncTask2 p = new ProgressBarAsyncTask2();
						p.execute(M_ID);
					}
					else if (pressbtn == 3)
					{
						button3.setClickable(false);
						button3.setText("已上传");
						button3.setBackgroundColor(Color.GRAY);
						Common.normalToast(Renzheng.this, "手持身份证照片提交成功");
						SharedPreferences s = getSharedPreferences("login", MODE_PRIVATE);
						String M_ID = s.getString("M_ID", "");
						ProgressBarAsyncTask2 p = new ProgressBarAsyncTask2();
						p.execute(M_ID);
					}
					else if (pressbtn == 4)
					{
						button4.setClickable(false);
						button4.setText("已上传");
						button4.setBackgroundColor(Color.GRAY);
						Common.normalToast(Renzheng.this, "银行卡正面照片提交成功");
						SharedPreferences s = getSharedPreferences("login", MODE_PRIVATE);
						String M_ID = s.getString("M_ID", "");
						ProgressBarAsyncTask2 p = new ProgressBarAsyncTask2();
						p.execute(M_ID);
					}
				}
				else
				{
					// Any iserror other than "0" shows the server's errmsg and leaves the button
					// enabled.
					Common.normalToast(Renzheng.this, errmsg);
				}
			}
			catch (JSONException e)
			{

				e.printStackTrace();
			}

		}
	}
}
