/*
 * Fills a list of service halls from a bundled JSON array, one row per object. readPois reads the
 * whole asset as UTF-8 text, parses it, and copies each object's KEYS fields into a map. The
 * platform SimpleAdapter then binds each key to the view at the same index in VIEWS.
 */
package com.renbetor.tax.swzx;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import com.renbetor.tax.R;
import com.renbetor.tax.util.MyApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 办税大厅列表：从assets/poi.json读取各办税服务厅的名称、地址、电话、邮编。
 */
public class PoiList extends Activity {
	/**
	 * KEYS and VIEWS are paired by index, so they must keep the same length and order; "phone",
	 * for example, is shown in phonecontent.
	 */
	private static final String[] KEYS = { "name", "address", "phone", "zipcode" };
	private static final int[] VIEWS = { R.id.namecontent, R.id.addresscontent,
			R.id.phonecontent, R.id.zipcodecontent };

	private Context context = this;
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_poi_list);
		MyApplication.getInstance().addActivity(this);
		listView = (ListView) findViewById(R.id.poilist);
		// util包里也有SimpleAdapter，这里用系统的
		listView.setAdapter(new android.widget.SimpleAdapter(context, readPois(),
				R.layout.poi_listitem, KEYS, VIEWS));
	}

	// 读取办税大厅数据，出错时给出提示并返回已读到的部分
	private List<Map<String, String>> readPois() {
		List<Map<String, String>> pois = new ArrayList<Map<String, String>>();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					getAssets().open("poi.json"), "UTF-8"));
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null)
				sb.append(line).append('\n');
			reader.close();
			JSONArray ja = new JSONArray(sb.toString());
			for (int i = 0; i < ja.length(); i++) {
				JSONObject obj = ja.getJSONObject(i);
				Map<String, String> poi = new HashMap<String, String>();
				for (String key : KEYS)
					poi.put(key, obj.optString(key));
				pois.add(poi);
			}
		} catch (IOException e) {
			System.out.println("读取办税大厅数据出错：" + e.toString());
			Toast.makeText(context, "暂无信息！", Toast.LENGTH_SHORT).show();
		} catch (JSONException e) {
			System.out.println("JSON解析出错：" + e.toString());
			Toast.makeText(context, "暂无信息！", Toast.LENGTH_SHORT).show();
		}
		return pois;
	}
}
