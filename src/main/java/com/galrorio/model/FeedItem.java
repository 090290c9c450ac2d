/*
 * Holds one feed entry: image location, face score, age, gender and eye position, a message, its
 * comments and matched-candidate details. getTagList builds a fresh TagItem list on each call from
 * the score, the message and every comment. getPreitem_comment_itemsize caches a count of distinct
 * commenters, which setItem_comment_item resets. Most fields are plain values with no checks, and
 * position stays -1 until setPosition is called.
 */
package com.galrorio.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedItem {

    /**
     * imgPath : 文件路径
     * imgurl : 文件路径
     * score : 66
     * face_gender : gender
     * face_age : 14
     */

    private String id;

    private String userid;
    private String imgurl;
    private String imgPath;
    private String face_gender;
    private int face_age;
    private float face_eye_right_x;
    private float face_eye_right_y;
    private int score;
    private String imamessage;
    private int preitem_comment_itemsize=0;
    private int position=-1;
    private String like_candidate_simler;

    private String like_candidate_url;
    private String like_candidate_username;

    /**
     * getTagList overwrites tagList before returning, so the list given here is never returned.
     */
    public FeedItem(List<TagItem> taglist, String imgPath) {
        this.imgPath = imgPath;
        tagList = taglist;

    }

    public FeedItem() {
    }
    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Counts distinct user ids among comments with commentype 0, then caches the result. For
     * example, users a, a and b with type 0 plus one comment of type 1 give 2. A result of 0 looks
     * uncomputed, so it is recomputed on every call. setItem_comment_item clears the cached
     * result.
     */
    public int getPreitem_comment_itemsize() {
        if(preitem_comment_itemsize==0 && item_comment_item!=null){
            // The map acts as a set keyed by user id. Its values are ignored, so repeated ids
            // collapse into one entry.
            Map<String,String> temp=new HashMap<String,String>();
            for (CommentItem cItem : item_comment_item) {
                if(cItem.getCommentype()==0)
                    temp.put(cItem.getUser_id(),"asd");
            }
            preitem_comment_itemsize=temp.size();
        }
        return preitem_comment_itemsize;
    }



    public String getLike_candidate_simler() {
        // Stores "" in place of null, so this getter never returns null and later reads skip the
        // check.
        if(null==like_candidate_simler){
            like_candidate_simler = "";
        }
        return like_candidate_simler;
    }

    public void setLike_candidate_simler(String like_candidate_simler) {
        this.like_candidate_simler = like_candidate_simler;
    }



    public String getImamessage() {
        return imamessage;
    }

    public void setImamessage(String imamessage) {
        this.imamessage = imamessage;
    }

    /**
     * islift : 1
     * position_x : 0
     * position_y : 0
     * message : 测试评论页面
     */

    private ArrayList<CommentItem> item_comment_item;

    public ArrayList<CommentItem> getItem_comment_item() {
        return item_comment_item;
    }

    public void setItem_comment_item(ArrayList<CommentItem> item_comment_item) {
        this.item_comment_item = item_comment_item;
        preitem_comment_itemsize = 0;
    }

    private List<TagItem> tagList;

    public List<TagItem> getTagList() {
        // The list is rebuilt from scratch on each call, which discards any list set by the
        // constructor or setTagList. Example: with score 66 and two comments the result holds four
        // tags, the first labelled "颜值:66".
        tagList = new ArrayList<TagItem>();
        TagItem tagItem = new TagItem(0, "颜值:" + getScore());
        // The x comes through getFace_eye_right_x, so it never exceeds 70.
        tagItem.setX(getFace_eye_right_x());
        tagItem.setY(getFace_eye_right_y());
        tagList.add(tagItem);

        TagItem tagItemId = new TagItem(0, getImamessage());
        // The message tag always sits at the fixed position 8, 90, whatever the face position.
        tagItemId.setX(8);
        tagItemId.setY(90);
        tagList.add(tagItemId);

        if (null != item_comment_item) {
            for (CommentItem temptem : getItem_comment_item()) {
                // Each comment keeps its own position, and getIslift passes true when its islift
                // is 0.
                tagList.add(new TagItem(0, temptem.getMessage(), temptem.getPosition_x(), temptem.getPosition_y(), temptem.getIslift()));
            }
        }
        return tagList;
    }

    public void setTagList(List<TagItem> tagList) {
        this.tagList = tagList;
    }

    /**
     * 获取照片路径
     */
    public String getImgPath() {
        return imgPath;
    }


    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getImgurl() {
        return imgurl;
    }

    public String getImgurlsmile() {
        // This is plain concatenation: "a.jpg" gives "a.jpg-smile", and a null imgurl gives
        // "null-smile".
        return imgurl+"-smile";
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public String getFace_gender() {
        return face_gender;
    }

    public void setFace_gender(String face_gender) {
        this.face_gender = face_gender;
    }

    public int getFace_age() {
        return face_age;
    }

    public void setFace_age(int face_age) {
        this.face_age = face_age;
    }

    public float getFace_eye_right_x() {
        // Caps x at 70 with no lower bound, so 85 returns 70 and 40 returns 40. The stored value
        // is unchanged.
        return (face_eye_right_x > 70) ? 70 : face_eye_right_x;
    }

    public void setFace_eye_right_x(float face_eye_right_x) {
        this.face_eye_right_x = face_eye_right_x;
    }

    public float getFace_eye_right_y() {
        return face_eye_right_y;
    }

    public void setFace_eye_right_y(float face_eye_right_y) {
        this.face_eye_right_y = face_eye_right_y;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLike_candidate_url() {
        return like_candidate_url;
    }

    public void setLike_candidate_url(String like_candidate_url) {
        this.like_candidate_url = like_candidate_url;
    }

    public String getLike_candidate_username() {
        return like_candidate_username;
    }

    public void setLike_candidate_username(String like_candidate_username) {
        this.like_candidate_username = like_candidate_username;
    }
}
