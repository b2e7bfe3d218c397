/*
 * Displays one article that BSZNList passes in as a serialized ArticleInfo under "info". The
 * article's title, publish time and body are wrapped in a small HTML page and rendered in a
 * zoomable WebView. The screen uses the same custom title bar as the other screens, labelled from
 * this activity's manifest entry.
 */
package com.renbetor.tax.bszn;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbetor.tax.R;
import com.renbetor.tax.util.ArticleInfo;

public class BSZNContent extends Activity{
		private TextView title;
		private ImageView backButton;
		private ActivityInfo aInfo;
		private ResolveInfo rInfo;
		private PackageManager pmInfo;
		private ArticleInfo info;
		private WebView webView ;
			
	 @Override
	   protected void onCreate(Bundle savedInstanceState) {
	      super.onCreate(savedInstanceState);
	      requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
	      
	      setContentView(R.layout.activity_bszncontent);
	      getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.titlebar);
	      
	      //初始化title
	      initTitlebar();
	      
	      //获取引用参数
		  info=(ArticleInfo) this.getIntent().getExtras().getSerializable("info");
	      //获取自定义信息
	      String headstr = info.getTitle();  
	      String bodystr = info.getContent(); 
	      String datestr =info.getTtime();
	      // The title and time are centered as headings and the body is placed inside a paragraph
	      // as-is, so markup already in the content is rendered. The viewport meta starts at scale
	      // 1.0 and allows zooming up to 10x.
	      String htmlstr="<meta name='viewport' content='initial-scale=1.0,maximum-scale=10.0'/>"
	      		+ "<h3 style=\"text-align:center\">"+headstr+"</h3>"
	      		+"<h5 style=\"text-align:center\">发布时间："+datestr+"</h5>"
	      		+"<p>"+bodystr+"</p>";
	     
	      webView=(WebView) this.findViewById(R.id.webView1);
		  // The page is rendered from the string itself as UTF-8 text/html with a null base URL,
		  // so nothing is fetched for the page itself.
		  webView.loadDataWithBaseURL(null, htmlstr, "text/html", "utf-8", null);
		  webView.getSettings().setJavaScriptEnabled(false);//能否运行javascript
		  webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		  webView.getSettings().setSupportZoom(true); //支持缩放
		  webView.getSettings().setBuiltInZoomControls(true); //启用内置缩放装置
		  webView.setHorizontalScrollbarOverlay(true);//滚动条有重叠样式

	      
	   }
		private void initTitlebar(){
			
			pmInfo = this.getPackageManager();  
			rInfo = pmInfo.resolveActivity(getIntent(), 0);  
			aInfo = rInfo.activityInfo;
			this.title=(TextView)this.findViewById(R.id.title);
			this.title.setText(aInfo.loadLabel(pmInfo));
			this.backButton=(ImageView)this.findViewById(R.id.backButton);
			this.backButton.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					BSZNContent.this.finish();
				}
			});
		}
}
