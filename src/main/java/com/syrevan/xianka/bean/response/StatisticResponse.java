/*
 * Carries a user's order statistics: order counts and income as int, rates and the remaining
 * figures as text. An int field that was never set reads as 0, which looks the same as a real
 * zero, while an unset text field reads as null. Only plain accessors are present.
 */
package com.syrevan.xianka.bean.response;

import java.io.Serializable;

//************************************************************
//* 统计
//************************************************************
public class StatisticResponse implements Serializable
{
    /**
     * Deriving a ratio from the int counts truncates: Finishorder 3 over Bookorder 4 in int
     * arithmetic gives 0, and a Bookorder of 0 throws ArithmeticException.
     */
    private int Bookorder; /** 已接单 */
    private int Finishorder; /** 已完成 */
    private int Bookincome; /** 已产生收益 */
    /**
     * Held as text exactly as supplied, so parse it before comparing two rates.
     */
    private String Bookrate; /** 约单率 */
    private String Finishrate; /** 完成率 */
    private String Callrate; /** 应答率 */
    private String Myrent; /** 被包养 */
    private String Mybook; /** 我预订 */
    private String Credit; /** 信用积分 */

    public String getCredit()
    {
        return Credit;
    }

    public void setCredit(String credit)
    {
        Credit = credit;
    }

    public String getCallrate()
    {
        return Callrate;
    }

    public void setCallrate(String callrate)
    {
        Callrate = callrate;
    }

    public String getMyrent()
    {
        return Myrent;
    }

    public void setMyrent(String myrent)
    {
        Myrent = myrent;
    }

    public String getMybook()
    {
        return Mybook;
    }

    public void setMybook(String mybook)
    {
        Mybook = mybook;
    }

    public int getBookorder()
    {
        return Bookorder;
    }

    public void setBookorder(int bookorder)
    {
        Bookorder = bookorder;
    }

    public int getFinishorder()
    {
        return Finishorder;
    }

    public void setFinishorder(int finishorder)
    {
        Finishorder = finishorder;
    }

    public int getBookincome()
    {
        return Bookincome;
    }

    public void setBookincome(int bookincome)
    {
        Bookincome = bookincome;
    }

    public String getBookrate()
    {
        return Bookrate;
    }

    public void setBookrate(String bookrate)
    {
        Bookrate = bookrate;
    }

    public String getFinishrate()
    {
        return Finishrate;
    }

    public void setFinishrate(String finishrate)
    {
        Finishrate = finishrate;
    }
}
