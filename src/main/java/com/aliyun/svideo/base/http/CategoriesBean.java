/*
 * Gson model for a categories response: a code string plus a msg list of categories, each with
 * created, id and section_name strings. Every field is mapped by @SerializedName and marked
 * @Expose, so it is still read when Gson is built to require that annotation.
 */
package com.aliyun.svideo.base.http;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CategoriesBean {

    @SerializedName("code")
    @Expose
    private String code;
    @SerializedName("msg")
    @Expose
    private List<Category> msg = null;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public List<Category> getMsg() {
        return msg;
    }

    public void setMsg(List<Category> msg) {
        this.msg = msg;
    }

    /**
     * One entry of msg; all three values, including id and created, are held as strings.
     */
    public static class Category {

        @SerializedName("created")
        @Expose
        private String created;
        @SerializedName("id")
        @Expose
        private String id;
        /**
         * Maps the snake_case key section_name onto sectionName.
         */
        @SerializedName("section_name")
        @Expose
        private String sectionName;

        public String getCreated() {
            return created;
        }

        public void setCreated(String created) {
            this.created = created;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getSectionName() {
            return sectionName;
        }

        public void setSectionName(String sectionName) {
            this.sectionName = sectionName;
        }
    }
}
