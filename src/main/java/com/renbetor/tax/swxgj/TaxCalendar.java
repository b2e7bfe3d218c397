/*
 * Fetches tax calendar text from a server on a background thread and shows it in a list, with a
 * spinner dialog shown while it loads. onCreate allocates four 12-slot arrays and a main-thread
 * Handler, then calls progress. progress shows the dialog and starts the getCalendar thread. The
 * thread fills the arrays from a JSON array by each object's type and posts a result code. The
 * handler cancels the dialog and either fills the list from xflist or shows an error toast.
 */
package com.renbetor.tax.swxgj;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;
import android.widget.Toast;

import com.renbetor.tax.R;
import com.renbetor.tax.util.ServerUrl;
import com.renbetor.tax.util.ZQRLAdapter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaxCalendar extends Activity {
	private Context context=this;
	private ProgressDialog dialog;
	private ListView listView;
	private Handler myhandler;
	private String[] xflist,zzlist,qysdlist,cxcklxsdlist;
	private ZQRLAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tax_calender);
		// One slot per content1 to content12 field of the matching server record.
		xflist=new String[12];
		zzlist=new String[12];
		qysdlist=new String[12];
		cxcklxsdlist=new String[12];
		listView=(ListView) findViewById(R.id.list);
		listView.setDivider(null);
		// The Handler is built on the main thread, so handleMessage runs there and may touch
		// views. Code 1 means loaded, 0 means a URL, IO or JSON failure, and 2 means a
		// NullPointerException.
		myhandler=new Handler(){
			public void handleMessage(Message msg){
				switch(msg.what){
				case 1:
					adapter=new ZQRLAdapter(context,xflist);
					listView.setAdapter(adapter);
					dialog.cancel();
					break;
				case 0:
					dialog.cancel();
					Toast.makeText(context, "网络连接出错！", Toast.LENGTH_SHORT).show();
					break;
				case 2:
					dialog.cancel();
					Toast.makeText(context, "暂无信息", Toast.LENGTH_SHORT).show();
				}
			}
		};
		progress("数据加载中","请稍后");
	}

	class getCalendar extends Thread{
		
		@Override
		public void run() {
			String urlText=ServerUrl.of("http://203.0.113.50:8080/TaxWebapp/GetCalendar");
			HttpURLConnection connection=null;
			try{
				URL url=new URL(urlText);
				connection=(HttpURLConnection) url.openConnection();
				connection.setDoInput(true);
				connection.setDoOutput(true);
				// A connection that is not made within 5000 ms throws an IOException, which is
				// reported as code 0.
				connection.setConnectTimeout(5000);
				InputStream inputStream=connection.getInputStream();
				// The response body is decoded as GBK and joined line by line before parsing.
				BufferedReader reader=new BufferedReader(new InputStreamReader(inputStream,"gbk"));
				StringBuffer sb=new StringBuffer();
				String text;
				while((text=reader.readLine())!=null){
					sb.append(text+"\n");
				}
				reader.close();
				// The body must be a JSON array of objects, each with an int "type" and strings
				// "content1" to "content12". A missing key throws JSONException, types other than
				// 1 to 4 are skipped, and a repeated type overwrites the earlier one.
				JSONArray ja=new JSONArray(sb.toString());
				System.out.println(ja.toString());
				for(int i=0;i<ja.length();i++){
					JSONObject jj=(JSONObject) ja.get(i);
					if(jj.getInt("type")==1){
						// Field contentN lands in slot N-1, so content1 to content12 fill indices
						// 0 to 11.
						for(int j=1;j<13;j++){
							xflist[j-1]=jj.getString("content"+j);
						}
					}else if(jj.getInt("type")==2){
						for(int j=1;j<13;j++){
							zzlist[j-1]=jj.getString("content"+j);
						}
					}else if(jj.getInt("type")==3){
						for(int j=1;j<13;j++){
							qysdlist[j-1]=jj.getString("content"+j);
						}
					}else if(jj.getInt("type")==4){
						for(int j=1;j<13;j++){
							cxcklxsdlist[j-1]=jj.getString("content"+j);
						}
					}
				}
				myhandler.sendEmptyMessage(1);
			}catch(MalformedURLException e){
				System.out.println("链接出错："+e.toString());
				myhandler.sendEmptyMessage(0);
			}catch(IOException e){
				System.out.println("IO出错："+e.toString());
				myhandler.sendEmptyMessage(0);
			}catch(JSONException e){
				System.out.println("JSON解析出错："+e.toString());
				myhandler.sendEmptyMessage(0);
			}catch(NullPointerException e){
				System.out.println("空指针异常："+e.toString());
				myhandler.sendEmptyMessage(2);
			}finally{
				// Disconnecting also closes the stream the reader wraps, when reading stopped midway.
				if(connection!=null){
					connection.disconnect();
				}
			}
		}
		
	}
	
	/**
	 * The dialog is assigned before the thread starts because every handler branch cancels it. The
	 * title and message are only displayed.
	 */
	public void progress(String title,String message){
		dialog=new ProgressDialog(context);
		getCalendar gettingCal=new getCalendar();
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage(message);
		dialog.setTitle(title);
		dialog.show();
		gettingCal.start();
	}
}
