/*
 * Shows one notice's detail. onCreate reads the "id" extra and starts FindInfoTask with a request
 * path. On a background thread the task fetches the record and turns its HTML "content" into a
 * Spanned. Images in that HTML are downloaded by HtmlImageGetter during parsing. onPostExecute
 * then fills the text views. The parsed text travels from the background step to onPostExecute
 * through the shared text field, not through the task's result.
 */
package net.quamebex.androidscnh.activity.inform;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import net.quamebex.android.base.BaseActivity;
import net.quamebex.androidscnh.R;
import net.quamebex.androidscnh.service.AndroidService;
import net.norbenix.util.BaseModel;
import net.norbenix.util.HttpUtil;
import net.norbenix.util.StringUtil;

/**
 * 通知信息
 * 
 */
public class InformInfoActivity extends BaseActivity {
	private TextView tvTime;
	private TextView tvAuthor;
	private TextView tvOrg;
	private TextView level;
	private TextView title;
	private TextView content;
	/**
	 * Written in doInBackground and read in onPostExecute.
	 */
	private Spanned text;
	private String id;
	private AndroidService resService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inform_info_at);
		setTitle("通知详情");
		id = getIntent().getStringExtra("id");
		resService = new AndroidService(this);
		init();
		new FindInfoTask().execute("jfs/ecssp/mobile/informCtr/getInform", id);
	}

	private void init() {
		this.tvTime = (TextView) findViewById(R.id.inform_eventtype);
		this.tvAuthor = (TextView) findViewById(R.id.inform_author);
		this.tvOrg = (TextView) findViewById(R.id.inform_org);
		this.level = (TextView) findViewById(R.id.inform_level);
		this.title = (TextView) findViewById(R.id.inform_title);
		this.content = (TextView) findViewById(R.id.inform_content);
		this.content.setMovementMethod(ScrollingMovementMethod.getInstance());
	}

	private class FindInfoTask extends AsyncTask<String, Void, BaseModel> {

		@Override
		protected BaseModel doInBackground(String... params) {
			BaseModel bm = resService.getDetailById(params[0], params[1]);
			// 获取text内容并初始化一个ImageGetter对象
			String temp = ifnull(bm.get("content"), "");
			Html.ImageGetter imgGetter = new HtmlImageGetter();
			// fromHtml calls getDrawable synchronously for each img tag, so the image downloads
			// happen here, off the main thread.
			text = Html.fromHtml(temp, imgGetter, null);
			return bm;
		}

		@Override
		protected void onPostExecute(BaseModel bm) {
			super.onPostExecute(bm);
			initInfoGallery(bm.getStr("atchids"));
			tvTime.setText("发布时间：" + StringUtil.subStr(bm.getStr("createtime"), 16));
			String levelTxt = ifnull(bm.get("itemname") + "", "");
			level.setText("信息类型：" + levelTxt);
			// When deptname or auth is empty, that TextView keeps its layout text.
			if (!isEmpty(bm.get("deptname"))) {
				tvOrg.setText("发布单位：" + bm.get("deptname"));
			}
			if (!isEmpty(bm.get("auth"))) {
				tvAuthor.setText("发布人：" + bm.get("auth"));
			}
			title.setText(ifnull(bm.get("title") + "", ""));
			content.setText(text);
		}
	}

	/**
	 * 能加载网络图片的imageGetter
	 */
	private class HtmlImageGetter implements Html.ImageGetter {
		/**
		 * Held as a field, so each getDrawable call overwrites the stream of the previous call.
		 */
		InputStream is = null;

		@Override
		public Drawable getDrawable(String source) {
			Drawable drawable = null;
			try {
				// A source that doesn't start with "http" is treated as relative and prefixed with
				// HttpUtil.getBaseURL().
				if(!source.startsWith("http")){
					source = HttpUtil.getBaseURL()+source;
				}
				URL url = new URL(source);
				is = (InputStream) url.getContent();
				drawable = Drawable.createFromStream(is, "src");
				if (drawable != null) {
					int width = drawable.getIntrinsicWidth();
					int height = drawable.getIntrinsicHeight();
					// Bounds are ten times the intrinsic size, e.g. a 20×15 image is drawn at
					// 200×150.
					drawable.setBounds(0, 0, width * 10, height * 10);
				}
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return drawable;
		}
	}
}
