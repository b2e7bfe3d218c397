/*
 * Lists the articles of one tax-guide category, chosen by the button id that BSZNActivity sends as
 * "key", and opens BSZNContent for a tapped article. Background threads fetch pages of JSON
 * through ItemDelivery, which appends to the shared listItem field. Each thread then posts a code
 * to myHandler, which runs on the main thread and updates the adapter, the load-more footer and
 * the progress dialog. ArticleSearch loads the first page at start, onRefresh reloads page 1 and
 * onLoadMore asks for the next page; the last article's flag decides whether more pages can load.
 */
package com.renbetor.tax.bszn;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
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

public class BSZNList extends Activity implements XListView.IXListViewListener{

	private Context context = this;
	private TextView title;
	private ImageView backButton;
	private String titleString="";
	private int key;
	/**
	 * Last page number fetched successfully; ItemDelivery updates it only after a whole response
	 * parses.
	 */
	private int page = 1;
	/**
	 * Category number sent with every request, set from key in initTitlebar; it stays 0 if key
	 * matches no case.
	 */
	private int cid;
	private Handler myHandler;
	private XListView list;
	/**
	 * Articles fetched so far. Worker threads swap in a new list before each fetch and hand it to
	 * the handler in the message object.
	 */
	private List<ArticleInfo> listItem;
	private ArticleAdapter adapter;
	private ProgressDialog myDialog;
	

	 @Override
	   protected void onCreate(Bundle savedInstanceState) {
	      super.onCreate(savedInstanceState);
	      requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
	      
	      setContentView(R.layout.activity_bsznlist);
	      getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.titlebar);
	      
	      //初始化title
	      initTitlebar();
	      
	      //搜索ListView相关信息
		  list = (XListView) this.findViewById(R.id.xListView);
		  list.setDivider(null);//去掉下划线
          list.setPullLoadEnable(false);//去掉加载更多尾部
		  
		  listItem = new ArrayList<ArticleInfo>();
		  // search() starts the first fetch before myHandler is assigned below; the thread first
		  // uses myHandler only after its one-second sleep.
		  search("数据加载中","请稍后...");
		  adapter = new ArticleAdapter(context, listItem);
		  list.setAdapter(adapter);
		  list.setXListViewListener(this);
		  //设置ListView点击事件
		  list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					System.out.println("position is..."+(position));
					Intent intent = new Intent();  
					intent.setClass(context,BSZNContent.class);
					Bundle bundle=new Bundle();
					// 列表首项为下拉刷新头部，故位置减一
					bundle.putSerializable("info", (Serializable) adapter.getItem(position-1));
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
		  // handler for processing with web
		  myHandler = new Handler(){
	  			@Override
	  			public void handleMessage(Message msg) {
  					// Codes from the worker threads: 1 means the last article has flag 1 and more
  					// pages exist, and -1 means flag 0 and this is the last page. 0 means nothing
  					// usable arrived, and 1001 means a refresh reloaded page 1. Every case first
  					// stops the pull animations through onload.
  					switch(msg.what){
	  					case 1:onload();adapter.setList((List<ArticleInfo>) msg.obj);list.setPullLoadEnable(true);myDialog.cancel();break;
	  					case 0:onload();myDialog.cancel();Toast.makeText(context, "暂无信息！", Toast.LENGTH_SHORT).show();break;
	  					case -1:onload();adapter.setList((List<ArticleInfo>) msg.obj);list.setPullLoadEnable(false);myDialog.cancel();break;
	  					// A refresh builds a fresh adapter over the new listItem and enables
	  					// load-more only when the last article has flag 1. onRefresh sends this
	  					// code only for a non-empty list, so get(size - 1) always has an element.
	  					case 1001:onload();adapter = new ArticleAdapter(context, listItem);list.setAdapter(adapter);list.setPullLoadEnable(listItem.get(listItem.size() - 1).getFlag() == 1);myDialog.cancel();break;
	  					default:break;}
	  			}
		  	};
	   }
	// 显示加载对话框并启动数据加载线程
	private void search(String title, String msg){
		myDialog = new ProgressDialog(BSZNList.this);
		ArticleSearch Asearching = new ArticleSearch();
		// 设置显示样式
		myDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// 设置显示信息
		myDialog.setMessage(msg);
		myDialog.setTitle(title);
		Asearching.start();
		myDialog.show();
	}		
	
		//初始化tilteBar组件：设置tilte样式，以及监听事件
		private void initTitlebar(){
			
			this.key=this.getIntent().getExtras().getInt("key"); 
		
			// Each menu button id picks a title and the cid sent to the server; an id with no case
			// leaves the title empty.
			switch(key){
				case R.id.swdj:titleString="税务登记";cid=146;break;
				case R.id.rdgl:titleString="认定管理";cid=147;break;
				case R.id.fpgl:titleString="发票管理";cid=148;break;
				case R.id.zmgl:titleString="证明管理";cid=149;break;
				case R.id.yhgl:titleString="优惠管理";cid=150;break;
				case R.id.sbzs:titleString="申报征收";cid=151;break;
				case R.id.dbsq:titleString="担保申请";cid=152;break;
				case R.id.xzjj:titleString="行政救济";cid=153;break;
			}
			this.title=(TextView)this.findViewById(R.id.title);
			this.title.setText(titleString);
			this.backButton=(ImageView)this.findViewById(R.id.backButton);
			this.backButton.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					BSZNList.this.finish();
				}
			});
		}
		
	//与web进行信息交互
  		public void ItemDelivery(int page){
  			
  			InputStream in = null;
  			HttpURLConnection conn = null;
  			// Page and cid go into the query string; for example, page 2 and cid 148 give
  			// "page=2&cid=148". The request is a POST with a five-second connect timeout.
  			String u=ServerUrl.of("http://203.0.113.10:8080/TaxWebapp/ArticleSearch?page="+page+"&cid="+cid);
  			try {
  				URL url = new URL(u);
  				conn = (HttpURLConnection) url.openConnection();
  				conn.setDoInput(true);
  				conn.setDoOutput(true);
  				conn.setConnectTimeout(5000);
  				conn.setRequestMethod("POST");
  				//获取服务器端返回的输入流  
  				in = conn.getInputStream();
  				//创建输入流读取器对象并传入输入流对象  
  				BufferedReader reader = new BufferedReader(new InputStreamReader(in,"gbk"));  
  				//创建字符串对象用来存储服务器的响应信息	  
  				StringBuffer sb = new StringBuffer();  
  				//分行读取  
  				String line = null;  
  				// The response is read as GBK text line by line and rejoined with newlines. It
  				// must parse as a JSON array of objects with title, content, ttime and flag.
  				while ((line=reader.readLine())!= null) {  
  					sb.append(line+"\n");
  				}  
  				reader.close();  
  				//将json字符串转换为json对象  
  				JSONArray ja = new JSONArray(sb.toString()); 
  				JSONObject jj;				
  				for (int i = 0; i < ja.length(); i++) {  
  				    jj = (JSONObject) ja.get(i); 
  				    ArticleInfo info =new ArticleInfo(jj.getString("title"), jj.getString("content"), jj.getString("ttime"),jj.getInt("flag"));
  					// Articles are appended to whatever listItem holds, so each caller decides
  					// whether a page adds to or replaces the list by what it puts there first.
  					listItem.add(info);
  				} 
  				this.page=page;
  			} catch (MalformedURLException e) {
  	        	System.out.println("链接异常："+e.toString());
  	            // Every failure posts code 0, so the handler cancels the dialog and shows the
  	            // no-information toast. page is left unchanged, so the next load-more asks for the
  	            // same page again.
  	            myHandler.sendEmptyMessage(0);
  	        } catch (IOException e) {
  	        	System.out.println("IO异常："+e.toString());
  	        	myHandler.sendEmptyMessage(0);
  	        } catch (JSONException e) {
  				System.out.println("JSON解析异常："+e.toString());
  				myHandler.sendEmptyMessage(0);
  			} catch (NullPointerException e) {
  				System.out.println("空指针异常："+e.toString());
  				myHandler.sendEmptyMessage(0);
  			} finally {
  				if (conn != null) {
  					conn.disconnect();
  				}
  			}		
  		}
		//继承ListView接口
  		//新线程方式加载加载数据
  		
  		@Override
  		public void onRefresh() {
  			new Thread() {                      
  				public void run() {
  					List<ArticleInfo> shown=listItem;
  					listItem=new ArrayList<ArticleInfo>();
  					ItemDelivery(1);				
  					// Page 1 is fetched into an empty list. Either flag value leads to the same
  					// 1001 rebuild, which reads the flag itself.
  					if (listItem.size()!=0&&listItem.get(listItem.size()-1).getFlag()==1) {
  						Message msg = myHandler.obtainMessage();
  						msg.what=1001;
  						msg.obj=listItem;
  						myHandler.sendMessage(msg);
  					} else if(listItem.size()!=0&&listItem.get(listItem.size()-1).getFlag()==0){
  						Message msg = myHandler.obtainMessage();
  						msg.what=1001;
  						msg.obj=listItem;
  						myHandler.sendMessage(msg);
  					}
  					else{ 
  						listItem=shown;//仍显示原来的列表
  						System.out.println("数据异常");
  						myHandler.sendEmptyMessage(0);
  					}

  				}
  			}.start();
  		}

  		@Override
  		public void onLoadMore() {
  			new Thread() {                      
  				public void run() {
  					//下一页加在所显示列表的副本上，读到该页才翻页
  					listItem=new ArrayList<ArticleInfo>(listItem);
  					ItemDelivery(page+1);
  					// The new last article's flag picks code 1, which keeps load-more on, or code
  					// -1, which turns it off; the handler then shows the whole grown list.
  					if (listItem.size()!=0&&listItem.get(listItem.size()-1).getFlag()==1) 
  					{
  						Message msg = myHandler.obtainMessage();
  						msg.what=1;
  						msg.obj=listItem;
  						myHandler.sendMessage(msg);
  					}
  					else if(listItem.size()!=0&&listItem.get(listItem.size()-1).getFlag()==0){
  						Message msg = myHandler.obtainMessage();
  						msg.what=-1;
  						msg.obj=listItem;
  						myHandler.sendMessage(msg);
  					}
  					else{ 
  						System.out.println("数据异常");
  						myHandler.sendEmptyMessage(0);
  					}

  				}
  			}.start();
  		}
  		
  		private void onload() {
  			list.stopRefresh();
  			list.stopLoadMore(); 
  			// The refresh time is stamped in yyyy-MM-dd HH:mm:ss form after every load, whether it
  			// succeeded or not.
  			SimpleDateFormat dFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
  			String time=dFormat.format(new Date());
  			list.setRefreshTime(time);
  		}
  		
  		/**
  		 * Initial loader started by search(). After a one-second pause it fetches the current
  		 * page, normally 1, into a copy of listItem, then posts code 1, -1 or 0 by the same flag
  		 * rule as onLoadMore.
  		 */
  		class ArticleSearch extends Thread{
  			@Override
  			public void run() {
  				try {
  						//休眠1秒
  						Thread.sleep(1000);
  					} catch (InterruptedException e) {
  						System.out.println("线程中断异常："+e.toString());
  					}
  				listItem=new ArrayList<ArticleInfo>(listItem);
  				ItemDelivery(page);
  				if (listItem.size()!=0&&listItem.get(listItem.size()-1).getFlag()==1) 
  				{
  					Message msg = myHandler.obtainMessage();
  					msg.what=1;
  					msg.obj=listItem;
  					myHandler.sendMessage(msg);
  				}
  				else if(listItem.size()!=0&&listItem.get(listItem.size()-1).getFlag()==0){
  					Message msg = myHandler.obtainMessage();
  					msg.what=-1;
  					msg.obj=listItem;
  					myHandler.sendMessage(msg);
  				}
  				else{ 
  					System.out.println("数据异常");
  					myHandler.sendEmptyMessage(0);
  				}
  			}
  		}
}
