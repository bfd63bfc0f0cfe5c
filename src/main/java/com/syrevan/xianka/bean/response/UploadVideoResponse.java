/*
 * Wraps the list of uploaded video entries, each pairing a still image with the video itself, both
 * as address text.
 */
package com.syrevan.xianka.bean.response;

import java.io.Serializable;
import java.util.List;

//************************************************************
//* 上传视频
//************************************************************
public class UploadVideoResponse implements Serializable
{
    /**
     * Follows the same contract as the photo wrapper: the list reference is handed out as is and
     * stays null until set.
     */
    private List<VideoBean> List;

    public java.util.List<VideoBean> getList()
    {
        return List;
    }

    public void setList(java.util.List<VideoBean> list)
    {
        List = list;
    }

    public static class VideoBean implements Serializable
    {
        private String Small; /** 首图URL */
        private String Large; /** 视频URL */

        public String getSmall()
        {
            return Small;
        }

        public void setSmall(String small)
        {
            Small = small;
        }

        public String getLarge()
        {
            return Large;
        }

        public void setLarge(String large)
        {
            Large = large;
        }
    }
}
