/*
 * Lists the tax types and opens a calculator for the tapped row. Row 7 opens PrintTax and row 6
 * opens HouseTax. Every other row opens BusinessTax with the row index passed as the int extra
 * "key", so the list order and these indices must stay in step.
 */
package com.renbetor.tax.swxgj;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.renbetor.tax.R;
import com.renbetor.tax.util.MyApplication;
import com.renbetor.tax.util.TaxAdapter;

public class TaxCounter extends Activity {
	private Context context=this;
	private ListView listView;
	private TaxAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tax_counter);
		MyApplication.getInstance().addActivity(this);
		listView=(ListView) findViewById(R.id.taxtypelist);
		listView.setDivider(null);
		adapter=new TaxAdapter(context);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				if(position==7){
					Intent intent=new Intent();
					intent.setClass(context, PrintTax.class);
					startActivity(intent);
				}else if(position==6){
					Intent intent=new Intent();
					intent.setClass(context, HouseTax.class);
					startActivity(intent);
				}else{
					Intent intent=new Intent();
					intent.setClass(context,BusinessTax.class);
					Bundle bdl=new Bundle();
					// BusinessTax receives the row position itself; rows 6 and 7 never reach this
					// branch.
					bdl.putInt("key", position);
					intent.putExtras(bdl);
					startActivity(intent);
				}
			}
		});
	}
	
	
}
