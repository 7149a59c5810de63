// Stand-in for the host platform's FormOperate (not the real platform).
package kd.bos.form.operate;

public class FormOperate extends AbstractOperate {
    public FormOperate(String operateKey) { super(operateKey); }
}
