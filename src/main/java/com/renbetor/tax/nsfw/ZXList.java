/*
 * Shows server consultation entries a page at a time in a pull-to-refresh list. Worker threads
 * (getZXList for the first load, onRefresh, onLoadMore) call MsgDelivery, which parses a JSON
 * array into rows, appends them to the shared listItem field and records the page read. Each
 * worker then checks the last row's flag and posts a code to myhandler, which runs on the main
 * thread. The handler stops the list's indicators, gives the rows to the adapter, enables
 * load-more while the last row's flag is 1, and closes the progress dialog. Each fetch fills a new
 * or copied list, which reaches the adapter only through a message.
 */
package com.renbetor.tax.nsfw;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Toast;

import com.renbetor.tax.R;
import com.renbetor.tax.util.ServerUrl;
import com.renbetor.tax.util.WSZXAdapter;
import com.renbetor.tax.util.WSZXInfo;
import com.renbetor.tax.xlist.XListView;
import com.renbetor.tax.xlist.XListView.IXListViewListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网上咨询列表Activity
 */
public class ZXList extends Activity implements IXListViewListener {

	private Context context = this;
	private ProgressDialog dialog;
	private WSZXAdapter adapter;
	private List<WSZXInfo> listItem;
	private XListView listView;
	/**
	 * Last page read successfully, starting at 1; MsgDelivery changes it only after a whole
	 * response has been parsed.
	 */
	private int page = 1;
	private Handler myhandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zxlist);
		listView = (XListView) findViewById(R.id.listView1);
		listView.setDivider(null);
		// Load-more stays off until a response ends with a row whose flag is 1.
		listView.setPullLoadEnable(false);

		listItem = new ArrayList<WSZXInfo>();
		// The worker started here posts to myhandler, which is only assigned a few lines below;
		// the worker sleeps one second before it fetches.
		progress("数据加载中", "请稍后...");

		adapter = new WSZXAdapter(context, listItem);
		listView.setAdapter(adapter);

		listView.setXListViewListener(this);

		myhandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// Codes: 0 means no data or a failed request, 1 means more pages remain, -1 means
				// the last page was reached, and 1001 is the result of a refresh.
				switch (msg.what) {
				case 0:
					onload();
					dialog.cancel();
					Toast.makeText(context, "暂无信息！", Toast.LENGTH_SHORT).show();
					break;
				case 1:
					onload();
					adapter.setList((List<WSZXInfo>) msg.obj);
					listView.setPullLoadEnable(true);
					dialog.cancel();
					break;
				case -1:
					onload();
					adapter.setList((List<WSZXInfo>) msg.obj);
					listView.setPullLoadEnable(false);
					dialog.cancel();
					break;
				case 1001:
					onload();
					adapter = new WSZXAdapter(context, listItem);
					listView.setAdapter(adapter);
					// 1001 is only posted when listItem is non-empty, so there is always a last
					// row whose flag can be read.
					listView.setPullLoadEnable(listItem.get(listItem.size() - 1).getFlag() == 1);
					dialog.cancel();
					break;
				default:
					break;
				}
			}
		};

		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Intent intent = new Intent();
				intent.setClass(context, ZXInfo.class);
				Bundle bundle = new Bundle();
				// List positions are one ahead of the adapter's rows, so position 1 shows row 0.
				bundle.putSerializable("info", (Serializable) adapter.getItem(arg2 - 1));
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	// 显示进度对话框并开始加载数据
	public void progress(String title, String message) {
		// A new dialog is made for each call, and the handler cancels whichever dialog this field
		// holds.
		dialog = new ProgressDialog(context);
		getZXList gettingList = new getZXList();
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage(message);
		dialog.setTitle(title);
		dialog.show();

		gettingList.start();
	}

	// 调用ZXListSearch后台查询返回数据
	private void MsgDelivery(int page) {
		// 待发送的网址
		String u = ServerUrl.of("http://203.0.113.10:8080/TaxWebapp/ZXListSearch?page=" + page);
		HttpURLConnection httpUrlConnection = null;
		InputStream is;

		try {
			// 初始化连接
			URL url = new URL(u);
			httpUrlConnection = (HttpURLConnection) url.openConnection();
			httpUrlConnection.setDoInput(true);
			httpUrlConnection.setDoOutput(true);
			// A limit of 5000 ms applies to opening the connection.
			httpUrlConnection.setConnectTimeout(5000);

			is = httpUrlConnection.getInputStream();
			// The response body is decoded as GBK.
			BufferedReader in = new BufferedReader(new InputStreamReader(is, "gbk"));
			String line;
			StringBuffer sb = new StringBuffer();

			// 读取JSON数据
			while ((line = in.readLine()) != null) {
				sb.append(line + "\n");
			}
			in.close();

			// 解析JSON数组
			JSONArray ja = new JSONArray(sb.toString());
			// Each element needs all eight keys; a missing key throws JSONException, which posts
			// 0, while rows parsed before the bad element stay in listItem.
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jj = (JSONObject) ja.get(i);
				WSZXInfo info = new WSZXInfo(jj.getString("title"), jj.getString("content"), jj.getString("name"),
						jj.getString("answer"), jj.getString("tstime"), jj.getString("hftime"), jj.getLong("isanswer"),
						jj.getInt("flag"));
				listItem.add(info);// 添加实体类数据对象
			}
			// Any exception skips this line, so after a failed load-more the next one asks for the
			// same page; for example, with page 2 the request for page 3 fails, page stays 2, and
			// the next attempt requests 3 again.
			this.page = page;
		} catch (MalformedURLException e) {
			System.out.println("链接出错：" + e.toString());
			myhandler.sendEmptyMessage(0);
		} catch (IOException e) {
			System.out.println("Http连接出错：" + e.toString());
			myhandler.sendEmptyMessage(0);
		} catch (JSONException e) {
			System.out.println("JSON解析出错：" + e.toString());
			myhandler.sendEmptyMessage(0);
		} catch (NullPointerException e) {
			System.out.println("空指针异常：" + e.toString());
			myhandler.sendEmptyMessage(0);
		} finally {
			// The connection is released in finally, whether the read succeeded or failed.
			if (httpUrlConnection != null) {
				httpUrlConnection.disconnect();
			}
		}
	}

	@Override
	public void onRefresh() {
		new Thread() {
			@Override
			public void run() {
				List<WSZXInfo> shown = listItem;
				// A fresh list makes page 1 replace the rows instead of being appended to them.
				listItem = new ArrayList<WSZXInfo>();
				// A page read sets page, so the next load-more requests page 2.
				MsgDelivery(1);
				// Both non-empty cases post 1001, and the handler derives the load-more state from
				// the last row's flag itself.
				if (listItem.size() != 0 && listItem.get(listItem.size() - 1).getFlag() == 1) {
					Message msg = myhandler.obtainMessage();
					msg.what = 1001;
					msg.obj = listItem;
					myhandler.sendMessage(msg);
				} else if (listItem.size() != 0 && listItem.get(listItem.size() - 1).getFlag() == 0) {
					Message msg = myhandler.obtainMessage();
					msg.what = 1001;
					msg.obj = listItem;
					myhandler.sendMessage(msg);
				} else {
					// The rows shown stay, so load-more goes on from them.
					listItem = shown;
					System.out.println("数据异常");
					myhandler.sendEmptyMessage(0);
				}
			}
		}.start();
	}

	@Override
	public void onLoadMore() {
		new Thread() {
			@Override
			public void run() {
				// The next page is appended to a copy of the rows shown, which the handler then shows;
				// page goes up only when that page was read.
				listItem = new ArrayList<WSZXInfo>(listItem);
				// With page at 2, this requests page 3.
				MsgDelivery(page + 1);
				// The copy still holds the earlier rows, so if the new page adds nothing, the
				// previous last row's flag decides the code and those rows are shown again.
				if (listItem.size() != 0 && listItem.get(listItem.size() - 1).getFlag() == 1) {
					Message msg = myhandler.obtainMessage();
					msg.what = 1;
					msg.obj = listItem;
					myhandler.sendMessage(msg);
				} else if (listItem.size() != 0 && listItem.get(listItem.size() - 1).getFlag() == 0) {
					Message msg = myhandler.obtainMessage();
					msg.what = -1;
					msg.obj = listItem;
					myhandler.sendMessage(msg);
				} else {
					System.out.println("数据异常");
					myhandler.sendEmptyMessage(0);
				}
			}
		}.start();
	}

	private void onload() {
		listView.stopRefresh();
		listView.stopLoadMore();
		// The time of this load is shown as the list's last refresh time.
		SimpleDateFormat dFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String time = dFormat.format(new Date());
		listView.setRefreshTime(time);
	}

	/**
	 * First load, started by progress; it fetches the current page, which starts at 1.
	 */
	class getZXList extends Thread {

		@Override
		public void run() {
			// 延时1秒后加载
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			// The worker fills a copy of the list, and the adapter receives it only through the
			// handler.
			listItem = new ArrayList<WSZXInfo>(listItem);
			MsgDelivery(page);

			// 判断数据集是否空
			if (listItem.size() != 0 && listItem.get(listItem.size() - 1).getFlag() == 1) {
				Message msg = myhandler.obtainMessage();
				msg.what = 1;
				msg.obj = listItem;
				myhandler.sendMessage(msg);
			} else if (listItem.size() != 0 && listItem.get(listItem.size() - 1).getFlag() == 0) {
				Message msg = myhandler.obtainMessage();
				msg.what = -1;
				msg.obj = listItem;
				myhandler.sendMessage(msg);
			} else {
				myhandler.sendEmptyMessage(0);
			}
		}
	}
}
