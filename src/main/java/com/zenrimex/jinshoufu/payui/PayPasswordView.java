/*
 * Builds in code a payment-password panel with a title, the amount, a masked numeric field capped
 * at six digits, and cancel and confirm buttons, and reports the choice to an OnPayListener. The
 * root view comes from getView for a host such as DialogWidget. The panel neither shows nor closes
 * itself, so the listener has to close its host.
 */
package com.zenrimex.jinshoufu.payui;

import android.content.Context;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 支付密码输入界面：显示转出金额、6位数字密码输入框、取消和确定按钮
 */
public class PayPasswordView {

	/**
	 * Serves both as the input cap and as the exact length required on confirm.
	 */
	private static final int PASSWORD_LENGTH = 6;

	private final Context mContext;
	private final OnPayListener mListener;
	private final View mView;
	private final EditText mPassword;

	public interface OnPayListener {
		/**
		 * 确定支付，返回输入的密码
		 */
		void onSurePay(String password);

		/**
		 * 取消支付
		 */
		void onCancelPay();
	}

	/**
	 * Each call builds a new panel; the amount text is shown as given, without formatting.
	 */
	public static PayPasswordView getInstance(String amount, Context context, OnPayListener listener) {
		return new PayPasswordView(amount, context, listener);
	}

	private PayPasswordView(String amount, Context context, OnPayListener listener) {
		mContext = context;
		mListener = listener;

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		// 16 dp at density 3 gives 48 px.
		int pad = dp(16);
		root.setPadding(pad, pad, pad, pad);

		TextView title = new TextView(context);
		title.setText("请输入支付密码");
		title.setTextColor(Color.BLACK);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		title.setGravity(Gravity.CENTER);
		root.addView(title, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		TextView money = new TextView(context);
		// The amount is appended as-is; a null amount shows as "null".
		money.setText("转出金额：" + amount);
		money.setTextColor(Color.DKGRAY);
		money.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		money.setGravity(Gravity.CENTER);
		money.setPadding(0, dp(12), 0, dp(12));
		root.addView(money, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		mPassword = new EditText(context);
		mPassword.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		// The filter stops typing past six characters, but shorter entries are possible, so
		// confirm checks the length again.
		mPassword.setFilters(new InputFilter[] { new InputFilter.LengthFilter(PASSWORD_LENGTH) });
		mPassword.setHint("请输入6位支付密码");
		mPassword.setSingleLine(true);
		mPassword.setGravity(Gravity.CENTER);
		root.addView(mPassword, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		buttons.setPadding(0, dp(12), 0, 0);
		Button cancel = new Button(context);
		cancel.setText("取消");
		Button sure = new Button(context);
		sure.setText("确定");
		// Zero width with weight 1 on each button splits the row equally.
		buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(sure, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		root.addView(buttons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no listener the button does nothing.
				if (mListener != null) {
					mListener.onCancelPay();
				}
			}
		});
		sure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// After trimming, exactly six characters are required. A shorter entry gets a
				// toast, the listener is not called and the text stays for correction.
				String password = mPassword.getText().toString().trim();
				if (password.length() != PASSWORD_LENGTH) {
					Toast.makeText(mContext, "请输入6位支付密码", Toast.LENGTH_SHORT).show();
					return;
				}
				if (mListener != null) {
					mListener.onSurePay(password);
				}
			}
		});

		mView = root;
	}

	private int dp(int value) {
		// Rounds to the nearest pixel; 12 dp at density 1.5 is 18 + 0.5, truncated to 18 px.
		return (int) (value * mContext.getResources().getDisplayMetrics().density + 0.5f);
	}

	public View getView() {
		return mView;
	}
}
