package com.ixvetia.vmall.sdk.android.entry;

import android.content.Context;

import com.ixvetia.vmall.sdk.android.common.adapter.ServiceCallback;
import com.ixvetia.vmall.sdk.android.common.http.ThreadPoolManager;
import com.ixvetia.vmall.sdk.android.huawei.auth.AuthService;

/**
 * SDK公共业务接口
 *
 */
public class CommonService {
  /**
   * 外部上下文
   */
  private static Context mContext;
  /**
   * 单例服务实体
   */
  private static CommonService mInstance;
  /**
   * 初始化App ID
   */
  private String mAppID;
  /**
   * 初始化App Key
   */
  private String mAppKey;

  /**
   * 私有构造函数
   */
  private CommonService() {
  }

  /**
   * 获取外部上下文
   * @return 外部上下文
   */
  public static Context getContext() {
    return mContext;
  }

  /**
   * 获取单利对象
   *
   * @return CommonService
   */
  public static CommonService getInstance() {
    // Lazy creation is not synchronized, so two threads calling this at the same time may each
    // create an instance.
    if (mInstance == null) {
      mInstance = new CommonService();
    }
    return mInstance;
  }

  /**
   * 初始化设置外部上下文
   *
   * @param context
   *            外部上下文
   */
  public static void setContext(Context context) {
    mContext = context;
  }

  /**
   * 一般SDK初始化处理，自动会话、令牌处理
   *
   * @param context
   *            外部上下文
   * @param appID
   *            应用服务认证唯一ID
   * @param appKey
   *            应用服务认证密钥
   * @param sCallback
   *            服务回调接口
   */
  public void init(Context context, String appID, String appKey, ServiceCallback sCallback) {
    // The context is stored before AuthService is first created, because getAuthServiceInstance
    // reads device details through CommonService.getContext().
    mContext = context;
    mAppID = appID;
    mAppKey = appKey;
    AuthService as = AuthService.getAuthServiceInstance();
    as.getImaxToken(mAppID, mAppKey, sCallback);
  }

  /**
   * SDK初始化令牌使用及处理
   * 开发者可以使用<code>{@link #init(Context, String, String, ServiceCallback)}</code>方法进行初始化，如果使用这个方法，请进行Token的保存和缓存
   *
   * @param context
   *            外部上下文
   * @param appID
   *            应用服务认证唯一ID
   * @param appKey
   *            应用服务认证密钥
   * @param imaxToken
   *            Token值
   * @param sCallback
   *            服务回调接口
   */
  public void init(Context context, String appID, String appKey, String imaxToken, ServiceCallback sCallback) {
    mContext = context;
    mAppID = appID;
    mAppKey = appKey;
    AuthService as = AuthService.getAuthServiceInstance();
    // A token that is blank after trimming counts as absent and a fresh one is requested;
    // otherwise the given token is used as is and the callback is never called.
    if (imaxToken != null && imaxToken.trim().length() > 0) {
      as.getToken().setAccessToken(imaxToken);
    } else {
      as.getImaxToken(mAppID, mAppKey, sCallback);
    }
  }

  /**
   * 获取WebView鉴权地址接口
   *
   * @param epid
   *            企业唯一ID
   * @param sCallback
   *            服务回调接口
   */
  public void getAuthorizeUrl(String epid, ServiceCallback sCallback) {
    AuthService as = AuthService.getAuthServiceInstance();
    // The epid is kept on the shared AuthService, so it applies to later calls from any caller.
    as.setEpid(epid);
    as.getAuthorizeUrl(sCallback);
  }

  /**
   * 设置线程池中的线程数量
   *
   * @param count 线程池容量值
   */
  public void setThreadPoolSize(int count) {
    ThreadPoolManager.setMaxThreadCount(count);
  }

  /**
   * 释放线程池资源
   */
  public void destory() {
    ThreadPoolManager.destoryThreadPool();
  }
}
