/*
 * Shows a menu screen whose title is this activity's own manifest label and whose three buttons
 * each open a separate screen: Taxer1, Taxer2 or Taxer3. onCreate installs the custom title bar,
 * then initTitlebar and initButton wire up the views. The activity itself is the click listener
 * for all three buttons, so onClick dispatches on the id of the clicked view.
 */
package com.renbetor.tax.nsfw;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbetor.tax.R;
import com.renbetor.tax.util.MyApplication;

public class CJFWActivity extends Activity implements OnClickListener {
	private final Context context = this;

	private TextView title;

	private ImageView backButton;

	private Button taxer1;
	private Button taxer2;
	private Button taxer3;

	private PackageManager pmInfo;
	private ResolveInfo rInfo;
	private ActivityInfo aInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom-title feature must be requested before setContentView. The titlebar layout
		// applied just after it supplies the title and backButton views that initTitlebar looks
		// up.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_cjfw);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.titlebar);

		MyApplication.getInstance().addActivity(this);

		initTitlebar();
		initButton();
	}

	private void initTitlebar() {
		pmInfo = getPackageManager();
		// Resolving the intent that started this activity yields this activity's own ActivityInfo,
		// so the title shows the label declared for it.
		rInfo = pmInfo.resolveActivity(getIntent(), 0);
		aInfo = rInfo.activityInfo;
		title = (TextView) findViewById(R.id.title);
		title.setText(aInfo.loadLabel(pmInfo));

		backButton = (ImageView) findViewById(R.id.backButton);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initButton() {
		taxer1 = (Button) findViewById(R.id.button1);
		taxer1.setOnClickListener(this);

		taxer2 = (Button) findViewById(R.id.button2);
		taxer2.setOnClickListener(this);

		taxer3 = (Button) findViewById(R.id.button3);
		taxer3.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button1:
			Intent intent1 = new Intent();
			intent1.setClass(context, Taxer1.class);
			startActivity(intent1);
			break;

		case R.id.button2:
			Intent intent2 = new Intent();
			intent2.setClass(context, Taxer2.class);
			startActivity(intent2);
			break;

		case R.id.button3:
			Intent intent3 = new Intent();
			intent3.setClass(context, Taxer3.class);
			startActivity(intent3);
			break;
		}
	}

	/**
	 * A first Back press (repeat count 0) finishes the activity and reports the key as handled.
	 * Held-down repeats and all other keys get the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isExit = false;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			isExit = true;
			finish();
		} else {
			isExit = super.onKeyDown(keyCode, event);
		}
		return isExit;
	}
}
