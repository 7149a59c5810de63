package kd.tsc.tsrbd.business.domain.process.service.cfg;

import java.util.Map;
import java.util.Set;

import kd.bos.form.IFormView;

/**
 * 流程节点配置类型的业务服务
 */
public interface ProcessConfigTypeService {

    /**
     * 本类型配置的项目类别，如 operate、field；也是配置变更键的前缀
     *
     * @return 类别
     */
    Set<String> getItemTypes();

    /**
     * 把环节的配置加载到配置页面的分录
     *
     * @param view     流程配置页面
     * @param selected 各类别已选中的项目ID
     */
    void loadEntry(IFormView view, Map<String, Set<Long>> selected);
}
