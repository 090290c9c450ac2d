/*
 * Shows a paged feed of pictures in a RecyclerView, fetched with Volley GET requests whose JSON is
 * parsed into FeedItem lists. getItem runs once in onCreate, again on pull-to-refresh (offset 0,
 * replacing the rows) and on load-more (offset equal to the current row count, appending). The
 * adapter binds each row's thumbnail and an optional like-candidate image and name. Tag labels are
 * drawn over the picture only after the row is attached. A FeedItem posted on EventBus redraws the
 * row at the position that onBindViewHolder stored on that item.
 */
package com.galrorio.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.cjj.loadmore.RecyclerViewWithFooter;
import com.customview.LabelView;
import com.galrorio.TWOFApplication;
import com.galrorio.Op4apicloud;
import com.galrorio.camera.CameraManager;
import com.galrorio.camera.ui.PhotoProcessActivity;
import com.galrorio.model.FeedItem;
import com.galrorio.model.TagItem;
import com.galrorio.ui.WhoLikeActivity;
import com.galrorio.util.MyStringRequest;
import com.xiaoqiao.theworldofface.R;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class TimeLineFM extends Fragment {

    @InjectView(R.id.recycler_view) RecyclerViewWithFooter mRecyclerView;
    /**
     * Holds only the latest response; the adapter copies it into its own list.
     */
    private List<FeedItem> feedList;

    @InjectView(R.id.swiperefresh_layout)
    SwipeRefreshLayout mySwipeRefreshLayout;
    boolean isMain = false;
    /**
     * Sent as the second argument of getMainShowUrl on every request.
     */
    int mPage = 0;
    String mUrl;

    private PictureAdapter mAdapter = new PictureAdapter();

    /**
     * The constructor the system uses when it re-creates the fragment; onCreate then restores page
     * and isMain from the arguments.
     */
    public TimeLineFM(){}
    public TimeLineFM(int page){
        this.mPage = page;
        // Kept in the arguments too: a fragment re-created by the system gets them back, not the
        // constructor's.
        setArguments(new Bundle());
        getArguments().putInt("page", page);
    }

    public TimeLineFM(int page,boolean isMain){
        // this(page) creates the Bundle first, so getArguments() on the next line is not null.
        this(page);
        this.isMain = isMain;
        getArguments().putBoolean("isMain", isMain);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null after the no-argument constructor, so mPage stays 0 and isMain stays
        // false.
        if (getArguments() != null) {
            mPage = getArguments().getInt("page");
            isMain = getArguments().getBoolean("isMain");
        }
        // Paired with unregister in onDestroy; EventBus calls onEventMainThread on the main
        // thread.
        EventBus.getDefault().register(this);
        // The first fetch starts before onCreateView injects the views; if it returns early, the
        // catch in onGetItemFinsh absorbs the null swipe layout.
        getItem(getActivity(),true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.activity_mainmy, container, false);
        // Must run before initView and initSwipeRefresh, which use the injected fields.
        ButterKnife.inject(this,inflate);
        initView();
        initSwipeRefresh();
        // The picked picture comes back to the activity, which hands it to CameraManager.
        inflate.findViewById(R.id.fab).setOnClickListener(v -> CameraManager.getInst().openCamera(getActivity()));
        return inflate;
    }



    private void initSwipeRefresh() {
        mySwipeRefreshLayout.setColorSchemeResources(R.color.maintextcolor,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        mySwipeRefreshLayout.setEnabled(true);
        // A refresh requests offset 0 and clears the old rows only when the response has at least
        // one item.
        mySwipeRefreshLayout.setOnRefreshListener(() -> getItem(getActivity(), true));
    }


    /**
     * The row index comes from onBindViewHolder; -1 means there is no row to redraw.
     */
    public void onEventMainThread(FeedItem feedItem){
        if (feedItem.getPosition() != -1) {
            mAdapter.notifyItemChanged(feedItem.getPosition());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("Edwin","onDestroy");
        EventBus.getDefault().unregister(this);
    }

    private void initView() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(mAdapter);
        // Load-more appends: with 20 rows already loaded, the request starts at offset 20.
        mRecyclerView.setOnLoadMoreListener(() -> getItem(getActivity(), false));
    }

    /**
     * Called on both success and error, so the spinner stops either way.
     */
    void onGetItemFinsh() {
        try {
            mySwipeRefreshLayout.setRefreshing(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getItem(Activity activity, Boolean isFirst) {
        StringRequest stringRequest = new MyStringRequest(Request.Method.GET
                , Op4apicloud.getMainShowUrl(isFirst ? 0 : mAdapter.items.size(), mPage)
                ,response -> {
            feedList = JSON.parseArray(response, FeedItem.class);
            // A null or empty response changes nothing, so a refresh that returns no items keeps
            // the old rows.
            if (feedList != null && feedList.size() >= 1) {
                        if (isFirst) {
                            mAdapter.items.clear();
                        }
                        // setList appends and then notifies the whole data set.
                        mAdapter.setList(feedList);
                    }
                    onGetItemFinsh();
                 }, error -> {
                    System.out.print("errs");
                    onGetItemFinsh();
                });

        // Volley delivers the response and error callbacks on the main thread, so they can touch
        // the adapter.
        TWOFApplication.shareApplication(activity).getRequestQueue().add(stringRequest);
    }

    public class PictureAdapter extends RecyclerView.Adapter<ViewHolder> {

        /**
         * The fragment reads this list directly for the next offset and clears it on refresh.
         */
        private List<FeedItem> items = new ArrayList<>();

        public void setList(List<FeedItem> list){
            items.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_picture, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final FeedItem feedItem = items.get(position);

            // Stored so an EventBus FeedItem can find its row later; it is the position at bind
            // time.
            feedItem.setPosition(position);

            // A null tag list is replaced so setTagList always gets a list to copy.
            if(feedItem.getTagList() == null){
                feedItem.setTagList(new ArrayList<>());
            }

            // The holder keeps a copy; the labels themselves are drawn in onViewAttachedToWindow.
            holder.setTagList(feedItem.getTagList());

            Glide.with(getActivity())
                    .load(feedItem.getImgurlsmile())
                    .placeholder(R.drawable.default_img)
                    .crossFade()
                    .into(holder.picture);


            holder.picture.setOnClickListener(view -> {
                Intent newIntent = new Intent(getActivity(), PhotoProcessActivity.class);
                // The item goes into the application's value store under "feedItem", not into the
                // Intent.
                TWOFApplication.shareApplication(getActivity()).putValues("feedItem", feedItem);
                getActivity().startActivity(newIntent);
            });

            // Without a candidate URL, the name and image are made INVISIBLE, which still keeps
            // their space in the layout.
            if (feedItem.getLike_candidate_url() != null) {

                holder.username.setVisibility(View.VISIBLE);
                holder.picturelike.setVisibility(View.VISIBLE);

                // Shows the candidate username, two spaces, then the getLike_candidate_simler
                // value.
                holder.username.setText(feedItem.getLike_candidate_username()+"  "+feedItem.getLike_candidate_simler());
                Glide.with(getActivity())
                    .load(feedItem.getLike_candidate_url())
                    .placeholder(R.drawable.default_img)
                    .crossFade()
                    .into(holder.picturelike);

            holder.picturelike.setOnClickListener(view -> {
                // future.get() blocks until the download ends, so it runs on a new thread. It
                // fetches the item's own imgurl at 400x400, not the candidate image.
                new Thread(()->{
                        String path = null;
                        FutureTarget<File> future = Glide.with(getActivity())
                                .load(feedItem.getImgurl())
                                .downloadOnly(400, 400);
                        try {
                            File cacheFile = future.get();
                            path =  cacheFile.getAbsolutePath();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                        }
                        // path stays null if the download failed or was interrupted, and then
                        // nothing is opened.
                        if(path != null){
                            WhoLikeActivity.startInstance(getActivity(), path);
                        }
                }).start();

            });
            }
            else {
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
            // The first three children are the row's fixed views; the rest are labels. With 5
            // children, 2 are removed.
            holder.pictureLayout.removeViews(3, holder.pictureLayout.getChildCount() - 3);
            super.onViewRecycled(holder);
        }

        @Override
        public void onViewAttachedToWindow(final ViewHolder holder) {
            super.onViewAttachedToWindow(holder);

            // The 200 ms delay lets the layout get its width first; at width 0 every label would
            // be placed at 0,0.
            holder.pictureLayout.getHandler().postDelayed(() -> {
                // A holder recycled before this runs is in the pool: it gets its labels when it is
                // attached again.
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }
                // Labels that an earlier attach drew (a row back from the view cache) go first.
                holder.pictureLayout.removeViews(3, holder.pictureLayout.getChildCount() - 3);
                // X and Y are percentages and are both scaled by the width: at width 1000, X 25
                // and Y 40 give 250 and 400.
                for (final TagItem feedImageTag : holder.getTagList()) {
                    final LabelView tagView = new LabelView(getActivity());
                    tagView.init(feedImageTag);

                    tagView.draw(
                            holder.pictureLayout,
                            (int) (feedImageTag.getX() * (holder.pictureLayout.getWidth() / 100d)),
                            (int) (feedImageTag.getY() * (holder.pictureLayout.getWidth() / 100d)),
                            feedImageTag.isLeft()
                    );
                    tagView.wave();
                }
            }, 200);
        }
    }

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
         * The holder owns its copy, so the labels always match the item it was last bound to.
         */
        private List<TagItem> tagList = new ArrayList<>();

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.inject(this, itemView);

        }

        public List<TagItem> getTagList() {
            return tagList;
        }

        public void setTagList(List<TagItem> tagList) {
            // Clearing before adding makes this a replace; a null argument leaves the list empty.
            if (this.tagList.size() > 0) {
                this.tagList.clear();
            }
            if (tagList != null) {
                this.tagList.addAll(tagList);
            }
        }
    }

}
