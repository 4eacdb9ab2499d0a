// Stand-in for Umeng push's IUmengUnregisterCallback: only declared as a field type by the app.
package com.umeng.message;

public interface IUmengUnregisterCallback {
}
