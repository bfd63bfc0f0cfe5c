package com.syrevan.xianka.common.base;

/**
 * @description: Base View
 */

public interface BaseView {

}
