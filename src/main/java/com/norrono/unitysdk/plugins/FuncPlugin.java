/*
 * Exposes image picking, image saving, screenshot observing, APK install and clipboard copy as
 * plugin methods. Each method passes its arguments unchanged to a static helper in the func
 * package. The plugin itself holds only the id given to setId, and initialize needs no setup.
 */
package com.norrono.unitysdk.plugins;

import com.norrono.unitysdk.base.IPlugin;
import com.norrono.unitysdk.plugins.func.ChooseImageFunc;
import com.norrono.unitysdk.plugins.func.ClipboardFunc;
import com.norrono.unitysdk.plugins.func.InstallApkFunc;
import com.norrono.unitysdk.plugins.func.ObserverShot;
import com.norrono.unitysdk.plugins.func.SaveImageFunc;

public class FuncPlugin implements IPlugin
{

    private String id;

    public void setId(String id)
    {
        this.id = id;
    }

    public void initialize()
    {
    }

    // ==================================
    // 图片选择功能
    // ==================================
    public void chooseImage(int maxImageSelect, boolean showCamera)
    {
        // The selection limit and camera flag go straight to the helper, which does any range
        // checking.
        ChooseImageFunc.apply(maxImageSelect, showCamera);
    }

    public void saveImage(String url)
    {
        SaveImageFunc.apply(url);
    }

    // ==================================
    // 其他功能
    // ==================================

    public void observerShot(int delay, boolean savePicture)
    {
        ObserverShot.apply(delay, savePicture);
    }

    public void installApk(String apkPath)
    {
        InstallApkFunc.apply(apkPath);
    }

    public void copyTextToClipboard(String text)
    {
        ClipboardFunc.copyTextToClipboard(text);
    }

}
