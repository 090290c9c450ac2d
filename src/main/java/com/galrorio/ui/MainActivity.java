/*
 * Shows a feed of pictures fetched from a remote item API twenty at a time: pulling to refresh
 * reloads from the start and reaching the list end appends the next page. getItem sends a Volley
 * GET whose skip is 0 for a reload or the adapter's current item count otherwise, and its response
 * either replaces or extends PictureAdapter.items before ending the refresh spinner. Each row
 * loads its picture with Glide and, 200 ms after attaching, draws LabelView tags placed by
 * percentage coordinates from a tag list that the ViewHolder copies at bind time. A FeedItem
 * posted on EventBus also triggers a reload, and an auto-update check runs once at creation.
 */
package com.galrorio.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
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
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.cjj.loadmore.OnLoadMoreListener;
import com.cjj.loadmore.RecyclerViewWithFooter;
import com.customview.LabelView;
import com.galrorio.TWOFApplication;
import com.galrorio.camera.CameraManager;
import com.galrorio.camera.ui.PhotoProcessActivity;
import com.galrorio.model.FeedItem;
import com.galrorio.model.TagItem;
import com.galrorio.util.MyStringRequest;
import com.iflytek.autoupdate.IFlytekUpdate;
import com.iflytek.autoupdate.IFlytekUpdateListener;
import com.iflytek.autoupdate.UpdateInfo;
import com.iflytek.autoupdate.UpdateType;
import com.melnykov.fab.FloatingActionButton;
import com.stickercamera.base.BaseActivity;
import com.umeng.fb.FeedbackAgent;
import com.xiaoqiao.theworldofface.R;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class MainActivity extends BaseActivity {


    /**
     * Filled by ButterKnife.inject in onCreate; its load-more callback drives paging.
     */
    @InjectView(R.id.recycler_view)
    RecyclerViewWithFooter mRecyclerView;
    @InjectView(R.id.fab)
    FloatingActionButton fab;
    /**
     * Created in initView; its item count doubles as the paging offset in getItem.
     */
    private PictureAdapter mAdapter;

    @InjectView(R.id.swiperefresh_layout)
    SwipeRefreshLayout mySwipeRefreshLayout;

    /**
     * Holds only the latest parsed page and is overwritten by every response.
     */
    private List<FeedItem> feedList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mainmy);
        // Views must be injected before initView and initSwipeRefresh touch them, and the bus
        // registration is undone in onDestroy.
        ButterKnife.inject(this);//新框架初始化
        EventBus.getDefault().register(this);
        initView();
        update();
        new FeedbackAgent(this);
        // The first load is requested as a reload, so it asks for skip 0.
        getItem(this, true);
        initSwipeRefresh();


    }

    private void initSwipeRefresh() {

        // The spinner cycles through these four colors while a request is pending.
        mySwipeRefreshLayout.setColorSchemeResources(R.color.maintextcolor,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        mySwipeRefreshLayout.setEnabled(true);
        mySwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // A pull always reloads from offset 0, replacing the list once a non-empty
                        // page arrives.
                        getItem(MainActivity.this, true);
                    }
                }
        );
    }

    /**
     * EventBus calls this on the main thread for each posted FeedItem; the payload is ignored and
     * the whole feed reloads.
     */
    public void onEventMainThread(FeedItem feedItem) {
        //通过事件总线来刷新脸面
        getItem(this, true);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this the bus keeps delivering events to, and referencing, the destroyed
        // activity.
        EventBus.getDefault().unregister(this);
    }

    private void initView() {

        titleBar.hideRightBtn();

        // The left title-bar button opens the settings screen.
        titleBar.setLeftBtnOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, SetingActivity.class));

            }
        });

        // The adapter has to exist before any getItem response arrives, since the callbacks and
        // the paging offset read mAdapter.items.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new PictureAdapter();
        mRecyclerView.setAdapter(mAdapter);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CameraManager.getInst().openCamera(MainActivity.this);
            }
        });

        mRecyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Paging call: skip becomes the current item count, so new rows are appended.
                getItem(MainActivity.this, false);

            }
        });
    }

    /**
     * Called from both the success and the error path, so the spinner stops after every request,
     * whatever its outcome.
     */
    void onGetItemFinsh() {
        mySwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Builds a filter that excludes items whose states equals 1, orders newest first, includes
     * comments and takes 20 rows; for example, with 40 rows shown a page request sends skip 40 and
     * gets rows 41 to 60.
     */
    private void getItem(final Activity activity, final Boolean isFirst) {
        StringRequest stringRequest = new MyStringRequest(Request.Method.GET, "http://www.apicloud.com/mcm/api/item?filter="
                + "{\"where\":{\"states\":{\"ne\":1}},\"order\":\"createdAt%20DESC\",\"skip\":"
                + (isFirst?"0":mAdapter.items.size()) + ",\"limit\":20,\"include\":\"item_comment_item\"}"
                , new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                feedList = JSON.parseArray(response, FeedItem.class);
                // A null or empty page changes nothing, so a reload that returns no rows keeps the
                // old list on screen.
                if (feedList != null && feedList.size() >= 1) {
                    if(isFirst) {
                        // The old rows are cleared only once a non-empty reload has arrived, so
                        // the list never goes blank while waiting.
                        mAdapter.items.clear();
                    }
                    mAdapter.setList(feedList);
                }
                onGetItemFinsh();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Failures are only printed; the list is left as it was.
                System.out.print("errs");
                onGetItemFinsh();

            }
        });

        // Queued on the application-wide request queue; Volley delivers both listeners on the main
        // thread.
        TWOFApplication.shareApplication(activity).getRequestQueue().add(stringRequest);
    }

    /**
     * 版本更新
     *
     */
// 更新对象
    IFlytekUpdate updManager;
    /**
     * Starts the update check; its outcome arrives in updateListener, which uses updManager to
     * show the dialog.
     */
    private void update() {
        // 获取更新对象
        updManager = IFlytekUpdate.getInstance(this);
        // 设置参数
        updManager.setParameter("update_style", "update_style");

        // 调用自动升级接口

        updManager.autoUpdate(this, updateListener);


    }

    // 自动升级监听对象
    IFlytekUpdateListener updateListener = new IFlytekUpdateListener() {
        @Override
        public void onResult(final int errorcode, final UpdateInfo result) {

            // The result is moved to the UI thread before any dialog or toast is shown.
            runOnUiThread(new Runnable() {

                public void run() {

                    // Success means error code 0 with a result, and a dialog appears only when the
                    // result's update type is not NoNeed.
                    if (errorcode == 0 && result != null) {
                        // 展示升级结果
                        if (result.getUpdateType() != UpdateType.NoNeed) { //有升级信息
                            updManager.showUpdateInfo(MainActivity.this, result);
                        }
                    } else {
                        // Any non-zero code or missing result gives a fixed toast; the code itself
                        // is not shown.
                        Toast.makeText(MainActivity.this, "请求更新失败！\n更新错误码", Toast.LENGTH_SHORT).show();
                    }

                }

            });

        }

    };


    /**
     * Inner class so it can reach the activity for Glide loads and starting other screens.
     */
    public class PictureAdapter extends RecyclerView.Adapter<ViewHolder> {

        /**
         * Read and cleared directly by getItem, which also uses its size as the next skip.
         */
        private List<FeedItem> items=new ArrayList<>();

        /**
         * Appends and never replaces; a reload depends on getItem clearing items first, then every
         * row is rebound.
         */
        public void setList(List<FeedItem> list) {
            items.addAll(list);
            notifyDataSetChanged();

        }

        public PictureAdapter() {
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated against the parent for layout params but not attached, because RecyclerView
            // adds the view itself.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_picture, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {

            final FeedItem feedItem = items.get(position);

            // A missing tag list is replaced with an empty one stored on the item, so later binds
            // and the holder copy never see null.
            if (feedItem.getTagList() == null) {
                feedItem.setTagList(new ArrayList<TagItem>());
            }
            // Tags are only copied here; they are drawn later, in onViewAttachedToWindow.
            holder.setTagList(feedItem.getTagList());

            Glide.with(MainActivity.this).
                    load(feedItem.getImgurl()).
                    placeholder(R.drawable.default_img).
                    crossFade().
                    into(holder.picture);
            // The listener is set again on every bind so it captures this row's item rather than
            // one from the holder's earlier use.
            holder.picture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //直接跳转
                    Intent newIntent = new Intent(MainActivity.this, PhotoProcessActivity.class);
                    newIntent.putExtra("path", feedItem.getImgurl());
                    newIntent.putExtra("itemid", feedItem.getId());
                    newIntent.putExtra("userId", feedItem.getUserid());
                    newIntent.putExtra("itemDetial", feedItem.getImamessage());
                    startActivity(newIntent);
                }
            });

            // The like candidate's avatar and name show only when its URL is present; otherwise
            // both are made invisible and still take their space.
            if (feedItem.getLike_candidate_url() != null) {
                holder.username.setVisibility(View.VISIBLE);
                holder.picturelike.setVisibility(View.VISIBLE);
                holder.username.setText(feedItem.getLike_candidate_username());
                Glide.with(MainActivity.this).
                        load(feedItem.getLike_candidate_url()).
                        placeholder(R.drawable.default_img).
                        crossFade().
                        into(holder.picturelike);
                holder.picturelike.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // future.get blocks until Glide has the main picture on disk (requested at
                        // 500 by 500), so the work runs on a new thread and passes that file path
                        // on.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                String path = null;
                                FutureTarget<File> future =
                                        Glide.with(MainActivity.this)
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
                                // WhoLikeActivity opens only when the download produced a file;
                                // interruptions and failures are just printed.
                                if (path != null) {
                                    WhoLikeActivity.startInstance(MainActivity.this, path);
                                }
                            }
                        }).start();
                    }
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
            // The code treats the first three children as the layout's fixed views and everything
            // after them as drawn labels; with 5 children, 2 labels are removed so a reused row
            // starts bare.
            holder.pictureLayout.removeViews(3, holder.pictureLayout.getChildCount() - 3);
            super.onViewRecycled(holder);
        }

        @Override
        public void onViewAttachedToWindow(final ViewHolder holder) {
            super.onViewAttachedToWindow(holder);
            // Labels are drawn 200 ms after attaching, and their positions use the layout's width
            // at that moment.
            holder.pictureLayout.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A holder recycled before this runs is in the pool: it gets its labels when it is
                    // attached again.
                    if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // Labels that an earlier attach drew (a row back from the view cache) go first.
                    holder.pictureLayout.removeViews(3, holder.pictureLayout.getChildCount() - 3);
                    for (TagItem feedImageTag : holder.getTagList()) {
                        LabelView tagView = new LabelView(MainActivity.this);
                        tagView.init(feedImageTag);
                        // Both coordinates are percentages scaled by the layout width: at width
                        // 1080, x 25 gives 270 px and y 50 gives 540 px.
                        tagView.draw(holder.pictureLayout, (int) (feedImageTag.getX() * (holder.pictureLayout.getWidth() / 100d)), (int) (feedImageTag.getY() * (holder.pictureLayout.getWidth() / 100d)), feedImageTag.isLeft());
                        tagView.wave();
                    }
                }
            }, 200);

        }

    }

    /**
     * Static so it holds no activity reference; its view fields are filled by ButterKnife in the
     * constructor.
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

        /**
         * The holder's own list, so clearing it on rebind never empties the FeedItem's list.
         */
        private List<TagItem> tagList = new ArrayList<TagItem>();

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.inject(this, itemView);
        }


        public List<TagItem> getTagList() {
            return tagList;
        }

        /**
         * Replaces the contents rather than the list object; a null argument leaves the list
         * empty.
         */
        public void setTagList(List<TagItem> tagList) {
            if (this.tagList.size() > 0) {
                this.tagList.clear();
            }
            if (null != tagList) {
                this.tagList.addAll(tagList);
            }
        }

    }


}
