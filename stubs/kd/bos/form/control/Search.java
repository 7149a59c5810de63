// Stand-in for the host platform's Search control (not the real platform).
package kd.bos.form.control;

public class Search extends Control {
    private String searchKey;

    public void setSearchKey(String searchKey) { this.searchKey = searchKey; }

    @Override
    public String state() { return searchKey == null ? null : "searchKey=" + searchKey; }
}
