/*
 * Server reply envelope: a status code, a message and a payload of type T.
 */
package com.galvira.jbl.net;

public class BaseResponse<T> {
    public int code;
    public String msg;
    public T data;
}
