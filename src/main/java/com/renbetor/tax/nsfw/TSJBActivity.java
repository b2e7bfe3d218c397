/*
 * Runs a lookup form where the user enters a name and a phone number. A background thread posts
 * these as JSON to a server, and each returned record becomes a TSJBResultInfo row in a list.
 * Tapping a row opens TSJBInfo with that record. The worker thread reports back only through
 * myHandler: what -1 means a network or parse failure, 1 means results with the list in obj, and 2
 * means no records. Each of these cases cancels the progress dialog, so search must create
 * myDialog before it starts the thread.
 */
package com.renbetor.tax.nsfw;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renbetor.tax.R;
import com.renbetor.tax.util.LineEditText;
import com.renbetor.tax.util.MyApplication;
import com.renbetor.tax.util.ServerUrl;
import com.renbetor.tax.util.TSJBResultAdapter;
import com.renbetor.tax.util.TSJBResultInfo;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;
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
import org.json.JSONObject;

public class TSJBActivity extends Activity {
	//界面控件
	private Button searchButton;
	private LineEditText namecontent;
	private LineEditText phonecontent;
	private TextView title;
	private ImageView backButton;
	private ImageView formButton;
	private ListView resultList;
	//进度对话框
	private ProgressDialog myDialog;
	//其他变量
	private PackageManager pmInfo;
	private ResolveInfo rInfo;
	private ActivityInfo aInfo;
	private Context context=this;
	private TSJBResultInfo tsjb;
	/**
	 * Rows for the adapter. The worker thread gives this field a fresh list on every search and
	 * hands that list over in message 1.
	 */
	private List<TSJBResultInfo> listItem;
	private TSJBResultAdapter adapter;
	private InputMethodManager manager;
	/**
	 * Created on the main thread in onCreate, so handleMessage runs on the UI thread and can
	 * update the dialog, toasts and adapter.
	 */
	private Handler myHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);//自定义标题
		setContentView(R.layout.activity_tsjb);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.tsjb_titlebar);
		//加入活动列表中
		MyApplication.getInstance().addActivity(this);
		//初始化软键盘
		manager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		//初始化标题栏
		initTitlebar();
		//初始化编辑框
		initEditText();
		//初始化列表
		resultList=(ListView) findViewById(R.id.resultlist);
		resultList.setDivider(null);
		//初始化数据列表和适配器
		listItem=new ArrayList<TSJBResultInfo>();
		adapter=new TSJBResultAdapter(context, listItem);
		resultList.setAdapter(adapter);
		//设置监听器
		resultList.setOnItemClickListener(new OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//跳到TSJBInfo
				Intent intent=new Intent();
				Bundle bundle=new Bundle();
				// The record travels as a Serializable extra under 'info', the key that TSJBInfo
				// reads back.
				bundle.putSerializable("info", (TSJBResultInfo) adapter.getItem(position));
				intent.setClass(context, TSJBInfo.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	    //点击查询执行
		searchButton=(Button) findViewById(R.id.search);
		searchButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				//隐藏软键盘
				if(getCurrentFocus()!=null)
					manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 
				//填写完整才可提交
				if(namecontent.getText().toString().length()==0||phonecontent.getText().toString().length()==0)
					Toast.makeText(context, "请填写完整内容！", Toast.LENGTH_SHORT).show();
				else{
					// Empties the visible rows before the new query starts, so earlier results are
					// not shown while the dialog spins.
					listItem.clear();
					adapter.notifyDataSetChanged();
					search("正在查找","请稍后.....");
				}
			}
		});
		//设置进度对话框消失的方法
		myHandler=new Handler(){
			public void handleMessage(Message msg){
				// Each handled case cancels the dialog that search created before the thread
				// started.
				switch(msg.what){
				case -1:
					myDialog.cancel();
					//显示网络异常提示
					Toast.makeText(context, "网络连接异常", Toast.LENGTH_SHORT).show(); 
					break;
				case 1:
					//换上新的数据列表，适配器随之更新
					adapter.setList((List<TSJBResultInfo>) msg.obj);
					myDialog.cancel();
					break;
				case 2:
					myDialog.cancel();
					Toast.makeText(context, "暂无信息", Toast.LENGTH_SHORT).show(); 
					break;
				}
			}
		};
	}

	//初始化标题栏TextView和返回键
	private void initTitlebar(){
		pmInfo=getPackageManager();
		rInfo=pmInfo.resolveActivity(getIntent(), 0);
		aInfo=rInfo.activityInfo;
		//显示标题栏label
		title=(TextView) findViewById(R.id.title);
		title.setText(aInfo.loadLabel(pmInfo));
		//点击返回后执行代码
		backButton=(ImageView) findViewById(R.id.backButton);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//点击表单按钮执行代码
		formButton=(ImageView) findViewById(R.id.formButton);
		formButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//跳转至TSJBcontent
				Intent intent=new Intent();
				intent.setClass(context, TSJBcontent.class);
				startActivity(intent);
		       
			}
		});
	}
	
	//初始化编辑框并隐藏键盘
	private void initEditText(){
		namecontent=(LineEditText) findViewById(R.id.namecontent);
		//隐藏键盘
		manager.hideSoftInputFromWindow(namecontent.getWindowToken(), 0);
		phonecontent=(LineEditText) findViewById(R.id.phonecontent);
		manager.hideSoftInputFromWindow(phonecontent.getWindowToken(), 0);	
	}
	
	//进度对话框方法，显示进度对话框，点击查询按键时执行
	private void search(String title,String msg){
		//进度对话框
		myDialog=new ProgressDialog(this);
		//查找类
		searching connection=new searching();
		//设置进度条风格，风格为圆形，旋转的
		myDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		//设置ProgressDialog 提示信息
		myDialog.setMessage(msg);
		//设置ProgressDialog 标题
		myDialog.setTitle(title);
		//显示进度对话框
		myDialog.show();
		//开始查找
		connection.start();
	}
	
	//重写onTouchEvent，按下时隐藏键盘
	@Override
	public boolean onTouchEvent(MotionEvent event) {
			// The keyboard is hidden only on a press when a focused view is attached to a window;
			// the event always goes on to the default handler.
			if(event.getAction()==MotionEvent.ACTION_DOWN&&getCurrentFocus()!=null&&getCurrentFocus().getWindowToken()!=null)
				manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);  
		return super.onTouchEvent(event);
	}
	
	//响应按键事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back without a repeat finishes the screen and reports the key as handled; every other
		// key gets the default handling.
		boolean bKeyUp = false;
		//监听到按下手机back键
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			//关闭activity
			finish();
			bKeyUp = true;
		}
		if(!bKeyUp)
			bKeyUp = super.onKeyDown(keyCode, event);
		return bKeyUp;
	}
	
	//开启线程用新建连接，进行json的数据传递，获得数据
		class searching extends Thread{
			/**
			 * run only calls JsonDelivery, so the request, the parsing and the reply message all
			 * happen off the UI thread.
			 */
			public void run(){
				JsonDelivery();
			}
		}
		
		//JSON的数据传递
		public void JsonDelivery(){
			//URL
			HttpPost httpPost = new HttpPost(ServerUrl.of("http://203.0.113.50:8080/TaxWebapp/TSJBSearch")); 
			//请求和连接超时
			HttpParams httpParameters = new BasicHttpParams(); 	
			// Connection and read timeouts are both 10000 ms, so an unreachable or silent server
			// ends in message -1.
			HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
			HttpConnectionParams.setSoTimeout(httpParameters, 10000);
			HttpClient httpclient= new DefaultHttpClient(httpParameters);
			StringEntity json;
			try {
				//清除上次查询的结果，新结果放入新列表
				tsjb=null;
				// A new list is assigned rather than cleared, so this thread leaves untouched the
				// object the adapter holds; the new list reaches the adapter only through message
				// 1.
				listItem=new ArrayList<TSJBResultInfo>();
				//转化成JSON对象
				JSONObject jj=new JSONObject();
				jj.put("name", namecontent.getText().toString());
				jj.put("tel", phonecontent.getText().toString());
				//添加编码方式
				json = new StringEntity(URLEncoder.encode(jj.toString(), "gbk"));
				httpPost.setEntity(json);
				httpPost.setParams(httpParameters);
				HttpResponse HttpRes = httpclient.execute(httpPost); 
				// Any status other than 200 is reported the same way as a network failure, with
				// message -1.
				if(HttpRes.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
					InputStream is=HttpRes.getEntity().getContent();
					BufferedReader reader=new BufferedReader(new InputStreamReader(is,"gbk"));
					StringBuffer sb=new StringBuffer();
					String line=null;
					//获取数据
					while((line=reader.readLine())!=null)
						sb.append(line+"\n");
					reader.close();
					//转化成JSON数组，里面的元素是Jsonobject
					JSONArray ja=new JSONArray(sb.toString());
					System.out.println(ja.toString());
					for(int i=0;i<ja.length();i++){
						JSONObject jjObject=(JSONObject) ja.get(i);
						// An answer of exactly one space means no reply yet: the row is marked 未回复
						// with an empty reply and reply time. Any other answer is marked 已回复 and
						// also needs hftime.
						if(!jjObject.getString("answer").equals(" ")){
							tsjb=new TSJBResultInfo(jjObject.getString("title"),jjObject.getLong("type"),"已回复",jjObject.getString("tstime"),
									jjObject.getString("content"),jjObject.getString("name"),jjObject.getString("tel"),jjObject.getString("answer"),
									jjObject.getString("hftime"));
							listItem.add(tsjb);
						}
						else{
							tsjb=new TSJBResultInfo(jjObject.getString("title"),jjObject.getLong("type"),"未回复",jjObject.getString("tstime"),
									jjObject.getString("content"),jjObject.getString("name"),jjObject.getString("tel"),"","");
							listItem.add(tsjb);
						}
						
					}
					// An empty array leaves tsjb null and sends message 2 instead of an empty
					// result list.
					if(tsjb!=null){
						Message msg=myHandler.obtainMessage();
						msg.what=1;
						msg.obj=listItem;
						myHandler.sendMessage(msg);
					}
					else
						myHandler.sendEmptyMessage(2);
				}
				else
					myHandler.sendEmptyMessage(-1);
			}catch (Exception e) { 
				System.out.println(e.toString());
				// Every exception, including JSON key errors and encoding errors, ends as message
				// -1.
				myHandler.sendEmptyMessage(-1);
			}finally{
				// Runs on every path, including failures, to release the client's connections.
				httpclient.getConnectionManager().shutdown();
			}
		}

}
