/*
 * Holds a recognition response: a status block with code, msg and version, and metadata listing
 * custom files whose ids, title, url, offset and content are all strings.
 */
package com.android.fm.lock.model;

import java.util.ArrayList;
import java.util.List;

public class AcrCloudResponseVo {
    public AcrMetaDataVo metadata;
    public AcrStatusVo status;

    public class AcrStatusVo {
        public int code;
        public String msg;
        public String version;
    }

    public class AcrMetaDataVo {
        /**
         * Starts empty, so a newly built object has a list to iterate.
         */
        public List<AcrMetaCustomFilesVo> custom_files = new ArrayList<>();

        public class AcrMetaCustomFilesVo {
            public String audio_id;
            public String bucket_id;
            public String content;
            public String from;
            public String play_offset_ms;
            public String title;
            public String url;
        }

    }
}
