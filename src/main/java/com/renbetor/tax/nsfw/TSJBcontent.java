/*
 * Collects a complaint or report form (title, body, name, phone and a category picked from a
 * drop-down) and posts it as JSON to a server on a worker thread. The send button first runs
 * checkContent. If that passes, upload shows a spinner and starts sendTSJB, whose run calls
 * JSONDelivery and then sends the shared state field to myhandler. The handler runs on the UI
 * thread, dismisses the spinner, and shows a busy message for 0 or a success message for 1. The
 * buttons and screen touches hide the soft keyboard first.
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
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.renbetor.tax.R;
import com.renbetor.tax.util.LineEditText;
import com.renbetor.tax.util.MyApplication;
import com.renbetor.tax.util.ServerUrl;
import com.renbetor.tax.util.SimpleAdapter;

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

public class TSJBcontent extends Activity {
	private AlertDialog.Builder builder;
	private Handler myhandler;
	private InputMethodManager manager;

	/**
	 * Created anew by each upload call and dismissed by myhandler, so the handler depends on
	 * upload having run first.
	 */
	private ProgressDialog myDialog; // 提交进度框
	private LineEditText titlecontent;
	private EditText tsjbcontent;
	private LineEditText namecontent;
	private LineEditText phonecontent;
	private Button showlist;

	private ListView listView;
	private LayoutInflater inflater;
	private PopupWindow popupWindow;
	private SimpleAdapter adapter;
	private String type;
	/**
	 * Drop-down choices; the first one is put on the button in onCreate, so a category is already
	 * filled in before the user picks one.
	 */
	private String[] typelist = { "廉政行风投诉", "财经违纪举报", "税务违法举报", "纳税服务投诉" };
	private ImageView backButton;
	private Button sendButton;
	private Context context = this;
	/**
	 * Result code written by the worker thread and sent as the message what to myhandler. 0 shows
	 * the busy dialog, 1 shows the success dialog, and any other value leaves the spinner showing.
	 * It is only written on a 200 reply, so after a failed request it keeps its previous value,
	 * which is 0 on the first try.
	 */
	private int state = 0;

	private PackageManager pmInfo;
	private ResolveInfo rInfo;
	private ActivityInfo aInfo;
	private TextView title;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature has to be requested before setContentView; the title layout is
		// then applied after the content is set.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_tsjbcontent);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.titlebar);
		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		MyApplication.getInstance().addActivity(this);
		initTitlebar();
		initEditText();

		showlist = (Button) findViewById(R.id.showlist);
		showlist.setText(typelist[0]);
		showlist.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// getCurrentFocus returns null when no view holds focus, so the check avoids a
				// NullPointerException before hiding the keyboard.
				if (getCurrentFocus() != null)
					manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				showPopupWindow();
			}
		});

		sendButton = (Button) findViewById(R.id.send);
		sendButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (getCurrentFocus() != null)
					manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				// Only a fully filled form starts the request; otherwise a toast asks for the
				// missing content and nothing is sent.
				if (checkContent()) {
					upload("正在提交", "请稍后...");
				} else {
					Toast.makeText(context, "请填写完整内容！", Toast.LENGTH_SHORT).show();
				}
			}
		});

		// Created in onCreate on the main thread, so handleMessage runs on the UI thread and can
		// touch the dialogs that the worker thread must not.
		myhandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					myDialog.dismiss();
					builder = new AlertDialog.Builder(context);
					builder.setCancelable(true)
							.setMessage("服务器繁忙，请稍后再试")
							.setPositiveButton("确认",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									}).show();
					break;
				case 1:
					myDialog.dismiss();
					builder = new AlertDialog.Builder(context);
					builder.setCancelable(true)
							.setMessage("提交成功")
							.setPositiveButton("确认",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
											// Closing the success dialog also finishes the screen,
											// while the busy dialog leaves the form open for
											// another try.
											finish();
										}
									}).show();
					break;
				default:
					break;
				}
			}
		};
	}

	/* Title部分初始化 */
	private void initTitlebar() {
		// 获取ActivityInfo信息
		pmInfo = getPackageManager();
		// Resolves the intent that started this screen, so the title shows the label declared for
		// this activity.
		rInfo = pmInfo.resolveActivity(getIntent(), 0);
		aInfo = rInfo.activityInfo;
		// 设置标题
		title = (TextView) this.findViewById(R.id.title);
		title.setText(aInfo.loadLabel(pmInfo));
		// 设置返回按钮
		backButton = (ImageView) findViewById(R.id.backButton);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (getCurrentFocus() != null)
					manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				finish();
			}
		});
	}

	private void initEditText() {
		titlecontent = (LineEditText) findViewById(R.id.titlecontent);
		manager.hideSoftInputFromWindow(titlecontent.getWindowToken(), 0);
		
		tsjbcontent = (EditText) findViewById(R.id.tsjbcontent);
		manager.hideSoftInputFromWindow(tsjbcontent.getWindowToken(), 0);
		
		namecontent = (LineEditText) findViewById(R.id.namecontent);
		manager.hideSoftInputFromWindow(namecontent.getWindowToken(), 0);
		
		phonecontent = (LineEditText) findViewById(R.id.phonenum);
		manager.hideSoftInputFromWindow(phonecontent.getWindowToken(), 0);
	}

	// 显示下拉列表
	private void showPopupWindow() {
		// 显示弹出界面
		inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.popup_list, null);
		// The popup is exactly as wide as the category button and only as tall as its list; a new
		// one is built on every tap.
		popupWindow = new PopupWindow(view, showlist.getWidth(),
				LayoutParams.WRAP_CONTENT);

		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// A background is set so that touches outside the popup and the back key dismiss it; the
		// colour has zero alpha, so nothing shows.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0x00FFFFFF));

		// 给list适配器
		adapter = new SimpleAdapter(context, typelist);
		listView = (ListView) view.findViewById(R.id.typelist);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				// The chosen label goes onto the button, and JSONDelivery later reads that button
				// text as the category.
				type = typelist[position];
				showlist.setText(type);
				popupWindow.dismiss();
			}
		});
		// 显示下拉列表
		popupWindow.showAsDropDown(showlist, 0, 0);
	}

	/******************************* 数据上传 *************************************/
	class sendTSJB extends Thread {
		/**
		 * Runs off the UI thread because JSONDelivery blocks on the network; the result comes back
		 * only through the message.
		 */
		public void run() {
			JSONDelivery();
			myhandler.sendEmptyMessage(state);
		}
	}

	public void upload(String title, String msg) {
		// The spinner is shown before the thread starts, so a dialog is always there for the
		// handler to dismiss.
		myDialog = new ProgressDialog(this);
		sendTSJB sendingTsjb = new sendTSJB();
		myDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		myDialog.setMessage(msg);
		myDialog.setTitle(title);
		myDialog.show();
		sendingTsjb.start();
	}

	public void JSONDelivery() {
		HttpPost httppost = new HttpPost(
				ServerUrl.of("http://203.0.113.10:8080/TaxWebapp/TSJBInsert"));
		HttpParams params = new BasicHttpParams();
		// Connect and read waits are each capped at 10 seconds, so an unreachable server ends in a
		// caught IOException and the handler still gets a message.
		HttpConnectionParams.setConnectionTimeout(params, 10000); // 请求超时
		HttpConnectionParams.setSoTimeout(params, 10000); // 读取超时
		HttpClient httpclient = new DefaultHttpClient(params);

		JSONObject jj = new JSONObject();
		HttpResponse HttpRes;
		try {
			jj.put("title", titlecontent.getText().toString());
			jj.put("content", tsjbcontent.getText().toString());
			jj.put("name", namecontent.getText().toString());
			jj.put("tel", phonecontent.getText().toString());
			jj.put("type", showlist.getText().toString());

			// The whole JSON text is URL-encoded with GBK before it becomes the body, so the
			// server receives form-escaped text rather than raw JSON; for example a space becomes
			// + and each Chinese character becomes %-escaped GBK bytes.
			StringEntity json = new StringEntity(URLEncoder.encode(
					jj.toString(), "GBK"));
			httppost.setEntity(json);
			httppost.setParams(params);
			HttpRes = httpclient.execute(httppost);
			if (HttpRes.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				InputStream is = HttpRes.getEntity().getContent();
				DataInputStream dis = new DataInputStream(is);
				// readInt takes the first four bytes of the reply as a big-endian int. A shorter
				// body throws EOFException, which is caught below as an IOException, and state
				// then stays unchanged.
				state = dis.readInt();
				System.out.println(state);
			}
		} catch (JSONException e) {
			// Failures are only printed and state is not touched, so the message sent afterwards
			// carries whatever state held before.
			System.out.println("JSON数据异常：" + e.toString());
		} catch (UnsupportedEncodingException e) {
			System.out.println("编码转译异常：" + e.toString());
		} catch (ClientProtocolException e) {
			System.out.println("网络连接异常：" + e.toString());
		} catch (IOException e) {
			System.out.println("IO读写异常：" + e.toString());
		} finally {
			// Runs in finally, so the connection manager is shut down after success and after
			// every caught failure.
			httpclient.getConnectionManager().shutdown();
		}
	}

	public boolean checkContent() {
		try {
			// Any empty field, including the category text on the button, makes the form
			// incomplete; text that is only spaces counts as filled.
			if (titlecontent.getText().toString().length() == 0
					|| tsjbcontent.getText().toString().length() == 0
					|| namecontent.getText().toString().length() == 0
					|| phonecontent.getText().toString().length() == 0
					|| showlist.getText().toString().length() == 0) {
				return false;
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public boolean onTouchEvent(MotionEvent event) {
		// Only the initial press hides the keyboard, and the event still goes on to the default
		// handling.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (this.getCurrentFocus() != null) {
				if (this.getCurrentFocus().getWindowToken() != null) {
					manager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		}
		return super.onTouchEvent(event);
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first Back press closes the screen and consumes the key; repeats from a held key and
		// all other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
