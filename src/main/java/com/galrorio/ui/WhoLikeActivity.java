/*
 * Shows a face picture above a list of candidate people ranked by similarity, and lets the user
 * pick one. Callers either pass a ready candidate list with a bitmap, or an image path. Either way
 * the values go through the application object and are read back in onCreate. With a path,
 * detchImg uploads the file, search looks up matches for the first detected face id, and the raw
 * JSON reply goes to onCreate's listener, which parses it into the adapter. Tapping a row posts
 * that Candidate on the default EventBus and closes the activity.
 */
package com.galrorio.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.cjj.loadmore.RecyclerViewWithFooter;
import com.common.util.MultipartRequest;
import com.galrorio.TWOFApplication;
import com.galrorio.model.Candidate;
import com.galrorio.model.TagItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.stickercamera.base.BaseActivity;
import com.xiaoqiao.theworldofface.R;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class WhoLikeActivity extends BaseActivity  {
    /**
     * Stores the list and bitmap under fixed keys on the application object rather than in the
     * Intent. onCreate reads them back with the same key strings, so a key changed here must
     * change there too.
     */
    public static void startInstance(Activity context, ArrayList<Candidate> items , Bitmap bitmap){
        TWOFApplication.shareApplication(context).putValues("WhoLikeActivityitems",items);
        TWOFApplication.shareApplication(context).putValues("WhoLikeActivitybitmap",bitmap);
        context.startActivity(new Intent(context, WhoLikeActivity.class));
    }
    /**
     * Path variant: only the image path is stored, so onCreate leaves items null until the remote
     * search answers.
     */
    public static void startInstance(Activity context,String ipath ){
         TWOFApplication.shareApplication(context).putValues("WhoLikeActivityipath",ipath);
         context.startActivity(new Intent(context, WhoLikeActivity.class));
    }

    @InjectView(R.id.recycler_view)
    RecyclerViewWithFooter mRecyclerView;
    /**
     * Created in initView, so setList must not be called on it before onCreate has run initView.
     */
    private PictureAdapter mAdapter;
    @InjectView(R.id.picture)
    ImageView picture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_who_like);
        ButterKnife.inject(this);

         // removeValues returns what startInstance stored under the same key. Each value here is
         // null when the other startInstance overload was used, and the branches below test for
         // that.
         items=  (ArrayList<Candidate>)TWOFApplication.shareApplication(this).removeValues("WhoLikeActivityitems");
         Bitmap bitmap=(Bitmap)TWOFApplication.shareApplication(this).removeValues("WhoLikeActivitybitmap");

         final   String mSrc  =(String)TWOFApplication.shareApplication(this).removeValues("WhoLikeActivityipath");
        if(bitmap!=null){
           picture.setImageBitmap(bitmap);
        }


         // Must come before the setList calls below, because it creates mAdapter and attaches it
         // to the list.
         initView();

        // The adapter appends a copy of these entries to its own list, while items itself is still
        // what the click handler indexes.
        if(items !=null) {
           mAdapter.setList(items);
        }
        if(mSrc!=null){
             // Glide loads the file at mSrc into the header image and shows the default drawable
             // until it is ready.
             Glide.with(this).load(mSrc).placeholder(R.drawable.default_img).crossFade().into(picture);

             // The listener runs only if the file exists, a face is detected and the search
             // succeeds. In every other case the list stays empty, and only log output shows why.
             detchImg(this, mSrc, new Response.Listener<String>() {
                 @Override
                 public void onResponse(String response) {
                     try {
                             JSONObject jsonObject = new JSONObject(response);
                             // The candidate field holds the array as a JSON string, so it is read
                             // with getString and parsed again by Gson into Candidate objects,
                             // replacing items.
                             items = new Gson().fromJson(jsonObject.getString("candidate"), new TypeToken<ArrayList<Candidate>>() {
                             }.getType());
                             // Volley delivers this callback on the main thread by default, so the
                             // adapter can be changed here directly.
                             mAdapter.setList(items);




                     } catch (Exception e) {
                         // A missing candidate key or malformed JSON ends up here and leaves the
                         // list as it was.
                         e.printStackTrace();


                     }
                 }
             });
         }

    }

    private void initView() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new PictureAdapter();
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, mRecyclerView, new RecyclerItemClickListener.OnItemClickListener() {
               @Override
               public void onItemClick(View view, int position) {
                    // position comes from the touched RecyclerView child and indexes items, the
                    // activity field, not the adapter's copy. The chosen Candidate is posted to
                    // EventBus subscribers before the activity closes.
                    EventBus.getDefault().post(items.get(position));
                  WhoLikeActivity.this.finish();
               }
               @Override
               public void onItemLongClick(View view, int position) {

               }
           }));
    }

    /**
     * Turns raw touches on a RecyclerView into tap and long-press callbacks that carry the touched
     * row view and its position.
     */
    static class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

        public interface OnItemClickListener {
            void onItemClick(View view, int position);
            void onItemLongClick(View view, int position);
        }

        private OnItemClickListener mListener;
        private GestureDetector mGestureDetector;

        public RecyclerItemClickListener(Context context, final RecyclerView recyclerView, OnItemClickListener listener) {
            mListener = listener;
            // The detector sees only the events that onInterceptTouchEvent passes to it. Long
            // presses are reported from inside the detector, and taps are reported by
            // onInterceptTouchEvent.
            mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Returning true makes onTouchEvent return true for the finger-up of a single
                    // tap, which is the signal onInterceptTouchEvent waits for.
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // A press on empty space between rows finds no child and is ignored.
                    View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (childView != null && mListener != null) {
                        mListener.onItemLongClick(childView, recyclerView.getChildPosition(childView));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
            View childView = view.findChildViewUnder(e.getX(), e.getY());
            // Because the condition short-circuits, the detector is fed only while a child is
            // under the finger and a listener is set. On a tap's finger-up it returns true, the
            // row is reported, and the event is claimed so the RecyclerView does not handle it
            // further.
            if (childView != null && mListener != null && mGestureDetector.onTouchEvent(e)) {
                mListener.onItemClick(childView, view.getChildPosition(childView));
                return true;
            }
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    }
    public class PictureAdapter extends RecyclerView.Adapter<ViewHolder> {
        /**
         * Separate from the activity's items field. setList appends into this list, and
         * onBindViewHolder and getItemCount read only this one.
         */
        private  ArrayList<Candidate> items=new  ArrayList<Candidate>();


        /**
         * Appends rather than replaces, so two calls show both lists one after the other.
         * notifyDataSetChanged then rebinds every row.
         */
        public void setList(List<Candidate> list){
            items.addAll(list);
            notifyDataSetChanged();
        }


        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
             View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_picture_like, viewGroup, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder viewHolder, int i) {
                Candidate candidate=items.get(i);
             Glide.with(WhoLikeActivity.this).load(candidate.getPicUrl()).placeholder(R.drawable.default_img).crossFade().into(viewHolder.picture);
                // Row text is the user name, two spaces, the similarity label and the percentage.
                // For example, name abc with similarity 87 gives "abc  相似度:87%".
                viewHolder.detialtextview.setText(   candidate.getUserName()+"  相似度:"+candidate.getSimilarity()+"%");
        }

        @Override
        public int getItemCount() {
             return  items.size();
        }


        @Override
        public void onViewRecycled(ViewHolder holder) {
            super.onViewRecycled(holder);
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{
        @InjectView(R.id.pictureLayout)
        RelativeLayout pictureLayout;
        @InjectView(R.id.picture)
        ImageView picture;
        /**
         * Starts empty for every holder and changes only through setTagList.
         */
        private List<TagItem> tagList = new ArrayList<>();
        @InjectView(R.id.detialtextview)
        TextView detialtextview;
        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.inject(this,itemView);
        }
        public List<TagItem> getTagList() {
            return tagList;
        }
        public void setTagList(List<TagItem> tagList) {
            // Clears the old tags first, so a null argument leaves the holder with an empty list
            // rather than stale tags.
            if (this.tagList.size() > 0) {
                this.tagList.clear();
            }
            if (tagList != null) {
                this.tagList.addAll(tagList);
            }
        }
    }

    /**
     * Rows for the click lookup. It is set from the startInstance list, or replaced by the parsed
     * search result, and stays null until one of these supplies it.
     */
    ArrayList<Candidate> items ;




    // Uploads the image for face detection, then searches for similar faces with the first detected face.
    public static void detchImg(final Activity activity, String fileImage, final Response.Listener<String> listener){
        // A path that names no existing file makes the method return at once, and the listener is
        // never called.
        File file=new File(fileImage);
        if(!file.exists()){
            return ;
        }
        // Uploads the file as the multipart part named img. The success callback below runs the
        // second step of the two-step lookup.
        MultipartRequest    multipartRequest = new MultipartRequest("https://apicn.faceplusplus.com/v2/detection/detect?api_key=DEMO_KEY&api_secret=DEMO_SECRET&mode=commercial", new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.d("err", error.toString());
            }
        }, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("err", response);
                try {
                    // Only the face list and each entry's face_id are read from the detection
                    // reply.
                    FacerResult facerResult=new Gson().fromJson(response,FacerResult.class);

                    if(facerResult.face!=null&& facerResult.face.size()>0) {
                            // When several faces are found, only the first one in the reply is
                            // searched.
                            String key_face_id=facerResult.face.get(0).face_id;
                        // The caller's listener is passed on unchanged, so it receives the search
                        // reply, not this detection reply.
                        search(activity, key_face_id,listener);
                        return;
                    }

                } catch (Exception e) {
                    e.printStackTrace();

                }
                // Reached when no face was found or parsing threw. The chain stops here without
                // calling the listener.
                Log.d("err", response);
            }
        }, "img", file, null){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String,String> headers = new HashMap<String,String>();
                headers.put("Host", "apicn.faceplusplus.com");
                headers.put("Content-Type","multipart/form-data; boundary=----WebKitFormBoundaryUPkUm83ZOvVxCO22\"");
                headers.put("Origin", "http://www.faceplusplus.com.cn");
                headers.put("Accept-Encoding", "Accept-Encoding");
                headers.put("Connection", "keep-alive");
                headers.put("User-Agent", "");
                headers.put("Accept", "*/*");
                headers.put("Referer", "http://www.faceplusplus.com.cn/demo-search/");
                headers.put("Accept-Language", "zh-cn");
                return headers;
            }
        };
        // Queued on the application's shared Volley queue, so the method returns before any reply
        // arrives.
        TWOFApplication.shareApplication(activity).getRequestQueue().add(multipartRequest);



    }

    /**
     * Second step: looks up stored faces that match a detected face id and hands the raw reply
     * string to listener.
     */
    public static void search(final Activity activity, String key_face_id, final Response.Listener<String> listener){


        // The face id is concatenated into the query string, while the face set name and the count
        // are fixed in the URL.
        StringRequest searchRequest = new StringRequest(    Request.Method.GET,"https://apicn.faceplusplus.com/v2/recognition/search?api_key=DEMO_KEY&api_secret=DEMO_SECRET&key_face_id=" + key_face_id + "&faceset_name=starlib3&count=8&mode=commercial",listener,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Failures are only logged. The listener is not called, so the caller
                        // receives nothing.
                        Log.d("err", error.toString());


                    }
                }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String,String> headers = new HashMap<String,String>();
                headers.put("Host", "apicn.faceplusplus.com");
                headers.put("Content-Type","multipart/form-data; boundary=----WebKitFormBoundaryUPkUm83ZOvVxCO22\"");
                headers.put("Origin", "http://www.faceplusplus.com.cn");
                headers.put("Accept-Encoding", "Accept-Encoding");
                headers.put("Connection", "keep-alive");
                headers.put("User-Agent", "");
                headers.put("Accept", "*/*");
                headers.put("Referer", "http://www.faceplusplus.com.cn/demo-search/");
                headers.put("Accept-Language", "zh-cn");
                return headers;
            }
        };
        // As in detchImg, this returns before the reply, and the listener runs later when the
        // queue delivers the response.
        TWOFApplication.shareApplication(activity).getRequestQueue().add(searchRequest);


    }
}
