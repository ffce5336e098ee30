// Stand-in for the API gateway's object storage
package com.ellerix.api;

import com.ellerix.commonbase.domain.response.ObjectResponse;

public interface OssService {
    ObjectResponse uploadFileStream(byte[] bytes, String key);
    String getImageUrl(String key);
}
