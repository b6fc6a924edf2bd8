/*
 * code starts at -1, so a reply whose code was never filled counts as a failure in isSucces.
 */
package com.nortevio.data;

/**
 * Reply of the user centre: code 0 is a success, msg tells why not, datas is the payload.
 */
public class Result<T> {
    public int code = -1;
    public String msg;
    public T datas;

    public boolean isSucces() {
        return code == 0;
    }
}
