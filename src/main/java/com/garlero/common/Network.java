package com.garlero.common;

/**
 * Instance form of NetworkUtil, as the screens call it: new Network().isNetworkAvailable(ctx).
 */
public class Network extends NetworkUtil {
}
