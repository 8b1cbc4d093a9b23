package com.mirerio.moco.activity;

import android.app.Activity;

/**
 * @ClassName: BaseActivity.java
 * @Description: 页面基类. 子类在 super.onCreate 之前调用 requestWindowFeature, 自己设置布局
 */
public class BaseActivity extends Activity {

}
