/*
 * Holds a public, mutable pair of strings: a tag and a token.
 */
package com.android.fm.lock.cloud;

public class TagTokenPair {
    public String tag;
    public String token;

    public TagTokenPair(String tag, String token) {
        this.tag = tag;
        this.token = token;
    }

}
