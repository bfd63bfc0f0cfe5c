/*
 * Wraps the list of photo entries returned by an upload, where each entry pairs a numeric picture
 * id with a small and a large image address.
 */
package com.syrevan.xianka.bean.response;

import java.io.Serializable;
import java.util.List;

//************************************************************
//* 上传图片
//************************************************************
public class UploadPhotoResponse implements Serializable
{
    /**
     * Stored and returned by reference with no copy, and null until setList is called, so iterate
     * it only after a null check.
     */
    private List<PhotoBean> List;

    public java.util.List<PhotoBean> getList()
    {
        return List;
    }

    public void setList(java.util.List<PhotoBean> list)
    {
        List = list;
    }

    public static class PhotoBean implements Serializable
    {
        /**
         * An int, so an entry that carries no id reads as 0.
         */
        private int Pid; /** 图片序号 */
        private String Small; /** 小图URL */
        private String Large; /** 大图URL */

        public int getPid()
        {
            return Pid;
        }

        public void setPid(int pid)
        {
            Pid = pid;
        }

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
