/*
 * Lists quiz questions, each as a card with a numbered heading showing its score, the title, one
 * radio button per answer and a submit button. Every radio button is tagged "row_answer" and the
 * submit button is tagged with its row. On submit, the checked button's tag is split and its row
 * part compared with the button's row before AnswerCallback.answerClick receives the row and
 * answer index. Without a valid choice, a toast asks the user to pick an answer.
 */
package com.android.fm.lock.adapter;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.fm.lock.R;
import com.android.fm.lock.util.LogUtil;
import com.android.fm.lock.util.ToastUtil;
import com.android.fm.lock.vo.AnswerVo;
import com.android.fm.lock.vo.QuestionVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 问题列表适配器
 */
public class QuestionListViewAdapter extends BaseAdapter {
	private Activity mActivity = null;
	List<QuestionVo> questionVos = new ArrayList<QuestionVo>();
	private LayoutInflater inflater;
	AnswerCallback advertClickCallback;
	/**
	 * Index of the answer most recently submitted from any row. It starts at -1 and is overwritten
	 * on each submit that has a checked answer.
	 */
	int selectIndex = -1;
	public QuestionListViewAdapter(Activity mActivity,AnswerCallback advertClickCallback) {
		this.mActivity = mActivity;
		inflater = mActivity.getLayoutInflater();
		this.advertClickCallback = advertClickCallback;
	}

	@Override
	public int getCount() {
		return questionVos.size();
	}

	public List<QuestionVo> getQuestionVos() {
		return questionVos;
	}

	public void setQuestionVos(List<QuestionVo> questionVos) {
		// Replaces the list reference. It must not be null, since getCount calls size on it.
		this.questionVos = questionVos;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View contentView, ViewGroup arg2) {
		// Rows are fully built only on first inflate, including the answer buttons and listeners,
		// all bound to that position. A recycled view is not reused, so each row shows its own
		// question.
		contentView = null;
		if (contentView == null) {
			// Declared final so the listeners below can reach this row's views.
			final ItemView itemView = new ItemView();
			contentView = inflater.inflate(R.layout.n_question_item_layout,
					null);
			itemView.question_group = (RadioGroup) contentView
					.findViewById(R.id.question_group);
			itemView.position_textview = (TextView) contentView
					.findViewById(R.id.position_textview);
			itemView.submit_button = (Button) contentView
					.findViewById(R.id.submit_button);
			itemView.question_title_textview = (TextView) contentView
					.findViewById(R.id.question_title_textview);
			contentView.setTag(itemView);
			itemView.submit_button.setTag(position);

			QuestionVo vo = questionVos.get(position);

			// The heading numbers from one: row 0 with question_score 5 shows "问题 1(+5分)", with
			// the score in red.
			itemView.position_textview
					.setText(Html.fromHtml("问题 " + String.valueOf(position + 1)
							+ "(<font color='#f0162f'>+" + vo.question_score
							+ "分</font>)"));
			itemView.question_title_textview.setText(vo.question_title);

			// One button per answer, added in list order. A tag of "2_1" marks answer 1 of row 2,
			// and submit later splits it apart.
			for (int i = 0; i < vo.question_answer.size(); i++) {
				AnswerVo answerVo = vo.question_answer.get(i);
				RadioButton radioButton = new RadioButton(mActivity);
				radioButton.setText(Html.fromHtml("<u>"+answerVo.title+"</u>"));
				radioButton.setTag(position+"_"+i);
				radioButton.setButtonDrawable(R.drawable.checkbox_btn_xml);
				radioButton.setTextColor(mActivity.getResources().getColor(R.color.white));
				itemView.question_group.addView(radioButton);
			}

			/**
			 * 设置选项位置
			 */
			itemView.question_group
					.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(RadioGroup group, int checkedId) {
							RadioButton button = (RadioButton) group
									.findViewById(checkedId);
							// Only logs the choice; submit reads its own row's checked answer.
							tag = button.getTag().toString();
							LogUtil.d("test", "pos:" + button.getTag());
						}
					});

			// Button 按钮监听事件
			itemView.submit_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) { // 监听事件 参数是button
					// getCheckedRadioButtonId gives -1 when nothing is checked. findViewById then
					// finds no button, so checked is null and the else branch shows the toast.
					RadioButton checked = (RadioButton) itemView.question_group
							.findViewById(itemView.question_group.getCheckedRadioButtonId());
					String tag = checked == null ? null : checked.getTag().toString();
					if( tag != null ){
						String[] poss = tag.split("_");
						LogUtil.d("test", "arg0:" + arg0.getTag());
						// poss[1] must be an integer, which holds for the tags set above. For row
						// 2, answer 1 the tag is "2_1"; poss[0] "2" equals the submit button's tag
						// "2", so answerClick(2, 1) runs.
						selectIndex = Integer.parseInt(poss[1]);
						if(!poss[0].equals(arg0.getTag().toString()) || selectIndex<0){
							ToastUtil.getInstance(mActivity).showToast("请选中其中一个答案再提交");
						}else{
							advertClickCallback.answerClick(position,selectIndex);
						}
					}else{
						ToastUtil.getInstance(mActivity).showToast("请选中其中一个答案再提交");
					}
				
				}
			});
			return contentView;
		}

		return contentView;
	}
	
	/**
	 * Tag of the most recently checked answer in any row, written by the checked-change listener.
	 * Submit reads its own local variable instead.
	 */
	String tag;
	
public class ItemView {
		
		public Button submit_button;
		public TextView question_title_textview;
		public TextView position_textview;
		public RadioGroup question_group;
	}

	/**
	 * Implemented by the owner to receive a submitted answer as a row position and an answer
	 * index.
	 */
	public interface AnswerCallback{
		void answerClick(int questionPosition,int answerPosition);
	}
}
