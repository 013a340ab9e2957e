package com.bribetor.zwnma.activity;

/**
 * 旧版主界面。现在的主界面是MainFragment（FragmentActivity，不能继承BaseActivity），
 * 这里只保留类名，BaseActivity按它排除统计。
 */
public class MainActivity extends BaseActivity {
}
