/*
 * A Labeled value with an optional title and URL, with equality and hashing over the label, the
 * title and the url.
 */
package app.link;

import java.util.Objects;

public final class LabeledUrl extends Labeled {
    public final String title;
    public final String url;

    public LabeledUrl(String label, String title, String url) {
        super(label);
        this.title = title;
        this.url = url;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // The exact class is required, so an instance of another Labeled subclass with the same
        // fields is never equal to this one.
        if (obj == null || LabeledUrl.class != obj.getClass()) {
            return false;
        }
        LabeledUrl labeledUrl = (LabeledUrl) obj;
        if (this.label.equals(labeledUrl.label) && Objects.equals(this.title, labeledUrl.title) && Objects.equals(this.url, labeledUrl.url)) {
            return true;
        }
        return false;
    }

    public final int hashCode() {
        int labelHash = org.bouncycastle.jcajce.provider.digest.a_2.a(527, 31, this.label);
        String title = this.title;
        int i = 0;
        // A null title or url contributes 0, in line with the Objects.equals checks in equals.
        int hashCode = (labelHash + (title != null ? title.hashCode() : 0)) * 31;
        String url = this.url;
        if (url != null) {
            i = url.hashCode();
        }
        return hashCode + i;
    }

    public final String toString() {
        // The title is left out of the text form.
        return this.label + ": url=" + this.url;
    }
}
