// Stand-in for the treasury framework's must-input check (kd.tmc.fbp): one tip naming the empty fields.
package kd.tmc.fbp.common.helper;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.tmc.fbp.common.util.EmptyUtil;

public class TmcViewInputHelper {

    public static boolean checkMustInput(IFormView view, IDataModel model, boolean isEntry, String... keys) {
        List<String> emptyKeys = Stream.of(keys).filter(key -> EmptyUtil.isEmpty(model.getValue(key)))
                .collect(Collectors.toList());
        if (emptyKeys.isEmpty()) {
            return true;
        }
        view.showTipNotification(ResManager.loadKDString("请填写必录项：%s", "TmcViewInputHelper_0", "tmc-fbp-common",
                String.join("，", emptyKeys)));
        return false;
    }
}
