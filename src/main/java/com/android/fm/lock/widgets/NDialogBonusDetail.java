/*
 * Shows a bonus detail dialog for one item. createDialog sets the layout, initViews binds the
 * views and clicks, and the caller fills vo, position and advImgs before showing it. Tapping the
 * open button starts an endless flip and reports position to OpenBonusCallback. showViews later
 * stops the flip, hides the button, and reveals the total and the detail link. The detail link
 * passes vo to BonusDetailsActivity and closes the dialog.
 */
package com.android.fm.lock.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.fm.lock.R;
import com.android.fm.lock.activity.bonus.BonusDetailsActivity;
import com.android.fm.lock.util.Utils;
import com.android.fm.lock.util.anim.Rotate3DAnimation;
import com.android.fm.lock.vo.BonusResponseVo;
import com.nostra13.universalimageloader.core.ImageLoader;

public class NDialogBonusDetail extends Dialog implements View.OnClickListener{
	Context mContext;
	private NDialogBonusDetail dialog = this;
	Rotate3DAnimation animation, animation1;
	public TextView txt_bonus_detail;
	public TextView txt_merchant_name, txt_merchant_bonus_total;
	Button close_btn;
	public CircleImageView logo_circleview;
	public ImageView bonus_top_imageview, open_bonus_btn;
	/**
	 * Set this through setBonusCallback before the open button is tapped, because onClick calls it
	 * directly.
	 */
	OpenBonusCallback bonusCallback;
	public Activity mActivity;
	/**
	 * Handed back unchanged in openBonusClick, so the caller can tell which item was opened.
	 */
	public int position;
	//获得的红包详细信息
	public BonusResponseVo vo;
	//获取红包的结果
	public String result;
	public String url;
	public String[] advImgs;
	NDialogBonusAdvDetail bonusAdvDetail;
	public NDialogBonusDetail(Context context) {
		super(context);
	}
	public NDialogBonusDetail(Context context, int theme) {
		super(context, theme);
	}
	
	public static NDialogBonusDetail createDialog(Context context) {
		NDialogBonusDetail dialog = new NDialogBonusDetail(context, R.style.DialogScaleStyle);
		dialog.mContext = context;
		dialog.setContentView(R.layout.dialog_detail_bonus);
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
	
	
	public OpenBonusCallback getBonusCallback() {
		return bonusCallback;
	}
	public void setBonusCallback(OpenBonusCallback bonusCallback) {
		this.bonusCallback = bonusCallback;
	}


	public void initViews(){
		logo_circleview = (CircleImageView) dialog.findViewById(R.id.logo_circleview);
		txt_merchant_name = (TextView) dialog.findViewById(R.id.txt_merchant_name);
		txt_merchant_bonus_total = (TextView) findViewById(R.id.txt_merchant_bonus_total);
		txt_bonus_detail = (TextView) findViewById(R.id.txt_bonus_detail);
		close_btn = (Button) findViewById(R.id.close_btn);
		bonus_top_imageview = (ImageView) findViewById(R.id.bonus_top_imageview);
		open_bonus_btn = (ImageView) findViewById(R.id.open_bonus_btn);
		txt_bonus_detail.setOnClickListener(this);
		close_btn.setOnClickListener(this);
		open_bonus_btn.setOnClickListener(this);
	}

	public void showViews(){
		txt_merchant_bonus_total.setVisibility(View.VISIBLE);
		txt_bonus_detail.setVisibility(View.VISIBLE);
		
		// animation is non-null only after showOpenAnimation has run, which happens only from a
		// tap on the open button. Cancelling it and clearing the view stops the infinite repeat
		// before the button is hidden.
		if(animation != null){//红包图片
			animation.cancel();
			open_bonus_btn.clearAnimation();
			open_bonus_btn.setVisibility(View.GONE);
		}
		int length = advImgs.length;
	}
	/**
	 * 显示开拆红包的动画
	 */
	private void showOpenAnimation(){
		// Calculate the center of the view
		final float centerX = open_bonus_btn.getWidth() / 2.0f;
		final float centerY = open_bonus_btn.getHeight() / 2.0f;
		// The pivot is the view's measured centre; for example, a 120x80 px button gives (60, 40).
		// Sizes are zero until layout, and this method runs only from a click, after layout.
		animation  = new Rotate3DAnimation(centerX, centerY, true);
		animation.isVertical = false;
		if (animation != null) {
			animation.setDuration(500);
			animation.setFillAfter(true);
			// -1 is Animation.INFINITE, so the 500 ms flip repeats until showViews cancels it.
			// fillAfter keeps the last frame while it is stopped.
			animation.setRepeatCount(-1);
			open_bonus_btn.startAnimation(animation);
		}
	}
	/**
	 * 顶部红包广广告动画
	 */
	private void showOpenTopAnimation(){
		// Calculate the center of the view
		final float centerX = bonus_top_imageview.getWidth() / 2.0f;
		final float centerY = bonus_top_imageview.getHeight() / 2.0f;
		animation1  = new Rotate3DAnimation(centerX, centerY, false);
		animation1.isVertical = true;
		if (animation1 != null) {
			animation1.setDuration(1500);
			animation1.setFillAfter(false);
			// A repeat count of 1 plays the 1500 ms flip twice, 3000 ms in all. fillAfter false
			// returns the image to its starting state afterwards.
			animation1.setRepeatCount(1);
			bonus_top_imageview.startAnimation(animation1);
		}
	}
	@Override
	public void onClick(View v) {
		if(v == txt_bonus_detail){
			Intent intent = new Intent(mContext, BonusDetailsActivity.class);
			intent.putExtra("data", vo);
			mContext.startActivity(intent);
			dismiss();
		}
		if(v == close_btn){
			dismiss();
		}
		if(v == open_bonus_btn){
			//开拆红包
			showOpenAnimation();
			bonusCallback.openBonusClick(position);
		}
	}
	private void showOpenBonusAdvDialog(){
		bonusAdvDetail = NDialogBonusAdvDetail.createDialog(mContext);
		bonusAdvDetail.initViews();
		// Only the first advert image is shown, so advImgs must hold at least one entry when this
		// runs.
		ImageLoader.getInstance().displayImage(advImgs[0], bonusAdvDetail.adv_imageview,
				Utils.getOtherDisplayImageOptions());
		bonusAdvDetail.show();
	}
	public interface OpenBonusCallback{
		/**
		 * 当点击开红包按钮时回调
		 */
		void openBonusClick(int position);
	}
}
