/*
 * A mutable holder for a report query's permission root org id, its org id list and an exchange
 * table id. The setters return this, so calls can be chained. build fills the root and org list,
 * and the exchange table id stays null until setExchageTableId is called.
 */
package kd.tmc.lc.report.helper;

import java.util.List;

/**
 * 报表查询运行时信息
 */
public class ReportQueryInfo {
    /**
     * 权限组织ID
     */
    private String orgRootId;
    /**
     * 用户有权限的组织
     */
    private List<Long> orgIds;
    /**
     * 折算表ID
     */
    private Long exchageTableId;

    public static ReportQueryInfo build(String orgRootId, List<Long> orgIds) {
        return new ReportQueryInfo().setOrgRootId(orgRootId)
                .setOrgIds(orgIds);
    }

    public String getOrgRootId() {
        return orgRootId;
    }

    public ReportQueryInfo setOrgRootId(String orgRootId) {
        this.orgRootId = orgRootId;
        return this;
    }

    public List<Long> getOrgIds() {
        return orgIds;
    }

    public ReportQueryInfo setOrgIds(List<Long> orgIds) {
        this.orgIds = orgIds;
        return this;
    }

    public Long getExchageTableId() {
        return exchageTableId;
    }

    public ReportQueryInfo setExchageTableId(Long exchageTableId) {
        this.exchageTableId = exchageTableId;
        return this;
    }
}
