// Stand-in for the Umeng feedback SDK: the feedback screen, sending the typed message and showing the replies.
package com.umeng.fb;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;

public class ConversationActivity extends Activity {
    private TextView replies;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        replies = new TextView(this);
        // Only the replies are shown, as one block of text; the Umeng feedback screen lists the
        // user's own messages and the replies as a conversation.
        replies.setText(FeedbackAgent.replies);
        EditText input = new EditText(this);
        input.setHint("请输入您的反馈意见");
        Button send = new Button(this);
        send.setText("发送");
        send.setOnClickListener(v -> send(input));
        layout.addView(replies);
        layout.addView(input);
        layout.addView(send);
        setContentView(layout);
        FeedbackAgent.sync(this, () -> replies.setText(FeedbackAgent.replies));
    }

    private void send(EditText input) {
        String content = input.getText().toString().trim();
        if (content.isEmpty()) return;
        String pkg = getPackageName();
        new Thread(() -> {
            boolean sent = false;
            try {
                FeedbackAgent.request(FeedbackAgent.FEEDBACK_URL, new JSONObject().put("package", pkg).put("content", content).toString());
                sent = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            boolean ok = sent;
            runOnUiThread(() -> {
                if (ok) input.setText("");
                Toast.makeText(this, ok ? "反馈已发送" : "发送失败", Toast.LENGTH_SHORT).show();
            });
        }).start();
    }
}
