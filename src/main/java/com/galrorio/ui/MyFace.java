/*
 * Shows a paged list of feed items in a recycler view with pull-to-refresh and load-more. getItem
 * sends a Volley GET with an offset, parses the JSON array with fastjson into FeedItems and
 * appends them to the adapter, clearing it first on a refresh. A long press on a photo confirms,
 * then dele sends a POST carrying states 1 and _method PUT and reloads the first page on success.
 * Each row loads its image with Glide, draws tag labels 200 ms after it is attached, and removes
 * them again on recycle. Tapping the like picture downloads the photo on a new thread and opens
 * WhoLikeActivity with the cached file's path.
 */
package com.galrorio.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.cjj.loadmore.RecyclerViewWithFooter;
import com.customview.LabelView;
import com.galrorio.TWOFApplication;
import com.galrorio.Op4apicloud;
import com.galrorio.camera.ui.PhotoProcessActivity;
import com.galrorio.model.FeedItem;
import com.galrorio.model.TagItem;
import com.galrorio.util.HTTPRequest;
import com.galrorio.util.MyStringRequest;
import com.stickercamera.base.BaseActivity;
import com.umeng.fb.FeedbackAgent;
import com.xiaoqiao.theworldofface.R;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.json.JSONObject;

public class MyFace extends BaseActivity {
    @InjectView(R.id.recycler_view)
    RecyclerViewWithFooter mRecyclerView;
    /**
     * Holds only the last parsed page; the adapter's items list is the one that accumulates rows.
     */
    private List<FeedItem> feedList;
    private PictureAdapter mAdapter;
    @InjectView(R.id.swiperefresh_layout)
    SwipeRefreshLayout mySwipeRefreshLayout;

    public static void startInstance(Activity conten) {
        conten.startActivity(new Intent(conten, MyFace.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The views are injected before initView uses mRecyclerView, and the adapter exists before
        // the first response arrives and calls setList on it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_face);
        ButterKnife.inject(this);
        initView();
        new FeedbackAgent(this);
        getItem(this, true);
        initSwipeRefresh();
    }

    private void initSwipeRefresh() {

        mySwipeRefreshLayout.setColorSchemeResources(R.color.maintextcolor,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // 设置下拉时触发SwipeRefreshLayout的下拉动画，动画完毕之后就会回调这个方法
        mySwipeRefreshLayout.setEnabled(true);

        // A pull reloads from offset 0, and onGetItemFinsh stops the spinner on success or error.
        mySwipeRefreshLayout.setOnRefreshListener(() -> getItem(this, true));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initView() {
        titleBar.hideRightBtn();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        mAdapter = new PictureAdapter();
        mRecyclerView.setAdapter(mAdapter);

        // Asks for the next page, using the number of rows already shown as the offset.
        mRecyclerView.setOnLoadMoreListener(() -> getItem(this, false));

    }

    /**
     * Called from both the success and error paths, so the refresh spinner never stays on after a
     * request ends.
     */
    void onGetItemFinsh() {
        mySwipeRefreshLayout.setRefreshing(false);
    }

    private void getItem(Activity activity, Boolean isFirst) {
        // The offset is 0 for a refresh and the current row count otherwise; with 20 rows loaded,
        // load-more asks for offset 20.
        StringRequest stringRequest = new MyStringRequest(Request.Method.GET,
                Op4apicloud.getMyFaceUrl(isFirst ? 0 : mAdapter.items.size(), this),
                response -> {
                    // If parsing yields null, the check below skips the adapter and only the
                    // spinner is stopped.
                    feedList = JSON.parseArray(response, FeedItem.class);
                    // An empty first page empties the list (the last photo was deleted); an empty
                    // next page leaves it untouched.
                    if (feedList != null && (isFirst || feedList.size() >= 1)) {
                        // Clear only once the answer has arrived, so a failed refresh never blanks
                        // the list.
                        if (isFirst)
                            mAdapter.items.clear();
                        // setList appends, so after the clear above these rows replace the old
                        // ones.
                        mAdapter.setList(feedList);
                    }
                    onGetItemFinsh();
                },
                error -> {
                    // On error the rows stay as they were and only the spinner is stopped.
                    System.out.print("errs");
                    onGetItemFinsh();
                });
        TWOFApplication.shareApplication(activity).getRequestQueue().add(stringRequest);
    }
    private void dele(int position) {

        JSONObject object = new JSONObject();
        try {
            // JSONObject.put declares a checked JSONException, which is why the puts sit in a try.
            object.put("states", 1);
            object.put("_method","PUT");

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The id is read from the adapter at click time using the position captured at bind. A
        // failure is told to the user, and the photo stays.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, Op4apicloud.getMyFacedUrl(mAdapter.getItems().get(position).getId()), object,
                response -> getItem(this,true),
                error -> Toast.makeText(this, "删除失败", Toast.LENGTH_SHORT).show())

        {
            // Each delete request carries JSON accept and content type headers plus the app id and
            // key taken from HTTPRequest.
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json");
                headers.put("X-APICloud-AppId", HTTPRequest.APP_ID);
                headers.put("X-APICloud-AppKey", HTTPRequest.getkey());
                return headers;
            }
        };
        TWOFApplication.shareApplication(this).getRequestQueue().add(request);
    }


    /**
     * Holds the row views injected by its injector together with a private copy of the tags to
     * draw.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        @InjectView(R.id.pictureLayout)
        RelativeLayout pictureLayout;
        @InjectView(R.id.picture)
        ImageView picture;
        @InjectView(R.id.picturelike)
        ImageView picturelike;
        @InjectView(R.id.username)
        TextView username;
        private List<TagItem> tagList = new ArrayList<>();

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.inject(this, itemView);

        }

        public List<TagItem> getTagList() {
            return tagList;
        }

        /**
         * Copies the entries instead of keeping the given list; rebinding a holder that had 3 tags
         * to an item with none leaves it empty, and null also leaves it empty.
         */
        public void setTagList(List<TagItem> tagList) {
            if (this.tagList.size() > 0) {
                this.tagList.clear();
            }
            if (tagList != null) {
                this.tagList.addAll(tagList);
            }
        }
    }

    /**
     * Inner class so it can use MyFace.this for Glide, dialogs, starting activities and dele.
     */
    public class PictureAdapter extends RecyclerView.Adapter<ViewHolder> {
        private List<FeedItem> items = new ArrayList<>();

        /**
         * Appends and redraws every row; the caller clears items first when the list must be
         * replaced.
         */
        public void setList(List<FeedItem> list) {
            items.addAll(list);
            notifyDataSetChanged();
        }

        public List<FeedItem> getItems() {
            return items;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_picture, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            FeedItem feedItem = items.get(position);
            // A missing tag list is replaced on the item itself by an empty one, so this and later
            // binds hand setTagList a list.
            if (feedItem.getTagList() == null) {
                feedItem.setTagList(new ArrayList<TagItem>());
            }
            holder.setTagList(feedItem.getTagList());

            Glide.with(MyFace.this)
                    .load(feedItem.getImgurl()).placeholder(R.drawable.default_img).crossFade()
                    .into(holder.picture);

            holder.picture.setOnClickListener(view -> {
                Intent newIntent = new Intent(MyFace.this, PhotoProcessActivity.class);
                // The item travels through the application's value store under "feedItem", not
                // inside the intent; the extra only marks where the call came from.
                TWOFApplication.shareApplication(MyFace.this).putValues("feedItem", feedItem);
                newIntent.putExtra("fromMyFace","MyFace");
                MyFace.this.startActivity(newIntent);
            });
            holder.picture.setOnLongClickListener((View view )->{
                AlertDialog.Builder builder = new AlertDialog.Builder(MyFace.this);
                builder.setPositiveButton("ok",(DialogInterface dialog, int which) -> {
                    dele(position);
                    // Besides the delete, a new empty FeedItem is posted on the default EventBus.
                    EventBus.getDefault().post(new FeedItem());
                }).setTitle("删除照片").setMessage("删除该条会同时删除所有相关评论");
                builder.create().show();
                // Returning true consumes the long press, so the picture's click listener does not
                // also fire.
                return true;
            });
            // Visibility is set on both branches because holders are reused; INVISIBLE keeps the
            // space the views occupy.
            if (feedItem.getLike_candidate_url() != null) {
                holder.username.setVisibility(View.VISIBLE);
                holder.picturelike.setVisibility(View.VISIBLE);
                holder.username.setText(feedItem.getLike_candidate_username());
                Glide.with(MyFace.this)
                        .load(feedItem.getLike_candidate_url()).placeholder(R.drawable.default_img).crossFade().into(holder.picturelike);
                holder.picturelike.setOnClickListener(view -> {
                    // future.get blocks until Glide has the file, so the download runs on its own
                    // thread, and the activity is started from that thread.
                    new Thread(() -> {
                        String path = null;
                        FutureTarget<File> future = Glide.with(MyFace.this)
                                .load(feedItem.getImgurl())
                                .downloadOnly(500, 500);
                        try {
                            File cacheFile = future.get();
                            path = cacheFile.getAbsolutePath();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                        }
                        // Either caught exception leaves path null, and then nothing is opened.
                        if (path != null) {
                            WhoLikeActivity.startInstance(MyFace.this, path);
                        }
                    }).start();
                });
            } else {
                holder.username.setVisibility(View.INVISIBLE);
                holder.picturelike.setVisibility(View.INVISIBLE);
            }

        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onViewRecycled(ViewHolder holder) {
            // The first three children are the row's fixed views; anything after them is a label
            // added on attach, so 5 children means 2 labels are removed.
            holder.pictureLayout.removeViews(3, holder.pictureLayout.getChildCount() - 3); //这个会引入一个问题，onCreateViewHolder()方法里尽量不要添加子View，否则有的话就遭殃了。
            super.onViewRecycled(holder);
        }

        @Override
        public void onViewAttachedToWindow(final ViewHolder holder) {
            super.onViewAttachedToWindow(holder);
            // The runnable is posted on the layout's handler and runs after the attach; label
            // positions are read from pictureLayout.getWidth().
            holder.pictureLayout.getHandler().postDelayed(() -> {
                // A holder recycled before this runs is in the pool: it gets its labels when it is
                // attached again.
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }
                // Labels that an earlier attach drew (a row back from the view cache) go first.
                holder.pictureLayout.removeViews(3, holder.pictureLayout.getChildCount() - 3);
                for (TagItem feedImageTag : holder.getTagList()) {
                    LabelView tagView = new LabelView(MyFace.this);
                    tagView.init(feedImageTag);
                    // X and Y are percentages of the layout width, with Y also scaled by width; at
                    // width 1080, x=50 and y=25 give 540 and 270 pixels, truncated by the cast.
                    tagView.draw(holder.pictureLayout, (int) (feedImageTag.getX() * (holder.pictureLayout.getWidth() / 100d)), (int) (feedImageTag.getY() * (holder.pictureLayout.getWidth() / 100d)), feedImageTag.isLeft());
                    tagView.wave();
                }
            }, 200);

        }
    }
}
