/*
 * Runs a customer-service chat screen in which a ListView shows the msgs list through
 * MessageAdapter, starting with a greeting from the robot side. Typing enables the send button.
 * Sending appends the user's message, clears the input and calls askRobot, which sends the
 * question with a per-screen random userId and appends the parsed reply. Replies are split by
 * ChatResponseParser.parseText, and every part after the first becomes a blue underlined link that
 * is asked as a new question when tapped. The activity and the adapter hold the same list
 * instance, so a new message reaches the screen by being added to it and then calling
 * notifyDataSetChanged.
 */
package com.garbenia.booking.ui.chat;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import com.garbenia.booking.R;
import com.garbenia.booking.config.ApiConfig;
import com.garbenia.booking.model.chat.ChatMsg;
import com.garbenia.booking.tools.ActionBarUtils;
import com.garbenia.booking.tools.SlidingMenuTool;
import com.garbenia.booking.tools.chat.ChatResponseParser;
import com.garbenia.booking.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.Header;

public class ChatActivity extends BaseActivity {
	private ListView lvChat;
	private Button btnSend;
	private EditText etContent;
	private MessageAdapter mAda;
	/**
	 * Passed to MessageAdapter, which keeps this same instance. Entries with msgType true are
	 * robot messages and false are the user's.
	 */
	private List<ChatMsg> msgs = new ArrayList<ChatMsg>();
	/**
	 * 会话id
	 */
	private String userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		ActionBarUtils.setAll2(this, "智能客服");
		slidingMenu = SlidingMenuTool.setSlidingMenu(this);
		// findViews must fill the view fields before initData sets the adapter and initListeners
		// attaches the listeners.
		findViews();
		initData();
		initListeners();
	}

	private void findViews() {
		lvChat = (ListView) findViewById(R.id.lv_chatActivity_chat);
		btnSend = (Button) findViewById(R.id.btn_chatActivity_send);
		etContent = (EditText) findViewById(R.id.et_chatActivity_input);
	}

	private void initData() {
		ChatMsg c = new ChatMsg();
		c.setDate(ChatResponseParser.getDate());
		c.setName("小九");
		c.setText("你好，我是示例航空的阿九 ，很高兴为您服务！");
		c.setMsgType(true);
		msgs.add(c);
		mAda = new MessageAdapter(ChatActivity.this, msgs);
		lvChat.setAdapter(mAda);
		// Created once per activity instance and sent with every question, so all questions from
		// this screen share one id. It is set before initListeners runs, so it exists before any
		// send.
		userId = UUID.randomUUID().toString();
	}

	private void initListeners() {
		// Starts disabled because the input is empty. afterTextChanged enables it once any
		// character, even a space, is typed.
		btnSend.setEnabled(false);
		etContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString().isEmpty()) {
					btnSend.setEnabled(false);
				} else {
					btnSend.setEnabled(true);
				}
			}
		});
		btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 构建从用户发出问题到提交问题并接收响应的逻辑
				String q = etContent.getText().toString().trim();
				// The check uses the trimmed text, so input of only spaces enables the button but
				// still ends here. The duration 0 equals Toast.LENGTH_SHORT.
				if (q.isEmpty()) {
					Toast.makeText(ChatActivity.this, "输入问题不能为空", 0).show();
				} else {
					// 开始发送问题
					ChatMsg c = new ChatMsg();
					c.setDate(ChatResponseParser.getDate());
					// false marks a user message, which getView draws with the chat_msg_right
					// layout.
					c.setMsgType(false);
					c.setText(q);
					msgs.add(c);
					mAda.notifyDataSetChanged();
					lvChat.smoothScrollToPosition(lvChat.getCount() - 1);
					// 将文本框内内容清空，并执行发送逻辑
					etContent.setText("");
					// Clearing the input just above fires afterTextChanged, which disables the
					// button again.
					askRobot(c);
				}

			}
		});
	}

	/**
	 * 聊天显示的Adapter
	 */
	private class MessageAdapter extends BaseAdapter {
		private Context ctx;
		private LayoutInflater l;
		private List<ChatMsg> msgs;

		public MessageAdapter(Context ctx, List<ChatMsg> msgs) {
			this.ctx = ctx;
			this.msgs = msgs;
			l = LayoutInflater.from(ctx);
		}

		/**
		 * Clears the view and installs LinkMovementMethod so the ClickableSpans receive taps. If
		 * parseText returns null, the view is left empty. User messages pass through the same
		 * parsing.
		 */
		private void renderMessage(Context ctx, TextView tvContent, String c) {
			tvContent.setText("");
			tvContent.setMovementMethod(LinkMovementMethod.getInstance());
			String[] resultText = ChatResponseParser.parseText(c);
			if (resultText == null)
				return;
			for (int i = 0; i < resultText.length; i++) {
				if (i == 0) {
					tvContent.setText(resultText[i]);
				} else {
					// Later parts are styled from index 2 to the end, so each such part needs at
					// least two characters and its first two stay plain. For example, a part of
					// length 10 gets spans over characters 2 to 9.
					SpannableString s = new SpannableString(resultText[i]);

					s.setSpan(new QuestionSpan(resultText[i]), 2,
							resultText[i].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					s.setSpan(new UnderlineSpan(), 2, resultText[i].length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					// 0xff0000ff is opaque blue in ARGB.
					s.setSpan(new ForegroundColorSpan(0xff0000ff), 2,
							resultText[i].length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					tvContent.append(s);
				}
			}
		}

		@Override
		public int getCount() {
			return msgs.size();
		}

		@Override
		public Object getItem(int position) {
			return msgs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			// Returns 1 for robot messages and 0 for user messages, both below getViewTypeCount,
			// so ListView only hands back a recycled view of the same layout side.
			return msgs.get(position).getMsgType() ? 1 : 0;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ChatMsg m = msgs.get(position);
			boolean isComMsg = m.getMsgType();
			ViewHolder vh;
			if (convertView == null) {
				if (isComMsg) {
					convertView = l.inflate(R.layout.chat_msg_left, null);
				} else {
					convertView = l.inflate(R.layout.chat_msg_right, null);
				}
				vh = new ViewHolder();
				vh.contentView = (TextView) convertView
						.findViewById(R.id.msg_content);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			// Rendered on every call because a recycled view still holds the previous row's text.
			renderMessage(ctx, vh.contentView, m.getText());
			
			return convertView;
		}
		
		private class ViewHolder {
			public TextView contentView;
		}

		/**
		 * Holds the whole part, including the two leading characters that are not underlined.
		 */
		private class QuestionSpan extends ClickableSpan {
			private String question = "";

			public QuestionSpan(String question) {
				this.question = question;
			}

			@Override
			public void onClick(View widget) {
				// 开始发送问题
				ChatMsg c = new ChatMsg();
				c.setDate(ChatResponseParser.getDate());
				c.setMsgType(false);
				// Removes every "\r\n", then the first two characters. For example, "12Hello\r\n"
				// becomes "12Hello" and then "Hello". Unlike the send button, this path neither
				// scrolls the list nor touches the input.
				c.setText(question.replace("\r\n", "").substring(2));
				msgs.add(c);
				mAda.notifyDataSetChanged();
				askRobot(c);
			}

		}
	}

	/**
	 * Each call uses a new AsyncHttpClient, so several questions can be in flight at once and
	 * replies are appended in the order they arrive.
	 */
	private void askRobot(ChatMsg c) {
		AsyncHttpClient client = new AsyncHttpClient();
		// The fixed base goes through ApiConfig.url, then the question is appended after
		// Uri.encode so that spaces or & cannot break the query.
		client.get(ApiConfig.url("http://kf.service.example:88/robot/app/assistant/ask.action?Platform=app&question=")
				+ Uri.encode(c.getText()) + "&userId=" + userId,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] binaryData) {
						try {
							ChatMsg reply = ChatResponseParser
									.parse(binaryData);
							msgs.add(reply);
							mAda.notifyDataSetChanged();
							lvChat.smoothScrollToPosition(lvChat.getCount() - 1);
						} catch (Exception e) {
							// If parsing throws, the raw response body is shown in a long toast
							// and nothing is added to the list.
							e.printStackTrace();
							Toast.makeText(ChatActivity.this,
									new String(binaryData), Toast.LENGTH_LONG)
									.show();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] binaryData, Throwable error) {
						// On failure the user's message stays in the list with no reply.
						Toast.makeText(ChatActivity.this, "网络异常",
								Toast.LENGTH_LONG).show();
					}

					@Override
					public void onRetry(int value) {
					}

					@Override
					public void onStart() {
					}
				});
	}
}
