// Stand-in for the treasury framework's org permissions (kd.tmc.fbp): the orgs the caller's set-up granted a user.
package kd.tmc.fbp.common.helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.exception.KDBizException;

public class TmcOrgDataHelper {

    private static final Map<Long, List<Long>> AUTHORIZED_ORGS = new HashMap<>();

    public static void setAuthorizedBankOrgId(long userId, List<Long> orgIds) {
        AUTHORIZED_ORGS.put(userId, orgIds);
    }

    /**
     * Only userId picks the list here; appId, permItemId and entity are ignored, and an unknown
     * user gets an empty list.
     */
    public static List<Long> getAuthorizedBankOrgId(long userId, String appId, String permItemId, String entity) {
        return AUTHORIZED_ORGS.getOrDefault(userId, new ArrayList<>());
    }

    public static void checkFunctionPermission(String appId, long userId, long orgId, String permItemId,
            String entity) {
        if (!getAuthorizedBankOrgId(userId, appId, permItemId, entity).contains(orgId)) {
            throw new KDBizException("当前用户没有该组织的功能权限。");
        }
    }
}
