package net.quamebex.android.bean;

/**
 * An uploaded picture as the web app receives it: its attachment id and file name.
 */
public class Image {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
