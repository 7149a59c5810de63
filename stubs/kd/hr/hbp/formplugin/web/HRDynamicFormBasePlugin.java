// Stand-in for the HR base platform's HRDynamicFormBasePlugin (not the real platform).
package kd.hr.hbp.formplugin.web;

import kd.bos.form.plugin.AbstractFormPlugin;

public class HRDynamicFormBasePlugin extends AbstractFormPlugin {
}
