/*
 * Models one posted face entry as parsed by Gson, which fills fields by their names, so each field
 * must keep its JSON key name. json2Mode parses a whole payload into a FaceModeList. Counts, flags
 * and timestamps stay as strings such as "1453367577065", which leaves any numeric parsing to
 * callers. The nested user is exposed only as its nickname text.
 */
package com.galrorio.model;

import com.google.gson.Gson;

public class FaceMode {

    public static FaceModeList json2Mode(String json){
        // A new Gson is made on each call, and malformed JSON makes fromJson throw rather than
        // return a partial result.
        Gson gson = new Gson();
        FaceModeList customersBean = gson.fromJson(json,FaceModeList.class);
        return  customersBean;
    }

    /**
     * created_at : 1453367577065
     * description :
     * id : 868114364773640
     * is_enabled_photo : 1
     * num_comments : 1
     * num_dislike : 0
     * num_face_value : 0
     * num_like : 0
     * status : 0
     * updated_at : 1453367577065
     */

    private FaceUser user;

    /**
     * Returns "" when no user was set. Otherwise the concatenation turns a null nickname into the
     * text "null".
     */
    public String getFaceUser(){
        if(null!=user){
            return  ""+user.getNickname();
        }
        return  "";
    }

    /**
     * Gson writes the user field directly by name, not through this setter, so renaming the field
     * breaks parsing even though this method's name differs from it.
     */
    public void setFaceUser(FaceUser faceUser){
        this.user = faceUser;
    }

    private String base_image_url;
    private String created_at;
    private String description;
    private String id;
    private String is_enabled_photo;
    private String num_comments;
    private String num_dislike;
    private String num_face_value;
    private String num_like;
    private String status;
    private String updated_at;



    public String getBase_image_url() {
        return base_image_url;
    }

    public void setBase_image_url(String base_image_url) {
        this.base_image_url = base_image_url;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIs_enabled_photo() {
        return is_enabled_photo;
    }

    public void setIs_enabled_photo(String is_enabled_photo) {
        this.is_enabled_photo = is_enabled_photo;
    }

    public String getNum_comments() {
        return num_comments;
    }

    public void setNum_comments(String num_comments) {
        this.num_comments = num_comments;
    }

    public String getNum_dislike() {
        return num_dislike;
    }

    public void setNum_dislike(String num_dislike) {
        this.num_dislike = num_dislike;
    }

    public String getNum_face_value() {
        return num_face_value;
    }

    public void setNum_face_value(String num_face_value) {
        this.num_face_value = num_face_value;
    }

    public String getNum_like() {
        return num_like;
    }

    public void setNum_like(String num_like) {
        this.num_like = num_like;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

}
