package com.cw.platform.model;

/**
 * 服务器应答的基类
 */
public class BaseResponse {
}
