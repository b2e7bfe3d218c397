/*
 * Shows a paged list of articles fetched from a web service and opens the tapped one in
 * ZCFGContent. Three background paths feed it: ArticleSearch does the first load, onRefresh
 * reloads page 1, and onLoadMore appends the next page. Each calls articleDelivery, which appends
 * parsed articles to listItem. Each then posts a code to myHandler, which on the main thread swaps
 * the list into the adapter, turns pull-to-load on or off, and closes the dialog. The last
 * article's flag decides whether more pages exist.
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
import java.io.DataOutputStream;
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

public class SecondInfoList extends Activity implements XListView.IXListViewListener{
	private Context context = SecondInfoList.this;
	private ProgressDialog myDialog;	//进度条
	private XListView list;
	
	private ArticleAdapter adapter;	//显示列表适配器
	/**
	 * Worker threads never append to the list the adapter is showing; they first point listItem at
	 * a fresh or copied list, and that list reaches the adapter through msg.obj.
	 */
	private List<ArticleInfo> listItem;	//列表数据源，Item组成一个List
	/**
	 * cid goes both into the query string and into the POST body; page is the last page that
	 * parsed without error, so load-more asks for page + 1.
	 */
	private int cid = 143;	//文章类别
	private int page = 1;	//文章页码
	
	private Handler myHandler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info_list);

		list = (XListView)findViewById(R.id.listView1);
		list.setDivider(null);
		list.setPullLoadEnable(false);
		
		listItem = new ArrayList<ArticleInfo>();
		
		// search() starts the worker before myHandler is assigned below; the worker only reaches
		// myHandler after its one-second sleep.
		search("数据加载中","请稍后...");
		
		adapter=new ArticleAdapter(context, listItem);	//创建适配器
		list.setAdapter(adapter);
		list.setXListViewListener(this);
		
		myHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {	//创建博文处理器
				// Codes: 0 means nothing usable came back, 1 means more pages follow, -1 means
				// this was the last page, and 1001 means a pull-down refresh finished.
				switch (msg.what){
				case 0:
					onload();
					myDialog.cancel();
					Toast.makeText(context, "暂无信息！", Toast.LENGTH_SHORT).show();
					break;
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
				case 1001:
					onload();
					adapter=new ArticleAdapter(context, listItem);
					list.setAdapter(adapter);
					// 1001 is only sent with a non-empty listItem, so get(size - 1) has an
					// element; a last flag of 1 keeps pull-to-load on.
					list.setPullLoadEnable(listItem.get(listItem.size() - 1).getFlag() == 1);
					myDialog.cancel();
					break;
				}
			}
		};
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent=new Intent();
				intent.setClass(context, ZCFGContent.class);
				Bundle bundle = new Bundle();
				// The tapped position is shifted down by one before the adapter lookup, and the
				// article travels as a Serializable under "info", the key ZCFGContent reads back.
				bundle.putSerializable("info",(Serializable)adapter.getItem(arg2-1));
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}
	
	private void search(String title, String msg){
		//加载动画和动画检索
		myDialog= new ProgressDialog(this);// 初始化ProgressDialog
		ArticleSearch Asearching = new ArticleSearch();
		myDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置进度条的形式为圆形转动的进度条
		myDialog.setMessage(msg);// 设置ProgressDialog 提示信息
		myDialog.setTitle(title);// 设置ProgressDialog 标题
		Asearching.start();
		myDialog.show();
	}
	
	/**
	 * Blocking network call, so it runs only on the worker threads; it adds to whatever list
	 * listItem points at and reports failures itself with message 0.
	 */
	public void articleDelivery(int page){
		//向内容提供者发送包括cid和page的信息，接收相应的JSON文档并进行解析
		String u = ServerUrl.of("http://203.0.113.10:8080/TaxWebapp/ArticleSearch?page="+page+"&cid="+cid);
		URL url = null;
		HttpURLConnection conn = null;
		try {
			url = new URL(u);
			conn = (HttpURLConnection)url.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setConnectTimeout(10000);
			conn.setRequestMethod("POST");	//传输方法为POST
			// writeInt sends cid as four big-endian bytes in the request body.
			DataOutputStream dos=new DataOutputStream(conn.getOutputStream());	//获取输出流
			dos.writeInt(cid);	//将读取的cid写入输出流
			dos.flush();
			dos.close();
			InputStream in = conn.getInputStream();
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(in, "gbk"));
			StringBuffer sb = new StringBuffer();
			String line = "";
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			reader.close();
			// The body must be a JSON array of objects that each carry title, content, ttime and
			// flag; a missing key throws JSONException.
			JSONArray ja = new JSONArray(sb.toString());
			for(int i = 0; i < ja.length(); i++){	//循环获取JSONArray中的信息
				JSONObject jj = (JSONObject)ja.get(i);
				ArticleInfo info = new ArticleInfo(jj.getString("title"),jj.getString("content"),jj.getString("ttime"),jj.getInt("flag"));
				listItem.add(info);
			}
			// Reached only after the whole array parsed, so a failed request leaves page unchanged
			// and the next load-more asks for the same number again.
			this.page = page;
		}catch (MalformedURLException e)
		{
			System.out.println("链接异常：" + e.toString());
			// The caller still checks listItem after this returns, so a failure here does not stop
			// its own message from being sent.
			myHandler.sendEmptyMessage(0);
		} catch (IOException e) {
			System.out.println("IO异常：" + e.toString());
			myHandler.sendEmptyMessage(0);
		} catch (JSONException e) {
			System.out.println("JSON解析异常：" + e.toString());
			myHandler.sendEmptyMessage(0);
		} catch (NullPointerException e){
			System.out.println("空指针异常：" + e.toString());
			myHandler.sendEmptyMessage(0);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
	
	@Override
	public void onRefresh() {
		new Thread() {

			@Override
			public void run() {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// The old list is kept so it can be put back if page 1 comes back empty.
				List<ArticleInfo> shown = listItem;
				listItem = new ArrayList<ArticleInfo>();
				articleDelivery(1);
				// Both non-empty outcomes send 1001; the flag is checked again in the handler to
				// set pull-to-load.
				if (listItem.size() != 0
						&& listItem.get(listItem.size() - 1).getFlag() == 1) {// 判断是否还有后续数据，1表示有，0表示没有
					// 更新下拉的博文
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
					// Nothing came back, so listItem again points at the list the adapter still
					// shows.
					listItem = shown;	//仍显示原来的文章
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
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				listItem = new ArrayList<ArticleInfo>(listItem);	//下一页加在所显示文章的副本上
				// For example, with page at 1 this requests page 2; if its last article has flag 1
				// the handler gets 1 and keeps loading on, and with flag 0 it gets -1 and turns
				// loading off.
				articleDelivery(page + 1);	//读到该页才翻页
				if (listItem.size() != 0
						&& listItem.get(listItem.size() - 1).getFlag() == 1) {// 判断是否还有后续数据，1表示有，0表示没有
																				// 更新底部的博文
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
	 * Ends whichever pull animation is running and stamps the header with the current time as
	 * year-month-day hours:minutes:seconds.
	 */
	private void onload(){
		list.stopRefresh();
		list.stopLoadMore();
		SimpleDateFormat dFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String time = dFormat.format(new Date());
		list.setRefreshTime(time);
	}

	/**
	 * 文章检索
	 */
	class ArticleSearch extends Thread{
		@Override
		public void run() {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				System.out.println("线程中断异常：" + e.toString());
			}
			// The first load requests the current page, which is 1 when the activity is created.
			listItem = new ArrayList<ArticleInfo>(listItem);
			articleDelivery(page);
			if (listItem.size() != 0 && listItem.get(listItem.size() - 1).getFlag() == 1) {	//判断是否还有后续数据，1表示有，0表示没有
				Message msg = myHandler.obtainMessage();
				msg.what = 1;
				msg.obj = listItem;
				myHandler.sendMessage(msg);
			}
			else if (listItem.size() != 0 && listItem.get(listItem.size() - 1).getFlag() == 0)
			{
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
