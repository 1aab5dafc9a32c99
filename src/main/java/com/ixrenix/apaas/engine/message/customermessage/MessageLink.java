package com.ixrenix.apaas.engine.message.customermessage;

import android.content.Context;

import java.util.Map;

/** Opens what a message of a given type points to; registered by type in MessageDisplayRegister. */
public interface MessageLink {
    void link(Context context, String msgType, Map<String, Object> param);
}
