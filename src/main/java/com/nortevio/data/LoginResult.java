/*
 * Pairs the signed-in user with the token issued at that login.
 */
package com.nortevio.data;

public class LoginResult {
    public User user;
    public String token;
}
