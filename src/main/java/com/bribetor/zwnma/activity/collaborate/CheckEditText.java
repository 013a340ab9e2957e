package com.bribetor.zwnma.activity.collaborate;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.Toast;

/**
 * 输入框字数限制：超过最大长度时截去多出的部分并提示（审批标题限 20 字）。
 */
public class CheckEditText implements TextWatcher {

	private int maxLen;
	private EditText editText;
	private Activity activity;

	public CheckEditText(int maxLen, EditText editText, Activity activity) {
		this.maxLen = maxLen;
		this.editText = editText;
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (s.length() > maxLen) {
			// 截去超出的字，光标放到末尾
			s.delete(maxLen, s.length());
			editText.setSelection(s.length());
			Toast.makeText(activity, "标题不能超过" + maxLen + "个字", Toast.LENGTH_SHORT).show();
		}
	}
}
