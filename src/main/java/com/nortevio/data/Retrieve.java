/*
 * Request body whose only constructor sets all four fields, with companyId held as an int.
 */
package com.nortevio.data;

public class Retrieve {
    public String phone;
    public String code;
    public String password;
    public int companyId;

    public Retrieve(String phone, String code, String password, int companyId) {
        this.phone = phone;
        this.code = code;
        this.password = password;
        this.companyId = companyId;
    }
}
