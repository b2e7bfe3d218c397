/*
 * Collects a title, a name, a phone number and a free-text message, and submits them to a server
 * as one JSON object. Tapping send hides the keyboard and requires all four fields to be
 * non-empty. It then calls upload, which shows a spinner and starts a sendZX thread. That thread
 * waits a second and runs JSONDelivery, which stores the server's integer reply in state, and then
 * posts state to myhandler. The handler runs on the main thread, closes the spinner, and shows a
 * failure dialog for 0 or a success dialog for 1; confirming the success dialog finishes the
 * activity.
 */
package com.renbetor.tax.nsfw;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renbetor.tax.R;
import com.renbetor.tax.util.LineEditText;
import com.renbetor.tax.util.MyApplication;
import com.renbetor.tax.util.ServerUrl;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class ZXcontent extends Activity{

	/**
	 * Used only by initTitlebar to look up the label of the activity that the launching intent
	 * resolves to.
	 */
	private ActivityInfo aInfo;
	private Context context = this;
	private ImageView backButton;
	private ResolveInfo rInfo;
	private ProgressDialog myDialog;
	private InputMethodManager manager;
	private TextView title;
	private PackageManager pmInfo;
	private LineEditText titlecontent;
	private LineEditText namecontent;
	private LineEditText phonenum;
	private AlertDialog.Builder builder;
	private EditText zxcontent;
	private Button sendButton;
	/**
	 * Created in onCreate on the main thread, so its handleMessage runs there; the worker thread
	 * goes through it to reach the dialogs.
	 */
	private Handler myhandler;
	/**
	 * Written by JSONDelivery on the worker thread and then sent as the message code from that
	 * same thread. It keeps its old value when no reply is read, which is 0 until a reply sets it.
	 */
	private int state = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature must be requested before setContentView; the title layout is
		// then installed by setFeatureInt.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_zxcontent);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.titlebar);
		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		MyApplication.getInstance().addActivity(this);

		// initEditText calls manager directly, so manager has to be fetched before it.
		initTitlebar();
		initEditText();

		sendButton = (Button) findViewById(R.id.send);
		sendButton.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// getCurrentFocus returns null when no view holds focus, hence the check before
				// reading its window token.
				if (getCurrentFocus() != null)
					manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				if (checkContent()) {
					// The first argument becomes the progress dialog's title and the second its
					// message.
					upload("正在提交", "请稍后...");
				} else {
					Toast.makeText(context, "请填写完整内容！", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
		myhandler = new Handler() {
			public void handleMessage(Message msg) {
				// msg.what is the integer read from the server; only 0 and 1 produce a dialog.
				switch (msg.what) {
				case 0:// 失败
					// upload assigns and shows myDialog before it starts the thread that sends
					// this message.
					myDialog.dismiss();
					builder = new AlertDialog.Builder(context);
					builder.setCancelable(true).setMessage("服务器繁忙，请稍后再试")
							.setPositiveButton("确认", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
									dialog.dismiss();
								}
							}).show();
					break;
				case 1:
					myDialog.dismiss();
					builder = new AlertDialog.Builder(context);
					builder.setCancelable(true).setMessage("提交成功")
							.setPositiveButton("确认", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									// The activity closes only when the user confirms; cancelling
									// the success dialog leaves the form open.
									ZXcontent.this.finish();
								}
							}).show();
					break;
				}
			}
		};
		}

	private void initTitlebar() {
		pmInfo = getPackageManager();
		// resolveActivity maps the intent that started this activity back to its manifest entry,
		// and loadLabel gives that entry's label for the title bar.
		rInfo = pmInfo.resolveActivity(getIntent(), 0);
		aInfo = rInfo.activityInfo;
		title = (TextView) findViewById(R.id.title);
		title.setText(aInfo.loadLabel(pmInfo));
		backButton = (ImageView) findViewById(R.id.backButton);
		backButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (getCurrentFocus() != null)
					manager.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				ZXcontent.this.finish();
			}
		});
	}

	private void initEditText() {
		titlecontent = (LineEditText) findViewById(R.id.titlecontent);
		manager.hideSoftInputFromWindow(titlecontent.getWindowToken(), 0);
		zxcontent = (EditText) findViewById(R.id.zxcontent);
		manager.hideSoftInputFromWindow(zxcontent.getWindowToken(), 0);
		namecontent = (LineEditText) findViewById(R.id.namecontent);
		manager.hideSoftInputFromWindow(namecontent.getWindowToken(), 0);
		phonenum = (LineEditText) findViewById(R.id.phonenum);
		manager.hideSoftInputFromWindow(phonenum.getWindowToken(), 0);
	}

	/**
	 * Returns true only when all four fields hold at least one character; whitespace counts, since
	 * lengths are not trimmed. Any exception is swallowed and yields false.
	 */
	private boolean checkContent() {
		boolean flag = false;
		try {
			if (titlecontent.getText().toString().length() != 0
					&& zxcontent.getText().toString().length() != 0
					&& namecontent.getText().toString().length() != 0
					&& phonenum.getText().toString().length() != 0) {
				flag = true;
			}
		} catch (Exception e) {

		}
		return flag;
	}

	/**
	 * myDialog must be assigned and shown before start, because the handler dismisses it when the
	 * thread reports back. The title parameter hides the title field inside this method.
	 */
	public void upload(String title, String msg) {
		myDialog = new ProgressDialog(this);
		sendZX sendingZX = new sendZX();
		myDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		myDialog.setMessage(msg);
		myDialog.setTitle(title);
		myDialog.show();
		sendingZX.start();
	}

	/**
	 * Runs on the sendZX thread, because it blocks on network I/O for up to the timeouts set
	 * below.
	 */
	public void JSONDelivery() {
		HttpPost httppost = new HttpPost(
				ServerUrl.of("http://203.0.113.50:8080/TaxWebapp/ZXInsert"));
		HttpParams params = new BasicHttpParams();
		// Ten seconds to connect and ten seconds to wait for reply data; exceeding either throws
		// an IOException, which is caught below.
		HttpConnectionParams.setConnectionTimeout(params, 10 * 1000);
		HttpConnectionParams.setSoTimeout(params, 10 * 1000);
		HttpClient httpclient = new DefaultHttpClient(params);
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("title",	titlecontent.getText().toString());
			jsonObject.put("name", namecontent.getText().toString());
			jsonObject.put("tel", phonenum.getText().toString());
			jsonObject.put("content", zxcontent.getText().toString());
			// The body is the JSON text passed through URLEncoder with GBK. Letters and digits
			// stay as they are, a space becomes +, braces and quotes become %7B and %22, and each
			// Chinese character becomes its GBK bytes in %XX form.
			StringEntity entity = new StringEntity(URLEncoder.encode(
					jsonObject.toString(), "GBK"));
			httppost.setEntity(entity);
			httppost.setParams(params);
			HttpResponse HttpRes = httpclient.execute(httppost);
			// Any status other than 200 leaves state unchanged.
			if (HttpRes.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				InputStream is = HttpRes.getEntity().getContent();
				DataInputStream dis = new DataInputStream(is);
				// readInt takes the first four bytes of the body as a big-endian int. A body
				// shorter than four bytes throws EOFException, an IOException, and state stays
				// unchanged.
				state = dis.readInt();
				System.out.println(state);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs on every path, releasing the connection whether the request succeeded or threw.
			httpclient.getConnectionManager().shutdown();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that no view consumes reach here, so a press on empty space hides the keyboard.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null
					&& getCurrentFocus().getWindowToken() != null) {
				manager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event finishes; repeats from a held key fall through to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			ZXcontent.this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Background worker started by upload; a new one is created for each submission.
	 */
	class sendZX extends Thread {
		public void run() {
			try {
				// The request starts one second after the spinner appears; an interrupt ends the
				// wait early and the request is still sent.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				System.out.println("线程中断异常：" + e.toString());
			}
			JSONDelivery();
			// Sent from the worker thread; the handler turns it into a dialog on the main thread.
			myhandler.sendEmptyMessage(state);
		}
	}
}
