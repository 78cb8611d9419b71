package com.alritra.gamesdk.login.v3;

/**
 * The part of a V3 login reply that LoginManagerV3 reads: an empty mobile offers the phone bind.
 */
public class LoginInfoV3 {
    /**
     * Stays null unless the reply carries a mobile field.
     */
    public String mobile;
}
