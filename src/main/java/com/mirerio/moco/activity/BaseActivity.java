package com.mirerio.moco.activity;

import android.app.Activity;

/**
 * @ClassName: BaseActivity.java
 * @Description: 页面基类. 子类如需 requestWindowFeature, 须在 super.onCreate 之前调用; 布局由子类自己设置
 */
public class BaseActivity extends Activity {

}
