/*
 * Plain holder for one label row, with a nullable id, name and account id and a primitive int
 * color that the no-argument constructor leaves at 0.
 */
package com.syrano.homebridge.database;

/**
 * A label of a mail account. color holds an ARGB value.
 */
public class Folder {

    private Long id;
    private String name;
    private Long mailAccountId;
    /**
     * Primitive, so it is never null; FolderDao always binds it and stores it in a NOT NULL
     * column.
     */
    private int color;

    public Folder() {
    }

    public Folder(Long id, String name, Long mailAccountId, int color) {
        this.id = id;
        this.name = name;
        this.mailAccountId = mailAccountId;
        this.color = color;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getMailAccountId() {
        return mailAccountId;
    }

    public void setMailAccountId(Long mailAccountId) {
        this.mailAccountId = mailAccountId;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /** The name, as ChangeLabelsDialog lists the chosen labels. */
    @Override
    public String toString() {
        // Returns null when name is unset.
        return name;
    }

}
