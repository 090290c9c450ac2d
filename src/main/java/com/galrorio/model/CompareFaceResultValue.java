/*
 * Holds the result of comparing two faces: an overall similarity, per-feature similarities, a
 * session id and a response code. Gson fills the fields by matching JSON key names. Scores are
 * stored as doubles, but every score getter casts to int and drops the fraction, while both
 * toString methods print the raw doubles. The nested bean can also parse a JSON array into a list
 * of itself.
 */
package com.galrorio.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class CompareFaceResultValue {

    /**
     * similarity : 94.99
     * component_similarity : {"nose":90.08,"eyebrow":89.08,"mouth":92.39,"eye":92.92}
     * session_id : 0289e1261d524c35aef55ffd02d13c77
     * response_code : 1
     */

    private double similarity;
    /**
     * nose : 90.08
     * eyebrow : 89.08
     * mouth : 92.39
     * eye : 92.92
     */

    private ComponentSimilarityBean component_similarity;
    private String session_id;
    private int response_code;

    public int getSimilarity() {
        // The cast truncates, so 94.99 returns 94; the fractional part shows up only in toString.
        return (int)similarity;
    }

    public void setSimilarity(double similarity) {
        this.similarity = similarity;
    }

    public ComponentSimilarityBean getComponent_similarity() {
        return component_similarity;
    }

    public void setComponent_similarity(ComponentSimilarityBean component_similarity) {
        this.component_similarity = component_similarity;
    }

    public String getSession_id() {
        return session_id;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

    public int getResponse_code() {
        return response_code;
    }

    public void setResponse_code(int response_code) {
        this.response_code = response_code;
    }

    @Override
    public String toString() {
        return "CompareFaceResultValue{" +
                "similarity=" + similarity +
                ", component_similarity=" + component_similarity +
                ", session_id='" + session_id + '\'' +
                ", response_code=" + response_code +
                '}';
    }

    /**
     * Field names match the JSON keys nose, eyebrow, mouth and eye. Each getter truncates like the
     * outer getSimilarity, so 89.08 returns 89.
     */
    public static class ComponentSimilarityBean {
        private double nose;
        private double eyebrow;
        private double mouth;
        private double eye;

        public static List<ComponentSimilarityBean> arrayComponentSimilarityBeanFromData(String str){

            // An anonymous TypeToken subclass keeps the element type, which erasure would
            // otherwise lose, so Gson builds ComponentSimilarityBean objects. Malformed JSON makes
            // Gson throw.
            Type listType = new TypeToken<ArrayList<ComponentSimilarityBean>>(){}.getType();

            return new Gson().fromJson(str, listType);
        }

        public int getNose() {
            return (int)nose;
        }

        public void setNose(double nose) {
            this.nose = nose;
        }

        public int getEyebrow() {
            return (int)eyebrow;
        }

        public void setEyebrow(double eyebrow) {
            this.eyebrow = eyebrow;
        }

        public int getMouth() {
            return (int)mouth;
        }

        public void setMouth(double mouth) {
            this.mouth = mouth;
        }

        public int getEye() {
            return  (int)eye;
        }

        public void setEye(double eye) {
            this.eye = eye;
        }

        @Override
        public String toString() {
            return "ComponentSimilarityBean{" +
                    "nose=" + nose +
                    ", eyebrow=" + eyebrow +
                    ", mouth=" + mouth +
                    ", eye=" + eye +
                    '}';
        }
    }
}
