/*
 * Wraps three device-service calls behind static methods. Each builds an ordered list of named
 * form parameters and hands it to call. call creates a WebService for the method name and runs it
 * in a WebServiceTask that reads the field named after the method plus "Result". The callback gets
 * the raw result text, so callers parse the structures noted on each method.
 */
package com.prinevex.device;

import java.util.LinkedList;

/**
 * 设备服务的调用：设备登录、最新定位、历史轨迹。结果在主线程交给回调（见 WebServiceTask）
 */
public class DevicesUtils {

    /** 查询定位时使用的时区 */
    public static String timeZone = "China Standard Time";

    /** 设备登录：结果 {state, userInfo:{userID, userName, deviceID, timeZone}} */
    public static void loginDevice(String ieme, String password, int loginType,
            WebServiceTask.WebServiceResult result) {
        LinkedList<WebServiceProperty> properties = new LinkedList<WebServiceProperty>();
        properties.add(new WebServiceProperty("Name", ieme));
        properties.add(new WebServiceProperty("Pass", password));
        // The login type is sent as its decimal string; for example 1 becomes "1".
        properties.add(new WebServiceProperty("LoginType", String.valueOf(loginType)));
        call("LoginDevice", properties, result);
    }

    /** 最新定位：结果 {state, latitude, longitude, speed, course, status, stopTime, power, deviceUtcDate} */
    public static void getTrackingByDeviceID(int deviceID, String timeZone, String mapType,
            WebServiceTask.WebServiceResult result) {
        LinkedList<WebServiceProperty> properties = new LinkedList<WebServiceProperty>();
        // The timeZone argument is sent as given; the static timeZone field is not read here, so
        // callers pass it explicitly.
        properties.add(new WebServiceProperty("DeviceID", String.valueOf(deviceID)));
        properties.add(new WebServiceProperty("TimeZone", timeZone));
        properties.add(new WebServiceProperty("MapType", mapType));
        call("GetTrackingByDeviceID", properties, result);
    }

    /** 历史轨迹：结果 {state, nextStart, history:["时间;纬度;经度;原纬度;原经度;速度;方向;状态", ...]} */
    public static void getDeviceHistroy(int deviceID, String startTime, String endTime,
            WebServiceTask.WebServiceResult result) {
        LinkedList<WebServiceProperty> properties = new LinkedList<WebServiceProperty>();
        properties.add(new WebServiceProperty("DeviceID", String.valueOf(deviceID)));
        properties.add(new WebServiceProperty("StartTime", startTime));
        properties.add(new WebServiceProperty("EndTime", endTime));
        // The start and end times are passed through as plain strings with no checking or
        // formatting.
        call("GetDeviceHistory", properties, result);
    }

    private static void call(String methodName, LinkedList<WebServiceProperty> properties,
            WebServiceTask.WebServiceResult result) {
        // A null context is accepted because WebService does not keep it.
        WebService webService = new WebService(null, methodName);
        webService.SetProperty(properties);
        // execute uses AsyncTask's default executor, so on recent Android versions these calls run
        // one after another on a single background thread.
        new WebServiceTask(webService, methodName + "Result", result).execute();
    }
}
