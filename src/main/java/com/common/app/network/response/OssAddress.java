/*
 * Endpoint, bucket and file name that UploadVideo parses from its decoded upload address.
 */
package com.common.app.network.response;

public class OssAddress {

    public String Endpoint;
    public String Bucket;
    public String FileName;
}
