/*
 * Holds a TextView with its validation message and a required flag, tag, through plain getters and
 * setters.
 */
package net.norbenix.bean;

import android.widget.TextView;

/**
 * @Description 带有验证信息的元素
 * 
 */
public class CheckForm {
	// 元素
	private TextView tv;
	// 验证信息
	private String msg;
	// 是否必填
	private boolean tag;

	/**
	 * @param tv
	 * @param msg
	 * @param tag
	 */
	public CheckForm(TextView tv, String msg, boolean tag) {
		super();
		this.tv = tv;
		this.msg = msg;
		this.tag = tag;
	}

	public TextView getTv() {
		return tv;
	}

	public void setTv(TextView tv) {
		this.tv = tv;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public boolean isTag() {
		return tag;
	}

	public void setTag(boolean tag) {
		this.tag = tag;
	}

}
