/*
 * Public entry point for the conference feature. Each call forwards to ConferenceService's own
 * static accessor, and this class keeps no state.
 */
package com.ixvetia.vmall.sdk.android.entry;

import com.ixvetia.vmall.sdk.android.huawei.conference.ConferenceService;

/**
 * 向外提供的功能接口，提供单例<code>{@link ConferenceService}</code>实例
 *
 */
public class CapabilityService {
  /**
   * 默认的企业id，<code>{@value}</code>
   */
  private static final String DEFAULT_EPID = "default";

  /**
   * 创建获取一个 {@link ConferenceService} 单例实例
   *
   * @return ConferenceService 单例实例
   */
  public static ConferenceService getConferenceServiceInstance() {
    return ConferenceService.getConferenceServiceInstance();
  }

}
