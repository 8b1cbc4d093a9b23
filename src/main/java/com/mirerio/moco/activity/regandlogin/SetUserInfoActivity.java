/*
 * Collects the user's display name, email and school after login, then saves them and opens the
 * main screen. On creation it fetches the school list in the background, parses the JSON array of
 * School objects with Gson, and fills a spinner whose first entry is a placeholder. Picking a real
 * school sets schoolID, which the save button requires along with non-empty email and username.
 * Saving posts those three values as a JSON object through the web service caller, and a reply
 * whose first '|' field is "true" opens the main activity.
 */
package com.mirerio.moco.activity.regandlogin;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mirerio.moco.activity.BaseActivity;
import com.mirerio.moco.activity.R;
import com.mirerio.moco.activity.main.MainActivity;
import com.mirerio.moco.entity.School;
import com.mirerio.moco.utils.DecodeUnicode;
import com.mirerio.moco.utils.HttpUtil;
import com.mirerio.moco.utils.MOCOBasics;
import com.mirerio.moco.utils.Util;
import com.mirerio.moco.webservice.WebServiceCaller;
import com.mirerio.moco.webservice.WebUrlFactory;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetUserInfoActivity extends BaseActivity
{

    private ImageButton back, ib_title_right;
    private TextView tv_title;
    private EditText ed_mail, ed_student_id, ed_username;
    private Button btn_sure;
    private String str_ed_mail, str_ed_username;
    private LinearLayout loading;
    private String result;
    /**
     * Empty means no school chosen; set only by the spinner listener, so it stays empty until the
     * list has loaded and a real entry is picked.
     */
    private String schoolID = "";
    private ArrayList<School> schoolList;
    private ArrayList<String> schoolNameList;
    private ArrayAdapter<String> spinnerAdapter;
    private Spinner school;

    /**
     * One caller instance is reused for every save attempt from this screen.
     */
    private WebServiceCaller userInfoSync = new WebServiceCaller();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_user_info);
        init();
    }

    private void init()
    {
        loading = (LinearLayout) findViewById(R.id.loading);
        back = (ImageButton) findViewById(R.id.title_back);
        back.setVisibility(View.GONE);
        tv_title = (TextView) findViewById(R.id.title_head);
        tv_title.setText("完善个人信息");

        ib_title_right = (ImageButton) findViewById(R.id.title_btn_right);
        ib_title_right.setVisibility(View.GONE);

        ed_mail = (EditText) findViewById(R.id.ed_mail);
        ed_student_id = (EditText) findViewById(R.id.ed_student_id);
        ed_username = (EditText) findViewById(R.id.ed_username);

        btn_sure = (Button) findViewById(R.id.btn_sure);
        school = (Spinner) findViewById(R.id.spinner_schoolid);
        btn_sure.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                getEditText();
                // Values are trimmed first, so whitespace-only input counts as empty; the student
                // ID field is never read.
                if (str_ed_mail.equals("") || str_ed_username.equals(""))
                {
                    // 设置Toast提示
                    Util.createToast(SetUserInfoActivity.this, "所填资料不能有空！",
                            1000).show();
                }
                else
                {
                    // Blocks saving while the placeholder is selected or the school list failed to
                    // load.
                    if (schoolID.equals(""))
                    {
                        Util.createToast(SetUserInfoActivity.this, "请选择学校！",
                                1000).show();
                    }
                    else
                    {
                        new AsyncUpdateInfo().execute();
                    }

                }
            }
        });

        // Started as soon as the views are bound, so the spinner is empty until this reply
        // arrives.
        new AsyncGetSchoolList().execute();

    }

    public void getEditText()
    {
        str_ed_mail = ed_mail.getText().toString().trim();
        str_ed_username = ed_username.getText().toString().trim();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.set_user_info, menu);
        return true;
    }

    /**
     * 获取学校列表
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
        protected String doInBackground(Void... params)
        {
            result = HttpUtil.getURLContent(WebUrlFactory.GetUrlSchoolList(),
                    null, null);
            return result;
        }

        protected void onPostExecute(String result)
        {

            super.onPostExecute(result);
            loading.setVisibility(View.GONE);
            // 转Unicode解码
            result = DecodeUnicode.decodeUnicode(result);
            System.err.println("result_school:" + result);
            // Expected shape is "true|[ ... ]", with a JSON array of schools after the '|'.
            String[] result_info = result.split("\\|");

            school = (Spinner) findViewById(R.id.spinner_schoolid);

            // An empty JSON array or object counts as failure and falls to the generic
            // load-failure toast.
            if (result_info[0].equals("true")
                    && !result_info[1].trim().equals("[]")
                    && !result_info[1].trim().equals("{}"))
            {
                // JSON转Object
                try
                {
                    schoolList = new ArrayList<School>();
                    // Each element is re-serialised to a string and mapped by Gson onto School, so
                    // only fields School declares are kept.
                    JSONArray school_json = new JSONArray(result_info[1]);
                    School schoolItem;
                    Gson g = new Gson();
                    for (int m = 0; m < school_json.length(); m++)
                    {
                        schoolItem = g.fromJson(school_json.getString(m),
                                School.class);
                        schoolList.add(schoolItem);
                    }
                    // With no schools parsed, the spinner keeps no adapter and no message is
                    // shown.
                    if (schoolList.size() != 0)
                    {
                        schoolNameList = new ArrayList<String>();
                        for (int n = 0; n < schoolList.size(); n++)
                        {
                            schoolNameList.add(schoolList.get(n).SchoolName);
                        }
                        // schoolList holds School objects, so this string test never matches and
                        // the placeholder is always inserted at index 0, shifting every school
                        // name down by one.
                        if (!schoolList.contains("请选择学校"))
                        {
                            schoolNameList.add(0, "请选择学校");
                        }
                        spinnerAdapter = new ArrayAdapter<String>(
                                SetUserInfoActivity.this,
                                android.R.layout.simple_spinner_item,
                                schoolNameList);

                        /* 设置风格 */
                        spinnerAdapter
                                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                        /* 将spinnerAdapter添加到school中 */
                        school.setAdapter(spinnerAdapter);

                        /* 设置Spinner事件监听 */
                        school.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
                        {

                            @Override
                            public void onItemSelected(AdapterView<?> arg0,
                                    View arg1, int arg2, long arg3)
                            {
                                arg0.setVisibility(View.VISIBLE);
                                // Spinner positions are one ahead of schoolList: with schools A
                                // and B the spinner shows placeholder, A, B, and picking position
                                // 2 stores B's InnerID from index 1.
                                if (arg2 != 0)
                                {
                                    // 第0项为提示项，学校下标需减一
                                    schoolID = schoolList.get(arg2 - 1).InnerID;
                                }
                                else
                                {
                                    // Choosing the placeholder clears the selection so the save
                                    // button refuses again.
                                    schoolID = "";
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> arg0)
                            {
                            }
                        });
                    }

                }
                catch (JSONException e)
                {
                    // A malformed array is only logged; the spinner stays as it was and schoolID
                    // stays empty.
                    e.printStackTrace();
                }
            }
            else if (result_info[0].equals("network_error"))
            {
                Util.createToast(SetUserInfoActivity.this, "网络连接错误", 1000)
                        .show();
            }
            else
            {
                Util.createToast(SetUserInfoActivity.this, "加载学校列表失败，请重试", 1000)
                        .show();
            }
        }

    }

    /**
     * 异步完善用户信息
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
            // 保存信息
            String uploadBuffer = "0";
            // Keys come from MOCOBasics; if a put fails, the partly filled object is still sent.
            JSONObject json = new JSONObject();// 存放用户信息的json
            try
            {
                json.put(MOCOBasics.KEY_USER_UserName, str_ed_username);
                json.put(MOCOBasics.KEY_USER_Email, str_ed_mail);
                json.put(MOCOBasics.KEY_USER_SchoolID, schoolID);
            }
            catch (JSONException e1)
            {
                e1.printStackTrace();
            }
            // The fixed "0" buffer and "jpg" type are passed with the stored user InnerID; only
            // the returned string is used.
            String result = userInfoSync.SaveCompetition(json.toString(),
                    uploadBuffer, "jpg", MOCOBasics.USER_InnerID);

            System.err.println("已执行SaveCompetition");

            return result;
        }

        protected void onPostExecute(String result)
        {

            super.onPostExecute(result);
            loading.setVisibility(View.GONE);
            // The reply is split without the Unicode decoding the other tasks apply; any first
            // field other than "true", including "network_error", shows the save-failure toast.
            String[] result_info = result.split("\\|");
            if (result_info[0].equals("true"))
            {

                // The main activity is started with a "login" extra and the true flag passed to
                // Util.startActivity.
                Bundle data = new Bundle();
                data.putString("login", "login");
                Util.startActivity(SetUserInfoActivity.this, MainActivity.class, data, true);
            }
            else
            {
                Util.createToast(SetUserInfoActivity.this, "保存失败，请重试", 1000).show();
            }
        }

    }

}
