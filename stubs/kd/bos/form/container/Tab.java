// Stand-in for the host platform's Tab control (not the real platform).
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.Control;
import kd.bos.form.control.events.TabSelectListener;

public class Tab extends Control {
    private String currentTab;
    private final List<TabSelectListener> listeners = new ArrayList<>();
    private final Map<String, String> names = new HashMap<>();

    public void activeTab(String tabKey) { currentTab = tabKey; }
    public String getCurrentTab() { return currentTab; }
    public void addTabSelectListener(TabSelectListener listener) { listeners.add(listener); }
    public List<TabSelectListener> getTabSelectListeners() { return listeners; }
    public void updateTabName(String tabKey, String name) { names.put(tabKey, name); }

    @Override
    public String state() { return "current=" + currentTab + (names.isEmpty() ? "" : " names=" + names); }
}
