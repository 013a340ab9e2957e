package com.bribetor.zwnma.activity;

import android.support.v4.app.Fragment;

/**
 * 主界面左侧菜单Fragment（与右侧的RightFragmentActivity相对）。MainFragment只声明了它的字段，
 * 现在左侧功能由更多弹出窗口ZWMorePopupWindow承担。
 */
public class LeftFragment extends Fragment {
}
