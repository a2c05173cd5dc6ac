// Stand-in for the low-code platform's link click listener (kd.bos).
package kd.bos.form.events;

public interface HyperLinkClickListener {

    void hyperLinkClick(HyperLinkClickEvent evt);
}
