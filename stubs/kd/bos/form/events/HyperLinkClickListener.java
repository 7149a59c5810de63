// Stand-in for the host platform's HyperLinkClickListener (not the real platform).
package kd.bos.form.events;

public interface HyperLinkClickListener {
    void hyperLinkClick(HyperLinkClickEvent evt);
}
