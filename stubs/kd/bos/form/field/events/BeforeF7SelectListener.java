// Stand-in for the host platform's BeforeF7SelectListener (not the real platform).
package kd.bos.form.field.events;

public interface BeforeF7SelectListener {
    void beforeF7Select(BeforeF7SelectEvent evt);
}
