/*
 * Holds one hashtag suggestion. getName and getTagText both return the same name field, and count
 * stays the string it was built with.
 */
package app.hashtag.ui;

/**
 * One hashtag suggestion: the tag text and the count sent along with it.
 */
public class HashTag {

    public String name;
    public String count;

    public HashTag(String name, String count) {
        this.name = name;
        this.count = count;
    }

    public String getName() {
        return name;
    }

    public String getTagText() {
        return name;
    }
}
