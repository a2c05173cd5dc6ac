// Stand-in for the low-code platform's before-picker listener (kd.bos).
package kd.bos.form.field.events;

public interface BeforeF7SelectListener {

    default void beforeF7Select(BeforeF7SelectEvent evt) {
    }
}
