/*
 * Shows product images full screen in a ViewPager, starting at a given page and keeping a
 * "current/total" counter in step. The image array arrives in the extra "imgs" and the start index
 * in "pos", which defaults to 0. The adapter receives the array, and every page change updates the
 * counter.
 */
package com.android.fm.lock.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.fm.lock.R;
import com.android.fm.lock.adapter.ProductDetailPreviewPagerAdapter;

public class ProductDetailImagePreviewActivity extends Activity {
	ViewPager viewPager;
	ProductDetailPreviewPagerAdapter imagePagerAdapter;
	String[] strs;
	int currentPosition = 0;
	TextView product_detail_preview_number_text_view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature and fullscreen flags are set before setContentView, since
		// requestWindowFeature must be called before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_prodcut_detail_image_preview);
		strs = getIntent().getStringArrayExtra("imgs");
		currentPosition = getIntent().getIntExtra("pos", 0);
		registerComponent();
	}

	private void registerComponent() {
		 imagePagerAdapter = new ProductDetailPreviewPagerAdapter(this);
		 imagePagerAdapter.setStrs(strs);
		 viewPager = (ViewPager) findViewById(R.id.product_detail_preview_view_pager);
		 product_detail_preview_number_text_view = (TextView) findViewById(R.id.product_detail_preview_number_text_view);
		 viewPager.setAdapter(imagePagerAdapter);
		 // Positions are zero-based, so the counter shows one more: opening at pos 2 with five
		 // images reads 3/5.
		 product_detail_preview_number_text_view.setText((currentPosition+1)+"/"+strs.length);
		 viewPager.setCurrentItem(currentPosition);
		 viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int pos) {
				currentPosition = pos;
				if(strs!=null){
					product_detail_preview_number_text_view.setText((currentPosition+1)+"/"+strs.length);
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
	}
	
	/**
	 * Bound from the layout; closes the preview.
	 */
	public void close(View view){
		finish();
	}
}
