/*
 * Builds request URLs for a remote API by joining the shared HeadUrl prefix, which already ends in
 * '?', with a cmd parameter and its query values. Each method only returns the string; none of
 * them sends a request.
 */
package com.galrorio.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class Urls {
    /**
     * This field is public and not final, so reassigning it changes every URL built after that
     * point.
     */
    public static String HeadUrl = "http://203.0.113.10:4670/api?";
    public static String getListUrl(int page){
        return HeadUrl+"limt=30&cmd=yz_list_items&page="+page;
    }

    public static String register_user(String nickname ,String password,String mobile ){
        // Only nickname and password are URL-encoded; mobile is appended exactly as given.
        String nickName = URLEncoder.encode(nickname);
        return HeadUrl+"cmd=yz_register_user&nickname="+nickName+"&password="+URLEncoder.encode(password)+"&mobile="+mobile;
    }

    public static String login_user(String mobile , String password ){
        return HeadUrl+"cmd=yz_login_user&password="+URLEncoder.encode(password)+"&mobile="+mobile;
    }

    public static String like_item(String userId , String itemId , Boolean isLike ){
        if(isLike){
            return HeadUrl+"cmd=yz_like_item&user_id="+userId+"&item_id="+itemId;
        }else{
            return HeadUrl+"cmd=yz_like_item&user_id="+userId+"&item_id="+itemId;
        }

    }

    public static String add_item(String userId,String num_face_value,String imgurl,String description,boolean is_enabled_photo){
        try {
            description = URLEncoder.encode(description, "UTF-8");
            imgurl = URLEncoder.encode(imgurl, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // This throws NumberFormatException for text such as "12a", and "007" is sent as 7.
        int score = Integer.parseInt(num_face_value);
        return HeadUrl + "cmd=yz_add_item&user_id=" + userId + "&base_image_url=" + imgurl + "&description=" + description+"&num_face_value="+score+"&is_enabled_photo="+is_enabled_photo;
    }

}
