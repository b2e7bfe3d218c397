/*
 * Shows one consultation record: its date, title, question and reply. onCreate installs the custom
 * title bar, labelled from this activity's manifest entry and with a back button that finishes. It
 * then looks up the four text views and fills them from a WSZXInfo read from the intent extras
 * under the key "info", which ZXList puts there when a row is clicked. initText has to run before
 * the setText calls, because it assigns the views they write to.
 */
package com.renbetor.tax.nsfw;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbetor.tax.R;
import com.renbetor.tax.util.MyApplication;
import com.renbetor.tax.util.WSZXInfo;

/**
 * 网上咨询信息显示界面
 */
public class ZXInfo extends Activity {

	private TextView title;
	private ImageView backButton;

	private PackageManager pmInfo;
	private ResolveInfo rInfo;
	private ActivityInfo aInfo;

	private TextView time;// 咨询时间
	private TextView content;// 问题内容
	private TextView zxtitle;// 问题标题
	private TextView answer;// 问题回复
	private WSZXInfo info = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title must be requested before setContentView; setFeatureInt afterwards loads
		// the titlebar layout that initTitlebar reads.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		
		setContentView(R.layout.activity_wszxinfo);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.titlebar);
		MyApplication.getInstance().addActivity(this);
		initTitlebar();
		initText();
		
		// The intent must carry extras holding a WSZXInfo under "info"; getExtras returns null
		// when there are none, so a bare intent fails here.
		info = (WSZXInfo)getIntent().getExtras().getSerializable("info");
		time.setText(info.getDate());
		zxtitle.setText(info.getTitle());
		content.setText(info.getContent());
		answer.setText(info.getAnswer());
	}

	//初始化标题
	private void initTitlebar() {
		pmInfo = getPackageManager();
		// The label of the resolved manifest entry becomes the title text, so the intent has to
		// resolve to this activity.
		rInfo = pmInfo.resolveActivity(getIntent(), 0);
		aInfo = rInfo.activityInfo;
		title = (TextView) findViewById(R.id.title);
		title.setText(rInfo.activityInfo.loadLabel(pmInfo));
		backButton = (ImageView) findViewById(R.id.backButton);
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	//初始化内容区域
	private void initText() {
		time = (TextView)findViewById(R.id.time);
		zxtitle = (TextView)findViewById(R.id.titlecontent);
		content = (TextView)findViewById(R.id.content);
		answer = (TextView)findViewById(R.id.answer);
	}
}
