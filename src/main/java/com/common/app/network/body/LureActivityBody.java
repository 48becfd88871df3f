/*
 * Request body holding text content and media, both set by its constructor.
 */
package com.common.app.network.body;

public class LureActivityBody {
    public String content;
    public String media;
    public LureActivityBody(String content, String media){
        this.content = content;
        this.media = media;
    }

}
