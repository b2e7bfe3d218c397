/*
 * Searches for consultation records by name and phone and lists them; tapping a row opens ZXInfo
 * with that record. The search button clears the list and starts a worker thread. JsonDelivery
 * posts a JSON body, parses the returned JSON array into WSZXInfo objects, and reports through
 * myHandler: what 1 (records), 0 (nothing found) or -1 (network, encoding or parse failure).
 * myHandler runs on the UI thread and is the only place that changes the adapter or closes the
 * progress dialog that search opened.
 */
package com.renbetor.tax.nsfw;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.renbetor.tax.R;
import com.renbetor.tax.util.LineEditText;
import com.renbetor.tax.util.ServerUrl;
import com.renbetor.tax.util.WSZXAdapter;
import com.renbetor.tax.util.WSZXInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyZx extends Activity {
	private final Context context = this;

	/**
	 * Starts as the list given to the adapter; JsonDelivery replaces it with a new list for each
	 * successful response.
	 */
	private List<WSZXInfo> listItem;

	/**
	 * Last record parsed; JsonDelivery treats it staying null as the sign that the response array
	 * was empty.
	 */
	private WSZXInfo wszx;

	private Button searchButton;

	private ListView resultList;

	private LineEditText namecontent;
	private LineEditText phonecontent;

	private InputMethodManager manager;

	private ProgressDialog myDialog;

	private Handler myHandler;

	private WSZXAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_zx);

		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		initEditText();

		resultList = (ListView) findViewById(R.id.resultlist);

		// 取消Listview的列表分割线
		resultList.setDivider(null);

		listItem = new ArrayList<WSZXInfo>();
		adapter = new WSZXAdapter(context, listItem);
		resultList.setAdapter(adapter);

		searchButton = (Button) findViewById(R.id.search);
		searchButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (getCurrentFocus() != null)
					manager.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				if (namecontent.getText().toString().length() != 0
						&& phonecontent.getText().toString().length() != 0) {
					listItem.clear();
					adapter.notifyDataSetChanged();
					search("正在查找", "请稍后.....");
				} else {
					Toast.makeText(context, "请填写完整内容！", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});

		resultList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent();
				intent.setClass(context, ZXInfo.class);
				Bundle bundle = new Bundle();
				// The record is passed under the key "info"; the cast needs the adapter's item at
				// the tapped position to be Serializable.
				bundle.putSerializable("info", (Serializable) adapter.getItem(arg2));
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		myHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					// msg.obj is the list built by JsonDelivery, which is the only value ever sent
					// with what 1, so the unchecked cast matches it.
					adapter.setList((List<WSZXInfo>) msg.obj);
					myDialog.cancel();
					break;
				case 0:
					myDialog.cancel();
					Toast.makeText(context, "暂无信息", Toast.LENGTH_SHORT).show();
					break;
				case -1:
					myDialog.cancel();
					Toast.makeText(context, "网络连接异常", Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
	}

	private void initEditText() {
		namecontent = (LineEditText) findViewById(R.id.namecontent);
		manager.hideSoftInputFromWindow(namecontent.getWindowToken(),
				InputMethodManager.RESULT_UNCHANGED_SHOWN);

		phonecontent = (LineEditText) findViewById(R.id.phonecontent);
		manager.hideSoftInputFromWindow(phonecontent.getWindowToken(),
				InputMethodManager.RESULT_UNCHANGED_SHOWN);
	}

	private void search(String TitleString, String MessageString) {
		myDialog = new ProgressDialog(this);
		searching connection = new searching();
		myDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		myDialog.setMessage(MessageString);
		myDialog.setTitle(TitleString);
		myDialog.show();
		connection.start();
	}

	/**
	 * Delays the request by one second after the dialog appears, then runs JsonDelivery off the UI
	 * thread. An interrupted sleep is only logged.
	 */
	class searching extends Thread {
		public void run() {
			try {
				sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			JsonDelivery();
		}
	}

	/**
	 * Sends the name and phone as a JSON object in the POST body, URL-encoded as GBK. Braces,
	 * quotes and colons go as %7B, %22 and %3A, and Chinese characters go as their GBK bytes in
	 * percent form. The reply is decoded as GBK and must be a JSON array of objects.
	 */
	public void JsonDelivery() {
		String url = ServerUrl.of("http://203.0.113.10:8080/TaxWebapp/MyZx");// 新建一个post类型的请求
		HttpPost httpPost = new HttpPost(url);
		// 设置连接超时和 Socket 超时
		HttpParams httpParameters = new BasicHttpParams();
		// Both the connect and the socket read timeouts are 10000 ms. A timeout surfaces as an
		// IOException and so is reported as what -1.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
		HttpConnectionParams.setSoTimeout(httpParameters, 10000);
		// 设置参数
		HttpClient httpclient = new DefaultHttpClient(httpParameters);
		try {
			JSONObject jj = new JSONObject();

			jj.put("name", namecontent.getText().toString());
			jj.put("tel", phonecontent.getText().toString());

			StringEntity json = new StringEntity(URLEncoder.encode(
					jj.toString(), "gbk"));

			httpPost.setEntity(json);
			httpPost.setParams(httpParameters);
			HttpResponse HttpRes = httpclient.execute(httpPost);
			// Any status other than 200 is reported as a network failure (what -1) without reading
			// the body.
			if (HttpRes.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				InputStream is = HttpRes.getEntity().getContent();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(is, "gbk"));
				StringBuffer sb = new StringBuffer();
				String line = null;
				while ((line = reader.readLine()) != null) {
					// Lines are rejoined with newline separators before parsing, so the JSON text
					// keeps its line breaks.
					sb.append(line + "\n");
				}
				reader.close();

				JSONArray ja = new JSONArray(sb.toString());
				System.out.println(ja.toString());

				// 清除上一次查询的结果，以便判断本次是否有数据；新结果放入新列表，由myHandler显示
				wszx = null;
				listItem = new ArrayList<WSZXInfo>();
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jjObject = (JSONObject) ja.get(i);

					// Every object needs all six string fields and a numeric isanswer. A missing
					// or mistyped key throws JSONException, and the whole search reports what -1,
					// dropping records already parsed.
					wszx = new WSZXInfo(jjObject.getString("title"),
							jjObject.getString("content"),
							jjObject.getString("name"),
							jjObject.getString("answer"),
							jjObject.getString("date"),
							jjObject.getString("hftime"),
							jjObject.getLong("isanswer"), 0);

					listItem.add(wszx);
				}
				// wszx is non-null only if the loop ran at least once. So an empty array, for
				// example [], leads to what 0 and the empty-result toast.
				if (wszx != null) {
					Message msg = myHandler.obtainMessage();
					msg.what = 1;
					msg.obj = listItem;
					myHandler.sendMessage(msg);
				} else {
					myHandler.sendEmptyMessage(0);
				}
			} else {
				myHandler.sendEmptyMessage(-1);
			}
		} catch (JSONException e) {
			System.out.println("JSON异常：" + e.toString());
			myHandler.sendEmptyMessage(-1);
		} catch (UnsupportedEncodingException e) {
			System.out.println("编码转换异常：" + e.toString());
			myHandler.sendEmptyMessage(-1);
		} catch (ClientProtocolException e) {
			System.out.println("连接异常：" + e.toString());
			myHandler.sendEmptyMessage(-1);
		} catch (IOException e) {
			System.out.println("文件读写异常：" + e.toString());
			myHandler.sendEmptyMessage(-1);
		} catch (NullPointerException e) {
			System.out.println("空指针异常：" + e.toString());
			myHandler.sendEmptyMessage(0);
		} finally {
			// The client is created per call, so shutting down its connection manager here
			// releases its connections on every path, including after errors.
			httpclient.getConnectionManager().shutdown();
		}
	}

	/**
	 * Only touches that no view consumed reach here, so tapping empty space hides the soft
	 * keyboard before the default handling runs.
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
