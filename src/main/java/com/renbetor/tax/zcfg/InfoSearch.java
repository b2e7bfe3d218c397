/*
 * Runs a keyword search over articles and shows the results in a paged list with pull-to-refresh
 * and pull-to-load-more. The search button resets the page and starts the GetArticles worker
 * behind a spinner dialog, while refresh and load-more start their own worker threads. Each worker
 * calls articlesGet, which posts the keyword and toggle value and appends the parsed articles to
 * listItem. The worker then reports to myHandler with a code chosen by the last article's flag. On
 * the UI thread, the handler passes the list to the adapter, sets which pull gestures are enabled,
 * hides the keyboard and cancels the dialog. listItem, page, keyString and isContained are shared
 * between the UI thread and these workers.
 */
package com.renbetor.tax.zcfg;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.renbetor.tax.R;
import com.renbetor.tax.util.ArticleInfo;
import com.renbetor.tax.util.ArticleSearchAdapter;
import com.renbetor.tax.util.ServerUrl;
import com.renbetor.tax.xlist.XListView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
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

public class InfoSearch extends Activity implements XListView.IXListViewListener {
	
	/**
	 * Kept so the anonymous listeners and the handler can pass the activity wherever a Context is
	 * needed.
	 */
	private Context context = this;
	/**
	 * Each worker run replaces this with a new list instead of appending to the one already shown,
	 * and the handler then hands the new list to the adapter.
	 */
	private List<ArticleInfo> listItem;
	private ImageView background;
	private XListView list;
	private EditText content;
	private Button searchButton;
	private ToggleButton isButton;
	private Handler myHandler;
	private ProgressDialog myDialog; 
	private ArticleSearchAdapter adapter;
	private InputMethodManager manager;  
	/**
	 * page starts at 1, goes back to 1 on each new search and grows by one per page that
	 * load-more reads.
	 */
	private int page = 1;
	/**
	 * Sent to the server as "key". It is 1 while the toggle is checked and 0 otherwise, and it
	 * starts at 1 before the toggle is first touched.
	 */
	private int isContained = 1;
	/**
	 * Keyword of the last search; refresh and load-more send it again, and every adapter created
	 * here receives it.
	 */
	private String keyString = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info_search);
		
		manager = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
		
		content = (EditText)findViewById(R.id.content);
		
		//点击editText后 键盘未自动弹出
		manager.hideSoftInputFromInputMethod(content.getWindowToken(), 0);
		
		background = (ImageView)findViewById(R.id.background);
		
		list = (XListView)findViewById(R.id.infolist);
		list.setDivider(null);
		// Both pull gestures stay off until the first result arrives, and the handler then turns
		// them on.
		list.setPullLoadEnable(false);
		list.setPullRefreshEnable(false);
		list.setVisibility(View.GONE);
		listItem = new ArrayList<ArticleInfo>();
		list.setXListViewListener(this);
		
		isButton = (ToggleButton)findViewById(R.id.toggleButton1);
		isButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				isContained = isChecked ? 1 : 0;
				System.out.println("isContained is ....." + isContained);
			}
		});
		
		searchButton = (Button)findViewById(R.id.searchButton);
		searchButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (getCurrentFocus() != null)
					manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				
				// An empty box only shows a toast and sends no request.
				if(content.getText().toString().length() != 0) {
					page = 1;
					keyString = content.getText().toString();
					adapter = new ArticleSearchAdapter(context, listItem, keyString);
					list.setAdapter(adapter);
					list.setVisibility(View.VISIBLE);
					// The shared list is emptied after being given to the new adapter, so the
					// worker's copy starts empty and old results do not carry into the new search.
					listItem.clear();
					adapter.notifyDataSetChanged();
					// The background stays visible while loading and is hidden by result codes 1,
					// -1 and 1001, but not by 0.
					background.setVisibility(View.VISIBLE);
					
					search("数据加载中", "请稍后...");
					
				}  else  {
					Toast.makeText(context, "请填写完整内容！", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Opens ZCFGContent with the tapped article as the serializable extra "info".
				Intent intent = new Intent();
				intent.setClass(context, ZCFGContent.class);
				Bundle bundle = new Bundle();
				// List positions run one ahead of the adapter's rows, so the row before the first
				// article is skipped by subtracting one.
				bundle.putSerializable("info", (Serializable) adapter.getItem(position-1));
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		
		myHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// Codes 1 and -1 come from search and load-more, 1001 comes from refresh, and 0
				// means no usable data came back.
				switch (msg.what) {
				case 1:
					onload();
					adapter.setList((List<ArticleInfo>) msg.obj);
					// Code 1 means the last article's flag was 1, so load-more is enabled.
					list.setPullLoadEnable(true);
					list.setPullRefreshEnable(true);
					if (getCurrentFocus() != null)
						manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 
								InputMethodManager.HIDE_NOT_ALWAYS);
					background.setVisibility(View.GONE);
					myDialog.cancel();
					break;
				case -1:
					onload();
					adapter.setList((List<ArticleInfo>) msg.obj);
					// A last flag of 0 turns load-more off, while refresh stays available.
					list.setPullLoadEnable(false);
					list.setPullRefreshEnable(true);
					if (getCurrentFocus() != null)
						manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 
								InputMethodManager.HIDE_NOT_ALWAYS);
					background.setVisibility(View.GONE);
					myDialog.cancel();
					break;
				case 1001:
					onload();
					// onRefresh assigns a fresh list to listItem, so it is passed to a new adapter
					// here. Cases 1 and -1 hand this adapter the worker's longer copy of the list.
					adapter = new ArticleSearchAdapter(context, listItem, keyString);
					list.setAdapter(adapter);
					// onRefresh only sends 1001 when the list is non-empty, so there is always a
					// last item to read here.
					list.setPullLoadEnable(listItem.get(listItem.size() - 1).getFlag() == 1);
					list.setPullRefreshEnable(true);
					if (getCurrentFocus() != null)
						manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 
								InputMethodManager.HIDE_NOT_ALWAYS);
					background.setVisibility(View.GONE);
					myDialog.cancel();
					break;
				case 0:
					onload();
					myDialog.cancel();
					if (getCurrentFocus() != null)
						manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 
								InputMethodManager.HIDE_NOT_ALWAYS);
					// The list and the gesture settings are left as they were.
					Toast.makeText(context, "暂无信息！", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}
		};
		
	}
	
	/**
	 * myDialog is assigned before the thread starts because every handler case cancels it.
	 */
	private void search(String title, String msg) {
		myDialog = new ProgressDialog(this);
		GetArticles getting = new GetArticles();
		//设置样式
		myDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		myDialog.setMessage(msg);
		myDialog.setTitle(title);
		getting.start();
		//显示出提醒
		myDialog.show();
	}
	
	class GetArticles extends Thread {
	    public void run() {
	        // The worker waits one second before the request; an interruption is only logged, and
	        // the request still goes ahead.
	        try {
	            //暂停1秒
	            Thread.sleep(1000);
	        } catch (InterruptedException e) {
	            System.out.println("线程中断异常：" + e.toString());
	        }
	        // Appends go to a copy, so the list held by the adapter is never changed from this
	        // thread.
	        listItem = new ArrayList<ArticleInfo>(listItem);
	        articlesGet(page);
	        
	        // A last flag of 1 sends code 1 and a flag of 0 sends -1. An empty list or any other
	        // flag sends 0.
	        if(listItem.size() != 0 && listItem.get(listItem.size() - 1).getFlag() == 1) {
	        	
	        	//准备好一个消息，发出去  
                      Message msg = myHandler.obtainMessage();  
                      msg.what = 1;  
                      msg.obj = listItem;  
                      myHandler.sendMessage(msg);
	        } else if(listItem.size() != 0 && listItem.get(listItem.size() - 1).getFlag() == 0) {
	        	
	        	//准备好一个消息，发出去  
	                      Message msg = myHandler.obtainMessage();  
	                      msg.what = -1;
	                      msg.obj = listItem;  
	                      myHandler.sendMessage(msg);
	        } else {
	              myHandler.sendEmptyMessage(0); //数据异常  
	        }
	    }
	}
	
/**
 * Fetches one page for keyString and isContained and appends each article to listItem in server
 * order.
 */
public void articlesGet(int page){
		
		// The page number travels in the query string, while the keyword and toggle travel in the
		// body.
		String urlPath = ServerUrl.of("http://203.0.113.10:8080/TaxWebapp/GetArticles?page=" + page);
		HttpPost httpPost = new HttpPost(urlPath);
		HttpParams httpParameters = new BasicHttpParams();
		// Ten-second limits apply to connecting and to each read.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
		HttpConnectionParams.setSoTimeout(httpParameters, 10000);
		HttpClient httpclient = new DefaultHttpClient(httpParameters);
		try {
			JSONObject jj = new JSONObject();
			jj.put("content", keyString);
			jj.put("key", isContained);
			// The JSON text holding content and key is URL-encoded with the GBK charset and sent
			// as the raw body; the reply is also decoded as GBK.
			StringEntity json = new StringEntity(URLEncoder.encode(jj.toString(), "gbk"));
			
			httpPost.setEntity(json);
			httpPost.setParams(httpParameters);
			HttpResponse HttpRes = httpclient.execute(httpPost);
			
			// Any status other than 200 appends nothing and leaves page unchanged.
			if (HttpRes.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {// 请求成功
				
				InputStream is = HttpRes.getEntity().getContent();   //获得输入流
				
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "gbk")); 
				StringBuffer sb = new StringBuffer();
				String line;  
        		while((line=reader.readLine())!=null){  
            		sb.append(line+"\n");  
        		}  
        		reader.close();
        		
        		JSONArray ja = new JSONArray(sb.toString());
        		
        		for(int i = 0; i < ja.length(); i++) {
        			
        			JSONObject obj = (JSONObject)ja.get(i);
        			
        			// Each element needs title, content, ttime and an integer flag. A missing key
        			// throws JSONException, which keeps the articles already appended but does not
        			// advance page.
        			ArticleInfo info = new ArticleInfo(obj.getString("title"), 
        							obj.getString("content"),
        							obj.getString("ttime"), obj.getInt("flag"));
        			listItem.add(info);
        		}
        		// For example, with page at 2, load-more calls this with 3. After a full parse
        		// page becomes 3, while any failure leaves it at 2, so the next load-more asks for
        		// 3 again.
        		this.page = page;
        		
			}
		
		} catch (MalformedURLException e) {
			System.out.println("链接异常：" + e.toString());
			myHandler.sendEmptyMessage(0); //数据异常  
		} catch (IOException e) {
			System.out.println("IO异常：" + e.toString());
			myHandler.sendEmptyMessage(0); //数据异常  
		} catch (JSONException e) {
			System.out.println("JSON解析异常：" + e.toString());
			myHandler.sendEmptyMessage(0); //数据异常  
		} catch (NullPointerException e) {
        		System.out.println("空指针异常：" + e.toString());
        		myHandler.sendEmptyMessage(0); //数据异常  
		} finally {
			// Runs on every path and closes the client's connections after each request.
			httpclient.getConnectionManager().shutdown();
		}
	}
	  
   /**
    * A touch-down that reaches the activity hides the soft keyboard when the focused view has a
    * window token.
    */
   @Override 
    public boolean onTouchEvent(MotionEvent event) {
	    if (event.getAction() == MotionEvent.ACTION_DOWN) {
	    	if (InfoSearch.this.getCurrentFocus() != null) {  
	    		if (InfoSearch.this.getCurrentFocus().getWindowToken() != null) {  
                       manager.hideSoftInputFromWindow(InfoSearch.this.getCurrentFocus().getWindowToken(),  
                                        InputMethodManager.HIDE_NOT_ALWAYS);  
                   }  
               }  
	    }  
	    return super.onTouchEvent(event);
    }

	/**
	 * Runs on pull-to-refresh. It sends 1001 for either flag, because the handler reads the flag
	 * itself to set load-more.
	 */
	@Override
	public void onRefresh() {
		new Thread() {
			public void run() {
				// A new list is used instead of clearing, and reading page 1 sets page back to 1,
				// so a later load-more asks for page 2.
				List<ArticleInfo> shown = listItem;
				listItem = new ArrayList<ArticleInfo>();
				articlesGet(1);
				if(listItem.size() != 0 && listItem.get(listItem.size() - 1).getFlag() == 1) {
					//准备好一个消息，发出去  
	                Message msg = myHandler.obtainMessage(); 
	                msg.what = 1001;
	                msg.obj = listItem;
	                myHandler.sendMessage(msg);
				
				} else if(listItem.size() != 0 && listItem.get(listItem.size() - 1).getFlag() == 0) {
					//准备好一个消息，发出去  
	                Message msg = myHandler.obtainMessage();  
	                msg.what = 1001;
	                msg.obj = listItem;
	                myHandler.sendMessage(msg);
				} else {
					listItem = shown; //仍显示原来的结果
					System.out.println("数据异常");
					myHandler.sendEmptyMessage(0); //数据异常  
				}
			};
		}.start();
	}

	/**
	 * Runs on pull-to-load-more and reports with the same codes as GetArticles, so the handler
	 * treats both the same way.
	 */
	@Override
	public void onLoadMore() {
		new Thread() {
			public void run() {
				// 下一页加在所显示结果的副本上，读到该页才翻页
				listItem = new ArrayList<ArticleInfo>(listItem);
				articlesGet(page + 1);
				if(listItem.size() != 0 && listItem.get(listItem.size() - 1).getFlag() == 1) {
					//准备好一个消息，发出去  
		            Message msg = myHandler.obtainMessage(); 
		            msg.what = 1;
		            msg.obj = listItem;
		            myHandler.sendMessage(msg);
				
				} else if(listItem.size() != 0 && listItem.get(listItem.size() - 1).getFlag() == 0) {
					//准备好一个消息，发出去  
		            Message msg = myHandler.obtainMessage();  
		            msg.what = -1;
		            msg.obj = listItem;
	                myHandler.sendMessage(msg);
				} else {
					System.out.println("数据异常");
					myHandler.sendEmptyMessage(0); //数据异常  
				}
			};
		}.start();
	}
	
	/**
	 * Ends both pull animations and stamps the list with the current local time, shown as
	 * year-month-day hour:minute:second.
	 */
	private void onload() {
		list.stopRefresh();
		list.stopLoadMore();
		//获取刷新系统时间
		SimpleDateFormat dFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String time = dFormat.format(new Date());
		list.setRefreshTime(time);
	}

}
