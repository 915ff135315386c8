/*
 * Paged ranking response with pageNo, pageSize, pageTotal, total, a status flag and a list of
 * entries. Each entry holds number, user_id and a nested user with face_url, mobilephone and
 * nickname.
 */
package com.android.fm.lock.model;

import java.util.ArrayList;
import java.util.List;

public class RankResponse {
    public int pageNo;
    public int pageSize;
    public int pageTotal;
    public boolean status;
    public int total;
    public List<RankVo> data = new ArrayList<>();

    public class RankVo {
        public int number;
        public RankUser user;
        public int user_id;

        public class RankUser {
            public String face_url;
            public String mobilephone;
            public String nickname;
        }
    }
}
