// Stand-in for the host platform's show types (not the real platform).
package kd.bos.form;

public enum ShowType {
    Modal, NonModal, MainNewTabPage, InContainer, Floating
}
