/*
 * Wraps one response envelope of a message, a status string and a typed payload, and classifies
 * the status by exact string match against two fixed codes. isSuccess and isCache both read the
 * same Status field, so a given status makes at most one of them true.
 */
package com.syrevan.xianka.bean;

/**
 * 描    述：主要用来接收 [code，msg，data]外层的数据。
 */
public class BaseEntity<T>{
    private static String CACHE_CODE = "304";
    private static String SUCCESS_CODE = "200";
    private String Message;
    private String Status;
    private T Values;

    /**
     * 返回码为200时表示成功
     */
    public boolean isSuccess() {
        // A null status counts as neither success nor cache. Checking it here keeps equals from
        // being called on null; for example, Status null gives false from both methods, while
        // "200" gives isSuccess true and isCache false.
        if (Status == null){
            return false;
        }
        return  getStatus().equals(SUCCESS_CODE);
    }


    /**
     * 返回码为 304 时表示存在缓存，不做更新操作
     */
    public boolean isCache() {
        if (Status == null){
            return false;
        }
        return  getStatus().equals(CACHE_CODE);
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }

    public T getValues() {
        return Values;
    }

    public void setValues(T values) {
        Values = values;
    }


    @Override
    public String toString() {
        return "BaseEntity{" +
                "Message='" + Message + '\'' +
                ", Status='" + Status + '\'' +
                ", Values=" + Values +
                '}';
    }
}
