/*
 * Holds one immutable name-value pair; WebService reads the package-private fields directly when
 * it builds the form body.
 */
package com.prinevex.device;

/**
 * 设备服务调用的一个参数（名称和值）
 */
public class WebServiceProperty {

    final String name;
    final String value;

    public WebServiceProperty(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
