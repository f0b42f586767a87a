/*
 * Part of the stand-in for WeChat's open SDK (see openapi/WXAPIFactory): sharing a message to a
 * chat (scene 0) or the timeline (scene 1).
 */
package com.tencent.mm.opensdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public final class SendMessageToWX {
    public static class Req extends BaseReq {
        public WXMediaMessage message;
        /**
         * Scene is a bare int here, while the real Req also names the scenes as constants such as
         * WXSceneSession and WXSceneTimeline.
         */
        public int scene;

        @Override
        public int getType() {
            return ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX;
        }

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putInt("wx_scene", scene);
            message.toBundle(bundle);
        }
    }

    public static class Resp extends BaseResp {
        @Override
        public int getType() {
            return ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX;
        }
    }
}
