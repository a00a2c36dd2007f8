/*
 * Carries one feedback submission: device and package details, OS data, language, a contact email,
 * an issue and content text.
 */
package com.drabeto.wallpaper.bean;

public class FeedBackBean {

    public String device_id;
    public String content;
    public String pack_name;
    public int pack_ver;
    public String model;
    public String os;
    public String os_ver;
    public String language;
    public String email;
    public String issue;

    @Override
    public String toString() {
        // Each String field is wrapped in single quotes and pack_ver is printed bare; a null field
        // prints as null.
        return "FeedBackBean{" +
                "device_id='" + device_id + '\'' +
                ", content='" + content + '\'' +
                ", pack_name='" + pack_name + '\'' +
                ", pack_ver=" + pack_ver +
                ", model='" + model + '\'' +
                ", os='" + os + '\'' +
                ", os_ver='" + os_ver + '\'' +
                ", language='" + language + '\'' +
                ", email='" + email + '\'' +
                ", issue='" + issue + '\'' +
                '}';
    }
}
