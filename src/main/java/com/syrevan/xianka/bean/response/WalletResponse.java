/*
 * Holds three wallet amounts as float with plain accessors, and any amount that was never set
 * reads as 0.0.
 */
package com.syrevan.xianka.bean.response;

import java.io.Serializable;

//************************************************************
//* 钱包数据
//************************************************************
public class WalletResponse implements Serializable
{
    /**
     * A float keeps about seven significant digits, so a balance of 12345678.9 is stored as
     * 12345679.0, and exact equality tests on these amounts can fail.
     */
    private float Balance; /** 余额 */
    private float Cafecoin; /** 咖啡币 */
    private float Income; /** 收益点 */

    public float getBalance()
    {
        return Balance;
    }

    public void setBalance(float balance)
    {
        Balance = balance;
    }

    public float getCafecoin()
    {
        return Cafecoin;
    }

    public void setCafecoin(float cafecoin)
    {
        Cafecoin = cafecoin;
    }

    public float getIncome()
    {
        return Income;
    }

    public void setIncome(float income)
    {
        Income = income;
    }
}
