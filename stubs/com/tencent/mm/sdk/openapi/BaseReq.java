/*
 * Stand-in for the WeChat open SDK (see StandInWXAPI): a request from WeChat to the app.
 */
package com.tencent.mm.sdk.openapi;

public class BaseReq {
}
