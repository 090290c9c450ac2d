/*
 * Holds one face-search candidate whose similarity arrives as text and whose picture address and
 * user name are derived from the tag. Both derived values are computed on first read, cached in
 * their fields and never recomputed, so tag must be set before either getter first runs.
 */
package com.galrorio.model;

public class Candidate{
	private String face_id;
	private String picUrl;
	private String userName;
	private String similarity;
	private String tag;
	public String getFace_id() {
		return face_id;
	}
	public void setFace_id(String face_id) {
		this.face_id = face_id;
	}
	public String getSimilarity() {
		return similarity;
	}

    public  int getSimilarityint(){
        try{
            // Truncates toward zero, so "94.99" gives 94; text that is not a number gives 0.
            return (int)Float.parseFloat(similarity);
        }catch (NumberFormatException numberex){
            return 0;
        }

    }

    public Float getSimilarityFloat(){
        try{
            return Float.parseFloat(similarity);
        }catch (NumberFormatException numberex){
            return 0f;
        }
    }

	public void setSimilarity(String similarity) {
		this.similarity = similarity;
	}
	public String getTag() {
		return tag;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}
    public String getPicUrl() {
		if(picUrl==null){
			String[] temp =tag.split("\\|");
			// A tag "p.jpg|u1" yields the base address followed by "u1/p.jpg"; a tag without "|"
			// yields the base address alone.
			if(temp.length>1)
				picUrl="http://www.faceplusplus.com.cn/assets/demo-img2/"+temp[1]+"/"+temp[0];
			else
				picUrl="http://www.faceplusplus.com.cn/assets/demo-img2/";

		}
		return picUrl;
	}
    public String getUserName() {
		if(userName==null){
			String[] temp =tag.split("\\|");
			// Uses the same split as getPicUrl: "p.jpg|u1" gives "u1", and a tag without "|" gives
			// an empty name.
			if(temp.length>1)
				userName=temp[1];
			else
				userName="";

		}
		return userName;
	}

	
	
}
