/*
 * Looks up an invoice by code, number and amount. The user fills three fields, and the search
 * button starts a worker thread that sends the query over HTTP; the returned page is cut down to
 * its result section and shown in a WebView. The worker never touches views: it posts the raw
 * response (what 1) or a failure (what 0) to myHandler. myHandler runs on the UI thread, extracts
 * the fragment, shows it or a toast, and closes the progress dialog. myDialog is shared by search,
 * which creates it, the click handler, and myHandler, which cancels it.
 */
package com.renbetor.tax.nsfw;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renbetor.tax.R;
import com.renbetor.tax.util.LineEditText;
import com.renbetor.tax.util.MyApplication;
import com.renbetor.tax.util.ServerUrl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class FPCXActivity extends Activity {
	private final Context context = this;

	private TextView title;

	private ImageView backButton;

	private Button searchButton;

	private LineEditText fpcodecontent;
	private LineEditText fpnumcontent;
	private LineEditText fpcashcontent;

	private WebView webView;

	private InputMethodManager manager;

	private ProgressDialog myDialog;

	private String htmlstr;

	private Handler myHandler;

	private PackageManager pmInfo;
	private ResolveInfo rInfo;
	private ActivityInfo aInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_fpcx);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.titlebar);

		MyApplication.getInstance().addActivity(this);

		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		initTitlebar();
		initEditText();

		searchButton = (Button) findViewById(R.id.search);
		searchButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getCurrentFocus() != null)
					manager.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				// An earlier dialog is cancelled before search replaces the myDialog field with a
				// new one, so a stale spinner does not stay on screen.
				if (checkcontent()) {
					if (myDialog != null) {
						myDialog.cancel();
					}
					search("数据加载中", "请稍后...");
				} else {
					Toast.makeText(context, "请填写完整内容！", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});

		webView = (WebView) findViewById(R.id.webView1);

		// Created in onCreate on the main thread, so the no-argument Handler is bound to the main
		// looper. That lets handleMessage update views, which FPSearch, running on a worker
		// thread, must not do.
		myHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					htmlstr = getHtml((String) msg.obj);
					// An empty fragment means getHtml found no result section, and that is
					// reported as a wrong invoice code.
					if (htmlstr.length() != 0) {
						webView.loadDataWithBaseURL(null, htmlstr, "text/html",
								"utf-8", null);
					} else {
						Toast.makeText(context, "请输入正确的发票代码！",
								Toast.LENGTH_SHORT).show();
					}
					myDialog.cancel();
					break;
				case 0:
					Toast.makeText(context, "网络连接异常！", Toast.LENGTH_SHORT).show();
					myDialog.cancel();
					break;
				}
			}
		};
	}

	private void initTitlebar() {
		pmInfo = getPackageManager();
		rInfo = pmInfo.resolveActivity(getIntent(), 0);
		aInfo = rInfo.activityInfo;
		title = (TextView) findViewById(R.id.title);
		title.setText(aInfo.loadLabel(pmInfo));

		backButton = (ImageView) findViewById(R.id.backButton);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initEditText() {
		fpcodecontent = (LineEditText) findViewById(R.id.fpcodecontent);
		manager.hideSoftInputFromWindow(fpcodecontent.getWindowToken(),
				InputMethodManager.RESULT_UNCHANGED_SHOWN);

		fpnumcontent = (LineEditText) findViewById(R.id.fpnumcontent);
		manager.hideSoftInputFromWindow(fpnumcontent.getWindowToken(),
				InputMethodManager.RESULT_UNCHANGED_SHOWN);

		fpcashcontent = (LineEditText) findViewById(R.id.fpcashcontent);
		manager.hideSoftInputFromWindow(fpcashcontent.getWindowToken(),
				InputMethodManager.RESULT_UNCHANGED_SHOWN);

	}

	/**
	 * True only when all three fields hold at least one character; any exception while reading
	 * them leaves the result false.
	 */
	private boolean checkcontent() {
		boolean flag = false;
		try {
			if (fpcodecontent.getText().toString().length() != 0
					&& fpnumcontent.getText().toString().length() != 0
					&& fpcashcontent.getText().toString().length() != 0) {
				flag = true;
			}
		} catch (Exception e) {
		}
		return flag;
	}

	private void search(String TitleString, String MessageString) {
		myDialog = new ProgressDialog(this);
		fpcxSearch searching = new fpcxSearch();
		myDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		myDialog.setMessage(MessageString);
		myDialog.setTitle(TitleString);
		myDialog.show();
		searching.start();
	}

	/**
	 * Waits one second before querying, so the spinner shows for at least that long. An
	 * interrupted sleep is logged and the query still runs.
	 */
	class fpcxSearch extends Thread {
		public void run() {
			try {
				sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			FPSearch();
		}
	}

	/**
	 * Puts the three field values, as typed, into the fpdm, fphm and fpje query parameters with a
	 * fixed swjbm value, and routes the address through ServerUrl.of. It then reads the whole
	 * reply; lines are appended without separators, so the body reaches the handler as one line.
	 */
	public void FPSearch() {
		String uString = "http://fp.zjds.gov.cn/pages/tf/wsxt/xtzy/syxg/page/sjfpcxi.jsp?fpdm="
				+ fpcodecontent.getText().toString()
				+ "&fphm="
				+ fpnumcontent.getText().toString()
				+ "&fpje="
				+ fpcashcontent.getText().toString() + "&swjbm=330000";

		HttpURLConnection conn = null;
		try {
			// A malformed URL and any I/O failure, including the 5000 ms connect timeout, both end
			// in what 0. The finally block disconnects whether or not the read succeeded.
			URL url = new URL(ServerUrl.of(uString));
			conn = (HttpURLConnection) url.openConnection();
			// 构造一个HttpURLConnection链接对象

			conn.setDoInput(true);
			// 设置数据的输入

			conn.setDoOutput(true);
			// 设置数据的输出

			conn.setConnectTimeout(5000);
			// 设置连接超时限制

			conn.setRequestMethod("POST");
			// 设置POST传递方式

			InputStream in = conn.getInputStream();
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(in));
			StringBuffer sb = new StringBuffer();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			reader.close();
			System.out.println("返回结果为：" + sb.toString());

			Message msg = myHandler.obtainMessage();
			msg.what = 1;
			msg.obj = sb.toString();
			myHandler.sendMessage(msg);
		} catch (MalformedURLException e) {

			System.out.println("链接异常：" + e.toString());
			myHandler.sendEmptyMessage(0);

		} catch (IOException e) {
			System.out.println("IO异常：" + e.toString());
			myHandler.sendEmptyMessage(0);
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	/**
	 * Returns the page from the start of the result-header div up to, but not including, the div
	 * that begins with the button input. For example, markers at 100 and 900 give the 800
	 * characters from 100 to 899. If either marker is missing, indexOf gives -1 and substring
	 * throws; the exception is swallowed, so the result is the empty string.
	 */
	public String getHtml(String str) {
		String string = "";
		try {
			string = str.substring(
					str.indexOf("<div style=\"margin:3px;height:21px;text-align:center;vertical-align:middle;background-color:skyblue\">查询结果</div>"),
					str.indexOf("<div style=\"margin:3px;height:21px;text-align:center;background-color:#f0f8ff\"><input type=button"));
		} catch (Exception e) {
		}
		return string;
	}

	/**
	 * Activity.onTouchEvent only sees touches that no view consumed, so tapping an empty part of
	 * the screen hides the soft keyboard. The event still goes on to the default handling.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
				manager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isExit = false;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			isExit = true;
			finish();
		} else {
			isExit = super.onKeyDown(keyCode, event);
		}
		return isExit;
	}
}
