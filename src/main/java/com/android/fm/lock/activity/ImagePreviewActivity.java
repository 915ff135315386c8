/*
 * Full-screen pager over a list of advertisement images passed in the intent. It starts at a given
 * index and shows a "current/total" counter. A non-empty link URL reveals an image view and can be
 * opened in WebActivity, and a result text is shown on screen. Both close and the back key leave
 * by starting BonusDetailsActivity and finishing this screen.
 */
package com.android.fm.lock.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.fm.lock.R;
import com.android.fm.lock.activity.bonus.BonusDetailsActivity;
import com.android.fm.lock.adapter.AdvImgPagerAdapter;
import com.android.fm.lock.util.LogUtil;
import com.android.fm.lock.vo.BonusResponseVo;

import java.util.ArrayList;
import java.util.List;

public class ImagePreviewActivity extends Activity{

	ViewPager viewPager;
	TextView detail_preview_number_text_view;
	TextView result_textview;
	ImageView url_imageview;
	AdvImgPagerAdapter imagePagerAdapter;
	int currentPosition=0;	
	List<BonusResponseVo.AdvVo> ad = new ArrayList<BonusResponseVo.AdvVo>();
	
	String url;
	String result;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature and fullscreen flags are set before setContentView, because window
		// features must be requested before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,     
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_preview);
		
		// The "imgs" extra must hold a serializable list of AdvVo. The adapter and the counter
		// both read it.
		ad = (List<BonusResponseVo.AdvVo>) getIntent().getExtras().getSerializable("imgs");
		LogUtil.e("test", "str length:"+ad.size());
		url=getIntent().getStringExtra("url");
		result=getIntent().getStringExtra("result");
		
		// This is a zero-based start index, which the counter shows one-based. For example, pos 2
		// with five images reads "3/5".
		currentPosition=getIntent().getIntExtra("pos", 0);
		registerComponent();
	}
	
	private void registerComponent(){
		imagePagerAdapter = new AdvImgPagerAdapter(this);
		imagePagerAdapter.setAdvVos(ad);
		viewPager = (ViewPager) findViewById(R.id.detail_preview_view_pager);
		result_textview=(TextView) findViewById(R.id.result_textview);
		detail_preview_number_text_view = (TextView) findViewById(R.id.detail_preview_number_text_view);
		url_imageview=(ImageView) findViewById(R.id.url_imageview);
		// The link image keeps the layout's visibility unless url is non-empty.
		if(url!=null&&!url.equals("")){
			url_imageview.setVisibility(View.VISIBLE);
		}
		result_textview.setText(result);
		
		viewPager.setAdapter(imagePagerAdapter);
		detail_preview_number_text_view.setText((currentPosition+1) + "/" + ad.size());
		
		viewPager.setCurrentItem(currentPosition);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				currentPosition = position;
				// With an empty list the counter is left unchanged.
				if (ad.size() > 0){
					detail_preview_number_text_view.setText((currentPosition+1) + "/" + ad.size());
				}				
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
	}
	
	public void close(View view) {
		Intent intent=new Intent(this,BonusDetailsActivity.class);
		startActivity(intent);
		this.finish();
	}
	
	/**
	 * Passes url as it stands. It is null when the intent carried no "url" extra.
	 */
	public void goToWebSiteClick(View v){
		Intent intent=new Intent(this,WebActivity.class);
		intent.putExtra("url", url);
		startActivity(intent);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// After the default back handling, BonusDetailsActivity is opened, the same way close
		// leaves.
		Intent intent=new Intent(this,BonusDetailsActivity.class);
		startActivity(intent);
		this.finish();
	}
}
