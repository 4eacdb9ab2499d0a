package com.prinevex.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.prinevex.application.MyApplication;

/**
 * 链接数据库, 直接使用此对象获取 SharedPreferences
 */
public final  class SharedPreferencesHelper {
    
    /** 数据库名 **/
    private static final String _default_shared_preferences_name = "spsdb";
    
    /**
     * 获取默认SP（不使用传入的上下文）
     * @param context
     * @return SharedPreferences
     */
    public static SharedPreferences get(Context context) {
        // The context argument is ignored; this always opens "spsdb" through
        // MyApplication.getInstance().
        return get(_default_shared_preferences_name);
    }

    /**
     * 根据上下文获取SP
     * @param context
     * @param name
     * @return SharedPreferences
     */
    public static SharedPreferences get(Context context, String name) {
        // Defaults to MODE_PRIVATE.
        return get(context, name, Context.MODE_PRIVATE);
    }

    /**
     * 根据上下文获取SP
     * @param context
     * @param name
     * @param mode
     * @return SharedPreferences
     */
    public static SharedPreferences get(Context context, String name, int mode) {
        return context.getSharedPreferences(name, mode);
    }
    
    /**
     * 获取数据库
     * @return
     */
    public static SharedPreferences get(){
    	return get( _default_shared_preferences_name );
    }
    
    /**
     * 获取SP
     * @param name
     * @return
     */
    public static SharedPreferences get(String name){
    	return get( name, Context.MODE_PRIVATE );
    }
    
    /**
     * 获取SP
     * @param name
     * @param mode
     * @return
     */
    public static SharedPreferences get(String name, int mode){
    	// All overloads without a context depend on MyApplication.getInstance() already being set.
    	return get(MyApplication.getInstance(), name, mode );
    }
    
}
