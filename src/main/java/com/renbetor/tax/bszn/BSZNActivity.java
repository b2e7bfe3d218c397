/*
 * Shows the tax-guide menu of eight buttons. Each button opens BSZNList and passes the clicked
 * button's view id under "key", so the list screen can pick its category. onCreate sets up the
 * custom title bar, whose text is this activity's own label resolved from the launching intent,
 * and then wires every button to the shared onClick. The activity registers itself with
 * MyApplication, and both the title-bar back image and the back key finish it.
 */
package com.renbetor.tax.bszn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbetor.tax.R;
import com.renbetor.tax.util.MyApplication;

public class BSZNActivity  extends Activity implements View.OnClickListener {

	private Context context = this;
	private TextView title;
	private ImageView backButton;
	private ActivityInfo aInfo;
	private ResolveInfo rInfo;
	private PackageManager pmInfo;
	private Button swdjButton,rdglButton,fpglButton,zmglButton,yhglButton,sbzsButton,dbsqButton,xzjjButton;
	 @Override
	   protected void onCreate(Bundle savedInstanceState) {
	      super.onCreate(savedInstanceState);
	      // The custom title feature must be requested before setContentView, and the title layout
	      // can only be installed with setFeatureInt after it, so these three calls must stay in
	      // this order.
	      requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
	      
	      setContentView(R.layout.activity_bszn);
	      getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.titlebar);
	      MyApplication.getInstance().addActivity(this);	
	      //初始化title
	      initTitlebar();
	      initButton();
	      
	   }
	 	//初始化tilteBar组件
		private void initTitlebar(){
			
			pmInfo = this.getPackageManager();  
			// Resolving the intent that started this activity yields its manifest entry, and that
			// entry's label becomes the title text.
			rInfo = pmInfo.resolveActivity(getIntent(), 0);  
			aInfo = rInfo.activityInfo;
			this.title=(TextView)this.findViewById(R.id.title);
			this.title.setText(aInfo.loadLabel(pmInfo));
			this.backButton=(ImageView)this.findViewById(R.id.backButton);
			this.backButton.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					BSZNActivity.this.finish();
				}
			});
		}

		private void initButton(){
			this.swdjButton=(Button)findViewById(R.id.swdj);
			this.swdjButton.setOnClickListener(this);
			this.rdglButton=(Button)findViewById(R.id.rdgl);
			this.rdglButton.setOnClickListener(this);
			this.fpglButton=(Button)findViewById(R.id.fpgl);
			this.fpglButton.setOnClickListener(this);
			this.zmglButton=(Button)findViewById(R.id.zmgl);
			this.zmglButton.setOnClickListener(this);
			this.yhglButton=(Button)findViewById(R.id.yhgl);
			this.yhglButton.setOnClickListener(this);
			this.sbzsButton=(Button)findViewById(R.id.sbzs);
			this.sbzsButton.setOnClickListener(this);
			this.dbsqButton=(Button)findViewById(R.id.dbsq);
			this.dbsqButton.setOnClickListener(this);
			this.xzjjButton=(Button)findViewById(R.id.xzjj);
			this.xzjjButton.setOnClickListener(this);
		}
		


		@Override
		public void onClick(View v) {
			
			// The raw resource id is the only data sent. BSZNList switches on the same R.id
			// constants, so a new button needs a matching case there.
			int key=v.getId();
			Intent intent= new Intent();
			intent.setClass(context,BSZNList.class);
			Bundle bundle=new Bundle();
			bundle.putInt("key", key);
			intent.putExtras(bundle);
			BSZNActivity.this.startActivity(intent);
			
		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {

			  // Only the first back-key event finishes the activity; repeats from a held key fall
			  // through to the default handling.
			  if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {  
				  
				  this.finish();
				  return true;
			  }else {
				 return super.onKeyDown(keyCode, event);
			  }
		}
}
