/*
 * Shows a paged, pull-to-refresh list of FunMode entries fetched over HTTP with Volley. getItem
 * builds the request and, on success, either replaces or extends PictureAdapter's items; the swipe
 * gesture and the footer load-more callback both route into getItem, and onGetItemFinsh stops the
 * refresh spinner on either outcome. onCreate starts the first load before the views exist, so the
 * adapter, created with the fragment, collects results independently of the view. Tapping an
 * item's picture opens WebcastActivity with the item's URL.
 */
package com.galrorio.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.cjj.loadmore.OnLoadMoreListener;
import com.cjj.loadmore.RecyclerViewWithFooter;
import com.galrorio.Op4apicloud;
import com.galrorio.TWOFApplication;
import com.galrorio.camera.CameraManager;
import com.galrorio.model.FunMode;
import com.galrorio.ui.WebcastActivity;
import com.galrorio.util.MyStringRequest;
import com.xiaoqiao.theworldofface.R;

import java.util.ArrayList;
import java.util.List;

public class FunFragement extends Fragment {


    @InjectView(R.id.recycler_view)
    RecyclerViewWithFooter mRecyclerView;

    @InjectView(R.id.swiperefresh_layout)
    SwipeRefreshLayout mySwipeRefreshLayout;

    /**
     * Created at construction so onCreate's request can read and fill items even before
     * onCreateView attaches the adapter to the list.
     */
    private PictureAdapter mAdapter = new PictureAdapter();

    /**
     * Holds only the latest parsed page; each response overwrites it.
     */
    private List<FunMode> funList;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // isFirst true requests offset 0 and will clear any existing items once a non-empty page
        // arrives.
        getItem(getActivity(), true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup
            container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_mainmy, container, false);
        ButterKnife.inject(this, view);
        initView();
        initSwipeRefresh();
        // The picked picture comes back to the activity, which hands it to CameraManager.
        view.findViewById(R.id.fab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CameraManager.getInst().openCamera(getActivity());
            }
        });
        return view;
    }

    private void initSwipeRefresh(){
        mySwipeRefreshLayout.setColorSchemeResources(R.color.maintextcolor, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        mySwipeRefreshLayout.setEnabled(true);
        mySwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                getItem(getActivity(), true);
            }
        });
    }


    private void initView() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                getItem(getActivity(), false);
            }
        });
    }

    void onGetItemFinsh(){
        try {
            // The catch absorbs the exception thrown when a response lands while
            // mySwipeRefreshLayout is null, for example before onCreateView has injected it, so
            // the callback does not crash.
            mySwipeRefreshLayout.setRefreshing(false);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    // A first load starts at offset 0 and replaces the list; otherwise the next page is appended.
    private void getItem(Activity activity, final Boolean isFirst) {

        // Offset is the count already held: with 20 items shown a load-more asks from 20, while a
        // refresh always asks from 0.
        StringRequest stringRequest = new MyStringRequest(Request.Method.GET, Op4apicloud.getFunMainUrl(isFirst?0:mAdapter.items.size(),0), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                funList = FunMode.arrayfunModeFromData(response);
                // Null or empty pages change nothing, so a refresh that returns no items keeps the
                // current list rather than clearing it; with 30 shown and a refresh of 10, the
                // list becomes those 10.
                if(funList!=null&&funList.size()>=1){
                    if (isFirst) {
                        mAdapter.items.clear();
                    }
                    mAdapter.setList(funList);
                }
                onGetItemFinsh();
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.print("errs");
                // Failure still stops the spinner so the user can swipe again.
                onGetItemFinsh();
            }
        });
        // The app's one request queue, reached through the given Activity, so getActivity() must
        // be non-null at this point.
        TWOFApplication.shareApplication(activity).getRequestQueue().add(stringRequest);
    }

    /**
     * Fields are package-private so the generated injector in the same package can assign them.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        @InjectView(R.id.picture)
        ImageView picture;
        @InjectView(R.id.fun_title)
        TextView funTitle;
        @InjectView(R.id.fun_item_content)
        TextView funItemContent;
        @InjectView(R.id.pictureLayout)
        RelativeLayout pictureLayout;
        @InjectView(R.id.card)
        CardView card;

        public ViewHolder(View itemView) {

            super(itemView);
            ButterKnife.inject(this, itemView);
        }
    }

    public class PictureAdapter extends RecyclerView.Adapter<ViewHolder> {

        private List<FunMode> items = new ArrayList<FunMode>();

        public void setList(List<FunMode> o) {
            // Appends rather than replaces; callers clear items first for a fresh load, and the
            // whole list is redrawn.
            this.items.addAll(o);
            notifyDataSetChanged();
        }

        @Override
        public ViewHolder onCreateViewHolder
                (ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_funfrag, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {


            final FunMode funItem = items.get(position);
            // The placeholder shows until Glide finishes loading the image into the recycled
            // ImageView.
            Glide.with(getActivity()).load(funItem.getImage()).placeholder(R.drawable.default_img).crossFade().into(holder.picture);
            holder.funTitle.setText(funItem.getTitle());
            holder.funItemContent.setText(funItem.getContent());
            // A new listener is set on each bind, so a recycled holder opens the URL of the item
            // it now shows, captured through final funItem; the URL travels under the extra key
            // "deal".
            holder.picture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), WebcastActivity.class);
                    intent.putExtra("deal",funItem.getUrl());
                    getActivity().startActivity(intent);
                }
            });
        }
        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
