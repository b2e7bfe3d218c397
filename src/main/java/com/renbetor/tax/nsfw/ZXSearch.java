/*
 * Searches a remote service by keyword and shows the matching rows in a paged pull-to-refresh
 * list. A button press stores the keyword, resets to page 1 and starts a worker thread. The
 * initial search, refresh and load-more threads each call MsgDelivery, which POSTs the keyword,
 * parses a JSON array and appends rows to the shared listItem field. Each thread then posts a code
 * to myHandler. The handler runs on the main thread, hands the list to the adapter, switches
 * pull-to-load on or off from the last row's flag and closes the progress dialog.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.renbetor.tax.R;
import com.renbetor.tax.util.ServerUrl;
import com.renbetor.tax.util.WSZXAdapter;
import com.renbetor.tax.util.WSZXInfo;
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

/**
 * Acts as its own XListView listener, so pulling down calls onRefresh and pulling up calls
 * onLoadMore.
 */
public class ZXSearch extends Activity implements XListView.IXListViewListener{
    
     private InputMethodManager manager;
     private EditText content;
     private Button searchButton;
     private ImageView background;
     private XListView listView;
     private ProgressDialog myDialog;
     /**
      * Rows gathered so far. Worker threads replace this reference with a new list before
      * fetching, and the handler passes that list to the adapter through msg.obj.
      */
     private List<WSZXInfo> listItem;
     private WSZXAdapter adapter;
     private Context context=this;
     /**
      * Last page read successfully. MsgDelivery sets it only after a whole page parses.
      */
     private int page=1;//页数
     /**
      * Read by MsgDelivery on the worker thread and set only when the search button is pressed, so
      * refresh and load-more reuse the last searched keyword rather than whatever is typed now.
      */
     private String keyString="";//所查的关键字
     private Handler myHandler;
     @Override
     protected void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         setContentView(R.layout.activity_zxsearch);
         
         manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        
         content=(EditText)findViewById(R.id.content);
         manager.hideSoftInputFromInputMethod(content.getWindowToken(),0);
         
         background=(ImageView)findViewById(R.id.background);
         listView=(XListView)findViewById(R.id.infolist);
         listView.setDivider(null);    
         // Both pulls stay off and the list stays hidden until a search has results; the handler
         // turns the pulls on.
         listView.setPullLoadEnable(false);
         listView.setPullRefreshEnable(false);
         
         listView.setVisibility(View.GONE);
         listItem=new ArrayList<WSZXInfo>(); 
         adapter=new WSZXAdapter(context,listItem);
         listView.setAdapter(adapter);
         listView.setXListViewListener(this);//实现接口监听事件

         searchButton=(Button)findViewById(R.id.searchButton);
         searchButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                if(getCurrentFocus()!=null)
                    manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
                // An empty field only shows a toast; page, keyword and list keep their values.
                if(content.getText().toString().length()==0){//判断是否填完基本信息
                    Toast.makeText(context,"请填写完整内容！",Toast.LENGTH_SHORT).show();
                }else{
                    // A new search starts over: page 1, an empty list redrawn, and the background
                    // image shown until results arrive.
                    page=1;
                    keyString=content.getText().toString();
                    listView.setVisibility(View.VISIBLE);
                    listItem.clear();
                    adapter.notifyDataSetChanged();
                    background.setVisibility(View.VISIBLE);
                    search("数据加载中","请稍后...");
                }
             }
         });
         
         listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
             @Override
             public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
                 Intent intent=new Intent();
                 intent.setClass(context,ZXInfo.class);
                 Bundle bundle=new Bundle();
                 // Adapter positions run one ahead of the adapter's rows, so position 1 opens row 0.
                 bundle.putSerializable("info",(Serializable)adapter.getItem(position-1));//传model
                 intent.putExtras(bundle);  
                 startActivity(intent);
             }
         });
         myHandler=new Handler(){
             @Override
             public void handleMessage(Message msg) {
                 // Codes are 0 for no rows or an error, 1 for rows with more pages, -1 for the
                 // last page, and 1001 for the result of a refresh.
                 switch(msg.what){                     
                 case 0:onload();
                        myDialog.cancel();
                        if(getCurrentFocus()!=null)
                            manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
                        Toast.makeText(context,"暂无信息！",Toast.LENGTH_SHORT).show();
                        break;
                 // A refresh replaced listItem with a new list, so a new adapter is built on it.
                 // Load-more is enabled only when the last row's flag is 1.
                 case 1001:onload();
                        adapter=new WSZXAdapter(context,listItem);
                        listView.setAdapter(adapter);
                        listView.setPullLoadEnable(listItem.get(listItem.size() - 1).getFlag() == 1);//设置可以上拉
                        listView.setPullRefreshEnable(true);
                        if(getCurrentFocus()!=null)
                            manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
                        background.setVisibility(View.GONE);
                        myDialog.cancel();
                        break;
                 // The last row's flag was 0, so there is no further page and pull-up loading is
                 // switched off.
                 case -1:onload();
                        adapter.setList((List<WSZXInfo>)msg.obj);
                        listView.setPullLoadEnable(false);
                        listView.setPullRefreshEnable(true);
                        if(getCurrentFocus()!=null)
                            manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
                        background.setVisibility(View.GONE);
                        myDialog.cancel();
                        break;
                 // The last row's flag was 1. For example, if page 1 returns 10 rows ending with
                 // flag 1, load-more is enabled; if page 2 then adds 4 rows ending with flag 0,
                 // the 14 rows arrive under -1 and it is switched off.
                 case 1:onload();
                        adapter.setList((List<WSZXInfo>)msg.obj);
                        listView.setPullLoadEnable(true);//设置可以上拉
                        listView.setPullRefreshEnable(true);
                        if(getCurrentFocus()!=null)
                            manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
                        background.setVisibility(View.GONE);
                        myDialog.cancel();
                        break;
                 }
             }
         };
     }
    
    private void search(String title,String message) {
       // A new dialog is made for each search; the handler cancels whichever one is stored in
       // myDialog.
       myDialog = new ProgressDialog(this);
       ZXsearching search=new ZXsearching();
       myDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);  
       myDialog.setMessage(message);  
       myDialog.setTitle(title);
       myDialog.show();
       search.start();
    }
    
    class ZXsearching extends Thread{
        @Override
        public void run() {  
            try {
                // Waits one second before the request while the spinner shows.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                System.out.println(e.toString());
            }
            // Rows are appended to a new copy, so the ArrayList instance last passed to the
            // adapter is not added to from this thread. After a button search the copy starts
            // empty.
            listItem=new ArrayList<WSZXInfo>(listItem);
            MsgDelivery(page);    
            // The last row's flag decides the reply; an empty list, including one left by a failed
            // request, sends 0.
            if(listItem.size()!=0&&listItem.get(listItem.size()-1).getFlag()==1){
                Message msg=myHandler.obtainMessage();
                msg.what=1;
                msg.obj=listItem;               
                myHandler.sendMessage(msg);
            }else if(listItem.size()!=0&&listItem.get(listItem.size()-1).getFlag()==0){
                Message msg=myHandler.obtainMessage();
                msg.what=-1;
                msg.obj=listItem;               
                myHandler.sendMessage(msg);
            }else{     
                myHandler.sendEmptyMessage(0);    //数据错误
            }
        }        
    }
    
    /**
     * Posts the searched keyword for one page and appends the parsed rows to listItem; on any
     * caught error it posts message 0 and leaves the list and page unchanged.
     */
    public void MsgDelivery(int page){//信息发送
        HttpURLConnection conn=null;
        // The page number goes in the query string and the keyword in the request body.
        String path=ServerUrl.of("http://203.0.113.10:8080/TaxWebapp/ZXSearch?page="+page);
        try {
            URL url=new URL(path);
             conn=(HttpURLConnection)url.openConnection();
            conn.setDoInput(true);  
            // Output must be enabled before getOutputStream can send the POST body.
            conn.setDoOutput(true);
            // The connection attempt gives up after 5000 ms.
            conn.setConnectTimeout(5000);
            conn.setRequestMethod("POST");
            DataOutputStream dos=new DataOutputStream(conn.getOutputStream()); 
            // writeUTF sends a two-byte length followed by the keyword in modified UTF-8, so the
            // server must read it in that form.
            dos.writeUTF(keyString);
            dos.flush();
            dos.close();  
           InputStream in=conn.getInputStream();
           // The reply is decoded as GBK, and each line is rejoined with a newline before parsing.
           BufferedReader reader = new BufferedReader(new InputStreamReader(in,"gbk"));
            StringBuffer sb = new StringBuffer();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
              }
            reader.close();               
            // The whole body must be one JSON array of objects. Each object needs title, content,
            // name, answer, tstime, hftime, isanswer and flag, or the getter throws JSONException.
            JSONArray ja = new JSONArray(sb.toString());
            for(int i=0;i<ja.length();i++){
                JSONObject jj = (JSONObject) ja.get(i);
                WSZXInfo wszx=new WSZXInfo(jj.getString("title"),jj.getString("content"), jj.getString("name"),jj.getString("answer"),jj.getString("tstime"),jj.getString("hftime"),
                                    jj.getLong("isanswer"),jj.getInt("flag"));
                listItem.add(wszx);
            }    
            // Reached only when every element parsed, so a failed page leaves page as it was and
            // the next load-more asks for that same page again.
            this.page=page;
        } catch (MalformedURLException e) {
            System.out.println("链接异常："+e.toString());
            myHandler.sendEmptyMessage(0);    //链接或IO异常
        } catch (IOException e) {
            System.out.println("IO异常："+e.toString());
            myHandler.sendEmptyMessage(0);    //链接或IO异常
        } catch (JSONException e) {
            System.out.println("JSON解析异常："+e.toString());
            myHandler.sendEmptyMessage(0);    //JSON解析异常
        } catch(NullPointerException e1){
            System.out.println("空指针异常："+e1.toString());
            myHandler.sendEmptyMessage(0);    //空指针异常
        }finally{
            // conn stays null if the URL or the connection could not be made.
            if(conn!=null){
                conn.disconnect();
            }
        }
    }
     
    @Override  
    public boolean onTouchEvent(MotionEvent event) {//点击输入法外隐藏键盘      
        // Only the press, not moves or releases, hides the keyboard; the event still goes to the
        // superclass.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {     
           if (getCurrentFocus() != null  
                    && getCurrentFocus().getWindowToken() != null) {     
                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);     
            }     
        }     
        return super.onTouchEvent(event);     
    } 
    
    @Override
      public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Repeats from a held Back key fall through to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
      }

    @Override
    public void onRefresh() {//刷新
        new Thread(){
            public void run() {
                // Keeps the rows on screen so they can be restored if the refresh finds nothing.
                List<WSZXInfo> shown=listItem;
                listItem=new ArrayList<WSZXInfo>();
                // Always fetches page 1. On success MsgDelivery resets page to 1, so the next
                // load-more asks for page 2.
                MsgDelivery(1);    
                // Both non-empty outcomes send 1001, and the handler then reads the flag itself to
                // set pull-up loading.
                if(listItem.size()!=0&&listItem.get(listItem.size()-1).getFlag()==1){
                    Message msg=myHandler.obtainMessage();
                    msg.what=1001;
                    msg.obj=listItem;               
                   myHandler.sendMessage(msg);
                }else if(listItem.size()!=0&&listItem.get(listItem.size()-1).getFlag()==0){
                    Message msg=myHandler.obtainMessage();//最后一页
                    msg.what=1001;
                    msg.obj=listItem;               
                   myHandler.sendMessage(msg);
                }
                else{
                    listItem=shown;//仍显示原来的结果
                    System.out.println("数据异常");
                    myHandler.sendEmptyMessage(0);
                }
            }          
        }.start();  
    }
    
    @Override
    public void onLoadMore() {//载入更多
        new Thread(){
            public void run() {
                // The next page goes onto a copy of the rows shown; page goes up only when it was
                // read, so the first load-more fetches page 2.
                listItem=new ArrayList<WSZXInfo>(listItem);
                MsgDelivery(page+1);       
              // Uses the same codes as the first search: 1 keeps load-more on, -1 turns it off,
              // and 0 is sent when there are no rows.
              if(listItem.size()!=0&&listItem.get(listItem.size()-1).getFlag()==1){
                  Message msg=myHandler.obtainMessage();
                  msg.what=1;
                  msg.obj=listItem;               
                 myHandler.sendMessage(msg);
              }else if(listItem.size()!=0&&listItem.get(listItem.size()-1).getFlag()==0){
                  Message msg=myHandler.obtainMessage();//最后一页
                  msg.what=-1;
                  msg.obj=listItem;               
                 myHandler.sendMessage(msg);
              }else{
                  System.out.println("数据异常");
                  myHandler.sendEmptyMessage(0);
              }
            }          
        }.start();  
    }
    
    /**
     * Called first for every handler code, so both pull indicators stop whichever one started the
     * request. The header then shows when this reply arrived, in the pattern yyyy-MM-dd HH:mm:ss.
     */
    private void onload() {
        listView.stopRefresh();
        listView.stopLoadMore();
        SimpleDateFormat dFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");    
        String time = dFormat.format(new Date());    
        listView.setRefreshTime(time);
    }
}
