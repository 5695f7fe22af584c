/*
 * Carries the answer to an update check: result and forced as integer flags, and version, url and
 * desc as text. Each string stays null and each flag 0 until it is set, so an unset answer means
 * no newer version.
 */
package com.garlero.domparse;

/**
 * result: 1 a newer version exists, 0 none; forced: 1 the update is forced, 0 optional.
 */
public class UpdateResult {
	int result;
	int forced;
	String version;
	String url;
	String desc;
	public int getResult() {
		return result;
	}
	public void setResult(int result) {
		this.result = result;
	}
	public int getForced() {
		return forced;
	}
	public void setForced(int forced) {
		this.forced = forced;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}

}
