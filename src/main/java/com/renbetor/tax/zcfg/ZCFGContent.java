/*
 * Shows one article that SecondInfoList passed under "info". It builds an HTML page from the
 * title, publish time and body and renders it in a WebView that can be zoomed. The title bar works
 * as in ZCFGActivity: it shows the manifest label and closes on tap.
 */
package com.renbetor.tax.zcfg;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbetor.tax.R;
import com.renbetor.tax.util.ArticleInfo;

public class ZCFGContent extends Activity {
	private ArticleInfo info;
	private WebView webView;
	
	private ImageView backButton;
	private TextView title; //标题
	//获取包管理器    
	private PackageManager pmInfo;
	//获取activity的信息    
	private ResolveInfo rInfo;    
	private ActivityInfo aInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);	//设置带有自定义标题栏的窗口
        setContentView(R.layout.activity_zcfgcontent);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,  
                R.layout.titlebar);
        
        initTitlebar();
        // With no extras bundle, getExtras() returns null and this line throws.
        info = (ArticleInfo)getIntent().getExtras().getSerializable("info");
        // The title and time are HTML-escaped, and String.valueOf turns a null into the text
        // "null". The body is inserted unescaped, so its markup renders.
        String headstr = TextUtils.htmlEncode(String.valueOf(info.getTitle()));
        String bodystr = info.getContent();
        String datestr = TextUtils.htmlEncode(String.valueOf(info.getTtime()));
		// The viewport starts at scale 1 and allows zooming up to 10 times.
		String htmlstr = "<meta name='viewport' content='initial-scale=1.0,maximum-scale=10.0'/>" +
				"<h3 style=\"text-align:center\">"+headstr+"</h3>"+
				"<h5 style=\"text-align:center\">"+"发布时间："+datestr+"</h5>"+
				"<p>"+bodystr+"</p>";	//拼接数据
        webView = (WebView)findViewById(R.id.webView1);
        // With a null base URL and utf-8, the page is built from the string alone.
        webView.loadDataWithBaseURL(null, htmlstr, "text/html", "utf-8", null);
        webView.getSettings().setJavaScriptEnabled(false);	//关闭javascript
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);	//滚动条style
        webView.setHorizontalScrollBarEnabled(false);	//关闭水平滚动条
        webView.getSettings().setSupportZoom(true);	//支持缩放
        webView.getSettings().setBuiltInZoomControls(true);	//使用内建缩放设置
        webView.setHorizontalScrollbarOverlay(true);	//支持重叠
	}

	private void initTitlebar() {
        pmInfo = getPackageManager();    
        rInfo = pmInfo.resolveActivity(getIntent(), 0);
        aInfo = rInfo.activityInfo;
        title = (TextView)findViewById(R.id.title);
        title.setText(aInfo.loadLabel(pmInfo));
        backButton = (ImageView)findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
