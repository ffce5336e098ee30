/*
 * Holds one scan-pay detail record: a UTC timestamp, an event id, a machine name and serial
 * number, a list of snapshot strings, a record index and a data string. Each field has a plain
 * getter and setter. equals, hashCode and toString all read the fields through those getters, so
 * the three agree on the same seven values.
 */
package com.ellerix.web.controller.redpack.vo;

import java.io.Serializable;
import java.util.List;

/**
 * Implements Serializable without declaring serialVersionUID, so the JVM derives one from the
 * class shape, and adding or renaming a field changes it.
 */
public class ScanPayDetailVo implements Serializable {


	public Long getUTC() {
		return UTC;
	}

	public Integer getEventID() {
		return eventID;
	}

	public String getMachineName() {
		return machineName;
	}

	public String getMachineSn() {
		return machineSn;
	}

	public List<String> getSnapshot() {
		return snapshot;
	}

	public Integer getIndex() {
		return index;
	}

	public String getData() {
		return data;
	}

	public void setUTC(final Long UTC) {
		this.UTC = UTC;
	}

	public void setEventID(final Integer eventID) {
		this.eventID = eventID;
	}

	public void setMachineName(final String machineName) {
		this.machineName = machineName;
	}

	public void setMachineSn(final String machineSn) {
		this.machineSn = machineSn;
	}

	/**
	 * Stores the list reference passed in without copying it. Later changes the caller makes to
	 * that list are visible here and change the results of equals and hashCode.
	 */
	public void setSnapshot(final List<String> snapshot) {
		this.snapshot = snapshot;
	}

	public void setIndex(final Integer index) {
		this.index = index;
	}

	public void setData(final String data) {
		this.data = data;
	}

	/**
	 * Two instances are equal only when all seven fields match, with null matching only null.
	 * Snapshot lists are compared with List.equals, so element order counts.
	 */
	@Override
	public boolean equals(final Object o) {
		if (o == this) return true;
		if (!(o instanceof ScanPayDetailVo)) return false;
		final ScanPayDetailVo other = (ScanPayDetailVo) o;
		// Asking the other object's canEqual lets a subclass that narrows canEqual refuse equality
		// with a plain ScanPayDetailVo, which keeps equals symmetric.
		if (!other.canEqual(this)) return false;
		final Object this$UTC = this.getUTC();
		final Object other$UTC = other.getUTC();
		if (this$UTC == null ? other$UTC != null : !this$UTC.equals(other$UTC)) return false;
		final Object this$eventID = this.getEventID();
		final Object other$eventID = other.getEventID();
		if (this$eventID == null ? other$eventID != null : !this$eventID.equals(other$eventID)) return false;
		final Object this$machineName = this.getMachineName();
		final Object other$machineName = other.getMachineName();
		if (this$machineName == null ? other$machineName != null : !this$machineName.equals(other$machineName))
			return false;
		final Object this$machineSn = this.getMachineSn();
		final Object other$machineSn = other.getMachineSn();
		if (this$machineSn == null ? other$machineSn != null : !this$machineSn.equals(other$machineSn)) return false;
		final Object this$snapshot = this.getSnapshot();
		final Object other$snapshot = other.getSnapshot();
		if (this$snapshot == null ? other$snapshot != null : !this$snapshot.equals(other$snapshot)) return false;
		final Object this$index = this.getIndex();
		final Object other$index = other.getIndex();
		if (this$index == null ? other$index != null : !this$index.equals(other$index)) return false;
		final Object this$data = this.getData();
		final Object other$data = other.getData();
		if (this$data == null ? other$data != null : !this$data.equals(other$data)) return false;
		return true;
	}

	protected boolean canEqual(final Object other) {
		return other instanceof ScanPayDetailVo;
	}

	/**
	 * Folds the same seven fields as equals, in the same order, into a running result multiplied
	 * by 59, using 43 for a null field. For example, a null UTC first turns 1 into 1*59+43 = 102.
	 * Because the fields are mutable, changing one after the object is put in a hash set or used
	 * as a map key changes its hash.
	 */
	@Override
	public int hashCode() {
		final int PRIME = 59;
		int result = 1;
		final Object $UTC = this.getUTC();
		result = result * PRIME + ($UTC == null ? 43 : $UTC.hashCode());
		final Object $eventID = this.getEventID();
		result = result * PRIME + ($eventID == null ? 43 : $eventID.hashCode());
		final Object $machineName = this.getMachineName();
		result = result * PRIME + ($machineName == null ? 43 : $machineName.hashCode());
		final Object $machineSn = this.getMachineSn();
		result = result * PRIME + ($machineSn == null ? 43 : $machineSn.hashCode());
		final Object $snapshot = this.getSnapshot();
		result = result * PRIME + ($snapshot == null ? 43 : $snapshot.hashCode());
		final Object $index = this.getIndex();
		result = result * PRIME + ($index == null ? 43 : $index.hashCode());
		final Object $data = this.getData();
		result = result * PRIME + ($data == null ? 43 : $data.hashCode());
		return result;
	}

	@Override
	public String toString() {
		return "ScanPayDetailVo(UTC=" + this.getUTC() + ", eventID=" + this.getEventID() + ", machineName=" + this.getMachineName() + ", machineSn=" + this.getMachineSn() + ", snapshot=" + this.getSnapshot() + ", index=" + this.getIndex() + ", data=" + this.getData() + ")";
	}
    //UTC	Long	UTC日期
    private Long UTC;
    //eventID	Integer	指令ID
    private Integer eventID;
    //machineName	String	设备名称
    private String machineName;
    //machineSn	String	设备序列号
    private String machineSn;
    //snapshot	List<String>	快照信息
    private List<String> snapshot;
    //记录索引值
    private Integer index;
    private String data;


}
