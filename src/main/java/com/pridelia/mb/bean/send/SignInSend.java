/*
 * A request bean describing one clock-in attempt: shift, time window, direction, method, device,
 * network and location details. It has no logic of its own. Each field is set by the caller, and
 * unset fields keep their Java defaults.
 */
package com.pridelia.mb.bean.send;

import com.pridelia.mb.base.BaseBean;

import java.math.BigDecimal;

public class SignInSend extends BaseBean {

    private String banciName;//*签到人班次名称
    /**
     * banciTimeId and tanxingTime are boxed Integers and stay null when unset, unlike the
     * primitive int fields.
     */
    private Integer banciTimeId;//签到上班时间ID(上班Id)******
    private String shouldTime;//根据项目和人员获取班次时间默认上班时间(时分秒)******
    private Integer tanxingTime;// 弹性时间***
    /**
     * As a primitive int this reads 0 when never set, so a request that leaves it out counts as
     * the first listed kind.
     */
    private int isinOrout;//上班打卡  0,下班打卡  1*****
    private String signAddress;//签到地址*
    private String signDevId;//签到设备ID****
    /**
     * Also a primitive, so an unset value is 0, the first listed method.
     */
    private int signWay;//签到方式 0：手机APP签到，1：门禁签到2：考勤机签到 3：c端签到***
    private String signIp;//签到IP*****
    private String remark;//签到位置备注****
    private String signCity;//签到位置所在城市****
    /**
     * The coordinates use BigDecimal, so the given decimal digits are kept exactly instead of
     * being rounded into binary floating point. Each one is null until set.
     */
    private BigDecimal locx;//签到位置经度****
    private BigDecimal locy;//签到位置纬度****
    private BigDecimal locz;//签到位置高度
    /**
     * The two section fields sit side by side, one for each direction. Nothing in this class ties
     * either one to isinOrout, so the caller must keep them consistent.
     */
    private String banciTimeSection;//当前签到时间阶段（上班签到）****
    private String banciTimeNowSection;//当前签到时间阶段（下班签到）*****
    /**
     * A boxed Integer, so it is null rather than 0 unless set.
     */
    private Integer signCard;//1,补签卡
    public Integer getBanciTimeId() {
        return banciTimeId;
    }
    public void setBanciTimeId(Integer banciTimeId) {
        this.banciTimeId = banciTimeId;
    }
    public String getShouldTime() {
        return shouldTime;
    }
    public void setShouldTime(String shouldTime) {
        this.shouldTime = shouldTime;
    }
    public Integer getTanxingTime() {
        return tanxingTime;
    }
    public void setTanxingTime(Integer tanxingTime) {
        this.tanxingTime = tanxingTime;
    }
    public int getIsinOrout() {
        return isinOrout;
    }
    public void setIsinOrout(int isinOrout) {
        this.isinOrout = isinOrout;
    }
    public String getSignAddress() {
        return signAddress;
    }
    public void setSignAddress(String signAddress) {
        this.signAddress = signAddress;
    }
    public String getSignDevId() {
        return signDevId;
    }
    public void setSignDevId(String signDevId) {
        this.signDevId = signDevId;
    }
    public int getSignWay() {
        return signWay;
    }
    public void setSignWay(int signWay) {
        this.signWay = signWay;
    }
    public String getSignIp() {
        return signIp;
    }
    public void setSignIp(String signIp) {
        this.signIp = signIp;
    }
    public String getRemark() {
        return remark;
    }
    public void setRemark(String remark) {
        this.remark = remark;
    }
    public String getSignCity() {
        return signCity;
    }
    public void setSignCity(String signCity) {
        this.signCity = signCity;
    }
    public BigDecimal getLocx() {
        return locx;
    }
    public void setLocx(BigDecimal locx) {
        this.locx = locx;
    }
    public BigDecimal getLocy() {
        return locy;
    }
    public void setLocy(BigDecimal locy) {
        this.locy = locy;
    }
    public BigDecimal getLocz() {
        return locz;
    }
    public void setLocz(BigDecimal locz) {
        this.locz = locz;
    }
    public String getBanciTimeSection() {
        return banciTimeSection;
    }
    public void setBanciTimeSection(String banciTimeSection) {
        this.banciTimeSection = banciTimeSection;
    }
    public String getBanciTimeNowSection() {
        return banciTimeNowSection;
    }
    public void setBanciTimeNowSection(String banciTimeNowSection) {
        this.banciTimeNowSection = banciTimeNowSection;
    }
    public Integer getSignCard() {
        return signCard;
    }
    public void setSignCard(Integer signCard) {
        this.signCard = signCard;
    }

    public String getBanciName() {
        return banciName;
    }

    public void setBanciName(String banciName) {
        this.banciName = banciName;
    }
}
