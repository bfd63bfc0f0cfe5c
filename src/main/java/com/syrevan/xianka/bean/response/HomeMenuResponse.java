/*
 * A serializable response type that declares no fields or methods.
 */
package com.syrevan.xianka.bean.response;

import java.io.Serializable;

public class HomeMenuResponse implements Serializable {
}
