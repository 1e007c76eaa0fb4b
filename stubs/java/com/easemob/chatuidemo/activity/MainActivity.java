// Stand-in for the Easemob chat demo UI's main screen, built in code: the list of conversations of
// the signed-in chat user (name, unread count, last message). A tap opens ChatActivity for that
// user.
package com.easemob.chatuidemo.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chatuidemo.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity {

    private ArrayAdapter<String> adapter;
    private List<EMConversation> conversations = new ArrayList<EMConversation>();
    private TextView empty;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showConversations();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        TextView title = new TextView(this);
        title.setText("我的消息");
        title.setTextSize(20);
        title.setPadding(24, 24, 24, 24);
        root.addView(title);

        empty = new TextView(this);
        empty.setText("暂无消息");
        empty.setPadding(24, 24, 24, 24);
        root.addView(empty);

        ListView list = new ListView(this);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MainActivity.this, ChatActivity.class);
                intent.putExtra("userId", conversations.get(position).getUserName());
                startActivity(intent);
            }
        });
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        IntentFilter filter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        showConversations();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    private void showConversations() {
        conversations = EMChatManager.getInstance().getAllConversations();
        adapter.clear();
        for (EMConversation c : conversations) {
            EMMessage last = c.getLastMessage();
            String text = c.getUserName();
            if (c.getUnreadMsgCount() > 0) {
                text += " (" + c.getUnreadMsgCount() + ")";
            }
            if (last != null) {
                text += "\n" + CommonUtils.getMessageDigest(last, this);
            }
            adapter.add(text);
        }
        adapter.notifyDataSetChanged();
        empty.setVisibility(conversations.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
