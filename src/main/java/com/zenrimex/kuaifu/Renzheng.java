/*
 * Runs a four-photo capture and upload flow for the logged-in member. Tapping an image view opens
 * the camera with a fixed file path, and onActivityResult shrinks and re-saves the photo and then
 * shows it. Tapping the matching button Base64-encodes that file and starts MainFrameTask. That
 * task sends the data to a SOAP upload service and, on success, chains into RegFrameTask, which
 * records the picture on the app server. RegFrameTask then starts ProgressBarAsyncTask2 to check
 * whether every file is present. The "BTN_PRESS" preference carries the pressed button number
 * between the click and RegFrameTask, and the "login" preference supplies M_ID and receives
 * M_State.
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

public class Renzheng extends Activity {
	/**
	 * One task reference per button, each replaced on every press; all four start as null because
	 * they are object fields.
	 */
	private MainFrameTask mMainFrameTask, mMainFrameTask2, mMainFrameTask3,
			mMainFrameTask4 = null;
	/**
	 * Shared by every task in this class, so one task's stop closes the dialog that another task
	 * opened.
	 */
	private MyProgressDialog progressDialog = null;

	/**
	 * Namespace and method name are joined in doInBackground to form the SOAP action passed to
	 * ht.call.
	 */
	static final String SERVICE_NS = "http://image.uploadhost.example/";
	static final String methodName = "FileUpload";
	static final String SERVICE_URL1 = "http://image.uploadhost.example/fileuploadservice.asmx";
	/**
	 * RegFrameTask posts here to attach an uploaded picture name to the member; SERVICE_URL2 is
	 * then asked whether all files exist.
	 */
	static final String SERVICE_URL = "http://" + config.domain + "/mclient/services.asmx/AddSinglePic";
	static final String SERVICE_URL2 = "http://" + config.domain + "/mclient/services.asmx/hasAllFiles";

	/**
	 * Shared SOAP objects, rebuilt at the start of each MainFrameTask.doInBackground, so tasks
	 * running at the same time overwrite each other's references.
	 */
	private SoapSerializationEnvelope envelope;
	private SoapObject soapObject;
	private HttpTransportSE ht;

	private Button button1, button2, button3, button4;
	private ImageView imgView1, imgView2, imgView3, imgView4;
	/**
	 * Remote file names sent with each upload and then registered with the server; they are
	 * generated once per activity instance in initView.
	 */
	private String img1, img2, img3, img4;

	/**
	 * Fixed local paths, so retaking a photo overwrites the previous file for that slot.
	 */
	String fileName1 = "/sdcard/shanglianImage/esoo1.jpg";
	String fileName2 = "/sdcard/shanglianImage/esoo2.jpg";
	String fileName3 = "/sdcard/shanglianImage/esoo3.jpg";
	String fileName4 = "/sdcard/shanglianImage/esoo4.jpg";

	/**
	 * Holds the most recently decoded photo, whichever slot it came from.
	 */
	Bitmap bitmap = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.renzheng);
		findViewById(R.id.home_head_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		findViewById(R.id.home_head_home).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(Renzheng.this,
								MainActivity.class));
						finish();
					}
				});
		// initView must run first: btnOperation attaches listeners to the buttons that initView
		// looks up.
		initView();
		btnOperation();
	}

	private void initView() {
		String state = Environment.getExternalStorageState();
		// Without mounted storage, the buttons and image views are never looked up, which
		// btnOperation detects through button1 being null.
		if (!state.equals(Environment.MEDIA_MOUNTED)) {
			Common.showToast(Renzheng.this, false, "\u8bf7\u6253\u5f00APP\u5bf9\u5b58\u50a8\u5361\u7684\u8bfb\u5199\u6743\u9650");
		} else {
			File sd = Environment.getExternalStorageDirectory();
			String path = sd.getPath() + "/shanglianImage";
			File file = new File(path);
			// Create the image folder if it does not exist yet
			if (!file.exists()) {
				file.mkdir();
			}
			// Each remote name is a 14-digit timestamp followed by the result of
			// Common.getCharAndNumr(6) and ".jpg"; all four share the same timestamp.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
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

			imgView1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The camera writes the full photo to fileName1 through EXTRA_OUTPUT, and
					// request code 1 selects the matching branch in onActivityResult.
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					Uri uri = Uri.fromFile(new File(fileName1));
					intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
					startActivityForResult(intent, 1);
				}
			});
			imgView2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					Uri uri = Uri.fromFile(new File(fileName2));
					intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
					startActivityForResult(intent, 2);
				}
			});
			imgView3.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					Uri uri = Uri.fromFile(new File(fileName3));
					intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
					startActivityForResult(intent, 3);
				}
			});
			imgView4.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					Uri uri = Uri.fromFile(new File(fileName4));
					intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
					startActivityForResult(intent, 4);
				}
			});
		}
	}

	public void btnOperation() {
		// button1 is null only when initView took the storage-not-mounted branch, so no listeners
		// are attached in that case.
		if (button1 == null) {
			return;
		}
		button1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				SharedPreferences sp = getSharedPreferences("login",
						MODE_PRIVATE);
				// An empty string is used when no member id is stored, and it is still sent with
				// the upload.
				String M_ID = sp.getString("M_ID", "");
				// The slot's file exists only after a photo has been taken, so this blocks uploads
				// for untaken slots.
				boolean isExist = Common.fileIsExists(fileName1);
				if (!isExist) {
					Common.normalToast(Renzheng.this, "\u8bf7\u62cd\u6444\u8eab\u4efd\u8bc1\u6b63\u9762\u7167\u7247");
				} else {
					// The whole file is read and encoded here on the UI thread, before the
					// background task starts.
					String uploadBuffer = getFileBuffer(fileName1);
					mMainFrameTask = new MainFrameTask();
					// Order matters: MainFrameTask reads the data from index 0 and the name from
					// index 1, then passes the id from index 2 and the field from index 3 on to
					// RegFrameTask.
					mMainFrameTask.execute(new String[] { uploadBuffer, img1, M_ID, "profile1" });

					// Remember which button started the upload
					SharedPreferences sp2 = getSharedPreferences("BTN_PRESS",
							MODE_PRIVATE);
					SharedPreferences.Editor edit = sp2.edit();
					// RegFrameTask later reads this value to decide which button to mark as
					// uploaded, so only the most recent press is remembered.
					edit.putInt("pressbtn", 1);
					// commit writes synchronously, so the value is stored before RegFrameTask can
					// read it.
					edit.commit();
				}
			}
		});
		// Same flow as button1 for slot 2, with field "profile2".
		button2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences sp = getSharedPreferences("login",
						MODE_PRIVATE);
				String M_ID = sp.getString("M_ID", "");
				boolean isExist = Common.fileIsExists(fileName2);
				if (!isExist) {
					Common.normalToast(Renzheng.this, "\u8bf7\u62cd\u6444\u8eab\u4efd\u8bc1\u53cd\u9762\u7167\u7247");
				} else {
					String uploadBuffer = getFileBuffer(fileName2);
					mMainFrameTask2 = new MainFrameTask();
					mMainFrameTask2.execute(new String[] { uploadBuffer, img2, M_ID, "profile2" });

					// Remember which button started the upload
					SharedPreferences sp2 = getSharedPreferences("BTN_PRESS",
							MODE_PRIVATE);
					SharedPreferences.Editor edit = sp2.edit();
					edit.putInt("pressbtn", 2);
					edit.commit();
				}
			}
		});
		button3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences sp = getSharedPreferences("login",
						MODE_PRIVATE);
				String M_ID = sp.getString("M_ID", "");
				boolean isExist = Common.fileIsExists(fileName3);
				if (!isExist) {
					Common.normalToast(Renzheng.this, "\u8bf7\u62cd\u6444\u624b\u6301\u8eab\u4efd\u8bc1\u7167\u7247");
				} else {
					String uploadBuffer = getFileBuffer(fileName3);
					mMainFrameTask3 = new MainFrameTask();
					mMainFrameTask3.execute(new String[] { uploadBuffer, img3, M_ID, "profile3" });

					// Remember which button started the upload
					SharedPreferences sp2 = getSharedPreferences("BTN_PRESS",
							MODE_PRIVATE);
					SharedPreferences.Editor edit = sp2.edit();
					edit.putInt("pressbtn", 3);
					edit.commit();
				}
			}
		});
		button4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SharedPreferences sp = getSharedPreferences("login",
						MODE_PRIVATE);
				String M_ID = sp.getString("M_ID", "");
				boolean isExist = Common.fileIsExists(fileName4);
				if (!isExist) {
					Common.normalToast(Renzheng.this, "\u8bf7\u62cd\u6444\u94f6\u884c\u5361\u6b63\u9762\u7167\u7247");
				} else {
					String uploadBuffer = getFileBuffer(fileName4);
					mMainFrameTask4 = new MainFrameTask();
					mMainFrameTask4.execute(new String[] { uploadBuffer, img4, M_ID, "profile4" });

					// Remember which button started the upload
					SharedPreferences sp2 = getSharedPreferences("BTN_PRESS",
							MODE_PRIVATE);
					SharedPreferences.Editor edit = sp2.edit();
					edit.putInt("pressbtn", 4);
					edit.commit();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes 1 to 4 match the image views in initView; resultCode and data are not
		// examined.
		if (requestCode == 1) {
			String state = Environment.getExternalStorageState();
			if (!state.equals(Environment.MEDIA_MOUNTED)) {
				Common.showToast(Renzheng.this, false, "\u8bf7\u6253\u5f00APP\u5bf9\u5b58\u50a8\u5361\u7684\u8bfb\u5199\u6743\u9650");
			} else {
				// Decodes a downsampled copy of the camera file, with 800 and 480 passed as the
				// size arguments.
				bitmap = PhotoTake.decodeSampledBitmapFromFile(fileName1, 800,
						480);
				try {
					// Overwrites the camera file with the smaller recompressed image, so the later
					// upload sends this version.
					saveBitmap(bitmap, fileName1);
				} catch (IOException e) {
					e.printStackTrace();
				}
				ImageView img = (ImageView) findViewById(R.id.imageView1);
				img.setImageBitmap(bitmap);
			}
		} else if (requestCode == 2) {
			String state = Environment.getExternalStorageState();
			if (!state.equals(Environment.MEDIA_MOUNTED)) {
				Common.showToast(Renzheng.this, false, "\u8bf7\u6253\u5f00APP\u5bf9\u5b58\u50a8\u5361\u7684\u8bfb\u5199\u6743\u9650");
			} else {
				bitmap = PhotoTake.decodeSampledBitmapFromFile(fileName2, 800,
						480);
				try {
					saveBitmap(bitmap, fileName2);
				} catch (IOException e) {
					e.printStackTrace();
				}
				ImageView img = (ImageView) findViewById(R.id.imageView2);
				img.setImageBitmap(bitmap);
			}
		} else if (requestCode == 3) {
			String state = Environment.getExternalStorageState();
			if (!state.equals(Environment.MEDIA_MOUNTED)) {
				Common.showToast(Renzheng.this, false, "\u8bf7\u6253\u5f00APP\u5bf9\u5b58\u50a8\u5361\u7684\u8bfb\u5199\u6743\u9650");
			} else {
				bitmap = PhotoTake.decodeSampledBitmapFromFile(fileName3, 800,
						480);
				try {
					saveBitmap(bitmap, fileName3);
				} catch (IOException e) {
					e.printStackTrace();
				}
				ImageView img = (ImageView) findViewById(R.id.imageView3);
				img.setImageBitmap(bitmap);
			}
		} else if (requestCode == 4) {
			String state = Environment.getExternalStorageState();
			if (!state.equals(Environment.MEDIA_MOUNTED)) {
				Common.showToast(Renzheng.this, false, "\u8bf7\u6253\u5f00APP\u5bf9\u5b58\u50a8\u5361\u7684\u8bfb\u5199\u6743\u9650");
			} else {
				bitmap = PhotoTake.decodeSampledBitmapFromFile(fileName4, 800,
						480);
				try {
					saveBitmap(bitmap, fileName4);
				} catch (IOException e) {
					e.printStackTrace();
				}
				ImageView img = (ImageView) findViewById(R.id.imageView4);
				img.setImageBitmap(bitmap);
			}
		}
	}

	public void saveBitmap(Bitmap destBitmap, String fileName)
			throws IOException {
		// A failed decode yields null, and in that case the original camera file is left
		// untouched.
		if (destBitmap == null) {
			return;
		}
		File f = new File(fileName);
		// Ensures the file exists before it is opened; an existing file is kept and then truncated
		// by the output stream.
		f.createNewFile();
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// Writes JPEG at quality 60 out of 100.
		destBitmap.compress(Bitmap.CompressFormat.JPEG, 60, fos);
		try {
			fos.flush();
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the whole file into memory in 8192-byte chunks and returns its Base64 text, which
	 * becomes the MyData property of the SOAP request.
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
			// read returns -1 at end of file, which ends the loop; with a non-empty buffer it
			// never returns 0.
			while ((count = fis.read(buffer)) >= 0) {
				baos.write(buffer, 0, count);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The encoded bytes become a String because the SOAP property carries text.
		String uploadBuffer = new String(Base64.encode(baos.toByteArray()));
		return uploadBuffer;
	}

	/**
	 * Shows the upload progress dialog.
	 * */
	public void startProgressDialog() {
		// Created only when absent, so repeated starts reuse a single dialog until
		// stopProgressDialog clears it.
		if (progressDialog == null) {
			progressDialog = MyProgressDialog.createDialog(this);
			progressDialog.setMessage("\u4e0a\u4f20\u4e2d...");
		}
		progressDialog.show();
	}

	/**
	 * Closes the upload progress dialog.
	 * */
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Clearing the reference makes the next startProgressDialog build a fresh dialog.
			progressDialog = null;
		}
	}

	/**
	 * Uploads one photo on a background thread, and its onPostExecute chooses between chaining
	 * into RegFrameTask and showing a failure toast.
	 */
	public class MainFrameTask extends AsyncTask<String, Integer, String> {
		/**
		 * Set only after a successful SOAP call; onPostExecute treats null as failure.
		 */
		private String[] regParams = null;

		@Override
		protected void onCancelled() {
			stopProgressDialog();
			super.onCancelled();
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			// A new transport is created each run, replacing the shared field.
			ht = new HttpTransportSE(SERVICE_URL1);
			ht.debug = true;
			envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			soapObject = new SoapObject(SERVICE_NS, methodName);
			// MyData carries the Base64 photo and fileName the generated remote name; the
			// remaining properties are constants sent with every upload.
			soapObject.addProperty("MyData", params[0]);
			soapObject.addProperty("fileName", params[1]);
			soapObject.addProperty("UserName", "YOUR_USERNAME");
			soapObject.addProperty("Password", "YOUR_PASSWORD");
			soapObject.addProperty("TableName", "");
			soapObject.addProperty("Path", "Shiming");
			envelope.bodyOut = soapObject;
			// The upload service is a .NET web service
			envelope.dotNet = true;
			try {
				// Any exception skips the assignment below, which leaves regParams null and makes
				// onPostExecute report failure.
				ht.call(SERVICE_NS + methodName, envelope);
				if (params.length > 3) {
					// Reordered for RegFrameTask as id, remote name, field; for example {data,
					// name, id, "profile2"} becomes {id, name, "profile2"}.
					regParams = new String[] { params[2], params[1], params[3] };
				}
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (SoapFault e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// result is never assigned from the response, so success is signalled only through
			// regParams.
			return result;
		}

		@Override
		protected void onPreExecute() {
			startProgressDialog();
		}

		@Override
		protected void onPostExecute(String result) {
			stopProgressDialog();
			// The upload dialog has just been closed, and RegFrameTask opens its own in
			// onPreExecute.
			if (regParams != null) {
				new RegFrameTask().execute(regParams);
			} else {
				Common.normalToast(Renzheng.this, "\u7167\u7247\u4e0a\u4f20\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5");
			}
		}
	}

	/**
	 * Registers an uploaded picture name with the app server, and on success marks the pressed
	 * button as done and starts the completeness check.
	 */
	public class RegFrameTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onCancelled() {
			stopProgressDialog();
			super.onCancelled();
		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> param = new HashMap<String, String>();
			// Maps the reordered array to the form fields M_ID, _M_pic and field.
			param.put("M_ID", params[0]);
			param.put("_M_pic", params[1]);
			param.put("field", params[2]);
			// The raw response text goes to onPostExecute for JSON parsing.
			return Common.submitPostData(param, "utf-8", SERVICE_URL);
		}

		@Override
		protected void onPreExecute() {
			startProgressDialog();
		}

		@Override
		protected void onPostExecute(String result) {
			stopProgressDialog();
			try {
				// A response that is not JSON, or that lacks iserror or errmsg, ends in the
				// JSONException catch without a toast.
				JSONObject jsonObject = new JSONObject(result);
				String iserror = jsonObject.getString("iserror");
				String errmsg = jsonObject.getString("errmsg");
				// "0" is the success value; any other value shows the server's errmsg.
				if (iserror.equals("0")) {
					SharedPreferences sp1 = getSharedPreferences("BTN_PRESS",
							MODE_PRIVATE);
					// Defaults to 0 when nothing is stored, and then no branch matches and nothing
					// changes.
					int pressbtn = sp1.getInt("pressbtn", 0);
					if (pressbtn == 1) {
						// Disables the button and sets opaque grey ARGB 0xff888888 so the slot
						// cannot be uploaded again in this activity instance.
						button1.setClickable(false);
						button1.setText("\u5df2\u4e0a\u4f20");
						button1.setBackgroundColor(0xff888888);
						Common.normalToast(Renzheng.this, "\u8eab\u4efd\u8bc1\u6b63\u9762\u7167\u7247\u63d0\u4ea4\u6210\u529f");

						// Check whether all required photos are now uploaded
						SharedPreferences sp = getSharedPreferences("login",
								MODE_PRIVATE);
						String M_ID = sp.getString("M_ID", "");

						// Starts the completeness check after each successful registration, so the
						// last slot to succeed is the one that can update M_State.
						ProgressBarAsyncTask2 mMyProgressBarAsyncTask2 = new ProgressBarAsyncTask2();
						mMyProgressBarAsyncTask2
								.execute(new String[] { M_ID });
					} else if (pressbtn == 2) {
						button2.setClickable(false);
						button2.setText("\u5df2\u4e0a\u4f20");
						button2.setBackgroundColor(0xff888888);
						Common.normalToast(Renzheng.this, "\u8eab\u4efd\u8bc1\u53cd\u9762\u7167\u7247\u63d0\u4ea4\u6210\u529f");

						// Check whether all required photos are now uploaded
						SharedPreferences sp = getSharedPreferences("login",
								MODE_PRIVATE);
						String M_ID = sp.getString("M_ID", "");

						ProgressBarAsyncTask2 mMyProgressBarAsyncTask2 = new ProgressBarAsyncTask2();
						mMyProgressBarAsyncTask2
								.execute(new String[] { M_ID });
					} else if (pressbtn == 3) {
						button3.setClickable(false);
						button3.setText("\u5df2\u4e0a\u4f20");
						button3.setBackgroundColor(0xff888888);
						Common.normalToast(Renzheng.this, "\u624b\u6301\u8eab\u4efd\u8bc1\u7167\u7247\u63d0\u4ea4\u6210\u529f");

						// Check whether all required photos are now uploaded
						SharedPreferences sp = getSharedPreferences("login",
								MODE_PRIVATE);
						String M_ID = sp.getString("M_ID", "");

						ProgressBarAsyncTask2 mMyProgressBarAsyncTask2 = new ProgressBarAsyncTask2();
						mMyProgressBarAsyncTask2
								.execute(new String[] { M_ID });
					} else if (pressbtn == 4) {
						button4.setClickable(false);
						button4.setText("\u5df2\u4e0a\u4f20");
						button4.setBackgroundColor(0xff888888);
						Common.normalToast(Renzheng.this, "\u94f6\u884c\u5361\u6b63\u9762\u7167\u7247\u63d0\u4ea4\u6210\u529f");

						// Check whether all required photos are now uploaded
						SharedPreferences sp = getSharedPreferences("login",
								MODE_PRIVATE);
						String M_ID = sp.getString("M_ID", "");

						ProgressBarAsyncTask2 mMyProgressBarAsyncTask2 = new ProgressBarAsyncTask2();
						mMyProgressBarAsyncTask2
								.execute(new String[] { M_ID });
					}
				} else {
					// Shows the server's message as it was returned.
					Common.normalToast(Renzheng.this, errmsg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Asks the server whether the member has every required file, and on success stores the result
	 * in the login preferences.
	 */
	public class ProgressBarAsyncTask2 extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> param = new HashMap<String, String>();
			param.put("M_ID", params[0]);
			// Only M_ID is sent; the server decides completeness.
			return Common.submitPostData(param, "utf-8", SERVICE_URL2);
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				String iserror = jsonObject.getString("iserror");
				// Writes M_State "3" only on success; on failure the stored state is left as it
				// was.
				if (iserror.equals("0")) {
					SharedPreferences sp = getSharedPreferences("login",
							MODE_PRIVATE);
					SharedPreferences.Editor edit = sp.edit();
					edit.putString("M_State", "3");
					edit.commit();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
