/*
 * Shows a paged list of articles from one server category, with the first page loaded on start,
 * pull-down reloading page 1, pull-up appending the next page, and a tap opening the article in
 * ZCFGContent. Worker threads call articleDelivery, which requests a page, parses a JSON array and
 * appends the ArticleInfo objects to the shared listItem field. Each worker then posts a code to
 * myHandler, which runs on the main thread and updates the adapter. The flag of the last article
 * fetched decides whether pull-up loading stays on: 1 turns it on and 0 turns it off. The listItem
 * and page fields are written by worker threads and read on the main thread.
 */
package com.renbetor.tax.zcfg;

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

import com.renbetor.tax.R;
import com.renbetor.tax.util.ArticleAdapter;
import com.renbetor.tax.util.ArticleInfo;
import com.renbetor.tax.util.ServerUrl;
import com.renbetor.tax.xlist.XListView;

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

public class FirstInfoList extends Activity implements XListView.IXListViewListener {

	private Context context = this;
	private ProgressDialog myDialog;
	private Handler myHandler;
	private ArticleAdapter adapter;
	private List<ArticleInfo> listItem;
	/**
	 * Holds the last page read in full, because articleDelivery sets it only after a successful
	 * parse.
	 */
	private int page;// 加载文章的页数
	private XListView list;
	private int cid;// 文章类别

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info_list);

		// Category id sent as the cid query parameter on every request.
		cid = 142;// 初始化
		page = 1;// 初始化
		list = (XListView) findViewById(R.id.listView1);
		list.setDivider(null);
		// Pull-up stays off until a load returns a last article with flag 1.
		list.setPullLoadEnable(false);
		listItem = new ArrayList<ArticleInfo>();
		search("数据加载中", "请稍后...");
		adapter = new ArticleAdapter(context, listItem);
		list.setAdapter(adapter);
		list.setXListViewListener(this);// 注册下拉刷新接口
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent();
				intent.setClass(context, ZCFGContent.class);
				Bundle bundle = new Bundle();
				// Click positions are one ahead of the adapter's rows, so the first article is at
				// position 1.
				bundle.putSerializable("info", (Serializable) adapter.getItem(arg2 - 1));
				intent.putExtras(bundle);
				startActivity(intent);// 跳转页面
			}
		});
		myHandler = new Handler() {
			public void handleMessage(Message msg) {
				// Message codes: 1 means more pages exist, -1 means this was the last page, 0
				// means failure or no data, and 1001 means a pull-down refresh has finished.
				switch (msg.what) {
				case 1:
					onload();
					adapter.setList((List<ArticleInfo>) msg.obj);
					list.setPullLoadEnable(true);
					myDialog.cancel();
					break;
				case -1:
					onload();
					adapter.setList((List<ArticleInfo>) msg.obj);
					list.setPullLoadEnable(false);
					myDialog.cancel();
					break;
				case 0:
					onload();
					myDialog.cancel();
					Toast.makeText(context, "暂无信息！", Toast.LENGTH_SHORT).show();
					break;
				case 1001:
					onload();
					// A refresh replaces listItem with a new list, so a new adapter is built
					// around it. Workers send 1001 only when that list is non-empty, so the get
					// below has an element to read.
					adapter = new ArticleAdapter(context, listItem);
					list.setAdapter(adapter);
					list.setPullLoadEnable(listItem.get(listItem.size() - 1).getFlag() == 1);
					myDialog.cancel();
					break;
				}
			};
		};
	}

	/**
	 * The spinner is shown while the thread fetches, and every handler code cancels it.
	 */
	private void search(String title, String msg) {
		myDialog = new ProgressDialog(this);
		ArticleSearch Asearching = new ArticleSearch();
		myDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		myDialog.setMessage(msg);
		myDialog.setTitle(title);
		Asearching.start();
		myDialog.show();
	}

	/** 获取指定页的文章信息 */
	public void articleDelivery(int page) {
		// Page and category travel in the query string. The POST below sends no body.
		String u = "http://203.0.113.10:8080/TaxWebapp/ArticleSearch?page="
				+ page + "&cid=" + cid;
		HttpURLConnection conn = null;
		try {
			URL url = new URL(ServerUrl.of(u));
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setConnectTimeout(10000);
			conn.setRequestMethod("POST");

			InputStream in = conn.getInputStream();
			// The response is decoded as GBK. Its lines are joined with newlines before parsing.
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					in, "gbk"));
			StringBuffer sb = new StringBuffer();
			String line = "";
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			reader.close();

			// Expects a top-level array of objects, each with title, content, ttime and flag
			// fields.
			JSONArray ja = new JSONArray(sb.toString());

			for (int i = 0; i < ja.length(); i++) {
				JSONObject jj = (JSONObject) ja.get(i);
				ArticleInfo info = new ArticleInfo(jj.getString("title"),
						jj.getString("content"), jj.getString("ttime"),
						jj.getInt("flag"));
				// Appends to whatever list listItem holds now. Callers swap in a new list first,
				// so the list the adapter holds is never grown in place.
				listItem.add(info);
			}
			this.page = page;

		} catch (MalformedURLException e) {
			// Each failure posts code 0, so the user gets the "no information" toast.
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
			// The connection is released on success and on every caught failure.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** 下拉刷新 */
	@Override
	public void onRefresh() {
		new Thread() {
			public void run() {
				System.out.println("get in......");
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Keeps the displayed list so that a failed refresh can restore it below.
				List<ArticleInfo> shown = listItem;
				listItem = new ArrayList<ArticleInfo>();
				articleDelivery(1);

				// Both non-empty cases post 1001. The handler itself reads the last article's flag
				// to set pull-up loading.
				if ((listItem.size() != 0)
						&& (listItem.get(listItem.size() - 1).getFlag() == 1)) {
					Message msg = myHandler.obtainMessage();
					msg.what = 1001;
					msg.obj = listItem;
					myHandler.sendMessage(msg);
				} else if ((listItem.size() != 0)
						&& (listItem.get(listItem.size() - 1).getFlag() == 0)) {
					Message msg = myHandler.obtainMessage();
					msg.what = 1001;
					msg.obj = listItem;
					myHandler.sendMessage(msg);
				} else {
					listItem = shown;// 仍显示原来的文章
					System.out.println("数据异常");
					myHandler.sendEmptyMessage(0);
				}
			}
		}.start();
	}

	/** 上拉加载 */
	@Override
	public void onLoadMore() {
		new Thread() {
			public void run() {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// The next page goes onto a copy of the articles shown, and page goes up only when
				// it was read, so the first pull-up after page 1 requests page 2.
				listItem = new ArrayList<ArticleInfo>(listItem);
				articleDelivery(page + 1);
				// For example, if page 3 ends with an article whose flag is 0, code -1 is posted
				// and pull-up is turned off.
				if ((listItem.size() != 0)
						&& (listItem.get(listItem.size() - 1).getFlag() == 1)) {
					Message msg = myHandler.obtainMessage();
					msg.what = 1;
					msg.obj = listItem;
					myHandler.sendMessage(msg);
				} else if ((listItem.size() != 0)
						&& (listItem.get(listItem.size() - 1).getFlag() == 0)) {
					Message msg = myHandler.obtainMessage();
					msg.what = -1;
					msg.obj = listItem;
					myHandler.sendMessage(msg);
				} else {
					System.out.println("数据异常");
					myHandler.sendEmptyMessage(0);
				}
			};
		}.start();
	}

	/**
	 * Ends both the pull-down and pull-up indicators, and stamps the header with the current time
	 * in yyyy-MM-dd HH:mm:ss form.
	 */
	private void onload() {
		list.stopRefresh();
		list.stopLoadMore();
		SimpleDateFormat dFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String time = dFormat.format(new Date());
		list.setRefreshTime(time);
	}

	/**
	 * Runs the initial load. It is the same as onLoadMore, except that it requests the current
	 * page (1 at start) rather than the next one.
	 */
	class ArticleSearch extends Thread {
		public void run() {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				System.out.println("线程中断异常：" + e.toString());
			}
			listItem = new ArrayList<ArticleInfo>(listItem);
			articleDelivery(page);
			if ((listItem.size() != 0)
					&& (listItem.get(listItem.size() - 1).getFlag() == 1)) {
				Message msg = myHandler.obtainMessage();
				msg.what = 1;
				msg.obj = listItem;
				myHandler.sendMessage(msg);
			} else if ((listItem.size() != 0)
					&& (listItem.get(listItem.size() - 1).getFlag() == 0)) {
				Message msg = myHandler.obtainMessage();
				msg.what = -1;
				msg.obj = listItem;
				myHandler.sendMessage(msg);
			} else {
				myHandler.sendEmptyMessage(0);
			}
		}
	}

}
