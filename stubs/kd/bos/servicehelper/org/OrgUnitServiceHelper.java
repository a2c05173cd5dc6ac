// Stand-in for the low-code platform's org service (kd.bos): org views registered by the caller's set-up,
// a view number to its root org and its orgs; an unknown view has no root and no orgs.
package kd.bos.servicehelper.org;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.tree.TreeNode;
import kd.bos.org.model.OrgTreeParam;

public class OrgUnitServiceHelper {

    private static final Map<String, Long> ROOTS = new HashMap<>();
    private static final Map<String, List<Long>> ORGS = new HashMap<>();

    public static void registerOrgView(String viewNumber, Long rootOrgId, List<Long> orgIds) {
        ROOTS.put(viewNumber, rootOrgId);
        ORGS.put(viewNumber, orgIds);
    }

    public static List<Long> getAllOrg(String viewNumber) {
        return ORGS.getOrDefault(viewNumber, new ArrayList<>());
    }

    public static TreeNode getTreeRootNodeById(OrgTreeParam param) {
        Long rootOrgId = ROOTS.get(param.getOrgViewNumber());
        return rootOrgId == null ? null : new TreeNode(String.valueOf(rootOrgId));
    }
}
