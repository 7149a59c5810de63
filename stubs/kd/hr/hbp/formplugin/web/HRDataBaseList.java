// Stand-in for the HR base platform's list plug-in base (not the real platform).
package kd.hr.hbp.formplugin.web;

import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.plugin.AbstractFormPlugin;

public class HRDataBaseList extends AbstractFormPlugin {
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
    }

    public void filterContainerInit(FilterContainerInitArgs args) {
    }
}
