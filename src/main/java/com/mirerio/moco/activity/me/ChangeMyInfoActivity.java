/*
 * Edits one profile field of the signed-in user, picked by the intent's key extra, then saves it
 * on the server. The key decides which input is shown: plain text, a date picker, a sex radio
 * group, or a school spinner. The picker and the radio group write their choice back into the
 * shared EditText, and the spinner writes into schoolID and schoolName. Confirm starts
 * AsyncUpdateInfo, which sends a one-entry JSON object through WebServiceCaller. The school list
 * is loaded by AsyncGetSchoolList only in school mode.
 */
package com.mirerio.moco.activity.me;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mirerio.moco.activity.BaseActivity;
import com.mirerio.moco.activity.R;
import com.mirerio.moco.entity.School;
import com.mirerio.moco.utils.DecodeUnicode;
import com.mirerio.moco.utils.HttpUtil;
import com.mirerio.moco.utils.MOCOBasics;
import com.mirerio.moco.utils.Util;
import com.mirerio.moco.webservice.WebServiceCaller;
import com.mirerio.moco.webservice.WebUrlFactory;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangeMyInfoActivity extends BaseActivity{
	
	private EditText editText;
	private ImageButton back,sure;
	private TextView tv_title;
	/**
	 * Both come from the intent extras; edTextString is the current value and is also used to
	 * preselect the sex button and the spinner row.
	 */
	private String titleString,edTextString;
	private DatePicker birthday;
	private RadioGroup sexGroup;
	private RadioButton manButton,womanButton;
	
	private String result;
	public SharedPreferences sharedPreferences;
	public SharedPreferences.Editor editor;
	
	private WebServiceCaller userInfoSync = new WebServiceCaller();
	
	private LinearLayout loading;
	private Spinner school;
	private ArrayAdapter<String> spinnerAdapter;
	
	private ArrayList<School> schoolList;
	private ArrayList<String> schoolNameList;
	/**
	 * Stays empty until a real school row is picked, and is reset to empty when the placeholder
	 * row is picked; this is what gets submitted for the school key.
	 */
	private String schoolID = "";
	private String schoolName = "";
	
	/**
	 * key is both the JSON field name sent to the server and the switch that picks the editor; the
	 * caller must supply it, since init calls key.equals unguarded.
	 */
	private String key,innerID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, because window features cannot be requested once content
		// is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); //去掉android默认的标题栏


		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_my_info);
		
		//获取上个Activity传过来的数据
		Bundle bundle = this.getIntent().getExtras();
		titleString = bundle.getString("title");
		edTextString = bundle.getString("edText");
		key = bundle.getString("key");
		innerID = bundle.getString("innerID");
		init();
	}
	
	private void init(){
		loading = (LinearLayout) findViewById(R.id.loading);
		
		back = (ImageButton) findViewById(R.id.title2_back);
		tv_title = (TextView) findViewById(R.id.title2_head);
		sure = (ImageButton) findViewById(R.id.title2_confirm);
		
		editText = (EditText) findViewById(R.id.change_info_edtext);
		
		tv_title.setText(titleString);
		editText.setText(edTextString);

		//获取组件对象
		birthday = (DatePicker) findViewById(R.id.change_info_birthday);
		sexGroup = (RadioGroup) findViewById(R.id.change_info_rg_sex);
		manButton = (RadioButton) findViewById(R.id.man);
		womanButton = (RadioButton) findViewById(R.id.woman);
		school = (Spinner) findViewById(R.id.spinner_schoolid);

		sexGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Rewriting the text lets the submit path read only editText for sex; the disabled
				// field just displays the choice.
				if(checkedId == manButton.getId()){
					editText.setText("男");
				}else {
					if (checkedId == womanButton.getId()) {
						editText.setText("女");
					}
				}
			}
		});
		
		//根据key判断需要设置哪些组件可见或不可见
		if(key.equals(MOCOBasics.KEY_USER_Birthday)){
			birthday.setVisibility(View.VISIBLE);
			editText.setEnabled(false);
		}else if(key.equals(MOCOBasics.KEY_USER_Sex)){
			sexGroup.setVisibility(View.VISIBLE);
			// Any value other than 女, including an empty string, preselects the male button.
			if (edTextString.equals("女")) {
				sexGroup.check(womanButton.getId());
			}else{
				sexGroup.check(manButton.getId()); 
			}
			editText.setEnabled(false);
		}else if(key.equals(MOCOBasics.KEY_USER_SchoolID))
		{
			school.setVisibility(View.VISIBLE);
			// In school mode the text box is hidden, and the submitted value comes from schoolID
			// instead.
			editText.setVisibility(View.GONE);
			//获取学校列表
			new AsyncGetSchoolList().execute();
		}
		
		//获取日历的一个实例，里面包含了当前的年月日
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		//设置DatePicker，并且设置日期改变的监听器
		birthday.init(year, month, day, new DatePicker.OnDateChangedListener() {
			
			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				editText.setText(year+"-"+(monthOfYear+1)+"-"+(dayOfMonth));
			}
		});
		
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		sure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Guards against a second tap starting a parallel update.
				if(MOCOBasics.isFastDoubleClick()){
					Util.createToast(ChangeMyInfoActivity.this, "正在操作，请勿多次点击...", 1000).show();
				}else{
					//提交修改数据
					new AsyncUpdateInfo().execute();
				}
			}
		});
		
	}

	/**
	 * Builds {key: value} from the current input, posts it, and on a "true" status closes the
	 * screen; any other status leaves the screen open with a failure toast.
	 */
	class AsyncUpdateInfo extends AsyncTask<Void, Void, String>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			loading.setVisibility(View.VISIBLE);
		}
		@Override
		protected String doInBackground(Void... params)
		{
			String uploadBuffer = "0";
			String edString = editText.getText().toString();
    		
    		//若改的是性别
    		if(key.equals(MOCOBasics.KEY_USER_Sex))
    		{
    			// Sex is sent as a code: 男 becomes "1" and 女 becomes "2"; any other text is sent
    			// unchanged.
    			if(edString.equals("男")){
    				edString="1";
    			}else if(edString.equals("女")){
    				edString="2";
    			}
    		}
    		
    		System.err.println("edString:"+edString);
    		
			//改的是学校时提交所选学校的ID
			if(key.equals(MOCOBasics.KEY_USER_SchoolID))
    		{
				// Overrides whatever is in the text box; if no school was picked, an empty string
				// is sent.
				edString=schoolID;
    		}
			

			//以key为键组成要保存的json数据
			JSONObject obj = new JSONObject();
			try {
				obj.put(key, edString);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The "0" buffer and "jpg" are passed as they stand; the reply is read as
			// "status|content".
			String result = userInfoSync.SaveCompetition(obj.toString(), uploadBuffer, "jpg",innerID);
			
			System.err.println("已执行SaveCompetition");
			return result;
		}
		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			loading.setVisibility(View.GONE);
			// Only the segment before the first '|' is checked as the status.
			String[] arr = result.split("\\|");
			if (!arr[0].equals("true")) {
				Util.createToast(ChangeMyInfoActivity.this, "操作失败", 1000).show();
				return;
			}
			// Only for the literal key "SchoolID" is the cached school name refreshed; schoolName
			// keeps its last picked value, which is "" if none was picked.
			if (arr[0].equals("true") && key.equals("SchoolID")) 
			{ 
				MOCOBasics.USER_SchoolName = schoolName;
			}
			Util.createToast(ChangeMyInfoActivity.this, "操作成功", 1000).show();
			finish();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.change_my_info, menu);
		return true;
	}
	
	/**
	 * Fetches the school list, turns each element into a School via Gson, and fills the spinner
	 * with a placeholder row at position 0.
	 */
	class AsyncGetSchoolList extends AsyncTask<Void, Void, String>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			loading.setVisibility(View.VISIBLE);
		}
		@Override
		protected String doInBackground(Void... param)
		{
			result = HttpUtil.getURLContent(WebUrlFactory.GetUrlSchoolList(), null, null);
			return result;
		}
		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			loading.setVisibility(View.GONE);
			
			// Unicode escapes are decoded before splitting, so the names compared later are
			// readable text.
			String decodeResult = DecodeUnicode.decodeUnicode(result);
			System.err.println("result_school:"+decodeResult);
			String[] arr = decodeResult.split("\\|");

			school = (Spinner) findViewById(R.id.spinner_schoolid);
			//如果成功返回了数据，装配到Spinner上
			if (arr[0].equals("true") && !arr[1].trim().equals("[]") &&!arr[1].trim().equals("{}")) 
			{
				try
				{ 
					schoolList = new ArrayList<School>();
					JSONArray result_school = new JSONArray(arr[1]);
					Gson gson = new Gson();
					for (int i = 0; i < result_school.length(); i++) {
						School schoolItem = gson.fromJson(result_school.getString(i), School.class);
						schoolList.add(schoolItem);
					}
					
					if (schoolList.size()!=0) 
					{
                          //将可选内容与ArrayAdapter连接起来
						schoolNameList = new ArrayList<String>();
						for(int i=0;i<schoolList.size();i++)
						{
							schoolNameList.add(schoolList.get(i).SchoolName);
						}
						if(!schoolList.contains("请选择学校"))
						{
							// The placeholder shifts every name down by one, so spinner position n
							// matches schoolList index n-1.
							schoolNameList.add(0,"请选择学校");
						}
						int index = 0;
						// Finds the row whose name equals the current value. If edTextString
						// matches schoolList.get(2).SchoolName, index becomes 3; with no match,
						// index stays 0, the placeholder.
						for(int i=0;i<schoolNameList.size();i++)
						{
							if(schoolNameList.get(i).equals(edTextString))
							{
								index=i;
								break;
							}
						}
						spinnerAdapter = new ArrayAdapter<String>(ChangeMyInfoActivity.this,android.R.layout.simple_spinner_item, schoolNameList);
				        //设置下拉列表的风格  
						spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				        // 将adapter添加到spinner中  
						school.setAdapter(spinnerAdapter);
						school.setSelection(index,true);
				        // 添加事件Spinner事件监听  

						school.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){
	
							@Override
							public void onItemSelected(AdapterView<?> arg0, View arg1,
									int arg2, long arg3) {
								arg0.setVisibility(View.VISIBLE);
								// Position 0 clears schoolID but leaves schoolName as it was.
								// Position 1 maps to schoolList.get(0).
								if(arg2!=0)
								{
									schoolID=schoolList.get(arg2-1).InnerID;
									schoolName=schoolList.get(arg2-1).SchoolName;
								}
								else
								{
									schoolID="";
								}
								
							}
							@Override
							public void onNothingSelected(AdapterView<?> arg0) {
							}
				        });
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			else if (arr[0].equals("network_error")) 
			{
				Util.createToast(ChangeMyInfoActivity.this, "网络连接错误", 1000).show();
			}else {
				Util.createToast(ChangeMyInfoActivity.this, "加载学校列表失败，请重试", 1000).show();
			}
		}
	}
}
