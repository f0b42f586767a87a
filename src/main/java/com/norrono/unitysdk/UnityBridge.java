/*
 * Process-wide singleton that relays calls to whichever MessageCallback was set last and looks up
 * plugins in the PluginManager singleton.
 */
package com.norrono.unitysdk;

import android.util.Log;

import com.norrono.unitysdk.base.IPlugin;
import com.norrono.unitysdk.base.PluginManager;

public class UnityBridge{
    private static UnityBridge instance;
    private static String TAG = UnityBridge.class.getSimpleName();
    public MessageCallback callback;
    /**
     * Created lazily on the first call and reused afterwards.
     */
    public static UnityBridge getInstance(){
        if(UnityBridge.instance == null){
            UnityBridge.instance = new UnityBridge();
        }
        return instance;
    }

    public void setMessageCallback(MessageCallback callback) {
        this.callback = callback;
    }

    public void sendMessage(int type,String msg){
        // Type -1 is refused along with a missing callback; in both cases the message is only
        // logged and dropped.
        if(callback == null || type == -1){
            Log.e(TAG,"message callback is error at sendMessage");
            return;
        }
        Log.e(TAG,"sendMessage to" + type);
        callback.sendMessageToLua(type,msg);
    }

    public void releaseFunction(int type){
        // Unlike sendMessage, any type, including -1, is passed through.
        if(callback == null){
            Log.e(TAG,"message callback is error at releaseFunction");
            return;
        }
        callback.releaseFunction(type);
    }

    public IPlugin getPlugin(String name) {
        return PluginManager.getInstance().getPlugin(name);
    }

}
