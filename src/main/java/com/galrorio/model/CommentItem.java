/*
 * Holds one comment pinned to a picture: its text, x/y position, author id, a type and an islift
 * flag. Defaults are islift 0, commentype 0 and user_id "nu". FeedItem counts distinct authors
 * among type-0 comments and turns each comment into a tag.
 */
package com.galrorio.model;

public class CommentItem {
    /**
     * message : tasds
     * position_x : 100
     * position_y : 100
     */

    private String id;
    String message;
    int position_x;
    int position_y;
    int islift=0;
    int commentype=0;
    String user_id="nu";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public Boolean getIslift() {
        // True only while islift is 0, which is the default; any other value passed to setIslift
        // reads as false.
        return islift==0;
    }
    public int getPosition_y() {
        return position_y;
    }

    public void setPosition_y(int position_y) {
        this.position_y = position_y;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getPosition_x() {
        return position_x;
    }

    public void setPosition_x(int position_x) {
        this.position_x = position_x;
    }

    public void setIslift(int islift) {
        this.islift = islift;
    }

    public int getCommentype() {
        return commentype;
    }

    public void setCommentype(int commentype) {
        this.commentype = commentype;
    }
}
