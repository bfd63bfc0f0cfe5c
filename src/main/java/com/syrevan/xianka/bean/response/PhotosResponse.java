/*
 * A serializable media set: one VideoBean with large and small versions, and a list of PhotoBean
 * entries that add an id and an order to the same two sizes.
 */
package com.syrevan.xianka.bean.response;

import java.io.Serializable;
import java.util.List;

public class PhotosResponse implements Serializable {

    private VideoBean Video;
    private List<PhotoBean> Photo;

    public VideoBean getVideo() {
        return Video;
    }

    public List<PhotoBean> getPhoto() {
        return Photo;
    }

    public static class VideoBean implements Serializable {

        private String Large;
        private String Small;

        public String getLarge() {
            return Large;
        }

        public String getSmall() {
            return Small;
        }
    }

    public static class PhotoBean implements Serializable {

        private String Pid;
        /**
         * Order is a string, so sorting by it as text puts "10" before "2"; parse it to an int to
         * sort by number.
         */
        private String Order;
        private String Large;
        private String Small;

        public String getPid() {
            return Pid;
        }

        public String getOrder() {
            return Order;
        }

        public String getLarge() {
            return Large;
        }

        public String getSmall() {
            return Small;
        }
    }
}
