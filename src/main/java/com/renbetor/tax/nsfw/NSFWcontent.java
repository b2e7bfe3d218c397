/*
 * Shows a content page made of a WebView over a background image. The WebView takes the right 70%
 * of the screen width and loads a local HTML asset named by the 'name' extra. The layout behind it
 * gets a background chosen by the first character of that name. The WebView is created in code and
 * added to the RelativeLayout before the title bar is set up.
 */
package com.renbetor.tax.nsfw;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renbetor.tax.R;

public class NSFWcontent extends Activity {
	//其他变量
	private Context context=this;
	private PackageManager pmInfo;
	private ResolveInfo rInfo;
	private ActivityInfo aInfo;
	//界面控件
	private TextView title;
	private ImageView backButton;
	private RelativeLayout layout;
	//其他变量
	String str;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);//自定义标题
		setContentView(R.layout.activity_nsfwcontent);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
		layout=(RelativeLayout) findViewById(R.id.nsfwcontent);
		DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;   
        int screenHeight = dm.heightPixels;  
        System.out.println("宽度为："+screenWidth);
        System.out.println("高度为："+screenHeight);
		WebView webView=new WebView(context);//实例化父类为Context的WebView对象
		// Width is 70% of the screen width in pixels, using integer division: a 1080-pixel screen
		// gives 1080*7/10 = 756; the height fills the parent.
		RelativeLayout.LayoutParams rl=new RelativeLayout.LayoutParams(screenWidth*7/10,RelativeLayout.LayoutParams.FILL_PARENT);
		// Aligning to the right edge leaves the left 30% showing the layout's background image.
		rl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layout.addView(webView,rl);//在布局里插入实例化后的实例对象
		//初始化标题栏
		initTitlebar();
		
		// The launching intent must carry a non-empty 'name' string: its first character picks the
		// background and the whole value names the asset.
		str=getIntent().getExtras().getString("name");//传值
		String substr=str.substring(0, 1);
		// Any first character other than 1, 2 or 3 leaves the layout's default background.
		if(substr.equals("1"))
			layout.setBackgroundResource(R.drawable.taxer1_2);
		else
			if(substr.equals("2"))
				layout.setBackgroundResource(R.drawable.taxer2_2);
			else
				if(substr.equals("3"))
					layout.setBackgroundResource(R.drawable.taxer3_2);
		webView.loadUrl("file:///android_asset/"+str+".htm");//加载本地html文件
		//关于WebView的一些设置
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);//设置滚动条显示在WebView外侧并覆盖内容
		webView.getSettings().setSupportZoom(true);//设置可以支持缩放
		webView.getSettings().setBuiltInZoomControls(true);//设置出现缩放工具
		// 85 sets the initial scale to 85 percent.
		webView.setInitialScale(85);//设置默认缩放尺寸
		webView.setHorizontalScrollbarOverlay(true);//设置水平滚动条
	}
	
	//初始化标题栏TextView和返回键
	private void initTitlebar(){
		pmInfo=getPackageManager();
		// Looks up the activity entry for this screen's own intent so the title bar shows its
		// declared label.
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
	}

}
