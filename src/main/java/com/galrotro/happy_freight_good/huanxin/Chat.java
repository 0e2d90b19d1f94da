/*
 * Shows and sends text messages for one conversation, which EMChatManager looks up by the account
 * extra. onCreate reads the extras and builds the views and the LazyAdapter; onResume then reloads
 * every message of that conversation into messageList, the same list the adapter draws from.
 * Sending creates a text message for account, and its success callback reloads the list on the UI
 * thread, while a failure only shows a toast.
 */
package com.galrotro.happy_freight_good.huanxin;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.galrotro.happy_freight_good.R;
import com.galrotro.happy_freight_good.adapter.LazyAdapter;
import com.galrotro.happy_freight_good.utils.Constant;
import com.galrotro.happy_freight_good.utils.Helper;
import com.galrotro.happy_freight_good.view.SAutoBgButton;

import java.util.ArrayList;

/**
 * 环信聊天：与车主（extra "account"，"11" + 车主账号）的会话，标题为车主姓名（"name"），
 * 车主头像为 "imgPath"。
 */
public class Chat extends Activity implements View.OnClickListener {

	private TextView tv_title;
	private ListView messageListView;
	private EditText et_message;
	private SAutoBgButton btn_send;
	private LazyAdapter messageAdapter;
	/**
	 * The adapter is built with this list and layoutView reads it by position, so refreshMessages
	 * refills it in place instead of replacing it.
	 */
	private ArrayList<EMMessage> messageList = new ArrayList<EMMessage>();

	private String account = "";
	private String name = "";
	private String imgPath = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// getString returns null for an absent key, replacing the empty-string default.
			account = bundle.getString("account");
			name = bundle.getString("name");
			imgPath = bundle.getString("imgPath");
		}
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 回到界面时重新读取会话，显示期间收到的消息
		refreshMessages();
	}

	private void initView() {
		Helper.setButtonBackEvent(this, findViewById(R.id.llyt_back));
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(name);

		et_message = (EditText) findViewById(R.id.et_message);
		btn_send = (SAutoBgButton) findViewById(R.id.btn_send);
		btn_send.setOnClickListener(this);

		messageListView = (ListView) findViewById(R.id.messageListView);
		// layoutView reuses a recycled row when one is passed in and inflates a new row only when
		// view is null.
		messageAdapter = new LazyAdapter(this, messageList) {
			@Override
			public View layoutView(ArrayList<?> list, int position, View view) {
				if (view == null) {
					view = LayoutInflater.from(Chat.this).inflate(R.layout.item_chat_message, null);
				}
				EMMessage message = messageList.get(position);
				LinearLayout llyt_receive = (LinearLayout) view.findViewById(R.id.llyt_receive);
				TextView tv_send = (TextView) view.findViewById(R.id.tv_send);
				// 自己发的消息在右边，车主的在左边并显示头像
				if (message.isSend()) {
					llyt_receive.setVisibility(View.GONE);
					tv_send.setVisibility(View.VISIBLE);
					tv_send.setText(message.getText());
				} else {
					tv_send.setVisibility(View.GONE);
					llyt_receive.setVisibility(View.VISIBLE);
					((TextView) view.findViewById(R.id.tv_receive)).setText(message.getText());
					// imageLoader is inherited from LazyAdapter, since Chat declares none; every
					// received message shows the same head image built from imgPath.
					imageLoader.DisplayImage(Constant.IMAGE_URL + imgPath, (ImageView) view.findViewById(R.id.iv_head));
				}
				return view;
			}
		};
		messageListView.setAdapter(messageAdapter);
	}

	private void refreshMessages() {
		messageList.clear();
		// The whole conversation is copied on each refresh, so the list mirrors it exactly rather
		// than appending only new messages.
		messageList.addAll(EMChatManager.getInstance().getConversation(account).getAllMessages());
		messageAdapter.notifyDataSetChanged();
		// Moves the list to the newest message at the bottom.
		messageListView.setSelection(messageList.size() - 1);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_send) {
			sendText();
		}
	}

	private void sendText() {
		String text = et_message.getText().toString().trim();
		// The text is trimmed first, so input made only of spaces counts as empty and nothing is
		// sent.
		if ("".equals(text)) {
			Helper.showToast(this, "请输入消息内容");
			return;
		}
		EMMessage message = EMMessage.createTxtSendMessage(text, account);
		// Both callbacks hand their work to the UI thread with runOnUiThread before touching views
		// or showing toasts.
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {

			@Override
			public void onSuccess() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						refreshMessages();
					}
				});
			}

			@Override
			public void onError(int code, final String error) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Helper.showToast(Chat.this, "发送失败，请先退出再登录");
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
		// The box is cleared as soon as sending starts, before the outcome is known, so text that
		// fails to send is not kept in the field.
		et_message.setText("");
	}
}
