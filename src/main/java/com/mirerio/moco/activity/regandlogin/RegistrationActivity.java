/*
 * Registers a new account by phone number in two network steps, both run off the UI thread as
 * AsyncTasks that share this activity's fields. Tapping the verify-code link sends the trimmed
 * phone number to the code endpoint; a "true" reply hides the link and starts a once-per-second
 * countdown that restores it after 60 ticks. Tapping register snapshots phone, code and password
 * into fields and POSTs them, closing the screen on success. Every reply is Unicode-decoded and
 * split on '|': the first field picks the outcome ("true", "false", "network_error") and the
 * second, if present, carries a server message.
 */
package com.mirerio.moco.activity.regandlogin;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.mirerio.moco.activity.BaseActivity;
import com.mirerio.moco.activity.R;
import com.mirerio.moco.entity.School;
import com.mirerio.moco.utils.DecodeUnicode;
import com.mirerio.moco.utils.HttpUtil;
import com.mirerio.moco.utils.Util;
import com.mirerio.moco.webservice.WebUrlFactory;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class RegistrationActivity extends BaseActivity
{

    private ImageButton back, more;
    private TextView title, verify;
    private Button btn_reg;
    private EditText ed_phone;
    private EditText ed_verify_code;
    private EditText ed_password;
    private EditText ed_confirm_password;
    /**
     * The timer drives the countdown task; it is cancelled when the countdown reaches zero or the
     * activity is destroyed, and replaced on each successful code request.
     */
    private Timer timer;
    private MyTimeTask task;
    private TextView reg_countdown;
    private LinearLayout loading;
    private String str_phone;
    private String str_password;
    private String str_regVerify;
    /**
     * Written by both tasks' background threads; each onPostExecute works on its own parameter,
     * which shadows this field.
     */
    private String result;
    private String result_content;
    private String schoolID = "";
    private ArrayList<School> schoolList;
    private ArrayList<String> schoolNameList;
    private ArrayAdapter<String> spinnerAdapter;
    private Spinner school;
    private Boolean isDouble = true;
    /**
     * Seconds left before another code may be requested; reset to 60 both on a new request and
     * when the countdown ends.
     */
    private int recLen = 60;
    private TextView tv_back_to_login;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Window features must be requested before any content is set, so this precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        init();
    }

    private void init()
    {
        loading = (LinearLayout) findViewById(R.id.loading);
        tv_back_to_login = (TextView) findViewById(R.id.tv_back_to_login);
        tv_back_to_login.setText(Html.fromHtml("<u>返回登录</u>"));
        title = (TextView) findViewById(R.id.title_head);
        title.setText("注册");
        back = (ImageButton) findViewById(R.id.title_back);
        more = (ImageButton) findViewById(R.id.title_btn_right);
        more.setVisibility(View.GONE);

        btn_reg = (Button) findViewById(R.id.btn_reg);
        ed_phone = (EditText) findViewById(R.id.ed_phone);
        verify = (TextView) findViewById(R.id.get_verify_code);
        reg_countdown = (TextView) findViewById(R.id.reg_countdown);
        ed_verify_code = (EditText) findViewById(R.id.ed_verify_code);
        ed_password = (EditText) findViewById(R.id.ed_password);
        ed_confirm_password = (EditText) findViewById(R.id.ed_confirm_password);
        btn_reg.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                str_phone = ed_phone.getText().toString().trim();
                str_password = ed_password.getText().toString().trim();
                // A phone number must have at least 7 characters after trimming, so "123456" is
                // rejected, and the password must not be empty; the verify code itself is not
                // checked here.
                if (str_phone.equals("") || str_phone.trim().length() <= 6
                        || "".equals(str_password))
                {
                    // 设置Toast提示
                    Util.createToast(RegistrationActivity.this,
                            "所填资料不能有空并正确填写手机号！", 1000).show();
                }
                else
                {
                    // Copies the inputs into fields on the UI thread so the background task reads
                    // a fixed snapshot rather than touching views.
                    getEditText();
                    new AsyncRegistration().execute();

                }
            }
        });
        tv_back_to_login.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                RegistrationActivity.this.finish();
            }
        });
        back.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                finish();
            }
        });

        verify.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                str_phone = ed_phone.getText().toString().trim();
                // Same phone rule as registration: at least 7 characters, so nothing is requested
                // for short input.
                if (ed_phone.getText().toString().trim().isEmpty()
                        || str_phone.trim().length() <= 6)
                {
                    Util.createToast(RegistrationActivity.this, "正确填写手机号!",
                            3000).show();
                }
                else
                {
                    getEditText();
                    new AsyncGetRegisterCode().execute();
                }
            }
        });
    }

    /**
     * Fills the three request fields; both click handlers call it before starting their task.
     */
    private void getEditText()
    {
        str_phone = ed_phone.getText().toString().trim();// phone
        str_regVerify = ed_verify_code.getText().toString().trim();// yanzheng
        str_password = ed_password.getText().toString().trim();// 密码
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Stops pending countdown ticks so they do not run against a destroyed activity.
        if (timer != null)
            timer.cancel();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.registration, menu);
        return true;
    }

    /**
     * 异步获取注册码
     */
    class AsyncGetRegisterCode extends AsyncTask<Void, Void, String>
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
            // The phone number is passed to the code URL builder; no headers or body are given.
            result = HttpUtil.getURLContent(
                    WebUrlFactory.GetUrlRegCode(str_phone), null, null);
            return result;
        }

        protected void onPostExecute(String result)
        {

            super.onPostExecute(result);
            loading.setVisibility(View.GONE);
            result = DecodeUnicode.decodeUnicode(result);
            System.err.println("result_registercode:" + result);
            // For example, "false|message" yields {"false", "message"}, and a reply with no '|'
            // yields one element.
            String[] result_info = result.split("\\|");
            if (result_info[0].equals("true"))
            {
                // 重置变量
                if (task != null)
                    task.cancel();
                // A previous countdown's task is cancelled first, so a second request starts again
                // from 60 instead of running two countdowns.
                recLen = 60;
                // 初始化Timer变量和MyTimeTask变量
                timer = new Timer();
                task = new MyTimeTask();
                // First tick after one second, then every second, so the label shows 59s first and
                // reaches 0s after 60 ticks.
                timer.schedule(task, 1000, 1000);

                verify.setVisibility(View.GONE);
                reg_countdown.setVisibility(View.VISIBLE);
                Util.createToast(RegistrationActivity.this, "验证码已发送,请确认！",
                        1000).show();
            }
            else if (result_info[0].equals("network_error"))
            {
                Util.createToast(RegistrationActivity.this, "网络连接错误", 1000)
                        .show();
            }
            else if (result_info[0].equals("false"))
            {
                // Shows the server's message when one follows the '|', otherwise a generic retry
                // prompt; any other first field shows nothing.
                if (result_info.length > 1)
                    Util.createToast(RegistrationActivity.this, result_info[1],
                            1000).show();
                else
                    Util.createToast(RegistrationActivity.this, "错误请重试！", 1000)
                            .show();
            }
        }

    }

    /**
     * 异步注册用户
     */
    class AsyncRegistration extends AsyncTask<Void, Void, String>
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
            // Unlike the code request, this call passes "POST" explicitly, with phone, code and
            // password built into the URL.
            result = HttpUtil.getURLContent(WebUrlFactory.GetUrlRegister(
                    str_phone, str_regVerify, str_password), null, null, "POST");
            return result;
        }

        protected void onPostExecute(String result)
        {

            super.onPostExecute(result);
            loading.setVisibility(View.GONE);
            result = DecodeUnicode.decodeUnicode(result);
            System.err.println("result:" + result);
            String[] result_info = result.split("\\|");
            // On success the screen closes, returning to whichever screen started it.
            if (result_info[0].equals("true"))
            {
                Util.createToast(RegistrationActivity.this, "注册成功！正在返回登录...",
                        1000).show();
                finish();
            }
            else if (result_info[0].equals("false")
                    && result_info.length > 1
                    && !result_info[1].trim().equals(""))
            {
                // Only a "false" reply carrying a non-blank message shows that message; "false"
                // with no message falls through to the generic failure toast.
                result_content = result_info[1];
                Util.createToast(RegistrationActivity.this, result_content,
                        1000).show();
            }
            else if (result_info[0].equals("network_error"))
            {
                Util.createToast(RegistrationActivity.this, "网络连接错误", 1000)
                        .show();
            }
            else
            {
                Util.createToast(RegistrationActivity.this, "注册失败，请重新注册",
                        1000).show();
            }

        }

    }

    /**
     * 时间控制
     */
    private class MyTimeTask extends TimerTask
    {
        @Override
        public void run()
        {
            // TimerTask runs on the timer's own thread, so the view updates and counter changes
            // are posted to the UI thread.
            runOnUiThread(new Runnable()
            {

                @Override
                public void run()
                {
                    recLen--;
                    reg_countdown.setText("(" + recLen + "s)");
                    // At zero the counter is reset and the shared timer cancelled, then the
                    // request link replaces the countdown label.
                    if (recLen == 0)
                    {
                        recLen = 60;
                        timer.cancel();
                        Util.createToast(RegistrationActivity.this,
                                "已可以重新获取验证码！", 1000).show();
                        verify.setVisibility(View.VISIBLE);
                        reg_countdown.setVisibility(View.GONE);
                    }
                }
            });
        }

    }

}
