package com.galrorio.camera.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.customview.LabelView;
import com.galrorio.Op4apicloud;
import com.galrorio.TWOFApplication;
import com.galrorio.model.CommentItem;
import com.galrorio.model.FeedItem;
import com.galrorio.model.TagItem;
import com.stickercamera.base.BaseActivity;
import com.xiaoqiao.theworldofface.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A feed item's picture with its labels. The item comes as "feedItem" in the application store, or
 * as the extras path, itemid and itemDetial. A tap on the picture adds a comment at that spot.
 */
public class PhotoProcessActivity extends BaseActivity {
    private RelativeLayout pictureLayout;
    private FeedItem feedItem;
    private String itemId;
    private float touchX;
    private float touchY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_process);
        pictureLayout = findViewById(R.id.pictureLayout);
        ImageView picture = findViewById(R.id.picture);
        List<TagItem> tags;
        String url;
        if (getIntent().hasExtra("itemid")) {
            itemId = getIntent().getStringExtra("itemid");
            url = getIntent().getStringExtra("path");
            tags = Collections.singletonList(new TagItem(0, getIntent().getStringExtra("itemDetial"), 8, 90, true));
        } else {
            feedItem = (FeedItem) TWOFApplication.shareApplication(this).getValues("feedItem");
            itemId = feedItem.getId();
            url = feedItem.getImgurl();
            tags = feedItem.getTagList();
        }
        Glide.with(this).load(url).placeholder(R.drawable.default_img).crossFade().into(picture);
        // Tag coordinates are percentages of the width, read once the layout has been measured.
        pictureLayout.postDelayed(() -> {
            for (TagItem tag : tags) {
                drawTag(tag);
            }
        }, 200);
        picture.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                touchX = event.getX();
                touchY = event.getY();
            }
            return false;
        });
        picture.setOnClickListener(v -> askComment((int) (touchX * 100 / pictureLayout.getWidth()),
                (int) (touchY * 100 / pictureLayout.getWidth())));
    }

    private void drawTag(TagItem tag) {
        LabelView label = new LabelView(this);
        label.init(tag);
        label.draw(pictureLayout, (int) (tag.getX() * (pictureLayout.getWidth() / 100d)),
                (int) (tag.getY() * (pictureLayout.getWidth() / 100d)), tag.isLeft());
        label.wave();
    }

    /**
     * The comment dialog for the spot (x, y) in percent; an empty message is refused.
     */
    private void askComment(int x, int y) {
        Dialog dialog = new Dialog(this, R.style.MyDialog);
        dialog.setContentView(R.layout.dialog_additem);
        EditText messageet = dialog.findViewById(R.id.messageet);
        dialog.findViewById(R.id.cancellbtn).setOnClickListener(v -> dialog.dismiss());
        dialog.findViewById(R.id.okbtn).setOnClickListener(v -> {
            String message = messageet.getText().toString();
            if (message.equals("")) {
                Toast.makeText(this, "没表态不许发哦...", Toast.LENGTH_SHORT).show();
                return;
            }
            // Right of the middle the label runs leftwards from the spot.
            int islift = x > 50 ? 1 : 0;
            Op4apicloud.upLoadDetialItem(this, y, x, message, itemId, islift, 0);
            drawTag(new TagItem(0, message, x, y, islift == 0));
            if (feedItem != null) {
                CommentItem comment = new CommentItem();
                comment.setMessage(message);
                comment.setPosition_x(x);
                comment.setPosition_y(y);
                comment.setIslift(islift);
                if (feedItem.getItem_comment_item() == null) {
                    feedItem.setItem_comment_item(new ArrayList<>());
                }
                feedItem.getItem_comment_item().add(comment);
            }
            EventBus.getDefault().post(feedItem != null ? feedItem : new FeedItem());
            dialog.dismiss();
        });
        dialog.show();
    }
}
