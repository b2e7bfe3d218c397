/*
 * Shows a paged list of articles fetched as JSON from the server, with pull-down to reload page
 * one and pull-up to append the next page. Each load runs on a worker thread that fills listItem
 * through articleDelivery and then posts a code to myHandler: 1 or -1 from the last item's flag,
 * 1001 after a refresh that returned rows, and 0 when nothing was read. The handler runs on the
 * main thread, updates or rebinds the adapter, switches load-more on or off and closes the
 * progress dialog. Tapping a row opens ZCFGContent with that row's ArticleInfo.
 */
package com.renbetor.tax.swzx;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.renbetor.tax.R;
import com.renbetor.tax.util.ArticleAdapter;
import com.renbetor.tax.util.ArticleInfo;
import com.renbetor.tax.util.ServerUrl;
import com.renbetor.tax.xlist.XListView;
import com.renbetor.tax.zcfg.ZCFGContent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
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

public class Reminder extends Activity implements XListView.IXListViewListener {
	private XListView list;
	private ArticleAdapter adapter;
	/**
	 * Rows being built or shown; worker threads swap in a new list object before appending, and
	 * the handler reads it on the main thread.
	 */
	private List<ArticleInfo> listItem;
	private ProgressDialog myDialog;
	private Handler myHandler;
	private Context context = this;
	protected int cid = 144;
	/**
	 * Last page read in full, starting at 1; articleDelivery sets it only after every object on a
	 * page parsed, so a failed load-more asks for the same page number again next time.
	 */
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reminder);
		list = (XListView) findViewById(R.id.listView1);
		list.setDivider(null);
		// Load-more stays off until a load reports code 1.
		list.setPullLoadEnable(false);
		listItem = new ArrayList<ArticleInfo>();
		// Starts the first load before myHandler is assigned below; the worker sleeps one second
		// before it touches listItem or myHandler.
		search("数据加载中", "请稍后...");
		adapter = new ArticleAdapter(context, listItem);
		list.setAdapter(adapter);
		list.setXListViewListener(this);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.setClass(context, ZCFGContent.class);
				Bundle bundle = new Bundle();
				// Row positions run one ahead of the adapter's rows, so position 0 has no item here.
				bundle.putSerializable("info", (ArticleInfo) adapter.getItem(position - 1));
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		myHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Code 1: the last item has flag 1, so pulling up for another page is allowed.
				case 1:
					onload();
					adapter.setList((List<ArticleInfo>) msg.obj);
					list.setPullLoadEnable(true);
					myDialog.cancel();
					break;
				// Code 1001 comes only from onRefresh; a fresh adapter is bound to the new
				// listItem, and load-more is enabled only when the last item's flag is 1, so a
				// last flag of 0 leaves it off.
				case 1001:
					onload();
					adapter = new ArticleAdapter(context, listItem);
					list.setAdapter(adapter);
					list.setPullLoadEnable(listItem.get(listItem.size() - 1).getFlag() == 1);
					myDialog.cancel();
					break;
				// Code -1: the last item has flag 0, so load-more is turned off while the rows are
				// still shown.
				case -1:
					onload();
					adapter.setList((List<ArticleInfo>) msg.obj);
					list.setPullLoadEnable(false);
					myDialog.cancel();
					break;
				// Code 0: no rows or a caught failure; the adapter is left alone, so the rows on
				// screen stay and only a toast appears.
				case 0:
					onload();
					myDialog.cancel();
					Toast.makeText(context, "暂无信息！", Toast.LENGTH_SHORT).show();
				default:
					break;
				}
			}

		};
	}

	/**
	 * Appends to listItem, sets page once the page is read, and sends 0 on any caught failure.
	 * Items parsed before a failure stay in the list. It does network I/O, so it must run off the
	 * main thread.
	 */
	public void articleDelivery(int page) {
		// Page and cid go in the query string; the request is a POST with no body written, and
		// connecting gives up after 5000 ms.
		String httpUrl = "http://203.0.113.10:8080/TaxWebapp/ArticleSearch?page="
				+ page + "&cid=" + cid;
		HttpURLConnection httpConn = null;
		try {
			httpConn = (HttpURLConnection) new URL(ServerUrl.of(httpUrl))
					.openConnection();
			httpConn.setDoInput(true);
			httpConn.setDoOutput(true);
			httpConn.setConnectTimeout(5000);
			httpConn.setRequestMethod("POST");
			InputStream is = httpConn.getInputStream();
			// The body is decoded as GBK and read line by line; the newline added to each line is
			// only whitespace to the JSON parser.
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is, "gbk"));
			StringBuffer sb = new StringBuffer();
			String line = "";
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			reader.close();
			// Expects a top-level array of objects, each with title, content, ttime and flag; a
			// missing key or a non-array body throws JSONException and sends 0.
			JSONArray jsonArray = new JSONArray(sb.toString());
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject obj = (JSONObject) jsonArray.get(i);
				ArticleInfo item = new ArticleInfo(obj.getString("title"),
						obj.getString("content"), obj.getString("ttime"),
						obj.getInt("flag"));
				listItem.add(item);
			}
			this.page = page;
		} catch (MalformedURLException e) {
			System.out.println("链接异常：" + e.toString());
			myHandler.sendEmptyMessage(0);
		} catch (IOException e) {
			System.out.println("IO异常：" + e.toString());
			myHandler.sendEmptyMessage(0);
		} catch (JSONException e) {
			System.out.println("JSON解析异常：" + e.toString());
			myHandler.sendEmptyMessage(0);
		} catch (NullPointerException e) {
			System.out.println("空指针异常：" + e.toString());
			myHandler.sendEmptyMessage(0);
		} finally {
			if (httpConn != null) {
				httpConn.disconnect();
			}
		}
	}

	// Push消息
	@Override
	public void onStart() {
		super.onStart();
		// 每次Activity 的onStart时，向Push服务器发起注册，以接受消息。
		PushManager.activityStarted(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		// 每次Activity 的onStop时，向Push服务器取消注册，不再接收消息。
		PushManager.activityStoped(this);
	}

	// 进度框
	private void search(String title, String message) {
		myDialog = new ProgressDialog(this);
		ArticleSearch Asearching = new ArticleSearch();
		myDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置进度条的形式为圆形转动的进度条
		myDialog.setMessage(message);
		myDialog.setTitle(title);
		Asearching.start();
		myDialog.show();
	}

	/**
	 * First load, started by search: waits one second, appends the current page to a copy of
	 * listItem, then reports 1, -1 or 0.
	 */
	class ArticleSearch extends Thread {
		@Override
		public void run() {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				System.out.println("线程中断异常：" + e.toString());
			}
			listItem = new ArrayList<ArticleInfo>(listItem);
			articleDelivery(page);
			// Only the last item's flag picks the code; an empty list or a last flag other than 0
			// or 1 sends 0.
			if (listItem.size() != 0
					&& listItem.get(listItem.size() - 1).getFlag() == 1) {
				Message msg = myHandler.obtainMessage();
				msg.what = 1;
				msg.obj = listItem;
				myHandler.sendMessage(msg);
			} else if (listItem.size() != 0
					&& listItem.get(listItem.size() - 1).getFlag() == 0) {
				Message msg = myHandler.obtainMessage();
				msg.what = -1;
				msg.obj = listItem;
				myHandler.sendMessage(msg);
			} else {
				myHandler.sendEmptyMessage(0);
			}
		}
	}

	/**
	 * Called by XListView on pull-down; reloads page 1 on a worker thread and sends 1001 whenever
	 * any row came back, whatever the last flag.
	 */
	@Override
	public void onRefresh() {
		new Thread() {

			@Override
			public void run() {
				// This is a new list rather than a cleared one, so the adapter keeps showing the
				// old rows until code 1001 rebinds it, and they stay if nothing comes.
				List<ArticleInfo> shown = listItem;
				listItem = new ArrayList<ArticleInfo>();
				articleDelivery(1);
				if (listItem.size() != 0
						&& listItem.get(listItem.size() - 1).getFlag() == 1) {
					Message msg = myHandler.obtainMessage();
					msg.what = 1001;
					msg.obj = listItem;
					myHandler.sendMessage(msg);
				} else if (listItem.size() != 0
						&& listItem.get(listItem.size() - 1).getFlag() == 0) {
					Message msg = myHandler.obtainMessage();
					msg.what = 1001;
					msg.obj = listItem;
					myHandler.sendMessage(msg);
				} else {
					// Nothing came back, so the previous list is restored and a later load-more
					// appends to it.
					listItem = shown;
					System.out.println("数据异常");
					myHandler.sendEmptyMessage(0);
				}
			}

		}.start();
	}

	@Override
	public void onLoadMore() {
		new Thread() {

			@Override
			public void run() {
				// The next page goes onto a copy of the rows shown, and page advances only when
				// that page was read, so the first load-more asks for page 2.
				listItem = new ArrayList<ArticleInfo>(listItem);
				articleDelivery(page + 1);
				if (listItem.size() != 0
						&& listItem.get(listItem.size() - 1).getFlag() == 1) {
					Message msg = myHandler.obtainMessage();
					msg.what = 1;
					msg.obj = listItem;
					myHandler.sendMessage(msg);
				} else if (listItem.size() != 0
						&& listItem.get(listItem.size() - 1).getFlag() == 0) {
					Message msg = myHandler.obtainMessage();
					msg.what = -1;
					msg.obj = listItem;
					myHandler.sendMessage(msg);
				} else {
					System.out.println("数据异常");
					myHandler.sendEmptyMessage(0);
				}
			}

		}.start();
	}

	/**
	 * Called from every handler case; stops both list spinners and stamps the refresh label with
	 * the current time in the form yyyy-MM-dd HH:mm:ss.
	 */
	private void onload() {
		list.stopRefresh();
		list.stopLoadMore();
		SimpleDateFormat dFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String date = dFormat.format(new Date());
		list.setRefreshTime(date);
	}
}
