// Stand-in for the low-code platform's localized text (kd.bos): one text here.
package kd.bos.dataentity.entity;

import java.io.Serializable;

public class LocaleString implements Serializable {

    private final String text;

    public LocaleString(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
